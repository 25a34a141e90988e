/*
 * Adapts a java.util.List of the app's List data model to a RecyclerView. Every row uses the same
 * layout, showing id, specialty code, specialty and plan. Each bind also records the item in
 * mList, which getCurrentItem returns. clear() empties the backing list and sends a single
 * range-removal notice, and taps go to the listener as adapter positions.
 */
package com.e.ncfuadmission.ui.lists;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.e.ncfuadmission.R;
import com.e.ncfuadmission.utils.datamodels.List;

public class ListRecyclerViewAdapter extends RecyclerView.Adapter<ListRecyclerViewAdapter.ViewHolder>{
    private final LayoutInflater inflater;
    /**
     * This is the caller's own list object, not a copy, so clear() empties it for the caller as
     * well.
     */
    private final java.util.List<List> mListList;
    /**
     * Overwritten on every bind, so it tracks the most recently bound row, not a selected one.
     */
    private List mList;
    private Integer mViewType;
    private ListRecyclerViewAdapter.OnListItemListener onListItemListener;

    public ListRecyclerViewAdapter(Context context, java.util.List<List> list, Integer ViewType, ListRecyclerViewAdapter.OnListItemListener onListItemListener){
        this.inflater=LayoutInflater.from(context);
        this.mListList=list;
        this.mViewType=ViewType;
        this.onListItemListener=onListItemListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.lists_list_item,parent, false);
        return new ViewHolder(view, onListItemListener);
    }
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        mList = mListList.get(position);
        holder.mListsIdTextView.setText(mList.id.toString());
        holder.mListsSpecialityCodeTextView.setText(mList.specialtyCode);
        holder.mListsSpecialityTextView.setText(mList.specialty);
        // plan is converted with toString, so it has to be non-null for every bound item.
        holder.mListsPlanTextView.setText(mList.plan.toString());
    }

    /**
     * Returns the last item bound, null before the first bind. For example, if rows 0 to 5 were
     * bound in that order, this gives row 5's item, whichever row the user looks at or taps.
     */
    public List getCurrentItem(){
        return mList;
    }
    @Override
    public long getItemId(int position) {
        return super.getItemId(position);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so a view with no data shows zero rows instead of failing.
        return mListList==null ? 0 : mListList.size();
    }
    public void clear() {
        // The size is read before the loop because each remove shrinks the list. For 3 items,
        // index 0 is removed three times. One notifyItemRangeRemoved(0, 3) call then follows, and
        // an empty list sends no notice.
        final int size = mListList.size();
        if (size > 0) {
            for (int i = 0; i < size; i++) {
                mListList.remove(0);
            }

            notifyItemRangeRemoved(0, size);
        }
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        final TextView mListsIdTextView;
        final TextView mListsSpecialityCodeTextView;
        final TextView mListsSpecialityTextView;
        final TextView mListsPlanTextView;

        ListRecyclerViewAdapter.OnListItemListener onListItemListener;

        public ViewHolder(View view, ListRecyclerViewAdapter.OnListItemListener onListItemListener){
            super(view);
            this.onListItemListener=onListItemListener;

            mListsIdTextView=itemView.findViewById(R.id.lists_list_id);
            mListsSpecialityCodeTextView=itemView.findViewById(R.id.lists_list_specialitycode);
            mListsSpecialityTextView=itemView.findViewById(R.id.clists_list_speciality);
            mListsPlanTextView=itemView.findViewById(R.id.lists_list_plan);

            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // Forwards the adapter position, which is RecyclerView.NO_POSITION (-1) if this row is
            // not bound when tapped.
            onListItemListener.onListItemClick(getAdapterPosition());
        }
    }

    public interface OnListItemListener{
        void onListItemClick(int position);
    }
}
