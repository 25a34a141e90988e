/*
 * Shows id/name objects in a spinner-style list and uses the same row building for the closed view
 * and the drop-down. Each row writes the object's name into the view with id name and colors it:
 * ids -1 and 0 get the highlight color, all other ids gray.
 */
package com.e.ncfuadmission.ui.statements;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.e.ncfuadmission.R;

import java.util.ArrayList;

public class StandartObjectArrayAdapter extends ArrayAdapter<StandartObject> {

    //собственный адаптер для выбора данных формата
    //id name из выпадающего списка

    //контекст
    private Context context;

    //сообщения для выпадающего списка
    private ArrayList<StandartObject> suggestions, tempItems, items;

    //resource
    private int textViewResourceId;

    /**
     * The given layout resource is inflated for every row and must contain a TextView with id name
     * for the text to appear.
     */
    public StandartObjectArrayAdapter(Context context, int textViewResourceId, ArrayList<StandartObject> items) {
        super(context, textViewResourceId, items);
        this.context = context;
        this.items = items;
        this.textViewResourceId = textViewResourceId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getViewInit(position, convertView, parent);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return getViewInit(position, convertView, parent);
    }

    /**
     * Shared by getView and getDropDownView, so both show identical rows.
     */
    private View getViewInit(int position, View convertView, ViewGroup parent) {

        //если нет создаем
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(textViewResourceId, parent, false);
        }

        // A position past the list leaves the row as it was inflated or recycled, including any
        // old text.
        if(position<items.size()){
            StandartObject item = items.get(position);

            if (item != null) {
                TextView lblName = convertView.findViewById(R.id.name);
                if (lblName != null) {
                    lblName.setText(item.Name);

                    //если строка-пустая, покрашена другим цветом
                    if(items.get(position).Id==-1 || items.get(position).Id==0)
                        lblName.setTextColor(context.getColor(R.color.button_blue));
                    else
                        lblName.setTextColor(context.getColor(R.color.gray));
                }
            }
        }

        return convertView;
    }

}
