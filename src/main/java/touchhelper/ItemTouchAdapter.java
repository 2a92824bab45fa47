package touchhelper;

/**
 * An adapter whose rows can be moved by dragging.
 */
public interface ItemTouchAdapter {
    /**
     * Moves the row on screen while it is dragged; false when either position is out of range.
     */
    boolean onMove(int fromPosition, int toPosition);

    /**
     * Called once when the dragged row is dropped, with the positions where the drag began and
     * ended.
     */
    void onRowMoved(int fromPosition, int toPosition);

    void onRowSelected(int position);
}
