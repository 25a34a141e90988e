/*
 * Drives the left swipe of achievement rows for an ItemTouchHelper: drag is off, each finished
 * swipe is reported through RecyclerItemTouchHelperListener, and drawing is redirected to the
 * row's foreground view.
 */
package com.e.ncfuadmission.ui.statements;

import android.graphics.Canvas;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Swipe-left to delete for the achievement list of step 7: only the row's foreground moves, uncovering the red
 * background behind it; a finished swipe is handed to the listener with the row's position.
 */
public class SwipeToAchievementCallback extends ItemTouchHelper.SimpleCallback {
    private final RecyclerItemTouchHelperListener listener;

    public SwipeToAchievementCallback(RecyclerItemTouchHelperListener listener) {
        // 0 disables drag in every direction; LEFT is the only swipe direction.
        super(0, ItemTouchHelper.LEFT);
        this.listener = listener;
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        // Rows are never reordered.
        return false;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        // getAdapterPosition can be NO_POSITION (-1) while the adapter is updating; the value is
        // passed on as it is, so the listener has to handle it.
        listener.onSwiped(viewHolder, direction, viewHolder.getAdapterPosition());
    }

    @Override
    public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY,
                            int actionState, boolean isCurrentlyActive) {
        // Only the foreground is translated by dX, so the background stays in place under it;
        // other holders move as a whole.
        if (viewHolder instanceof AchievementRecyclerViewAdapter.ViewHolder) {
            getDefaultUIUtil().onDraw(c, recyclerView, ((AchievementRecyclerViewAdapter.ViewHolder) viewHolder).mViewForeground,
                    dX, dY, actionState, isCurrentlyActive);
        } else {
            super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
        }
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        if (viewHolder instanceof AchievementRecyclerViewAdapter.ViewHolder) {
            // Resets the foreground's translation when the swipe finishes or is cancelled, so a
            // recycled row is not drawn shifted.
            getDefaultUIUtil().clearView(((AchievementRecyclerViewAdapter.ViewHolder) viewHolder).mViewForeground);
        } else {
            super.clearView(recyclerView, viewHolder);
        }
    }

    public interface RecyclerItemTouchHelperListener {
        void onSwiped(RecyclerView.ViewHolder viewHolder, int direction, int position);
    }
}
