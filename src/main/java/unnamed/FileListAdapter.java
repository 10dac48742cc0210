/*
 * List adapter for FileDialog's names, inflating R.layout.row only when no view is recycled. A
 * name starting with '/' is a directory: the slash is dropped from the label and its icon is
 * drawn. Files get setWillNotDraw(true) so their icon stays blank.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrerex.droiddia.dialogs.FileDialog;
import com.talrerex.gred.R;

public final class FileListAdapter extends ArrayAdapter<String>
// Las carpetas aparecen con icono de carpeta
{
   private FileDialog dialog;
   public FileListAdapter(FileDialog dialog)
   {
      super(dialog, R.layout.row, FileDialog.getNames(dialog));
      this.dialog = dialog;
   }
   @Override
   public View getView(int position, View convertView, ViewGroup parent)
   {
      View row = convertView;
      if (row == null)
      {
         LayoutInflater inflater = dialog.getLayoutInflater();
         row = inflater.inflate(R.layout.row, parent, false);
      }
      
      TextView textView = (TextView) row.findViewById(R.id.rowtext);
      String name = (String) FileDialog.getNames(dialog).get(
         position);
      // A name that is just "/" keeps the slash as its label but still counts as a directory; an
      // empty name throws from charAt.
      boolean isDir = name.charAt(0) == '/';
      if (isDir)
      {
         if (name.length() > 1)
         {
            name = name.substring(1);
            isDir = true;
         }
      }
      textView.setText(name);
      
      ImageView imageView = (ImageView) row.findViewById(R.id.icon1);
      imageView.setWillNotDraw(!isDir);
      return row;
   }
}
