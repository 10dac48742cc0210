/*
 * Collects stencil entries in insertion order and hands them out as two parallel arrays, ids and
 * names, whose positions match.
 */
package unnamed;

import java.util.ArrayList;

public final class StencilGroup2
{
    private ArrayList entries;
    
    public StencilGroup2(final String name, final Integer resId) {
        this.entries = new ArrayList();
    }
    
    public final void addEntry(final String name, final Integer resId) {
        final StencilEntry entry = new StencilEntry(this);
        entry.name = name;
        // The Integer is unboxed here, so a null resId throws NullPointerException.
        entry.imageResId = resId;
        this.entries.add(entry);
    }
    
    public final Integer[] getImageIds() {
        // A group with no entries yields empty arrays.
        final Integer[] ids = new Integer[this.entries.size()];
        for (int i = 0; i < ids.length; ++i) {
            ids[i] = ((StencilEntry)this.entries.get(i)).imageResId;
        }
        return ids;
    }
    
    public final String[] getNames() {
        final String[] ids = new String[this.entries.size()];
        for (int i = 0; i < ids.length; ++i) {
            ids[i] = ((StencilEntry)this.entries.get(i)).name;
        }
        return ids;
    }
}
