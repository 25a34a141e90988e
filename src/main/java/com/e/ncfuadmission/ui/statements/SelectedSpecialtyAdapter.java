/*
 * ListView adapter for the chosen specialties. Each row shows the specialty's names and lets the
 * user pick a condition from a dialog. The adapter uses two views in the hosting Activity. One is
 * step4_photos, shown only while some item has a condition whose Id is not 5. The other is
 * step4_selectedSpecialtyList, whose height setHeight recomputes. getView records each inflated
 * row in viewArrayList, and getValidate later reads those rows by index to show or hide each row's
 * error text. Both constructors need the activity's layout to be set already.
 */
package com.e.ncfuadmission.ui.statements;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.e.ncfuadmission.R;

import java.util.ArrayList;

public class SelectedSpecialtyAdapter extends BaseAdapter {
    /**
     * Application context, used for inflating, for pixel conversion and for the dialog's own
     * views; the Dialog itself is built on activityContext.
     */
    private Context ctx;
    private Context activityContext;
    private Activity activity;
    private LayoutInflater lInflater;
    private ArrayList<SelectedSpecialty> objects;
    /**
     * Row views in the order getView first returned them. getValidate treats entry i as the row
     * for objects entry i.
     */
    private ArrayList<View> viewArrayList;
    /**
     * Number of items without a condition at the last getValidate; setHeight adds 20 dp for each.
     */
    private int errorCount;
    private ArrayList<StandartObject> conditionArray;
    /**
     * The condition button tapped most recently; the dialog's option listener reaches that row
     * through it.
     */
    private View clickedSpec;
    private LinearLayout photosLayout;

    /**
     * Every specialty starts with no condition, so the photos layout keeps the visibility its
     * layout file gives it.
     */
    SelectedSpecialtyAdapter(Activity activity, ArrayList<BigTableObject> selectedSpecialtyList, ArrayList<StandartObject> conditionList) {
        ctx = activity.getApplicationContext();
        activityContext = activity;
        this.activity = activity;

        objects = new ArrayList<SelectedSpecialty>();
        viewArrayList = new ArrayList<View>();
        for(BigTableObject bigTableObject : selectedSpecialtyList){
            SelectedSpecialty selectedSpecialty = new SelectedSpecialty();
            selectedSpecialty.specialty = bigTableObject;
            objects.add(selectedSpecialty);
        }
        lInflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        conditionArray = conditionList;
        photosLayout = activity.findViewById(R.id.step4_photos);
        setHeight();
    }

    /**
     * Keeps the caller's saved list itself; isSaved only selects this overload.
     */
    SelectedSpecialtyAdapter(Activity activity, ArrayList<SelectedSpecialty> savedSpecialties, ArrayList<StandartObject> conditionList, boolean isSaved) {
        ctx = activity.getApplicationContext();
        activityContext = activity;
        this.activity = activity;
        objects = savedSpecialties;
        viewArrayList = new ArrayList<View>();

        lInflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        conditionArray = conditionList;
        photosLayout = activity.findViewById(R.id.step4_photos);

        // Restores the photos visibility from the saved conditions: visible if any condition has
        // an Id other than 5.
        boolean isPriority = false;
        for(SelectedSpecialty s : objects) {
            if (s.condition != null && s.condition.Id != 5){
                isPriority = true;
            }
        }
        if(isPriority)
            photosLayout.setVisibility(View.VISIBLE);
        else
            photosLayout.setVisibility(View.GONE);
        setHeight();
    }
    // кол-во элементов
    @Override
    public int getCount() {
        return objects.size();
    }

    // элемент по позиции
    @Override
    public Object getItem(int position) {
        return objects.get(position);
    }

    // id по позиции
    @Override
    public long getItemId(int position) {
        return position;
    }

    // пункт списка
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // используем созданные, но не используемые view
        View view = convertView;
        // Inflates only when the ListView offers no view for reuse.
        if (view == null) {
            view = lInflater.inflate(R.layout.selected_specialty_list_item, parent, false);
        }

        SelectedSpecialty selectedSpecialty = getObject(position);
        // specialty, profile, educationForm and finance must all be non-null, since each Name is
        // read directly.
        BigTableObject specialty = selectedSpecialty.specialty;

        // заполняем View в пункте списка данными
        ((TextView) view.findViewById(R.id.spec)).setText(specialty.specialty.Name);
        ((TextView) view.findViewById(R.id.prof)).setText(specialty.profile.Name);
        ((TextView) view.findViewById(R.id.form)).setText(specialty.educationForm.Name);
        ((TextView) view.findViewById(R.id.finance)).setText(specialty.finance.Name);
        if(selectedSpecialty.condition != null) {
            ((TextView) view.findViewById(R.id.selectedCondition)).setText(selectedSpecialty.condition.Name);
        }

