/*
 * Supplies the home-list row for an IntrantCalendarList item. The row holds an education-level
 * spinner, a date-picker button and a vertical inner list that ICRecyclerViewAdapter builds over
 * the item's filterIntrantCalendarList. Picking a level, clearing it or choosing a date writes the
 * change into the bound item, then calls notifyDataSetChanged on the inner adapter so it redraws
 * from that same list. The delegate also remembers the last holder and item it bound, so outside
 * code can push a level through setSelectedEducationLevelId without a rebind. All inner lists
 * share one RecycledViewPool.
 */
package com.e.ncfuadmission.ui.home;

import android.app.DatePickerDialog;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.e.ncfuadmission.R;
import com.e.ncfuadmission.ui.components.delegateadapter.BaseDelegateAdapter;
import com.e.ncfuadmission.ui.components.delegateadapter.BaseViewHolder;
import com.e.ncfuadmission.ui.components.multispinnerfilter.KeyPairBoolData;
import com.e.ncfuadmission.ui.components.multispinnerfilter.SingleSpinnerListener;
import com.e.ncfuadmission.ui.components.multispinnerfilter.SingleSpinnerSearch;
import com.e.ncfuadmission.utils.datamodels.IntrantCalendar;

import java.util.Calendar;
import java.util.List;

public class HomeICDelegateAdapter extends BaseDelegateAdapter<HomeICDelegateAdapter.ViewHolder, IntrantCalendarList> {

    /**
     * Set on each bind and read by setSelectedEducationLevelId. When there are several calendar
     * rows, only the one bound most recently is reached.
     */
    ViewHolder lastViewHolder;
    IntrantCalendarList lastIntrantCalendarList;
    /**
     * Starts at 0 and follows the last level set through the spinner, onClear or
     * setSelectedEducationLevelId.
     */
    private Integer selectedEducationLevelId = 0;
    private String selectedEducationLevelName = "";
    private RecyclerView.RecycledViewPool recycledViewPool = new RecyclerView.RecycledViewPool();
    private OnListItemListener onListItemListener;

    public HomeICDelegateAdapter(OnListItemListener onListItemListener) {
        this.onListItemListener = onListItemListener;
    }

    public interface OnListItemListener extends ICRecyclerViewAdapter.OnListItemListener {
        @Override
        void onListItemClick(int position);
    }

