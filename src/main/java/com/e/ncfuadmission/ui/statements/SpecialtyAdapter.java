/*
 * Shows a filterable list of study options (specialty, profile, education form, finance), each
 * with a checkbox, and lets the user check at most maxSpecCount of them. The full list, objects,
 * carries the checked flags, while filteredObjects is what the list displays. ItemFilter narrows
 * objects by company, form and finance id and then by search text, and publishes the result into
 * filteredObjects. A checkbox click maps the row's tag, a position in filteredObjects, to its
 * object and sets that object's flag, and the info TextView shows the running count against the
 * limit. getBox returns the checked options from the full list, whatever the filter currently
 * shows.
 */
package com.e.ncfuadmission.ui.statements;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.e.ncfuadmission.R;

import java.util.ArrayList;

public class SpecialtyAdapter extends BaseAdapter implements Filterable {
    private Context ctx;
    private ArrayList<BigTableObject> objects;
    private ArrayList<BigTableObject> filteredObjects;
    private ItemFilter mFilter = new ItemFilter();
    private LayoutInflater lInflater;
    /**
     * Upper bound on checked options; a click that would go past it is undone.
     */
    private int maxSpecCount = 5;
    private int selectedSpecCount;
    private TextView infoTextView;
    /**
     * Filter ids set by setFilters; zero means no restriction on that field.
     */
    private int companyId;
    private int formId;
    private int financeId;

    SpecialtyAdapter(Context context, ArrayList<BigTableObject> specialties, TextView infoTextView) {
        ctx = context;
        objects = specialties;
        // Until the first filter runs, the displayed list is the very same list object as the full
        // one.
        filteredObjects = specialties;
        lInflater = (LayoutInflater) ctx
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.infoTextView = infoTextView;

        // Counts the options that arrive already flagged, so with two of them the info text starts
        // as selected 2 of 5.
        for (BigTableObject object : objects)
            if (object.checked)
                selectedSpecCount++;

        this.infoTextView.setText(ctx.getString(R.string.selected) + " " + selectedSpecCount + " " + ctx.getString(R.string.of) + " " + maxSpecCount);
    }

    SpecialtyAdapter(Context context, ArrayList<BigTableObject> specialties, TextView infoTextView, ArrayList<BigTableObject> selected) {
        ctx = context;
        objects = specialties;
        filteredObjects = specialties;
        lInflater = (LayoutInflater) ctx
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.infoTextView = infoTextView;

        // Marks an option checked when an earlier selection matches it on profile, specialty,
        // finance and education form ids, with equals comparing the Integer values; flags already
        // set stay set, and duplicate selections only mark the same option again.
        for(BigTableObject object : objects)
            for(BigTableObject selectedObj : selected)
                if (object.profile.Id.equals(selectedObj.profile.Id) &&
                        object.specialty.Id.equals(selectedObj.specialty.Id) &&
                        object.finance.Id.equals(selectedObj.finance.Id) &&
                        object.educationForm.Id.equals(selectedObj.educationForm.Id))
                    object.checked = true;

        for (BigTableObject object : objects)
            if (object.checked)
                selectedSpecCount++;

        this.infoTextView.setText(ctx.getString(R.string.selected) + " " + selectedSpecCount + " " + ctx.getString(R.string.of) + " " + maxSpecCount);
    }


    // кол-во элементов
    @Override
    public int getCount() {
        return filteredObjects.size();
    }

    // элемент по позиции
    @Override
    public Object getItem(int position) {
        return filteredObjects.get(position);
    }

    // id по позиции
    @Override
    public long getItemId(int position) {
        // The id is only the position in the filtered list, so it changes whenever the filter
        // changes.
        return position;
    }

