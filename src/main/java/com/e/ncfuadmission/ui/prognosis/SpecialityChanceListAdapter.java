/*
 * RecyclerView adapter that shows one prognosis_specialitychance_item row per SpecialityChance
 * record and copies six values of that record into the six TextViews its ViewHolder holds. The
 * constructor keeps the given list by reference. So clear() empties the caller's own list and then
 * tells the view which range of rows was removed.
 */
package com.e.ncfuadmission.ui.prognosis;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.e.ncfuadmission.R;
import com.e.ncfuadmission.utils.datamodels.SpecialityChance;

import java.util.List;

public class SpecialityChanceListAdapter extends RecyclerView.Adapter<SpecialityChanceListAdapter.ViewHolder> {
    private Context mContext;
    private List<SpecialityChance> specialityChanceList;

    public SpecialityChanceListAdapter(List<SpecialityChance> list, Context context) {
        specialityChanceList = list;
        mContext = context;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.prognosis_specialitychance_item, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, final int position) {
        // position comes from RecyclerView and lies in 0..getItemCount()-1, so a null list is
        // never indexed here: getItemCount reports 0 for it.
        SpecialityChance data = specialityChanceList.get(position);
        holder.specialityChanceListNumber.setText(data.number);
        holder.specialityChanceListSpeciality.setText(data.getSpeciality());
        holder.specialityChanceListChance.setText(data.getPossibility());
        holder.specialityChanceListScore.setText(data.scores);
        holder.specialityChanceListPT.setText(data.getdisciplines());
        holder.specialityChanceListPE.setText(data.placeOfEducation);
    }

    @Override
    public int getItemCount() {
        // A null list is reported as zero rows instead of throwing.
        return specialityChanceList == null ? 0 : specialityChanceList.size();
    }

    public void clear() {
        if (specialityChanceList == null) {
            return;
        }
        // The size is read before the loop because each remove(0) shrinks the list. For example,
        // with 3 items the head is removed three times, leaving the list empty, and one range
        // notification then covers positions 0 to 2.
        int size = this.specialityChanceList.size();
        // An empty list skips both the loop and the notification.
        if (size > 0) {
            for (int i = 0; i < size; i++) {
                this.specialityChanceList.remove(0);
            }
            this.notifyItemRangeRemoved(0, size);
        }
    }

    /**
     * Looks up the six row TextViews once per inflated row, so binding only has to set their text.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView specialityChanceListNumber;
        public TextView specialityChanceListSpeciality;
        public TextView specialityChanceListChance;
        public TextView specialityChanceListScore;
        public TextView specialityChanceListPT;
        public TextView specialityChanceListPE;
        public ViewHolder(View itemView) {
            super(itemView);
            specialityChanceListNumber = itemView.findViewById(R.id.number_textView);
            specialityChanceListSpeciality = itemView.findViewById(R.id.speciailty_textView);
            specialityChanceListChance = itemView.findViewById(R.id.chance_textView);
            specialityChanceListScore = itemView.findViewById(R.id.score_textView);
            specialityChanceListPT = itemView.findViewById(R.id.pt_textView);
            specialityChanceListPE = itemView.findViewById(R.id.pe_textView);
        }
    }
}
