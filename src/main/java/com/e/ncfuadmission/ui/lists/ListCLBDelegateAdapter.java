/*
 * Delegate that takes rows holding a CLBList and binds their id, applicant name, condition and
 * score into lists_list_clb_item, tinting the row when the record has an agreement. Row taps reach
 * the listener given at construction as an adapter position.
 */
package com.e.ncfuadmission.ui.lists;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.e.ncfuadmission.R;
import com.e.ncfuadmission.ui.components.delegateadapter.BaseDelegateAdapter;
import com.e.ncfuadmission.ui.components.delegateadapter.BaseViewHolder;

import java.util.List;

public class ListCLBDelegateAdapter extends BaseDelegateAdapter<ListCLBDelegateAdapter.ViewHolder, CLBList> {

    private OnListItemListener onListItemListener;

    public ListCLBDelegateAdapter(OnListItemListener onListItemListener) {
        this.onListItemListener = onListItemListener;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.lists_list_clb_item;
    }

    @Override
    public boolean isForViewType(List<?> items, int position) {
        // Matching is by runtime class, so only items built as CLBList reach this delegate.
        return items.get(position) instanceof CLBList;
    }

    @Override
    protected ViewHolder createViewHolder(View parent) {
        return new ViewHolder(parent, onListItemListener);
    }

    @Override
    protected void onBindViewHolder(View view, CLBList item, ViewHolder viewHolder) {
        viewHolder.mListsIdTextView.setText(item.id.toString());
        viewHolder.mListsIntrantTextView.setText(item.name);
        viewHolder.mListsConditionTextView.setText(item.condition);
        viewHolder.mListsScoreTextView.setText(item.score.toString());
        // Both branches set a colour because views are recycled; without the white branch a row
        // reused from an agreement record would stay green.
        if(item.isAgreement)
            viewHolder.mListsLinearLayout.setBackgroundColor(ContextCompat.getColor(viewHolder.mListsLinearLayout.getContext(), R.color.green_50));
        else
            viewHolder.mListsLinearLayout.setBackgroundColor(ContextCompat.getColor(viewHolder.mListsLinearLayout.getContext(), R.color.white));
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
        private LinearLayout mListsLinearLayout = itemView.findViewById(R.id.lists_list_clb_LinearLayout);
        private TextView mListsIdTextView = itemView.findViewById(R.id.lists_list_clb_id);
        private TextView mListsIntrantTextView = itemView.findViewById(R.id.lists_list_clb_intrant);
        private TextView mListsConditionTextView = itemView.findViewById(R.id.lists_list_clb_condition);
        private TextView mListsScoreTextView = itemView.findViewById(R.id.lists_list_clb_score);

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
