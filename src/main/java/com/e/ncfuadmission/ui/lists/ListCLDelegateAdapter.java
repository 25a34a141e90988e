/*
 * Delegate that takes rows holding a CLList and binds their id, applicant name, condition and
 * score into lists_list_cl_item. Row taps reach the listener given at construction as an adapter
 * position.
 */
package com.e.ncfuadmission.ui.lists;

import android.view.View;
import android.widget.TextView;

import com.e.ncfuadmission.R;
import com.e.ncfuadmission.ui.components.delegateadapter.BaseDelegateAdapter;
import com.e.ncfuadmission.ui.components.delegateadapter.BaseViewHolder;

import java.util.List;

public class ListCLDelegateAdapter extends BaseDelegateAdapter<ListCLDelegateAdapter.ViewHolder, CLList> {

    private OnListItemListener onListItemListener;

    public ListCLDelegateAdapter(OnListItemListener onListItemListener) {
        this.onListItemListener = onListItemListener;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.lists_list_cl_item;
    }

    @Override
    public boolean isForViewType(List<?> items, int position) {
        // Matching is by runtime class, so only items built as CLList reach this delegate.
        return items.get(position) instanceof CLList;
    }

    @Override
    protected ViewHolder createViewHolder(View parent) {
        return new ViewHolder(parent, onListItemListener);
    }

    @Override
    protected void onBindViewHolder(View view, CLList item, ViewHolder viewHolder) {
        // id and score are turned into text with toString, so both must be set on every CLList
        // bound here.
        viewHolder.mListsIdTextView.setText(item.id.toString());
        viewHolder.mListsIntrantTextView.setText(item.name);
        viewHolder.mListsConditionTextView.setText(item.condition);
        viewHolder.mListsScoreTextView.setText(item.score.toString());
    }

    public interface OnListItemListener {
        void onListItemClick(int position);
    }

    static final class ViewHolder extends BaseViewHolder implements View.OnClickListener{

        OnListItemListener onListItemListener;

        /**
         * Java runs field initializers after the super constructor returns, so these lookups see
         * the itemView the base constructor set.
         */
        private TextView mListsIdTextView = itemView.findViewById(R.id.lists_list_cl_id);
        private TextView mListsIntrantTextView = itemView.findViewById(R.id.lists_list_cl_intrant);
        private TextView mListsConditionTextView = itemView.findViewById(R.id.lists_list_cl_condition);
        private TextView mListsScoreTextView = itemView.findViewById(R.id.lists_list_cl_score);

        private ViewHolder(View parent, OnListItemListener onListItemListener) {
            super(parent);
            this.onListItemListener = onListItemListener;
            parent.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition can be RecyclerView.NO_POSITION (-1) while the layout is being
            // updated, so the listener may receive -1.
            onListItemListener.onListItemClick(getAdapterPosition());
        }
    }
}
