package unnamed;

/**
 * Marker for the BPMN shapes whose label sits beside the symbol.
 */
public interface Selectable {
}
