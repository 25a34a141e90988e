/*
 * Binds a list of declarations into list rows showing the specialty, participation condition,
 * education level, education form and financing type, plus an optional status icon.
 * onBindViewHolder picks one IconType for each row from the agreement flag and the state id,
 * getIconId maps that type to a drawable, and the icon stays hidden when no drawable applies. Each
 * row's ViewHolder passes a tap, with the row's adapter position, to the OnListItemListener given
 * to the constructor.
 */
package com.e.ncfuadmission.ui.statements;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.e.ncfuadmission.R;
import com.e.ncfuadmission.utils.datamodels.Declaration;

import java.util.List;

public class DeclarationRecyclerViewAdapter extends RecyclerView.Adapter<DeclarationRecyclerViewAdapter.ViewHolder> {

    private final List<Declaration> mDeclarationList;
    private final LayoutInflater inflater;
    private Context mContext;

    private OnListItemListener onListItemListener;

    /**
     * Working value for the current bind; onBindViewHolder resets it to Nothing each time, so
     * nothing carries over from one row to the next.
     */
    private IconType iconType = IconType.Nothing;

    /**
     * getIconId gives every value except Nothing its own drawable.
     */
    enum IconType {
        Agreement,
        Message,
        Enrollment,
        Delete,
        Nothing
    }

    public DeclarationRecyclerViewAdapter(Context context, List<Declaration> declarationList, OnListItemListener onListItemListener) {
        this.inflater = LayoutInflater.from(context);
        this.mContext = context;
        this.mDeclarationList = declarationList;
        this.onListItemListener = onListItemListener;
    }


    @NonNull
    @Override
    public DeclarationRecyclerViewAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        // Inflated with the parent so its layout params apply, but not attached; RecyclerView
        // attaches the row itself.
        View view = inflater.inflate(R.layout.declaretion_list_item, viewGroup, false);
        return new DeclarationRecyclerViewAdapter.ViewHolder(view, onListItemListener);
    }

    @Override
    public void onBindViewHolder(@NonNull DeclarationRecyclerViewAdapter.ViewHolder viewHolder, int position) {
        Declaration declaration = mDeclarationList.get(position);
        viewHolder.mDeclarationSpecialityCodeView.setText(declaration.specialtyCode);
        viewHolder.mDeclarationSpecialityNameView.setText(declaration.specialtyName);
        viewHolder.mDeclarationConditionOfParticipationView.setText(declaration.conditionOfParticipationName);
        viewHolder.mDeclarationEducationLevelView.setText(declaration.educationLevel);
        viewHolder.mDeclarationEducationFormView.setText(declaration.educationForm);
        viewHolder.mDeclarationFinanceTypeView.setText(declaration.financingType);

        // A recycled row may still show the previous row's icon, so the icon is hidden here and
        // cleared below before the new one is chosen.
        viewHolder.mDeclarationImageView.setVisibility(View.INVISIBLE);
        iconType = IconType.Nothing;
        if (declaration.isAgreement) {
            iconType = IconType.Agreement;
        }

        // Later checks override earlier ones, so the state id wins over the agreement flag: an
        // agreed declaration with state 196 gets Delete, with state 163 Enrollment, and with any
        // other state Agreement.
        if (declaration.stateId == 163)
        {
            iconType = IconType.Enrollment;
        }

        if (declaration.stateId == 162 ||
                declaration.stateId == 196 ||
                declaration.stateId == 221) {
            iconType = IconType.Delete;
        }

        int imageId = getIconId(iconType);

        viewHolder.mDeclarationImageView.setImageDrawable(null);
        // Nothing maps to 0, so only a real drawable id makes the icon visible.
        if (imageId > 0) {
            // If loading the drawable throws, the empty catch swallows it and the icon view stays
            // visible with no image.
            try {
                viewHolder.mDeclarationImageView.setVisibility(View.VISIBLE);
                viewHolder.mDeclarationImageView.setImageDrawable(mContext.getResources().getDrawable(imageId, mContext.getTheme()));
            } catch (Exception e) {
            }
        }

    }

    /**
     * Returns the drawable resource for a type, or 0 for Nothing.
     */
    private int getIconId(IconType iconType) {

        int id = 0;
        switch (iconType) {
            case Delete:
                id = R.drawable.message_3;
                break;

            case Message:
                id = R.drawable.message_2;
                break;

            case Enrollment:
                id = R.drawable.message_4;
                break;

            case Agreement:
                id = R.drawable.message_1;
                break;

            default:
                id = 0;
        }

        return id;
    }


    @Override
    public int getItemCount() {
        // A null list counts as empty, so nothing is bound.
        if (mDeclarationList == null)
            return 0;
        return mDeclarationList.size();
    }

    /**
     * Holds a row's views so they are found once, and reports a tap anywhere on the row.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener {

        final TextView mDeclarationSpecialityNameView;
        final TextView mDeclarationSpecialityCodeView;
        final TextView mDeclarationEducationLevelView;
        final TextView mDeclarationEducationFormView;
        final TextView mDeclarationFinanceTypeView;
        final TextView mDeclarationConditionOfParticipationView;

        final ImageView mDeclarationImageView;

        OnListItemListener onListItemListener;

        ViewHolder(View view, OnListItemListener onListItemListener) {
            super(view);

            mDeclarationSpecialityNameView = view.findViewById(R.id.declaration_speciality_name_textView);
            mDeclarationSpecialityCodeView = view.findViewById(R.id.declaration_speciality_code_textView);
            mDeclarationEducationLevelView = view.findViewById(R.id.declaration_education_level_textView);
            mDeclarationEducationFormView = view.findViewById(R.id.declaration_education_form_textView);
            mDeclarationFinanceTypeView = view.findViewById(R.id.declaration_finance_type_textView);
            mDeclarationConditionOfParticipationView = view.findViewById(R.id.declaration_condition_participation_textView);

            mDeclarationImageView = view.findViewById(R.id.declaration_imageView_Icon);
            this.onListItemListener = onListItemListener;

            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // getAdapterPosition returns RecyclerView.NO_POSITION (-1) if the row left the adapter
            // before the tap was handled.
            onListItemListener.onListItemClick(getAdapterPosition());
        }
    }

    /**
     * Implemented by the list's owner to react to a row tap, given the tapped position.
     */
    public interface OnListItemListener {
        public void onListItemClick(int position);
    }
}
