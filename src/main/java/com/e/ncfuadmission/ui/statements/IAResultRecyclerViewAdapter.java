/*
 * Shows each IAResult as a row with its name and score, inflated from iaresult_list_item. The
 * listener given to the constructor is handed to every ViewHolder, and each holder registers
 * itself as its row's click handler. The list is held by reference, so the caller's changes show
 * after the view is notified.
 */
package com.e.ncfuadmission.ui.statements;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.e.ncfuadmission.R;
import com.e.ncfuadmission.utils.datamodels.IAResult;

import java.util.List;

public class IAResultRecyclerViewAdapter extends RecyclerView.Adapter<IAResultRecyclerViewAdapter.ViewHolder> {

    private Context mContext;
    private final LayoutInflater inflater;
    private final List<IAResult> mIAResultList;
    private OnListItemListener onListItemListener;

    public IAResultRecyclerViewAdapter(Context context, List<IAResult> iaResultList, OnListItemListener onListItemListener) {
        this.inflater = LayoutInflater.from(context);
        mContext = context;
        mIAResultList = iaResultList;
        this.onListItemListener = onListItemListener;
    }

    public interface OnListItemListener{
        void onListItemClick(int position);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = inflater.inflate(R.layout.iaresult_list_item, parent, false);
        return new ViewHolder(v, onListItemListener);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        final IAResult iaResult = mIAResultList.get(position);
        holder.iaresult_name_textView.setText(iaResult.iAName);
        // iAScore is turned into text with toString, so it must be non-null for every bound item.
        holder.iaresult_score_textView.setText(iaResult.iAScore.toString());
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so onBindViewHolder is never reached for it.
        if (mIAResultList == null) {
            return 0;
        } else {
            return mIAResultList.size();
        }

    }

    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final TextView iaresult_name_textView;
        final TextView iaresult_score_textView;
        OnListItemListener onListItemListener;

        ViewHolder(View itemView, OnListItemListener listener) {
            super(itemView);
            iaresult_name_textView = itemView.findViewById(R.id.iaresult_name_textView);
            iaresult_score_textView = itemView.findViewById(R.id.iaresult_score_textView);
            this.onListItemListener = listener;
            // The holder itself is the row's click listener.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {

        }
    }
}
