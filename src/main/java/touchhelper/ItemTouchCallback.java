/*
 * Turns the helper's per-step callbacks into one move report per drag. dragFrom keeps where the
 * first step started and dragTo where the latest step ended; onMove and clearView share them. A
 * drag runs onSelectedChanged with the drag state, then any number of onMove calls, then clearView
 * on drop, which reports the move and resets the state.
 */
package touchhelper;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Vertical drags, started from a row's handle (not by a long press), with no swipes. Each step
 * goes to the adapter's onMove; the drop goes once to onRowMoved.
 */
public class ItemTouchCallback extends ItemTouchHelper.Callback {
    private final ItemTouchAdapter adapter;
    private int dragFrom = RecyclerView.NO_POSITION;
    private int dragTo = RecyclerView.NO_POSITION;

    public ItemTouchCallback(ItemTouchAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return false;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return false;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
        // Only the first step of a drag records its start: steps 2 to 3, 3 to 4 and 4 to 5 leave
        // dragFrom 2 and dragTo 5.
        if (dragFrom == RecyclerView.NO_POSITION) {
            dragFrom = source.getAdapterPosition();
        }
        dragTo = target.getAdapterPosition();
        return adapter.onMove(source.getAdapterPosition(), dragTo);
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        super.onSelectedChanged(viewHolder, actionState);
        // Only the start of a drag reaches the row and the adapter; other states, such as idle
        // with no holder, pass through.
        if (actionState == ItemTouchHelper.ACTION_STATE_DRAG && viewHolder instanceof ItemTouchViewHolder) {
            ((ItemTouchViewHolder) viewHolder).onItemSelected();
            adapter.onRowSelected(viewHolder.getAdapterPosition());
        }
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        if (viewHolder instanceof ItemTouchViewHolder) {
            ((ItemTouchViewHolder) viewHolder).onItemClear();
        }
        int from = dragFrom;
        int to = dragTo;
        // Both are reset before the adapter is told, so the next drag starts from NO_POSITION
        // whatever onRowMoved does.
        dragFrom = RecyclerView.NO_POSITION;
        dragTo = RecyclerView.NO_POSITION;
        // A drag with no step, or one dropped where it began (2 to 3, then 3 to 2), reports
        // nothing.
        if (from != RecyclerView.NO_POSITION && from != to) {
            adapter.onRowMoved(from, to);
        }
    }
}
