/*
 * Shows key/value pairs, one lists_detail_item row per pair, and can empty them in place with one
 * removal notification. The adapter stores the caller's list reference and mutates it directly, so
 * the caller sees the removals.
 */
package com.e.ncfuadmission.ui.lists;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.e.ncfuadmission.R;
import com.e.ncfuadmission.utils.datamodels.KeyValue;

import java.util.List;

public class ListDetailRecyclerViewAdapter extends RecyclerView.Adapter<ListDetailRecyclerViewAdapter.ViewHolder>{

    private final LayoutInflater inflater;
    private final List<KeyValue> mListDetail;
    private KeyValue mDetail;


    public ListDetailRecyclerViewAdapter(Context context, List<KeyValue> detailList) {
        this.inflater = LayoutInflater.from(context);
        this.mListDetail = detailList;
    }

    @Override
    public ListDetailRecyclerViewAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.lists_detail_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ListDetailRecyclerViewAdapter.ViewHolder holder, int position) {
        // mDetail is overwritten on every bind, so it holds the most recently bound row, which
        // need not be the one on screen or tapped.
        mDetail = mListDetail.get(position);
        holder.mListsKey.setText(mDetail.key);
        holder.mListsValue.setText(mDetail.value);
    }

    public KeyValue getCurrentItem()
    {
        // Returns null until the first bind.
        return mDetail;
    }

    @Override
    public long getItemId(int position) {
        return super.getItemId(position);
    }

    @Override
    public int getItemCount() {
        if (mListDetail == null)
            return 0;
        return mListDetail.size();
    }

    public void clear() {
        final int size = mListDetail.size();
        if (size > 0) {
            // Removing index 0 size times empties the list; size is read first because the list
            // shrinks in the loop, and one range notification covers every removed row. The list
            // must be modifiable.
            for (int i = 0; i < size; i++) {
                mListDetail.remove(0);
            }
            notifyItemRangeRemoved(0, size);
        }
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        final TextView mListsKey, mListsValue;


    public ViewHolder(View view){
            super(view);
            mListsKey =  itemView.findViewById(R.id.lists_key);
            mListsValue = itemView.findViewById(R.id.lists_value);
        }
    }
}
