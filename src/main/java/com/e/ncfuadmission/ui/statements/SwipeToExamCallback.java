/*
 * Handles left swipes on exam rows for an ItemTouchHelper, with dragging off, each finished swipe
 * passed to RecyclerItemTouchHelperListener, and drawing moved to the foreground view.
 */
package com.e.ncfuadmission.ui.statements;

import android.graphics.Canvas;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Swipe-left of an exam row: the row's foreground slides over its background and the listener gets the row's
 * position.
 */
public class SwipeToExamCallback extends ItemTouchHelper.SimpleCallback {
    private final RecyclerItemTouchHelperListener listener;

    public SwipeToExamCallback(RecyclerItemTouchHelperListener listener) {
        // No drag directions; only a left swipe is recognised.
        super(0, ItemTouchHelper.LEFT);
        this.listener = listener;
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        // Returning false means a move is never accepted.
        return false;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        // The position may be NO_POSITION (-1) if the row is being removed or rebound; the
        // listener receives it unchanged.
        listener.onSwiped(viewHolder, direction, viewHolder.getAdapterPosition());
    }

    @Override
    public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        if (viewHolder instanceof ExamRecyclerViewAdapter.ViewHolder) {
            // Shifting only the foreground by dX uncovers the background; holders of other types
            // fall back to moving the whole row.
            getDefaultUIUtil().onDraw(c, recyclerView, ((ExamRecyclerViewAdapter.ViewHolder) viewHolder).mViewForeground, dX, dY, actionState, isCurrentlyActive);
        } else {
            super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
        }
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        if (viewHolder instanceof ExamRecyclerViewAdapter.ViewHolder) {
            // Puts the foreground back at its resting position after the gesture ends.
            getDefaultUIUtil().clearView(((ExamRecyclerViewAdapter.ViewHolder) viewHolder).mViewForeground);
        } else {
            super.clearView(recyclerView, viewHolder);
        }
    }

    public interface RecyclerItemTouchHelperListener {
        void onSwiped(RecyclerView.ViewHolder viewHolder, int direction, int position);
    }
}
