/*
 * Builds the rows of an image list preference's dialog, one per entry label. Each row gets a
 * holder that sets up its line preview and radio button, plus a click listener bound to its
 * position.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.talrerex.droiddia.dialogs.ImageListPreference;
import com.talrerex.gred.R;

public final class ImageListAdapter extends BaseAdapter
{
    ImageListPreference preference;
    
    public ImageListAdapter(final ImageListPreference preference) {
        this.preference = preference;
    }
    
    @Override
    public int getCount() {
        return this.preference.entryLabels.length;
    }
    
    @Override
    public Object getItem(final int arg0) {
        // Items and ids are both just the position.
        return arg0;
    }
    
    @Override
    public long getItemId(final int arg0) {
        return arg0;
    }
    
    @Override
    public View getView(final int position, final View arg1, final ViewGroup arg2) {
        LayoutInflater inflater = this.preference.getDialogInflater();
        // A new row is inflated on every call, ignoring the recycled view, and each new holder
        // adds its radio button to the preference's shared items list.
        final View view = inflater.inflate(R.layout.image_list_row_layout, arg2, false);
        final ImageListRowHolder holder = new ImageListRowHolder(this, view, position);
        view.setTag((Object)holder);
        view.setClickable(true);
        view.setOnClickListener((View.OnClickListener)new ImageListItemClickListener(this, position));
        return view;
    }
}
