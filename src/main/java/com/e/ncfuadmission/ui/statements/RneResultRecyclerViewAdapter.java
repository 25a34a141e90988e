/*
 * RecyclerView adapter that shows each RneResult as a row with its subject and score.
 * onCreateViewHolder inflates rneresult_list_item, and onBindViewHolder fills it. The score is
 * green when isChecked and red otherwise; gray_light overrides either color when the result is not
 * valid.
 */
package com.e.ncfuadmission.ui.statements;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.e.ncfuadmission.R;
import com.e.ncfuadmission.utils.datamodels.RneResult;

import java.util.List;

public class RneResultRecyclerViewAdapter extends RecyclerView.Adapter<RneResultRecyclerViewAdapter.ViewHolder> {
    private Context mContext;
    private final LayoutInflater inflater;
    /**
     * May be null; getItemCount then reports 0.
     */
    private final List<RneResult> mRneResultList;
    private OnListItemListener onListItemListener;

    public RneResultRecyclerViewAdapter(Context context, List<RneResult> rneResultList, OnListItemListener onListItemListener) {
        this.inflater = LayoutInflater.from(context);
        mContext = context;
        mRneResultList = rneResultList;
        this.onListItemListener = onListItemListener;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final TextView rneresult_subject_textView;
        final TextView rneresult_score_textView;


        OnListItemListener onListItemListener;

        ViewHolder(View view, OnListItemListener onListItemListener){
            super(view);
            rneresult_subject_textView = itemView.findViewById(R.id.rneresult_subject_textView);
            rneresult_score_textView = itemView.findViewById(R.id.rneresult_score_textView);

            this.onListItemListener = onListItemListener;
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.rneresult_list_item, parent, false);
        return new ViewHolder(view, onListItemListener);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        RneResult rneResult  = mRneResultList.get(position);

        holder.rneresult_subject_textView.setText(rneResult.subject);
        // The score is turned into text with toString, so it must be non-null.
        holder.rneresult_score_textView.setText(rneResult.score.toString());

        // Order matters: the validity check runs last so gray_light wins. For example, a checked
        // but invalid result shows gray, not green.
        try {
            if (rneResult.isChecked)
                holder.rneresult_score_textView.setTextColor(mContext.getResources().getColor(R.color.green, mContext.getTheme()));
            else
                holder.rneresult_score_textView.setTextColor(mContext.getResources().getColor(R.color.red, mContext.getTheme()));
            if (!rneResult.valid)
                holder.rneresult_score_textView.setTextColor(mContext.getResources().getColor(R.color.gray_light, mContext.getTheme()));
        }catch(Exception ex){}
    }

    @Override
    public int getItemCount() {
        // A null list is treated as empty.
        if(mRneResultList == null) return 0;
        else return mRneResultList.size();
    }

    public interface OnListItemListener {
        void onListItemClick(int itemPosition);
    }

    enum IconType {
        Agreement,
        Message,
        Enrollment,
        Delete,
        Nothing;
    }

    private IconType iconType = IconType.Nothing;
}