    @Override
    protected void onBindViewHolder(View view, IntrantCalendarList item, ViewHolder viewHolder) {
        lastViewHolder = viewHolder;
        lastIntrantCalendarList = item;
        // The anonymous listener captures this item and holder, so a selection applies to the item
        // the spinner was bound with.
        viewHolder.mIntrantCalendarEducationLevel.setItems(
                item.mEducationLevelList, new SingleSpinnerListener() {
                    @Override
                    public void onItemsSelected(KeyPairBoolData selectedItem) {
                        selectedEducationLevelId = selectedItem.getId();
                        selectedEducationLevelName = selectedItem.getName();
                        // The item learns the new level before the redraw, so the inner adapter
                        // reads the list after it changes. The adapter keeps the list reference it
                        // got at bind time, so the redraw shows only changes made to that same
                        // list object.
                        item.setSelectedEducationLevelId(selectedEducationLevelId);
                        if (viewHolder != null) {
                            viewHolder.icRecyclerViewAdapter.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onClear() {
                        // Clearing puts the item back on
                        // IntrantCalendarList.DEFAULT_SELECTED_EL_ID and redraws the same way as a
                        // selection does.
                        selectedEducationLevelId = IntrantCalendarList.DEFAULT_SELECTED_EL_ID;
                        item.setSelectedEducationLevelId(selectedEducationLevelId);
                        if (viewHolder != null) {
                            viewHolder.icRecyclerViewAdapter.notifyDataSetChanged();
                        }
                    }
                });

        // DatePickerDialog and Calendar both count months from 0, so month passes through
        // unchanged; picking 5 March gives month 2, stored as Calendar.MONTH 2.
        DatePickerDialog.OnDateSetListener date = (view1, year, month, dayOfMonth) -> {
            viewHolder.calendar.set(Calendar.YEAR, year);
            viewHolder.calendar.set(Calendar.MONTH, month);
            viewHolder.calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            // The item receives the chosen date as a Date before the inner list is redrawn.
            item.setCurrentDate(viewHolder.calendar.getTime());
            if (viewHolder != null) {
                viewHolder.icRecyclerViewAdapter.notifyDataSetChanged();
            }
        };
        // The dialog opens at the holder's calendar. That calendar starts at the holder's creation
        // time and then keeps the last date picked through this holder, not a date read from the
        // item.
        viewHolder.mIntrantCalendarImageButton.setOnClickListener(v ->
                new DatePickerDialog(v.getContext(),
                        date,
                        viewHolder.calendar.get(Calendar.YEAR),
                        viewHolder.calendar.get(Calendar.MONTH),
                        viewHolder.calendar.get(Calendar.DAY_OF_MONTH)).show());

        // Writes the llm field, so each bind replaces the layout manager the previous bind stored
        // there.
        llm = new LinearLayoutManager(view.getContext());
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        // Prefetch is sized by the full mIntrantCalendarList, so 8 entries means up to 8
        // prefetched when the row appears.
        llm.setInitialPrefetchItemCount(item.mIntrantCalendarList.size());
        // A new inner adapter is made on every bind. The spinner and date callbacks read it
        // through the holder field at call time, so they refresh whichever adapter the holder has
        // then.
        viewHolder.icRecyclerViewAdapter =
                new ICRecyclerViewAdapter(viewHolder.mIntrantCalendarRecyclerView.getContext(),
                        item.filterIntrantCalendarList, onListItemListener);
        viewHolder.mIntrantCalendarRecyclerView.setLayoutManager(llm);
        viewHolder.mIntrantCalendarRecyclerView.setAdapter(viewHolder.icRecyclerViewAdapter);
        viewHolder.mIntrantCalendarRecyclerView.setRecycledViewPool(recycledViewPool);
    }
    /**
     * Holds the layout manager from the latest bind only.
     */
    LinearLayoutManager llm;

    /**
     * Sets the level without the spinner: it updates the field, then the last bound item, then
     * redraws that item's inner list.
     */
    public void setSelectedEducationLevelId(Integer selectedEducationLevelId) {
        this.selectedEducationLevelId = selectedEducationLevelId;
        // Before any bind, both remembered references are null, so only the field changes.
        if (lastIntrantCalendarList != null) {
            lastIntrantCalendarList.setSelectedEducationLevelId(selectedEducationLevelId);
        }
        if (lastViewHolder != null) {
            lastViewHolder.icRecyclerViewAdapter.notifyDataSetChanged();
        }

    }

    @Override
    protected HomeICDelegateAdapter.ViewHolder createViewHolder(View parent) {
        return new HomeICDelegateAdapter.ViewHolder(parent, onListItemListener);
    }

    @Override
    public boolean isForViewType(List<?> items, int position) {
        // The outer adapter picks this delegate when the item at position is an
        // IntrantCalendarList.
        return items.get(position) instanceof IntrantCalendarList;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.home_intrant_calendar_list;
    }

    static final class ViewHolder extends BaseViewHolder implements View.OnClickListener {

        /**
         * One Calendar per holder, so its date carries over when the holder is rebound to another
         * item.
         */
        final Calendar calendar = Calendar.getInstance();
        private SingleSpinnerSearch mIntrantCalendarEducationLevel;
        private RecyclerView mIntrantCalendarRecyclerView;
        private TextView mIntrantCalendarTitleTextView;
        private ImageButton mIntrantCalendarImageButton;
        private ICRecyclerViewAdapter icRecyclerViewAdapter;
        List<IntrantCalendar> intrantCalendars;
        OnListItemListener onListItemListener;

        private ViewHolder(View itemView, OnListItemListener onListItemListener) {
            super(itemView);
            mIntrantCalendarEducationLevel = itemView.findViewById(R.id.home_intrant_calendar_spinner);
            mIntrantCalendarEducationLevel.setSearchEnabled(false);
            mIntrantCalendarImageButton = itemView.findViewById(R.id.home_intrant_calendar_ImageButton);
            mIntrantCalendarTitleTextView = itemView.findViewById(R.id.home_intrant_calendar_title);
            mIntrantCalendarRecyclerView = itemView.findViewById(R.id.home_intrant_calendar_list);
            this.onListItemListener = onListItemListener;
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition can be RecyclerView.NO_POSITION (-1) while the outer adapter is
            // updating.
            onListItemListener.onListItemClick(getAdapterPosition());
        }
    }
}
