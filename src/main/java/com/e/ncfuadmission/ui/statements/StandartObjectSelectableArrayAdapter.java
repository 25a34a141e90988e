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

/**
 * Dropdown adapter whose rows carry checkboxes, with getSelected reading their state.
 */
public class StandartObjectSelectableArrayAdapter extends ArrayAdapter<StandartObject> {

    //класс адаптера для вывода элементов в выпадающем списке
    //с возможностью множественного выбора

    //контекст
    private Context context;

    //данные для выпадающего списка

    private ArrayList<StandartObject> suggestions;
    private ArrayList<StandartObject> tempItems;
    private ArrayList<StandartObject> items;

    //список элементов, отображаемый в виде чекбоксов
    private ArrayList<CheckBox> checkBoxes;

    //ресурс
    private int textViewResourceId;

    public StandartObjectSelectableArrayAdapter(Context context, int textViewResourceId, ArrayList<StandartObject> items) {
        super(context, textViewResourceId, items);
        this.context = context;
        this.items = items;
        this.textViewResourceId = textViewResourceId;

        checkBoxes = new ArrayList<>();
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
            // Always uses this fixed layout; the textViewResourceId passed in is ignored here.
            convertView = inflater.inflate(R.layout.standart_object_selectable_item, parent, false);
        }

        if(position<items.size()){
            StandartObject cc = items.get(position);

            if (cc != null) {
                TextView lblName = (TextView) convertView.findViewById(R.id.name);

                if (lblName != null) {
                    lblName.setText(cc.Name);

                    //если первый элемент
                    if(items.get(position).Id==-1)
                        lblName.setTextColor(context.getColor(R.color.button_blue));
                    else
                        lblName.setTextColor(context.getColor(R.color.gray));
                }

                CheckBox myCheckBox = (CheckBox)convertView.findViewById(R.id.checkBox);
                // A checkbox is added on every bind, and recycled views add the same checkbox
                // again, so the list can grow beyond items.
                checkBoxes.add(myCheckBox);
            }
        }

        return convertView;
    }

    //получение списка выбранных элементов
    public ArrayList<StandartObject>  getSelected()
    {
        ArrayList<StandartObject> selectedArray = new ArrayList<>();
        int i=0;
        // Matches checkboxes to items by the order they were bound, not by the row position.
        for(CheckBox checkBox:checkBoxes){
            if(checkBox.isChecked())
            {
                selectedArray.add(items.get(i));
            }
            i++;
        }
        return selectedArray;
    }
}
