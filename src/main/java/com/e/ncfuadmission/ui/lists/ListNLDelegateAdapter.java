/*
 * Shows NLList entries as rows in a delegate-based list. isForViewType claims positions holding an
 * NLList, createViewHolder pairs each inflated row with the constructor's click listener, and
 * onBindViewHolder fills five text views from the item. A tap reports only the row's adapter
 * position, so the listener looks up the item itself.
 */
package com.e.ncfuadmission.ui.lists;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.e.ncfuadmission.R;
import com.e.ncfuadmission.ui.components.delegateadapter.BaseDelegateAdapter;
import com.e.ncfuadmission.ui.components.delegateadapter.BaseViewHolder;

import java.util.List;

public class ListNLDelegateAdapter extends BaseDelegateAdapter<ListNLDelegateAdapter.ViewHolder, NLList> {
 private ListNLDelegateAdapter.OnListItemListener onListItemListener;

 public ListNLDelegateAdapter(ListNLDelegateAdapter.OnListItemListener onListItemListener) {
  this.onListItemListener = onListItemListener;
 }

 @Override
 protected void onBindViewHolder(@NonNull View itemView, @NonNull NLList item, @NonNull ListNLDelegateAdapter.ViewHolder holder) {
  // id is turned into text with toString, so it has to be non-null; the other four fields are
  // strings set directly.
  holder.mListsIdTextView.setText(item.id.toString());
  holder.mListsSpecialityCodeTextView.setText(item.specialtyCode);
  holder.mListsSpecialityTextView.setText(item.specialty);
  holder.mListsIntrantTextView.setText(item.name);
  holder.mListsConditionTextView.setText(item.condition);
 }

 @NonNull
 @Override
 protected ListNLDelegateAdapter.ViewHolder createViewHolder(@NonNull View itemView) {
  return new ViewHolder(itemView, onListItemListener);
 }

 @Override
 public boolean isForViewType(@NonNull List<?> items, int position) {
  // In a list that holds several item types, this delegate takes a position only when the item
  // there is an NLList.
  return items.get(position) instanceof NLList;
 }

 @Override
 protected int getLayoutId() {
  return R.layout.lists_list_nl_item;
 }

 public interface OnListItemListener {
  void onListItemClick(int position);
 }

 static final class ViewHolder extends BaseViewHolder implements View.OnClickListener {
  /**
   * These initializers run right after the constructor's super(itemView) call and before the
   * listener is stored, so each lookup runs once per holder.
   */
  private TextView mListsIdTextView = itemView.findViewById(R.id.lists_list_nl_id);
  private TextView mListsSpecialityCodeTextView = itemView.findViewById(R.id.lists_list_nl_specialitycode);
  private TextView mListsSpecialityTextView = itemView.findViewById(R.id.clists_list_nl_speciality);
  private TextView mListsIntrantTextView = itemView.findViewById(R.id.lists_list_nl_intrant);
  private TextView mListsConditionTextView = itemView.findViewById(R.id.lists_list_nl_condition);

  ListNLDelegateAdapter.OnListItemListener onListItemListener;

  private ViewHolder(View itemView, ListNLDelegateAdapter.OnListItemListener onListItemListener) {
   super(itemView);
   this.onListItemListener=onListItemListener;
   itemView.setOnClickListener(this);
  }

  @Override
  public void onClick(View view) {
   // getAdapterPosition is RecyclerView.NO_POSITION (-1) when the row is not bound to a position
   // at the moment of the tap, and that value is passed on unchanged.
   onListItemListener.onListItemClick(getAdapterPosition());
  }
 }
}
