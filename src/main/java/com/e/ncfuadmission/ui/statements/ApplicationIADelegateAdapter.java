/*
 * Delegate that takes the IAResultList entries of a mixed-type list and gives each one a row with
 * a nested vertical list. An IAResultRecyclerViewAdapter over the entry's mIAResultList drives
 * that nested list. The injected listener is shared by the inner adapter and the outer row's click
 * handler. One RecycledViewPool is attached to every nested RecyclerView this instance binds.
 */
package com.e.ncfuadmission.ui.statements;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.e.ncfuadmission.R;
import com.e.ncfuadmission.ui.components.delegateadapter.BaseDelegateAdapter;
import com.e.ncfuadmission.ui.components.delegateadapter.BaseViewHolder;

import java.util.List;

public class ApplicationIADelegateAdapter extends BaseDelegateAdapter<ApplicationIADelegateAdapter.ViewHolder, IAResultList> {
    private OnListItemListener onListItemListener;

    /**
     * Extends the inner adapter's listener, so one object serves both the inner list and the outer
     * row click.
     */
    public interface OnListItemListener extends IAResultRecyclerViewAdapter.OnListItemListener {
        void onListItemClick(int clickedItemIndex);
    }

    /**
     * A single pool for all rows bound by this delegate lets inner view holders move between
     * nested lists, instead of each list inflating its own.
     */
    private RecyclerView.RecycledViewPool recycledViewPool = new RecyclerView.RecycledViewPool();

    /**
     * Конструктор
     *
     */
    public ApplicationIADelegateAdapter(OnListItemListener onListItemListener) {
        this.onListItemListener = onListItemListener;
    }

    @Override
    protected void onBindViewHolder(View view, IAResultList item, ViewHolder viewHolder) {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(view.getContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        // The prefetch count equals the inner list size; for example, 3 results give 3, so the
        // nested list is fully prepared when the outer row is prefetched. A null mIAResultList
        // throws here.
        linearLayoutManager.setInitialPrefetchItemCount(item.mIAResultList.size());

        // передайте это в адаптер вложенных RecyclerView
        viewHolder.iARecyclerViewAdapter = new IAResultRecyclerViewAdapter(
                viewHolder.mIAResultRecyclerView.getContext(),
                item.mIAResultList, onListItemListener);

        viewHolder.mIAResultRecyclerView.setLayoutManager(linearLayoutManager);
        // A new adapter on each bind makes a recycled outer row show only the current item.
        viewHolder.mIAResultRecyclerView.setAdapter(viewHolder.iARecyclerViewAdapter);
        viewHolder.mIAResultRecyclerView.setRecycledViewPool(recycledViewPool);
    }

    /**
     * Возвращает макет списка
     *
     * @return макет
     */
    @Override
    protected int getLayoutId() {
        return R.layout.statement_iaresult_list;
    }

    /**
     * Создаёт вьюхолдер списка
     *
     * @param parent вью элемента
     * @return вьюхолдер
     */
    @Override
    protected ViewHolder createViewHolder(View parent) {
        return new ViewHolder(parent, onListItemListener);
    }

    /**
     * По этому признаку определяется базовой адаптер, стоит ли использовать этот адаптер
     *
     * @return true если элемент IAResultList
     */
    @Override
    public boolean isForViewType(List<?> items, int position) {
        return items.get(position) instanceof IAResultList;
    }

    static final class ViewHolder extends BaseViewHolder implements View.OnClickListener {
        OnListItemListener onListItemListener;
        List<IAResultList> iAResults;
        private IAResultRecyclerViewAdapter iARecyclerViewAdapter;
        private RecyclerView mIAResultRecyclerView;

        private ViewHolder(View itemView, OnListItemListener onListItemListener) {
            super(itemView);
            this.onListItemListener = onListItemListener;
            mIAResultRecyclerView = itemView.findViewById(R.id.statement_iaresult_recyclerview);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // The position may be NO_POSITION (-1) during removal or before layout, and the
            // listener gets it as is.
            onListItemListener.onListItemClick(getAdapterPosition());
        }
    }
}
