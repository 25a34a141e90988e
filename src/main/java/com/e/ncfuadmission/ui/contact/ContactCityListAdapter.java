/*
 * Shows one row per contact with only its city text, and reports taps as list positions. getView
 * inflates contact_city_list_item only when no recycled view is offered, keeps a ViewHolder in the
 * view's tag, and sets the city again on every call. Each holder is its row's click listener and
 * passes the tapped row's position to the listener given to the constructor. The caller maps that
 * position back through getItem or its own list.
 */
package com.e.ncfuadmission.ui.contact;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.e.ncfuadmission.R;
import com.e.ncfuadmission.ui.components.delegateadapter.BaseViewHolder;
import com.e.ncfuadmission.utils.datamodels.Contact;

import java.util.List;

public class ContactCityListAdapter  extends BaseAdapter{
    private LayoutInflater layoutInflater;
    private List<Contact> listData;
    private Context context;
    private OnListItemListener onListItemListener;

    //---------------------------------------View Holder
    static final class ViewHolder extends BaseViewHolder implements View.OnClickListener {
        TextView city;
        OnListItemListener onListItemListener;

        private ViewHolder(View parent, OnListItemListener onListItemListener) {
            super(parent);
            this.onListItemListener = onListItemListener;
            parent.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // This needs the row to be a direct child of a ListView. The position is looked up at
            // click time rather than stored, so recycling cannot leave a stale index.
            ListView listView = (ListView)v.getParent();
            int position = listView.getPositionForView(v);
            onListItemListener.onListItemClick(position);
        }

    }
    public interface OnListItemListener {
        void onListItemClick(int position);
    }

    //Constructor
    public ContactCityListAdapter(Context aContext, List<Contact> listData, OnListItemListener onListItemListener) {
        context = aContext;
        this.listData = listData;
        layoutInflater = LayoutInflater.from(aContext);
        this.onListItemListener = onListItemListener;
    }

    @Override
    public int getCount() {
        return listData.size();
    }

    @Override
    public Object getItem(int position) {
        return listData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Вы здесь окажетесь впервые
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.contact_city_list_item, null);
            holder = new ViewHolder(convertView, onListItemListener);
            holder.city = convertView.findViewById(R.id.contact_city_textView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Contact contact = listData.get(position);
        holder.city.setText(contact.city);
        return convertView;
    }
}
