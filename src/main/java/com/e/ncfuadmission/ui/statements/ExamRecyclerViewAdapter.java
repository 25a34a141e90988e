/*
 * Shows a list of exam rows, each a subject spinner with a score field, and keeps the ExamResult
 * list in step with those views. onBindViewHolder treats a row with no subject and no score as
 * new: it starts on a placeholder subject and keeps the score locked until a real subject is
 * picked. A row that already has values shows its saved subject and score, read-only. Each bound
 * row's spinner and field pair is kept in spinnerEditTextArrayList in row order, and saveExam,
 * addExam and getValidate read only the last pair, so only the last row is copied back into its
 * ExamResult.
 */
package com.e.ncfuadmission.ui.statements;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.tutorialspoint.com.sample.MinMaxFilter;

import com.e.ncfuadmission.R;

import java.util.ArrayList;

public class ExamRecyclerViewAdapter extends RecyclerView.Adapter<ExamRecyclerViewAdapter.ViewHolder> {
    private LayoutInflater inflater;
    private ArrayList<ExamResult> examResultArrayList;
    private ExamArrayAdapter examArrayAdapter;
    /**
     * Shared with examArrayAdapter and with the caller's list; onBindViewHolder appends the
     * placeholder subject, with Id 0, to it.
     */
    private ArrayList<StandartObject> subjectArrayList;
    private Activity activity;
    /**
     * The error label inserted by getValidate, or null while none is shown; it is kept so only one
     * label is added and so the score watcher can remove it.
     */
    private TextView errorTextView;
    /**
     * Pairs of views for bound rows, indexed like examResultArrayList; the last entry is the row
     * that saveExam reads.
     */
    private ArrayList<SpinnerEditText> spinnerEditTextArrayList;

    /**
     * Returns the activity, which serves as this adapter's Context.
     */
    public Context getContext() {
        return activity;
    }

