/*
 * Holds a fixed, statically built list of stencil groups, looked up by position.
 */
package unnamed;

import com.talrerex.gred.R;

import java.util.ArrayList;

public final class StencilGroups
{
    /**
     * Built once when the class is initialized and not changed afterwards by this class.
     */
    private static ArrayList groups;
    
    static {
        // Insertion order sets the positions: 0 is from file with no entries, 1 basics with four,
        // 2 computers with four, 3 people with three.
        StencilGroups.groups = new ArrayList();
        StencilGroups.groups.add(new StencilGroup2("from file", R.drawable.from_file));
        final StencilGroup2 stencil = new StencilGroup2("basics", R.drawable.stencil_basic);
        stencil.addEntry("rectangle", R.drawable.basic_rectangle);
        stencil.addEntry("diamond", R.drawable.basic_diamond);
        stencil.addEntry("circle", R.drawable.basic_circle);
        stencil.addEntry("ellipse", R.drawable.basic_ellipse);
        StencilGroups.groups.add(stencil);
        final StencilGroup2 stencil2 = new StencilGroup2("computers", R.drawable.stencil_computers);
        stencil2.addEntry("computer", R.drawable.computer_case);
        stencil2.addEntry("display", R.drawable.computer_monitor_keyb);
        stencil2.addEntry("internet", R.drawable.computer_internet);
        stencil2.addEntry("printer", R.drawable.printer);
        StencilGroups.groups.add(stencil2);
        final StencilGroup2 stencil3 = new StencilGroup2("people", R.drawable.stencil_peoples);
        stencil3.addEntry("man1", R.drawable.people_man1);
        stencil3.addEntry("man2", R.drawable.people_man2);
        stencil3.addEntry("Linx ethusiast", R.drawable.pinguin);
        StencilGroups.groups.add(stencil3);
    }
    
    /**
     * Positions outside 0 to 3 throw IndexOutOfBoundsException from ArrayList.get; the returned
     * group is the shared instance, not a copy.
     */
    public static StencilGroup2 getGroup(final int position) {
        return (StencilGroup2)StencilGroups.groups.get(position);
    }
}
