/*
 * Supplies the folder dialog's list rows, each a text line plus an icon. Each row reads its name
 * from the dialog's name list by position, then strips the directory marker before the text is
 * shown.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrerex.droiddia.dialogs.FolderDialog;
import com.talrerex.gred.R;

public final class FolderRowAdapter extends ArrayAdapter
{
    private FolderDialog dialog;
    
    public FolderRowAdapter(final FolderDialog dialog) {
        super(dialog, R.layout.row, FolderDialog.getNames(dialog));
        this.dialog = dialog;
    }
    
    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
        // Recycled rows are reused; a row is inflated only when none is passed in.
        View view = convertView;
        if (view == null) {
            final LayoutInflater inflater = this.dialog.getLayoutInflater();
            view = inflater.inflate(R.layout.row, parent, false);
        }
        final TextView text = (TextView)view.findViewById(R.id.rowtext);
        String data = (String)FolderDialog.getNames(this.dialog).get(position);
        // a leading '/' marks a directory; its icon is drawn
        boolean isDir = false;
        // Each name must be non-empty, since charAt(0) throws on an empty string. Example: "/docs"
        // is shown as docs with the icon, while a bare "/" keeps its slash.
        if (data.charAt(0) == '/') {
            isDir = true;
            if (data.length() > 1) {
                data = data.substring(1);
            }
        }
        text.setText((CharSequence)data);
        final ImageView image = (ImageView)view.findViewById(R.id.icon1);
        // For files, willNotDraw is true, so the icon is skipped.
        image.setWillNotDraw(!isDir);
        return view;
    }
}
