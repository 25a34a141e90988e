/*
 * Builds labelled rows from the fields of one contact and shows each as a name and value pair. The
 * constructor runs setListData, which checks the contact's fields in a fixed order and adds a
 * KeyValue for each non-empty one. Each KeyValue gets a title from getContactTitle and a numeric
 * tag for the field kind. getView binds the key and value at each position and reuses rows through
 * a ViewHolder kept in the view's tag. Taps reach the constructor's listener as a position into
 * that built list.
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
import com.e.ncfuadmission.utils.datamodels.KeyValue;

import java.util.ArrayList;
import java.util.List;

public class ContactListDetailAdapter extends BaseAdapter {
    private LayoutInflater layoutInflater;
    private List<KeyValue> listData;
    private Context context;
    private OnListItemListener onListItemListener;
    private Contact contact;

    //---------------------------------------View Holder
    static class ViewHolder extends BaseViewHolder implements View.OnClickListener  {
        TextView name;
        TextView value;
        int type;
        OnListItemListener onListItemListener;

        public ViewHolder(View parent, OnListItemListener onListItemListener) {
            super(parent);
            this.onListItemListener = onListItemListener;
            parent.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The position indexes listData, so getItem(position) returns the tapped KeyValue, and
            // its tag tells which field it is.
            ListView listView = (ListView)v.getParent();
            int position = listView.getPositionForView(v);
            onListItemListener.onListItemClick(position);
        }
    }
    public interface OnListItemListener {
        void onListItemClick(int position);
    }

    //Constructor
    public ContactListDetailAdapter(Context aContext, Contact contact, OnListItemListener onListItemListener) {
        // context must be set before setListData, because getContactTitle reads titles through it.
        this.context = aContext;
        this.contact = contact;
        // If setListData throws, the exception is dropped and listData keeps only the rows added
        // before the failing field.
        try {
            setListData();
        }catch (Exception e){

        }
        layoutInflater = LayoutInflater.from(aContext);
        this.onListItemListener = onListItemListener;
    }


    private void setListData()  throws Exception {
        // The list is created before any step that can throw, so listData is non-null after the
        // constructor even when building rows stops part way.
        if(listData == null){
            listData =  new ArrayList<>();
        }

        // A null contact leaves the list empty, giving zero rows.
        if(contact == null){
            return;
        }
        // Rows follow a fixed order: phone, second phone, hotline, email, facebook, web, address.
        // For example, a contact with only phone "555" and eMail "x" set gets two rows: the phone
        // title with tag 1 at position 0 and the email title with tag 3 at position 1.
        if(contact.phone.length() > 0){
            KeyValue keyValue = new KeyValue(getContactTitle(1), contact.phone);
            keyValue.setTag(1);
            listData.add(keyValue);
        }
        if(contact.phone1.length() > 0){
            // Tag 11 tells the second phone apart from the first, though getContactTitle gives
            // both the same phone title.
            KeyValue keyValue = new KeyValue(getContactTitle(11), contact.phone1);
            keyValue.setTag(11);
            listData.add(keyValue);
        }
        if(contact.hotLine.length() > 0){
            KeyValue keyValue = new KeyValue(getContactTitle(2), contact.hotLine);
            keyValue.setTag(2);
            listData.add(keyValue);
        }
        if(contact.eMail.length() > 0){
            KeyValue keyValue = new KeyValue(getContactTitle(3), contact.eMail);
            keyValue.setTag(3);
            listData.add(keyValue);
        }
        if(contact.facebook.length() > 0){
            KeyValue keyValue = new KeyValue(getContactTitle(8), contact.facebook);
            keyValue.setTag(8);
            listData.add(keyValue);
        }
        if(contact.web.length() > 0){
            KeyValue keyValue = new KeyValue(getContactTitle(9), contact.web);
            keyValue.setTag(9);
            listData.add(keyValue);
        }
        if(contact.address.length() > 0){
            KeyValue keyValue = new KeyValue(getContactTitle(10), contact.address);
            keyValue.setTag(10);
            listData.add(keyValue);
        }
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
            convertView = layoutInflater.inflate(R.layout.contact_detail_list_item, null);
            holder = new ViewHolder(convertView, onListItemListener);
            holder.name = convertView.findViewById(R.id.contact_detail_name_textView);
            holder.value = convertView.findViewById(R.id.contact_detail_value_textView);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();

        }

        KeyValue keyValue = listData.get(position);
        holder.name.setText(keyValue.key);
        holder.value.setText(keyValue.value);
        return convertView;
    }

    /**
     * Titles come from the adapter's context, and codes not listed get the default title. If the
     * lookup throws, including for a null type, the result stays the empty string.
     */
    private String getContactTitle(Integer type) throws Exception {
        String result = "";

        try {
            switch (type) {
                case 1:
                case 11:
                    result = context.getString(R.string.contact_title_phone);
                    break;
                case 2: result = context.getString(R.string.contact_title_hotline);
                    break;
                case 3: result = context.getString(R.string.contact_title_email);
                    break;
                case 4: result = context.getString(R.string.contact_title_vk);
                    break;
                case 5: result = context.getString(R.string.contact_title_whatsapp);
                    break;
                case 6: result = context.getString(R.string.contact_title_telegram);
                    break;
                case 7: result = context.getString(R.string.contact_title_instagram);
                    break;
                case 8: result = context.getString(R.string.contact_title_facebook);
                    break;
                case 9: result = context.getString(R.string.contact_title_web);
                    break;
                case 10: result = context.getString(R.string.contact_title_address);
                    break;
                default: result = context.getString(R.string.contact_title_default);
                    break;
            }
        } catch (Exception e) {
        }

        return result;
    }

}
