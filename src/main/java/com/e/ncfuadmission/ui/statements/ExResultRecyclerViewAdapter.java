/*
 * Binds a list of exam results into rows showing the subject, the score and an exam-date button. A
 * result without a date collapses its button to zero height; a result with a date shows the
 * formatted date, and the button is enabled only when canEntryExam allows it. A tap on the row or
 * on the button goes, with the tapped view, to the single OnClickListener, so the owner tells the
 * two apart by that view.
 */
package com.e.ncfuadmission.ui.statements;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.e.ncfuadmission.R;
import com.e.ncfuadmission.utils.datamodels.ExResult;

import java.util.List;

public class ExResultRecyclerViewAdapter extends RecyclerView.Adapter<ExResultRecyclerViewAdapter.ViewHolder> {

    private final List<ExResult> mExResultList;
    private final LayoutInflater inflater;
    private Context mContext;

    private OnListItemListener onListItemListener;
    private OnClickListener onClickListener;



    public ExResultRecyclerViewAdapter(Context context,
                                       List<ExResult> exResultList,
                                       OnListItemListener onListItemListener,
                                       OnClickListener onClickListener) {
        this.inflater = LayoutInflater.from(context);
        this.mContext = context;
        this.mExResultList = exResultList;
        this.onListItemListener = onListItemListener;
        this.onClickListener = onClickListener;
    }


    @NonNull
    @Override
    public ExResultRecyclerViewAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        View view = inflater.inflate(R.layout.exresult_list_item, viewGroup, false);

        return new ExResultRecyclerViewAdapter.ViewHolder(view, onListItemListener, onClickListener);
    }

    @Override
    public void onBindViewHolder(@NonNull ExResultRecyclerViewAdapter.ViewHolder viewHolder, int position) {
        ExResult exResult = mExResultList.get(position);
        viewHolder.exresult_subject_textView.setText(exResult.subject);

        // An exam not yet graded has a null score and shows no score.
        String score = "";
        try {
            score = exResult.score.toString();
        }catch (Exception ex){}


        // Stays empty when there is no date, so a reused button doesn't keep the previous row's
        // text.
        String dateExam = "";

        // An empty date string means no exam date; the button is then both hidden and given zero
        // height, so it takes no space.
        boolean noDateExam = exResult.dateExam.isEmpty();

        viewHolder.exresult_score_textView.setText(score);

        ViewGroup.LayoutParams layoutParams = viewHolder.exresult_dateExam_button.getLayoutParams();
        // An exception from getDateExam or canEntryExam is swallowed, and the steps after it are
        // skipped for this row.
        try {
            if (noDateExam) {
                viewHolder.exresult_dateExam_button.setVisibility(View.INVISIBLE);
                layoutParams.height = 0;
            } else {
                viewHolder.exresult_dateExam_button.setVisibility(View.VISIBLE);
                // The layout's own height, which a recycled row collapsed above may have lost.
                layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                dateExam = exResult.getDateExam();
            }
            viewHolder.exresult_dateExam_button.setText(dateExam);
            // Set on every bind, so a recycled button takes the new row's state.
            viewHolder.exresult_dateExam_button.setEnabled(exResult.canEntryExam());

        } catch (Exception ex) {
        }
        // Always reapplied, so the height set above takes effect.
        viewHolder.exresult_dateExam_button.setLayoutParams(layoutParams);

    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        if (mExResultList == null)
            return 0;
        return mExResultList.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener {

        final TextView exresult_subject_textView;
        final TextView exresult_score_textView;
        final Button exresult_dateExam_button;

        OnListItemListener onListItemListener;
        OnClickListener onClickListener;

        ViewHolder(View view, OnListItemListener onListItemListener, OnClickListener onClickListener) {
            super(view);
            exresult_subject_textView = view.findViewById(R.id.exresult_subject_textView);
            exresult_score_textView = view.findViewById(R.id.exresult_score_textView);

            exresult_dateExam_button = view.findViewById(R.id.exresult_dateExam_button);

            // The button and the row use this holder's onClick, so a button tap is reported with
            // the button as the view and a row tap with the row view.
            exresult_dateExam_button.setOnClickListener(this::onClick);

            this.onListItemListener = onListItemListener;
            this.onClickListener = onClickListener;
            view.setOnClickListener(this);
        }


        @Override
        public void onClick(View view) {
            this.onClickListener.onClick(view);
        }

    }

    public interface OnListItemListener {
        void onListItemClick(int position);
    }

    /**
     * Receives both row taps and button taps; the view argument shows which one was tapped.
     */
    public interface OnClickListener {
        void onClick(View v);
    }
}
