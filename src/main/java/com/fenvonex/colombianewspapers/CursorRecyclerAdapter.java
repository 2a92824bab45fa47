/*
 * Base RecyclerView adapter that feeds rows from an Android Cursor and leaves view binding to
 * subclasses through bindView. The cursor, its _id column index and a dataValid flag are shared
 * state: the constructor and swapCursor set them, and the inner observer flips dataValid when the
 * cursor reports a change or an invalidation. Each of those events asks RecyclerView to redraw
 * everything. getItemCount, getItemId and onBindViewHolder all read that state, so a null or
 * invalid cursor shows as an empty list.
 */
package com.fenvonex.colombianewspapers;

import android.database.Cursor;
import android.database.DataSetObserver;

import androidx.recyclerview.widget.RecyclerView;

public abstract class CursorRecyclerAdapter extends RecyclerView.Adapter {
    private boolean dataValid;
    private Cursor cursor;
    private int rowIdColumn;
    private final DataSetObserver observer;

    CursorRecyclerAdapter(Cursor cursor) {
        this.cursor = cursor;
        dataValid = cursor != null;
        // getColumnIndex returns -1 when there is no _id column, so construction does not fail
        // here, unlike swapCursor, which uses getColumnIndexOrThrow.
        rowIdColumn = dataValid ? cursor.getColumnIndex("_id") : -1;
        observer = new CursorObserver();
        if (this.cursor != null)
            this.cursor.registerDataSetObserver(observer);
    }

    private Cursor swapCursor(Cursor newCursor) {
        // Returning null for the same cursor keeps changeCursor from closing the cursor that is
        // still in use.
        if (newCursor == cursor) return null;
        final Cursor oldCursor = cursor;
        if (oldCursor != null) {
            final DataSetObserver observer = this.observer;
            if (observer != null) oldCursor.unregisterDataSetObserver(observer);
        }
        cursor = newCursor;
        if (cursor != null) {
            final DataSetObserver observer = this.observer;
            if (observer != null) newCursor.registerDataSetObserver(observer);
            rowIdColumn = newCursor.getColumnIndexOrThrow("_id");
            dataValid = true;
            // notify the observer about the new cursor
            notifyDataSetChanged();
        } else {
            rowIdColumn = -1;
            dataValid = false;
            notifyDataSetChanged();
        }
        return oldCursor;
    }
    /**
     * Closes the cursor that was replaced, because swapCursor on its own hands it back still open.
     */
    public void changeCursor(Cursor cursor) {
        final Cursor old = swapCursor(cursor);
        if(old != null) old.close();
    }
    @Override
    public int getItemCount() {
        if(dataValid && cursor != null) {
            return cursor.getCount();
        } else {
            return 0;
        }
    }

    @Override
    public long getItemId(int position) {
        // Returns 0 when the data is invalid or the position lies outside the cursor, e.g.
        // position 7 in a 5-row cursor.
        if(dataValid && cursor != null && cursor.moveToPosition(position)) {
            return cursor.getLong(rowIdColumn);
        } else {
            return 0;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (!dataValid) {
            throw new IllegalStateException("this should only be called when the cursor is valid");
        }
        if (!cursor.moveToPosition(position)) {
            throw new IllegalStateException("couldn't move cursor to position " + position);
        }
        bindView(holder, cursor, position);
    }
    protected abstract void bindView(RecyclerView.ViewHolder holder, Cursor cursor, int position);
    private class CursorObserver extends DataSetObserver {
        @Override
        public void onChanged() {
            super.onChanged();
            // Each change only toggles dataValid and redraws the whole list; no per-row
            // notifications are sent.
            dataValid = true;
            notifyDataSetChanged();
        }

        @Override
        public void onInvalidated() {
            super.onInvalidated();
            dataValid = false;
            notifyDataSetChanged();
        }
    }
}
