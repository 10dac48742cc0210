/*
 * Sorts directories before plain files; two files of the same kind fall back to File.compareTo on
 * their pathnames.
 */
package unnamed;

import com.talrerex.droiddia.dialogs.FileDialog;

import java.io.File;
import java.util.Comparator;

public final class FileComparator implements Comparator<File>
{
   public FileComparator(FileDialog dialog)
   {
   }
   
   @Override
   public int compare(File f1, File f2)
   {
      if (f1.isDirectory() && f2.isFile())
         return -1;
      else if (f1.isFile() && f2.isDirectory())
         return 1;
      else
         return f1.compareTo(f2);
   }
}
