/*
 * Delegate for RneResultList entries of a mixed-type list: isForViewType claims them and
 * createViewHolder wires the row. onBindViewHolder then builds a nested vertical RecyclerView with
 * an RneResultRecyclerViewAdapter over the entry's mRneResultList. The same listener object
 * reaches both the inner adapter and the outer row's click. All nested lists from one instance
 * draw on a shared RecycledViewPool.
 */
package com.e.ncfuadmission.ui.statements;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.e.ncfuadmission.R;
import com.e.ncfuadmission.ui.components.delegateadapter.BaseDelegateAdapter;
import com.e.ncfuadmission.ui.components.delegateadapter.BaseViewHolder;

import java.util.List;

public class ApplicationRneDelegateAdapter extends BaseDelegateAdapter<ApplicationRneDelegateAdapter.ViewHolder, RneResultList> {
    private OnListItemListener onListItemListener;

    /**
     * The interface widens the inner adapter's listener, so passing one object serves both levels.
     */
    public interface OnListItemListener extends RneResultRecyclerViewAdapter.OnListItemListener {
        void onListItemClick(int clickedItemIndex);
    }

    /**
     * Set on each nested RecyclerView during binding. Sharing it means inner rows scrolled away in
     * one outer row can be recycled into another.
     */
    private RecyclerView.RecycledViewPool recycledViewPool = new RecyclerView.RecycledViewPool();

    /**
     * Конструктор
     *
     */
    public ApplicationRneDelegateAdapter(OnListItemListener onListItemListener) {
        this.onListItemListener = onListItemListener;
    }

    @Override
    protected void onBindViewHolder(View view, RneResultList item, ViewHolder viewHolder) {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(view.getContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        // With 6 results the layout manager asks to prefetch 6 inner rows, so the whole nested
        // list can be built before the outer row appears.
        linearLayoutManager.setInitialPrefetchItemCount(item.mRneResultList.size());

        // передайте это в адаптер вложенных RecyclerView
        viewHolder.rRecyclerViewAdapter = new RneResultRecyclerViewAdapter(
                viewHolder.mRneResultRecyclerView.getContext(),
                item.mRneResultList, onListItemListener);

        viewHolder.mRneResultRecyclerView.setLayoutManager(linearLayoutManager);
        // Replacing the adapter on every bind discards whatever a reused outer row showed before.
        viewHolder.mRneResultRecyclerView.setAdapter(viewHolder.rRecyclerViewAdapter);
        viewHolder.mRneResultRecyclerView.setRecycledViewPool(recycledViewPool);
    }

    /**
     * Возвращает макет списка
     *
     * @return макет
     */
    @Override
    protected int getLayoutId() {
        return R.layout.statement_rneresult_list;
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
     * @return true если элемент RneResultList
     */
    @Override
    public boolean isForViewType(List<?> items, int position) {
        return items.get(position) instanceof RneResultList;
    }

    static final class ViewHolder extends BaseViewHolder implements View.OnClickListener {
        OnListItemListener onListItemListener;
        List<RneResultList> rneResults;
        private RneResultRecyclerViewAdapter rRecyclerViewAdapter;
        private RecyclerView mRneResultRecyclerView;

        private ViewHolder(View itemView, OnListItemListener onListItemListener) {
            super(itemView);
            this.onListItemListener = onListItemListener;
            mRneResultRecyclerView = itemView.findViewById(R.id.statement_rneresult_recyclerview);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // NO_POSITION (-1) can reach the listener if the click lands while the row is detached
            // from a position.
            onListItemListener.onListItemClick(getAdapterPosition());
        }
    }
}
