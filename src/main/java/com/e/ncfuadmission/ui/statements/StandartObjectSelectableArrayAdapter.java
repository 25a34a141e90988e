/*
 * Shows id/name objects with a checkbox each, in both the closed view and the drop-down, and
 * remembers which rows are checked. The checked state lives in the checkedPositions set, keyed by
 * position rather than stored on the objects. getViewInit binds each row's checkbox to that set,
 * and getSelected maps the set back to objects in list order.
 */
package com.e.ncfuadmission.ui.statements;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.e.ncfuadmission.R;

import java.util.ArrayList;
import java.util.HashSet;

public class StandartObjectSelectableArrayAdapter extends ArrayAdapter<StandartObject> {

    //класс адаптера для вывода элементов в выпадающем списке
    //с возможностью множественного выбора

    //контекст
    private Context context;

    //данные для выпадающего списка

    private ArrayList<StandartObject> suggestions;
    private ArrayList<StandartObject> tempItems;
    private ArrayList<StandartObject> items;

    //позиции отмеченных элементов
    private HashSet<Integer> checkedPositions;

    //ресурс
    private int textViewResourceId;

    public StandartObjectSelectableArrayAdapter(Context context, int textViewResourceId, ArrayList<StandartObject> items) {
        super(context, textViewResourceId, items);
        this.context = context;
        this.items = items;
        this.textViewResourceId = textViewResourceId;

        // Holds positions rather than objects, so if items changes order or size, the same
        // positions pick out other objects.
        checkedPositions = new HashSet<>();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getViewInit(position, convertView, parent);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return getViewInit(position, convertView, parent);
    }

    private View getViewInit(int position, View convertView, ViewGroup parent) {
        //если нет convertView, создаем
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Every row uses the selectable item layout, which must contain a TextView name and a
            // CheckBox checkBox.
            convertView = inflater.inflate(R.layout.standart_object_selectable_item, parent, false);
        }

        if(position<items.size()){
            StandartObject item = items.get(position);

            if (item != null) {
                TextView lblName = convertView.findViewById(R.id.name);

                if (lblName != null) {
                    lblName.setText(item.Name);

                    //если первый элемент
                    if(items.get(position).Id==-1)
                        lblName.setTextColor(context.getColor(R.color.button_blue));
                    else
                        lblName.setTextColor(context.getColor(R.color.gray));
                }

                CheckBox myCheckBox = convertView.findViewById(R.id.checkBox);
                // The checked state belongs to the row's position, so a recycled checkbox shows
                // and records the state of the row it is bound to now.
                myCheckBox.setOnCheckedChangeListener(null);
                myCheckBox.setChecked(checkedPositions.contains(position));
                myCheckBox.setOnCheckedChangeListener((button, isChecked) -> {
                    if (isChecked) checkedPositions.add(position);
                    else checkedPositions.remove(position);
                });
            }
        }

        return convertView;
    }

    //получение списка выбранных элементов
    public ArrayList<StandartObject>  getSelected()
    {
        ArrayList<StandartObject> selectedArray = new ArrayList<>();
        // Walks positions in order, so the selected objects come back in list order, and the
        // result is empty when nothing is checked.
        for(int i=0; i<items.size(); i++){
            if(checkedPositions.contains(i))
            {
                selectedArray.add(items.get(i));
            }
        }
        return selectedArray;
    }
}