    public ExamRecyclerViewAdapter(Activity activity, ArrayList<ExamResult> examResultArrayList, ArrayList<StandartObject> subjectArrayList) {
        this.inflater = LayoutInflater.from(activity);
        this.activity = activity;
        this.examResultArrayList = examResultArrayList;
        this.subjectArrayList = subjectArrayList;
        this.spinnerEditTextArrayList = new ArrayList<>();
        // One spinner adapter over the shared subject list serves every row, so the placeholder
        // appended later shows in all spinners.
        this.examArrayAdapter = new ExamArrayAdapter(activity, R.layout.application_exam_item, subjectArrayList);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.application_exam_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        ExamResult item = examResultArrayList.get(position);
        // Both null marks a row added by addExam() and not yet saved; saveExam always fills both
        // fields together.
        if (item.Score == null && item.Subject == null) {
            holder.examSpinner.setAdapter(examArrayAdapter);
            holder.examSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View itemSelected, int selectedItemPosition, long selectedId) {
                    ((TextView) itemSelected).setTextColor(activity.getColor(R.color.button_blue));
                    // The placeholder entry is the last of subjectArrayList, so that position means
                    // nothing is chosen yet. Picking a real subject locks the spinner and unlocks the
                    // score.
                    if (holder.examSpinner.getSelectedItemPosition() != subjectArrayList.size() - 1) {
                        holder.examSpinner.setEnabled(false);
                        holder.examEditText.setEnabled(true);
                    } else {
                        holder.examSpinner.setEnabled(true);
                        holder.examEditText.setText("");
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
            // The placeholder is appended to the shared subject list once, at the first bind of a
            // new row, and setSelection below picks it as the last entry.
            if (subjectArrayList.isEmpty() || subjectArrayList.get(subjectArrayList.size() - 1).Id != 0) {
                subjectArrayList.add(new StandartObject(0, activity.getString(R.string.select_subject)));
            }
            holder.examSpinner.setSelection(subjectArrayList.size() - 1);
            // The length filter caps input at 3 characters, which is enough for 100.
            holder.examEditText.setFilters(new InputFilter[]{new MinMaxFilter(1, 100), new InputFilter.LengthFilter(3)});
            // The score stays disabled until onItemSelected sees a real subject.
            holder.examEditText.setEnabled(false);
            holder.examEditText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // The error label goes away as soon as any character is typed; the cast
                    // matches setLinearLayoutExamError, which puts the label into a LinearLayout.
                    if (errorTextView != null && !s.toString().equals("")){
                        ((LinearLayout) errorTextView.getParent()).removeView(errorTextView);
                        errorTextView = null;
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });

            // The new row's pair is appended and becomes the last entry, which saveExam and
            // getValidate read; a rebound row's pair is replaced by its current views.
            SpinnerEditText pair = new SpinnerEditText(holder.examSpinner, holder.examEditText);
            if (position < spinnerEditTextArrayList.size()) {
                spinnerEditTextArrayList.set(position, pair);
            } else {
                spinnerEditTextArrayList.add(pair);
            }
        } else {
            holder.examSpinner.setAdapter(examArrayAdapter);
            holder.examSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View itemSelected, int selectedItemPosition, long selectedId) {
                    ((TextView) itemSelected).setTextColor(activity.getColor(R.color.button_blue));
                    // A filled row's spinner is disabled as soon as its saved subject is selected,
                    // so the subject can't be changed.
                    if (holder.examSpinner.getSelectedItemPosition() != subjectArrayList.size())
                        holder.examSpinner.setEnabled(false);
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
            // Linear search for the saved subject by Id; the last match wins, and with no match
            // the index stays 0, the first subject.
            int foundedIndex = 0;
            for (StandartObject standartObject : subjectArrayList) {
                if (item.Subject.Id.equals(standartObject.Id))
                    foundedIndex = subjectArrayList.indexOf(standartObject);
            }
            holder.examSpinner.setSelection(foundedIndex);
            holder.examEditText.setText(item.Score.toString());
            holder.examEditText.setEnabled(false);
            // Pairs for filled rows are only appended while there are fewer pairs than results, so
            // a rebind does not replace an existing pair.
            if (spinnerEditTextArrayList.size() < examResultArrayList.size()) {
                SpinnerEditText pair = new SpinnerEditText(holder.examSpinner, holder.examEditText);
                spinnerEditTextArrayList.add(pair);
            }
        }
    }

    @Override
    public int getItemCount() {
        return examResultArrayList.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout mViewBackgroundLeft;
        RelativeLayout mViewForeground;
        Spinner examSpinner = itemView.findViewById(R.id.exam_spinner);
        EditText examEditText = itemView.findViewById(R.id.exam_edit_text);

        ViewHolder(View itemView) {
            super(itemView);
            mViewBackgroundLeft = itemView.findViewById(R.id.exam_view_background_left);
            mViewForeground = itemView.findViewById(R.id.exam_view_foreground);
        }
    }

    /**
     * Saves the last row first so its typed values survive, then removes the result and the pair
     * at the same index to keep both lists aligned; notifyDataSetChanged then rebinds every
     * remaining row.
     */
    public void removeExam(int position) {
        saveExam();
        examResultArrayList.remove(position);
        spinnerEditTextArrayList.remove(position);
        notifyItemRemoved(position);
        notifyDataSetChanged();
    }

    /**
     * Replaces the backing list without notifying the view and without touching
     * spinnerEditTextArrayList.
     */
    public void setArrayList(ArrayList<ExamResult> examArrayList) {
        this.examResultArrayList = examArrayList;
    }

    /**
     * Locks the current last score, appends an empty result that binds as a new row, then saves.
     * The pair count has not grown yet, so saveExam writes the previous last row. Example: with 2
     * pairs and 2 results, adding makes 3 results, and saveExam fills result 1 from pair 1. The
     * RecyclerView is not notified here.
     */
    public void addExam() {
        int existItemPosition = spinnerEditTextArrayList.size();
        if (existItemPosition != 0) {
            spinnerEditTextArrayList.get(existItemPosition - 1).editText.setEnabled(false);
        }
        ExamResult item = new ExamResult(null, null);
        examResultArrayList.add(item);
        saveExam();
    }

