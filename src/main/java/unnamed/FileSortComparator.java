/*
 * Comparator that sorts directories before plain files and otherwise uses File pathname order.
 */
package unnamed;

import java.io.File;
import java.util.Comparator;

final class FileSortComparator implements Comparator
{
    FileSortComparator(final StencilGroup stencilGroup) {
    }
    
    @Override
    public int compare(final Object arg0, final Object arg1) {
        final File f0 = (File) arg0;
        final File f1 = (File) arg1;
        // Example: a file x against a directory y returns 1, which moves the directory first.
        return (f0.isDirectory() && f1.isFile()) ? -1 : ((f0.isFile() && f1.isDirectory()) ? 1 : f0.compareTo(f1));
    }
}
