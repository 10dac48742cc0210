/*
 * Holds one stencil's image resource id and name for its group.
 */
package unnamed;

public final class StencilEntry
{
    int imageResId;
    String name;
    
    public StencilEntry(final StencilGroup2 group) {
    }
}