    // пункт списка
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = lInflater.inflate(R.layout.specialty_list_item, parent, false);
        }

        BigTableObject p = getObject(position);

        // заполняем View в пункте списка данными из объекта
        ((TextView) view.findViewById(R.id.spec)).setText(p.specialty.Name);
        ((TextView) view.findViewById(R.id.prof)).setText(p.profile.Name);
        ((TextView) view.findViewById(R.id.form)).setText(p.educationForm.Name);
        ((TextView) view.findViewById(R.id.finance)).setText(p.finance.Name);

        // присваиваем чекбоксу обработчик
        CheckBox cbSpec = view.findViewById(R.id.checkBoxSpec);
        // One listener serves every row and finds its object through the position tag set next,
        // which indexes filteredObjects.
        cbSpec.setOnClickListener(myCheckClickList);
        // пишем позицию в тэг чекбокса
        cbSpec.setTag(position);
        // Set after the tag so a recycled checkbox shows this row's flag; setChecked does not fire
        // the click listener.
        cbSpec.setChecked(p.checked);
        return view;
    }

    // специальность по позиции
    BigTableObject getObject(int position) {
        return ((BigTableObject) getItem(position));
    }

    // обработчик для чекбоксов
    View.OnClickListener myCheckClickList = new View.OnClickListener() {
        public void onClick(View v) {
            // меняем данные в объекте

            CheckBox cb = (CheckBox) v;
            // When onClick runs the checkbox has already toggled, so checked is the new state the
            // user asked for.
            boolean checked = cb.isChecked();

            int checkedCount = 0;

            // Counts flags across the full list, before this click is applied, so options hidden
            // by the filter still count toward the limit.
            for(BigTableObject obj : objects){
                if(obj.checked) checkedCount++;
            }

            selectedSpecCount = checkedCount;

            // With the limit of 5: at 4 checked, a new check is accepted and the text shows 5; at
            // 5 checked, the box is unchecked again and the object's flag stays false.
            if (checked && checkedCount < maxSpecCount) {
                int pos = (Integer) cb.getTag();
                getObject(pos).checked = checked;
                checkedCount++;
            } else if(checked) {
                cb.setChecked(false);
            } else {
                int pos = (Integer) cb.getTag();
                getObject(pos).checked = checked;
                checkedCount--;
            }

            infoTextView.setText(ctx.getString(R.string.selected) + " " + checkedCount + " " + ctx.getString(R.string.of) + " " + maxSpecCount);
        }
    };

    // выбранные специальности
    ArrayList<BigTableObject> getBox() {
        ArrayList<BigTableObject> box = new ArrayList<BigTableObject>();
        // Walks the full list, so the result keeps list order and includes checked options that
        // the filter hides.
        for (BigTableObject p : objects) {
            //если чекбокс выбран, то добавляем объект в список
            if (p.checked)
                box.add(p);
        }

        return box;
    }

    public Filter getFilter() {
        return mFilter;
    }

    /**
     * The ids are stored before filtering starts because performFiltering reads them from these
     * fields; filter runs it on a background thread and delivers publishResults on the UI thread.
     */
    public void setFilters(int companyId, int formId, int finance, CharSequence constraint) {
        this.companyId = companyId;
        this.formId = formId;
        this.financeId = finance;

        getFilter().filter(constraint);
    }

    private class ItemFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {

            // The search text is lowercased and matched as a substring, so an empty constraint
            // keeps every option that passed the id filters.
            String filterString = constraint.toString().toLowerCase();

            FilterResults results = new FilterResults();

            final ArrayList<BigTableObject> list = objects;

            int count = list.size();
            final ArrayList<BigTableObject> nlist = new ArrayList<BigTableObject>(count);
            // Works on a copy, so the removals below leave the full list untouched.
            ArrayList<BigTableObject> filterList = new ArrayList<>();

            for (int i = 0; i < count; i++)
                filterList.add(list.get(i));

            BigTableObject filterableObject;

            for (int i = 0; i < count; i++) {
                filterableObject = list.get(i);

                // An option is dropped when any nonzero filter id differs from its own; removing
                // one that is already gone does nothing.
                if (companyId != 0 && filterableObject.company.Id != companyId) filterList.remove(filterableObject);
                if (formId != 0 && filterableObject.educationForm.Id != formId) filterList.remove(filterableObject);
                if(financeId != 0 && filterableObject.finance.Id != financeId) filterList.remove(filterableObject);
            }

            for (int i = 0; i < filterList.size(); i++) {
                filterableObject = filterList.get(i);
                // An option stays when either its specialty or its profile name contains the text,
                // so a search for eco keeps Economics.
                if (filterableObject.specialty.Name.toLowerCase().contains(filterString)
                || filterableObject.profile.Name.toLowerCase().contains(filterString)) {
                    nlist.add(filterableObject);
                }
            }

            results.values = nlist;
            results.count = nlist.size();

            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // The checked flags live on the shared objects, so they survive replacing the
            // displayed list.
            filteredObjects = (ArrayList<BigTableObject>) results.values;
            notifyDataSetChanged();
        }

    }
}