    /**
     * Same steps as addExam(), but appends the given result, which binds as a filled row when its
     * subject and score are set.
     */
    public void addExam(ExamResult exam) {
        int existItemPosition = spinnerEditTextArrayList.size();
        if (existItemPosition != 0) {
            spinnerEditTextArrayList.get(existItemPosition - 1).editText.setEnabled(false);
        }
        examResultArrayList.add(exam);
        saveExam();
    }

    /**
     * Copies the last pair's selected subject and parsed score into the result at the same index;
     * an empty score field leaves that result unchanged.
     */
    public void saveExam() {
        int existItemPosition = spinnerEditTextArrayList.size();
        if (existItemPosition != 0) {
            if (!spinnerEditTextArrayList.get(existItemPosition - 1).editText.getText().toString().equals("")) {
                StandartObject standartObject = (StandartObject) spinnerEditTextArrayList.get(existItemPosition - 1).spinner.getSelectedItem();
                Integer score = !spinnerEditTextArrayList.get(existItemPosition - 1).editText.getText().toString().equals("") ? Integer.parseInt(spinnerEditTextArrayList.get(existItemPosition - 1).editText.getText().toString()) : null;
                examResultArrayList.get(existItemPosition - 1).Score = score;
                examResultArrayList.get(existItemPosition - 1).Subject = standartObject;
            }
        }
    }

    /**
     * Returns true when there are no rows or the last score is filled in. Otherwise it shows the
     * error label once and returns false; repeated calls don't add more labels.
     */
    public Boolean getValidate() {
        saveExam();
        if (examResultArrayList.size() != 0) {
            if (spinnerEditTextArrayList.get(spinnerEditTextArrayList.size() - 1).editText.getText().toString().equals("")) {
                if (errorTextView == null) {
                    // The spinner's grandparent is taken as the row's FrameLayout, and the label
                    // is placed right after it.
                    FrameLayout frameLayout = (FrameLayout) spinnerEditTextArrayList.get(spinnerEditTextArrayList.size() - 1).spinner.getParent().getParent();
                    errorTextView = setLinearLayoutExamError(activity, frameLayout);
                }
                return false;
            } else
                return true;
        } else
            return true;
    }

    /**
     * Returns a new list that holds only complete entries; the ExamResult objects themselves are
     * shared with the adapter.
     */
    public ArrayList<ExamResult> getExamResultArrayList() {
        ArrayList<ExamResult> data = new ArrayList<>();
        for (ExamResult item : examResultArrayList) {
            if (item.Subject != null && item.Score != null)
                data.add(item);
        }
        return data;
    }

    /**
     * Builds a red label with 15dp side margins and inserts it directly after frameLayout in that
     * view's LinearLayout parent; for example, a frame at child index 2 puts the label at index 3.
     */
    private TextView setLinearLayoutExamError(Context context, FrameLayout frameLayout) {
        TextView errorTextView = new TextView(context);
        int margin = dpToPx(15);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.leftMargin = margin;
        layoutParams.rightMargin = margin;
        errorTextView.setLayoutParams(layoutParams);
        errorTextView.setText(R.string.exam_error);
        errorTextView.setTextColor(activity.getColor(R.color.validate_red));
        LinearLayout fatherLinearLayout = ((LinearLayout) frameLayout.getParent());
        int position = fatherLinearLayout.indexOfChild(frameLayout) + 1;
        errorTextView.setBackground(ContextCompat.getDrawable(context, R.drawable.application_error_textview));
        fatherLinearLayout.addView(errorTextView, position);
        return errorTextView;
    }

    /**
     * Converts using the display density; for example, 15dp at density 2.0 gives 30px, and the
     * cast truncates any fraction.
     */
    private int dpToPx(int dp) {
        Resources r = activity.getResources();
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics());
    }
}
