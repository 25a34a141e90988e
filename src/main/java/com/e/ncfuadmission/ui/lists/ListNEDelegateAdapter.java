/*
 * Delegate that takes rows holding an NEList and binds their id, specialty code, specialty,
 * applicant name and condition into lists_list_ne_item. Row taps reach the listener given at
 * construction as an adapter position.
 */
package com.e.ncfuadmission.ui.lists;

import android.view.View;
import android.widget.TextView;

import com.e.ncfuadmission.R;
import com.e.ncfuadmission.ui.components.delegateadapter.BaseDelegateAdapter;
import com.e.ncfuadmission.ui.components.delegateadapter.BaseViewHolder;

import java.util.List;

public class ListNEDelegateAdapter extends BaseDelegateAdapter<ListNEDelegateAdapter.ViewHolder, NEList> {

    private OnListItemListener onListItemListener;

    public ListNEDelegateAdapter(OnListItemListener onListItemListener) {
        this.onListItemListener = onListItemListener;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.lists_list_ne_item;
    }

    @Override
    public boolean isForViewType(List<?> items, int position) {
        // Matching is by runtime class, so only items built as NEList reach this delegate.
        return items.get(position) instanceof NEList;
    }

    @Override
    protected ViewHolder createViewHolder(View parent) {
        return new ViewHolder(parent, onListItemListener);
    }

    @Override
    protected void onBindViewHolder(View view, NEList item, ViewHolder viewHolder) {
        // Only id goes through toString; the other fields are passed as they are to setText.
        viewHolder.mListsIdTextView.setText(item.id.toString());
        viewHolder.mListsSpecialityCodeTextView.setText(item.specialtyCode);
        viewHolder.mListsSpecialityTextView.setText(item.specialty);
        viewHolder.mListsIntrantTextView.setText(item.name);
        viewHolder.mListsConditionTextView.setText(item.condition);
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
        private TextView mListsIdTextView = itemView.findViewById(R.id.lists_list_ne_id);
        private TextView mListsSpecialityCodeTextView = itemView.findViewById(R.id.lists_list_ne_specialitycode);
        private TextView mListsSpecialityTextView = itemView.findViewById(R.id.clists_list_ne_speciality);
        private TextView mListsIntrantTextView = itemView.findViewById(R.id.lists_list_ne_intrant);
        private TextView mListsConditionTextView = itemView.findViewById(R.id.lists_list_ne_condition);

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
