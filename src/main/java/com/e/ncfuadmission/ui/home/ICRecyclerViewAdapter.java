/*
 * Shows calendar entries as a list. Each row gets its date and name as text, plus five decorated
 * views chosen from the entry. onBindViewHolder takes the entry, stores it in mIntrantCalendar and
 * hands it to setDrawable. setDrawable picks an icon from the entry's level, and a background, a
 * comment shape and the top and bottom bar colors from getDatePosition. getCurrentItem returns
 * that same mIntrantCalendar, so it reflects the last entry bound. Row taps go to the listener
 * with the row's position, and clear empties the list given to the constructor and reports the
 * removal as one range.
 */
package com.e.ncfuadmission.ui.home;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.e.ncfuadmission.R;
import com.e.ncfuadmission.utils.datamodels.IntrantCalendar;

import java.util.List;

public class ICRecyclerViewAdapter extends RecyclerView.Adapter<ICRecyclerViewAdapter.ViewHolder> {

    private final LayoutInflater inflater;
    private List<IntrantCalendar> mIntrantCalendarList;
    private OnListItemListener onListItemListener;
    /**
     * Overwritten on every bind, so it holds whichever entry RecyclerView bound last, which
     * depends on scrolling and redraws.
     */
    private IntrantCalendar mIntrantCalendar;

    public interface OnListItemListener {
        void onListItemClick(int position);
    }

