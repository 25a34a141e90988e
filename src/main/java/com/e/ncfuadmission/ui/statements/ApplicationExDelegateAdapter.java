/*
 * Delegate adapter that handles the positions of a mixed-type list holding an ExResultList. On
 * each bind it fills that row's nested vertical RecyclerView with an ExResultRecyclerViewAdapter
 * over the item's mExResultList. Two listeners are injected and both go to the inner adapter, but
 * only the list-item listener also receives clicks on the outer row itself. One RecycledViewPool
 * per delegate instance is shared by every nested list it binds.
 */
package com.e.ncfuadmission.ui.statements;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.e.ncfuadmission.R;
import com.e.ncfuadmission.ui.components.delegateadapter.BaseDelegateAdapter;
import com.e.ncfuadmission.ui.components.delegateadapter.BaseViewHolder;

import java.util.List;

public class ApplicationExDelegateAdapter extends BaseDelegateAdapter<ApplicationExDelegateAdapter.ViewHolder, ExResultList> {
    private OnListItemListener onListItemListener;
    private OnClickListener onClickListener;

    /**
     * Both interfaces extend the inner adapter's types, so the same objects can be passed straight
     * to ExResultRecyclerViewAdapter.
     */
    public interface OnListItemListener extends ExResultRecyclerViewAdapter.OnListItemListener {
        void onListItemClick(int clickedItemIndex);
    }

    public interface OnClickListener extends ExResultRecyclerViewAdapter.OnClickListener {
        void onClick(View v);
    }

    /**
     * Shared by all nested lists bound here, so inner rows scrolled out of one outer row can be
     * reused by another.
     */
    private RecyclerView.RecycledViewPool recycledViewPool = new RecyclerView.RecycledViewPool();

    /**
     * Конструктор
     *
     */
    public ApplicationExDelegateAdapter(OnListItemListener onListItemListener, OnClickListener onClickListener) {
        this.onListItemListener = onListItemListener;
        this.onClickListener = onClickListener;
    }

    @Override
    protected void onBindViewHolder(View view, ExResultList item, ViewHolder viewHolder) {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(view.getContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        // Requests prefetch of every inner row, for example 5 for an item with five results, so
        // the whole nested list can be laid out while the outer list prefetches this row.
        linearLayoutManager.setInitialPrefetchItemCount(item.mExResultList.size());

        // передайте это в адаптер вложенных RecyclerView
        viewHolder.eRecyclerViewAdapter = new ExResultRecyclerViewAdapter(
                viewHolder.mExResultRecyclerView.getContext(),
                item.mExResultList, onListItemListener, onClickListener);

        viewHolder.mExResultRecyclerView.setLayoutManager(linearLayoutManager);
        // The adapter and layout manager are replaced on every bind, so a reused outer row never
        // keeps the previous item's results.
        viewHolder.mExResultRecyclerView.setAdapter(viewHolder.eRecyclerViewAdapter);
        viewHolder.mExResultRecyclerView.setRecycledViewPool(recycledViewPool);
    }

    /**
     * Возвращает макет списка
     *
     * @return макет
     */
    @Override
    protected int getLayoutId() {
        return R.layout.statement_exresult_list;
    }

    /**
     * Создаёт вьюхолдер списка
     *
     * @param parent вью элемента
     * @return вьюхолдер
     */
    @Override
    protected ViewHolder createViewHolder(View parent) {
        // onClickListener is not given to the outer holder; the row itself only reports its
        // position.
        return new ViewHolder(parent, onListItemListener);
    }

    /**
     * По этому признаку определяется базовой адаптер, стоит ли использовать этот адаптер
     *
     * @return true если элемент ExResultList
     */
    @Override
    public boolean isForViewType(List<?> items, int position) {
        return items.get(position) instanceof ExResultList;
    }

    static final class ViewHolder extends BaseViewHolder implements View.OnClickListener {
        OnListItemListener onListItemListener;
        List<ExResultList> exResults;
        private ExResultRecyclerViewAdapter eRecyclerViewAdapter;
        private RecyclerView mExResultRecyclerView;

        private ViewHolder(View itemView, OnListItemListener onListItemListener) {
            super(itemView);
            this.onListItemListener = onListItemListener;
            mExResultRecyclerView = itemView.findViewById(R.id.statement_exresult_recyclerview);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // Sends NO_POSITION (-1) if the row has been unbound from the adapter by the time of
            // the click.
            onListItemListener.onListItemClick(getAdapterPosition());
        }
    }
}