        TextView selectedConditionButton;
        selectedConditionButton = view.findViewById(R.id.selectedConditionButton);
        // A new listener on each call captures this row's selectedSpecialty, so the dialog writes
        // the chosen condition into the matching item.
        selectedConditionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickedSpec = v;
                Dialog dialog = new Dialog(activityContext);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                LinearLayout layout = new LinearLayout(ctx);
                layout.setBackgroundColor(ctx.getColor(R.color.white));
                layout.setOrientation(LinearLayout.VERTICAL);
                // Converts 14 dp and 7 dp to pixels for the screen density; for example, 14 dp at
                // density 2.0 gives 28 px.
                int paddingPx14dip = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 14, ctx.getResources().getDisplayMetrics());
                int paddingPx7dip = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 7, ctx.getResources().getDisplayMetrics());
                layout.setPadding(0, paddingPx7dip, 0, paddingPx7dip);
                View.OnClickListener clickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The tapped option's index among the dialog's children equals its index
                        // in conditionArray. This holds because the options are added in that
                        // order and the layout holds nothing else.
                        LinearLayout specLayout = (LinearLayout) v.getParent();
                        int selectedItemIndex = specLayout.indexOfChild(v);
                        selectedSpecialty.condition = conditionArray.get(selectedItemIndex);
                        // The condition text is found in the row that holds the tapped button,
                        // whose parent must be a RelativeLayout.
                        RelativeLayout specialtyLayout = (RelativeLayout) clickedSpec.getParent();
                        ((TextView) specialtyLayout.findViewById(R.id.selectedCondition)).setText(selectedSpecialty.condition.Name);
                        // Re-evaluates the photos visibility over all items after each choice,
                        // with the same rule as the saved constructor and
                        // getExistSpecialCondition.
                        boolean isPriority = false;
                        for(SelectedSpecialty s : objects) {
                            if (s.condition != null && s.condition.Id != 5){
                                isPriority = true;
                            }
                        }
                        if(isPriority)
                            photosLayout.setVisibility(View.VISIBLE);
                        else
                            photosLayout.setVisibility(View.GONE);
                        // Choosing a condition hides any error getValidate showed for this row.
                        specialtyLayout.findViewById(R.id.conditionError).setVisibility(View.GONE);
                        dialog.dismiss();
                    }
                };
                for (StandartObject condition : conditionArray) {
                    TextView textView = new TextView(ctx);
                    textView.setPadding(paddingPx14dip,paddingPx7dip,paddingPx14dip,paddingPx7dip);
                    textView.setText(condition.Name);
                    textView.setOnClickListener(clickListener);
                    layout.addView(textView);
                }
                layout.setLayoutParams(params);
                dialog.setContentView(layout);
                dialog.show();
            }
        });
        // Appends only while fewer views are recorded than there are items. With 3 items, the
        // first 3 calls add their views and later calls add none.
        if(objects.size()!=viewArrayList.size()) {viewArrayList.add(view); }
        return view;
    }
    /**
     * Returns false for an empty list or when any item lacks a condition. It shows the error on
     * each such row, hides it on the others, then recomputes the height. It reads viewArrayList by
     * item index, so each row must have been through getView first.
     */
    public boolean getValidate(){
        boolean isReady = true;
        if(getCount()==0) {isReady= false;}
        errorCount = 0;
        for(int i = 0; i<objects.size(); i++){
            View rowView = viewArrayList.get(i);
            TextView errorText = rowView.findViewById(R.id.conditionError);
            SelectedSpecialty selectedSpecialty = objects.get(i);
            if(selectedSpecialty.condition == null){
                errorText.setVisibility(View.VISIBLE);
                errorCount++;
                isReady=false;
            }
            else {
                errorText.setVisibility(View.GONE);
            }
        }
        setHeight();
        return isReady;
    }

    /**
     * Sums the measured heights of the recorded rows and adds 20 dp per error. Before the rows are
     * measured, the sum is 0 and an estimate of 155 dp per item is used instead. For example, 2
     * items and 1 error give dpToPx(155*2-1+20), which is dpToPx(329).
     */
    public void setHeight() {
        ListView listView = activity.findViewById(R.id.step4_selectedSpecialtyList);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) listView.getLayoutParams();
        Integer viewsHeight = 0;
        for(View view : viewArrayList){
            viewsHeight+=view.getHeight();
        }

        if(viewsHeight != 0 ) {
            params.height = viewsHeight + errorCount * dpToPx(20);
        }else{
            params.height = dpToPx(155*getCount()-1+errorCount*20);
        }
    }

    /**
     * The int cast drops the fraction; for example, 155 dp at density 2.625 gives 406 px.
     */
    public int dpToPx(int dp) {
        return  (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, ctx.getResources().getDisplayMetrics());
    }

    // специальность по позиции
    SelectedSpecialty getObject(int position) {
        return ((SelectedSpecialty) getItem(position));
    }
    /**
     * Returns the adapter's own list, so the caller's changes to it affect the adapter.
     */
    ArrayList<SelectedSpecialty> getObjects() {
        return objects;
    }


    /**
     * True when any item has a condition whose Id is not 5; items with no condition do not count.
     */
    public boolean getExistSpecialCondition() {
        for(SelectedSpecialty selectedSpecialty : objects){
            if(selectedSpecialty.condition != null && selectedSpecialty.condition.Id !=5){
                return true;
            }
        }
        return false;
    }
}
