/*
 * Delegate adapter that claims the positions of a mixed-type list holding a DeclarationList. For
 * each bound row it builds a nested vertical RecyclerView driven by a
 * DeclarationRecyclerViewAdapter over that item's declarations. One listener object serves both
 * levels: the inner adapter receives it, and it also gets clicks on the outer row. All nested
 * lists bound by one instance share a single RecycledViewPool.
 */
package com.e.ncfuadmission.ui.statements;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.e.ncfuadmission.R;
import com.e.ncfuadmission.ui.components.delegateadapter.BaseDelegateAdapter;
import com.e.ncfuadmission.ui.components.delegateadapter.BaseViewHolder;
import com.e.ncfuadmission.utils.datamodels.Declaration;

import java.util.List;

public class ApplicationDDelegateAdapter extends BaseDelegateAdapter<ApplicationDDelegateAdapter.ViewHolder, DeclarationList> {
    private OnListItemListener onListItemListener;

    /**
     * Extending the inner adapter's listener type lets the same object be handed to
     * DeclarationRecyclerViewAdapter unchanged.
     */
    public interface OnListItemListener extends DeclarationRecyclerViewAdapter.OnListItemListener {
        void onListItemClick(int clickedItemIndex);
    }

    /**
     * Created once per delegate and set on every nested RecyclerView during binding, so inner view
     * holders scrolled out of one outer row can be reused in another.
     */
    private RecyclerView.RecycledViewPool recycledViewPool = new RecyclerView.RecycledViewPool();

    /**
     * Конструктор
     *
     */
    public ApplicationDDelegateAdapter(OnListItemListener onListItemListener) {
        this.onListItemListener = onListItemListener;
    }

    @Override
    protected void onBindViewHolder(View view, DeclarationList item, ViewHolder viewHolder) {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(view.getContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        // Prefetching as many inner rows as the item holds lets the nested list be laid out early
        // when the outer list prefetches this row. An item with 4 declarations requests 4.
        linearLayoutManager.setInitialPrefetchItemCount(item.mDeclarationList.size());

        // передайте это в адаптер вложенных RecyclerView
        viewHolder.dRecyclerViewAdapter = new DeclarationRecyclerViewAdapter(
                viewHolder.mDeclarationRecyclerView.getContext(),
                item.mDeclarationList, onListItemListener);

        viewHolder.mDeclarationRecyclerView.setLayoutManager(linearLayoutManager);
        // A fresh adapter is set on every bind, so a recycled outer row shows only the newly bound
        // item's declarations.
        viewHolder.mDeclarationRecyclerView.setAdapter(viewHolder.dRecyclerViewAdapter);
        viewHolder.mDeclarationRecyclerView.setRecycledViewPool(recycledViewPool);
    }

    /**
     * Возвращает макет списка
     *
     * @return макет
     */
    @Override
    protected int getLayoutId() {
        return R.layout.statement_declaration_list;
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
     * @return true если элемент DeclarationList
     */
    @Override
    public boolean isForViewType(List<?> items, int position) {
        return items.get(position) instanceof DeclarationList;
    }

    static final class ViewHolder extends BaseViewHolder implements View.OnClickListener {
        OnListItemListener onListItemListener;
        List<Declaration> declarations;
        private DeclarationRecyclerViewAdapter dRecyclerViewAdapter;
        private RecyclerView mDeclarationRecyclerView;

        private ViewHolder(View itemView, OnListItemListener onListItemListener) {
            super(itemView);
            this.onListItemListener = onListItemListener;
            mDeclarationRecyclerView = itemView.findViewById(R.id.statement_declaration_recyclerview);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // getAdapterPosition returns RecyclerView.NO_POSITION (-1) when the row is not bound
            // to a position, and that value is passed on unchanged.
            onListItemListener.onListItemClick(getAdapterPosition());
        }
    }
}
