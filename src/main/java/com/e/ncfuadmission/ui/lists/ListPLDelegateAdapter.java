/*
 * Shows PLList entries as rows in a delegate-based list. isForViewType claims positions holding a
 * PLList, createViewHolder pairs each inflated row with the constructor's click listener, and
 * onBindViewHolder fills five text views, ending with the description. A tap reports only the
 * row's adapter position, so the listener looks up the item itself.
 */
package com.e.ncfuadmission.ui.lists;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.e.ncfuadmission.R;
import com.e.ncfuadmission.ui.components.delegateadapter.BaseDelegateAdapter;
import com.e.ncfuadmission.ui.components.delegateadapter.BaseViewHolder;

import java.util.List;

public class ListPLDelegateAdapter extends BaseDelegateAdapter<ListPLDelegateAdapter.ViewHolder, PLList> {
 private ListPLDelegateAdapter.OnListItemListener onListItemListener;

 public ListPLDelegateAdapter(ListPLDelegateAdapter.OnListItemListener onListItemListener) {
  this.onListItemListener = onListItemListener;
 }

 @Override
 protected void onBindViewHolder(@NonNull View itemView, @NonNull PLList item, @NonNull ListPLDelegateAdapter.ViewHolder holder) {
  // id is turned into text with toString, so it has to be non-null; the remaining fields are
  // strings set directly.
  holder.mListsIdTextView.setText(item.id.toString());
  holder.mListsSpecialityCodeTextView.setText(item.specialtyCode);
  holder.mListsSpecialityTextView.setText(item.specialty);
  holder.mListsIntrantTextView.setText(item.name);
  holder.mListsDescriptionTextView.setText(item.description);
 }

 @NonNull
 @Override
 protected ListPLDelegateAdapter.ViewHolder createViewHolder(@NonNull View itemView) {
  return new ViewHolder(itemView, onListItemListener);
 }

 @Override
 public boolean isForViewType(@NonNull List<?> items, int position) {
  // Only PLList items match here, so NLList and other List subclasses in the same data list fall
  // to other delegates.
  return items.get(position) instanceof PLList;
 }

 @Override
 protected int getLayoutId() {
  return R.layout.lists_list_pl_item;
 }

 public interface OnListItemListener {
  void onListItemClick(int position);
 }

 static final class ViewHolder extends BaseViewHolder implements View.OnClickListener {
  /**
   * Field initializers run right after super(itemView) in the constructor, so each view lookup
   * happens once when the holder is built, not on every bind.
   */
  private TextView mListsIdTextView = itemView.findViewById(R.id.lists_list_pl_id);
  private TextView mListsSpecialityCodeTextView = itemView.findViewById(R.id.lists_list_pl_specialitycode);
  private TextView mListsSpecialityTextView = itemView.findViewById(R.id.clists_list_pl_speciality);
  private TextView mListsIntrantTextView = itemView.findViewById(R.id.lists_list_pl_intrant);
  private TextView mListsDescriptionTextView = itemView.findViewById(R.id.lists_list_pl_description);

  ListPLDelegateAdapter.OnListItemListener onListItemListener;

  private ViewHolder(View itemView, ListPLDelegateAdapter.OnListItemListener onListItemListener) {
   super(itemView);
   this.onListItemListener=onListItemListener;
   itemView.setOnClickListener(this);
  }

  @Override
  public void onClick(View view) {
   // The position is RecyclerView.NO_POSITION (-1) if the row is not bound at tap time; it is
   // forwarded as is.
   onListItemListener.onListItemClick(getAdapterPosition());
  }
 }
}
