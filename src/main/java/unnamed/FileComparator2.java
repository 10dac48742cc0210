/*
 * Comparator that puts directories ahead of plain files.
 */
package unnamed;

import com.talrerex.droiddia.dialogs.FolderDialog;

import java.io.File;
import java.util.Comparator;

public final class FileComparator2 implements Comparator
{
    public FileComparator2(final FolderDialog dialog) {
    }

    @Override
    public int compare(final Object arg0, final Object arg1) {
        final File f0 = (File) arg0;
        final File f1 = (File) arg1;
        // Same-kind pairs fall back to File pathname order; a directory b against a file a gives
        // -1, so the directory comes first.
        return (f0.isDirectory() && f1.isFile()) ? -1 : ((f0.isFile() && f1.isDirectory()) ? 1 : f0.compareTo(f1));
    }
}
