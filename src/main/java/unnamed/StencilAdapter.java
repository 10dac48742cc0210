/*
 * Feeds a grid of stencil images with captions. Content arrives through setContent as two parallel
 * arrays, and getView draws the bitmap and caption for a position into a 128-pixel square cell.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.talrerex.droiddia.gallery.ImageViewModified;
import com.talrerex.gred.R;

public final class StencilAdapter extends BaseAdapter
{
    private Context context;
    
    public StencilAdapter(final Context context) {
        final Integer[] imageIds = new Integer[] { R.drawable.stencil_basic, R.drawable.stencil_computers, R.drawable.stencil_peoples, R.drawable.jarovka, R.drawable.test, R.drawable.pinguin, R.drawable.tiskarna, R.drawable.ui_object_operations, R.drawable.ui_menu_resize2, R.drawable.ui_menu_zindex2, R.drawable.ui_zoom_in2, R.drawable.ui_zoom_out2 };
        this.bitmaps = null;
        this.captions = null;
        this.context = context;
    }
    
    /**
     * Must be called before the adapter is used, since getCount reads bitmaps.length; captions
     * needs at least as many entries as bitmaps.
     */
    public void setContent(final Bitmap[] bitmaps, final String[] captions) {
        this.bitmaps = bitmaps;
        this.captions = captions;
    }
    
    @Override
    public int getCount() {
        return this.bitmaps.length;
    }
    
    @Override
    public Object getItem(final int arg0) {
        // Items carry no object or id; callers work from the position alone.
        return null;
    }
    
    @Override
    public long getItemId(final int arg0) {
        return 0L;
    }
    
    @Override
    public View getView(final int position, final View view, final ViewGroup viewGroup) {
        ImageViewModified i = null;
        // A fresh cell is built only when no recycled view is given; a recycled one is assumed to
        // be an ImageViewModified and is cast.
        if (view == null) {
            i = new ImageViewModified(this.context);
            i.setLayoutParams(new AbsListView.LayoutParams(128, 128));
            i.setScaleType(ImageView.ScaleType.FIT_CENTER);
            i.setPadding(1, 1, 1, 1);
        }
        else {
            i = (ImageViewModified)view;
        }
        i.setImageBitmap(bitmaps[position]);
        i.setText(captions[position]);
        return i;
    }
    
    private Bitmap[] bitmaps = null;
    private String[] captions = null;
}