    public ICRecyclerViewAdapter(Context context,
                                 List<IntrantCalendar> intrantCalendarList,
                                 OnListItemListener onListItemListener) {
        // The drawable getters below load their resources through this inflater's getContext.
        this.inflater = (LayoutInflater) context.
                getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.mIntrantCalendarList = intrantCalendarList;
        this.onListItemListener = onListItemListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.home_intrant_calendar_item, parent, false);
        return new ViewHolder(view, onListItemListener);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        mIntrantCalendar = mIntrantCalendarList.get(position);
        holder.mIntrantCalendarDateTextView.setText(mIntrantCalendar.getСDate());
        holder.mIntrantCalendarNameTextView.setText(mIntrantCalendar.name);
        setDrawable(holder, mIntrantCalendar);
    }

    /**
     * Maps levels 1 to 6 to their own drawables. Level 2 gives intrant_calendar_icon_5 and level 5
     * gives intrant_calendar_icon_2. Any other value, such as 0 or 7, falls back to
     * ic_logo_lite_white.
     */
    private Drawable getLevelDrawable(int level) {
        int resourceId;
        switch (level) {
            case 1:
                resourceId = R.drawable.intrant_calendar_icon_1;
                break;
            case 2:
                resourceId = R.drawable.intrant_calendar_icon_5;
                break;
            case 3:
                resourceId = R.drawable.intrant_calendar_icon_3;
                break;
            case 4:
                resourceId = R.drawable.intrant_calendar_icon_4;
                break;
            case 5:
                resourceId = R.drawable.intrant_calendar_icon_2;
                break;
            case 6:
                resourceId = R.drawable.intrantcalendar_level6;
                break;
            default:
                resourceId = R.drawable.ic_logo_lite_white;
        }
        return inflater.getContext().getDrawable(resourceId);
    }

    /**
     * Date positions 1, 2 and 3 get their own backgrounds, and every other value uses
     * intrant_calendar_item.
     */
    private Drawable getBackgroundDrawable(int number) {
        int resourceId;
        switch (number) {
            case 1:
                resourceId = R.drawable.intrant_calendar_item1;
                break;
            case 2:
                resourceId = R.drawable.intrant_calendar_item2;
                break;
            case 3:
                resourceId = R.drawable.intrant_calendar_item3;
                break;
            default:
                resourceId = R.drawable.intrant_calendar_item;
        }
        return inflater.getContext().getDrawable(resourceId);
    }

    /**
     * Positions 1 and 2 get their own shapes, while 3 and every other value share rectangle_item3.
     */
    private Drawable getCommentDrawable(int number) {
        int resourceId;
        switch (number) {
            case 1:
                resourceId = R.drawable.rectangle_item1;
                break;
            case 2:
                resourceId = R.drawable.rectangle_item2;
                break;
            default:
                resourceId = R.drawable.rectangle_item3;
        }
        return inflater.getContext().getDrawable(resourceId);
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        final TextView mIntrantCalendarNameTextView;
        final TextView mIntrantCalendarDateTextView;
        final ImageView mIntrantCalendarDrawable;
        final ImageView mIntrantCalendarBackground;
        final View mIntrantCalendarTop;
        final View mIntrantCalendarBottom;
        final View mIntrantCalendarComment;
        OnListItemListener onListItemListener;

        public ViewHolder(View view, OnListItemListener onListItemListener) {
            super(view);
            this.onListItemListener = onListItemListener;
            mIntrantCalendarDateTextView = itemView.findViewById(R.id.home_intrant_calendar_date);
            mIntrantCalendarNameTextView = itemView.findViewById(R.id.home_intrant_calendar_name);
            mIntrantCalendarDrawable = itemView.findViewById(R.id.home_intrant_calendar_ImageView);
            mIntrantCalendarBackground = itemView.findViewById(R.id.home_intrant_calendar_background);
            mIntrantCalendarTop = itemView.findViewById(R.id.home_intrant_calendar_rect_top);
            mIntrantCalendarBottom = itemView.findViewById(R.id.home_intrant_calendar_rect_bottom);
            mIntrantCalendarComment = itemView.findViewById(R.id.home_intrant_calendar_rect_comment);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition can be RecyclerView.NO_POSITION (-1) while the adapter is
            // updating, and the listener then receives -1.
            onListItemListener.onListItemClick(getAdapterPosition());
        }
    }

    /**
     * Every decorated view is set on each bind, and each helper has a default case, so a recycled
     * row never keeps the previous entry's look.
     */
    private void setDrawable(ViewHolder viewHolder, IntrantCalendar intrantCalendar) {
        setDrawableImageView(viewHolder.mIntrantCalendarDrawable, intrantCalendar);
        setDrawableBackground(viewHolder.mIntrantCalendarBackground, intrantCalendar);
        setDrawableTop(viewHolder.mIntrantCalendarTop, intrantCalendar);
        setDrawableBottom(viewHolder.mIntrantCalendarBottom, intrantCalendar);
        setDrawableComment(viewHolder.mIntrantCalendarComment, intrantCalendar);
    }

    private void setDrawableImageView(ImageView view, IntrantCalendar intrantCalendar) {
        view.setImageResource(0);
        view.setImageDrawable(getLevelDrawable(intrantCalendar.level));
    }

    private void setDrawableBackground(ImageView view, IntrantCalendar intrantCalendar) {
        view.setImageResource(0);
        view.setImageDrawable(getBackgroundDrawable(intrantCalendar.getDatePosition()));
    }

    private void setDrawableComment(View view, IntrantCalendar intrantCalendar) {
        view.setBackground(getCommentDrawable(intrantCalendar.getDatePosition()));
    }

    /**
     * The top bar is purple_700 for date positions 1 and 2 and gray_light otherwise. Together with
     * setDrawableBottom, position 1 colors both bars, 2 colors only the top, and 3 colors neither.
     */
    private void setDrawableTop(View view, IntrantCalendar intrantCalendar) {
        int idColor;
        switch (intrantCalendar.getDatePosition()) {
            case 1:
            case 2:
                idColor = R.color.purple_700;
                break;
            default:
                idColor = R.color.gray_light;
                break;
        }

        // The color id is resolved through the view's own resources with the single-argument
        // getColor.
        view.setBackgroundColor(view.getResources().getColor(idColor));
    }

    /**
     * Only date position 1 turns the bottom bar purple_700; positions 2, 3 and any other value
     * leave it gray_light.
     */
    private void setDrawableBottom(View view, IntrantCalendar intrantCalendar) {
        int idColor;
        switch (intrantCalendar.getDatePosition()) {
            case 1:
                idColor = R.color.purple_700;
                break;
            default:
                idColor = R.color.gray_light;
                break;
        }

        view.setBackgroundColor(view.getResources().getColor(idColor));
    }

    /**
     * Returns the entry from the latest onBindViewHolder call, or null before the first bind.
     */
    public IntrantCalendar getCurrentItem() {
        return mIntrantCalendar;
    }

    @Override
    public long getItemId(int position) {
        // Defers to RecyclerView.Adapter, which returns RecyclerView.NO_ID, so rows have no stable
        // ids.
        return super.getItemId(position);
    }

    @Override
    public int getItemCount() {
        // A null list reports zero rows, whereas clear needs a non-null list.
        if (mIntrantCalendarList == null) {
            return 0;
        }
        return mIntrantCalendarList.size();
    }

    public void clear() {
        // With 4 entries, index 0 is removed 4 times, then a single notifyItemRangeRemoved(0, 4)
        // tells RecyclerView all four rows are gone. An empty list sends no notification.
        int size = mIntrantCalendarList.size();
        if (size > 0) {
            for (int i = 0; i < size; i++) {
                // Removes from the list passed to the constructor, so the caller's list loses its
                // entries too, including the filtered list that HomeICDelegateAdapter hands in.
                mIntrantCalendarList.remove(0);
            }

            notifyItemRangeRemoved(0, size);
        }
    }
}
