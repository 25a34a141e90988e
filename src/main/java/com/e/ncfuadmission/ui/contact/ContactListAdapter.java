/*
 * Displays contacts as rows that pair each contact's city with its phone number. getView inflates
 * contact_list_item only when no recycled view is offered, caches the row's child views in a
 * ViewHolder stored as the view's tag, and then binds text for the requested position. The adapter
 * keeps the list it was given and reads it on every count and item call, so it reflects that
 * list's current contents. A helper turns a numeric contact type into a title string.
 */
package com.e.ncfuadmission.ui.contact;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.e.ncfuadmission.R;
import com.e.ncfuadmission.utils.datamodels.Contact;

import java.util.List;

public class ContactListAdapter extends BaseAdapter {
    private LayoutInflater layoutInflater;
    private List<Contact> listData;
    private Context context;

    //---------------------------------------View Holder
    static class ViewHolder {
        ImageView src;
        TextView name;
        TextView value;
    }

    //Constructor
    public ContactListAdapter(Context aContext, List<Contact> listData) {
        this.context = aContext;
        this.listData = listData;
        layoutInflater = LayoutInflater.from(aContext);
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
            convertView = layoutInflater.inflate(R.layout.contact_list_item, null);

            holder = new ViewHolder();
            holder.src = convertView.findViewById(R.id.сontact_imageView_Icon);
            holder.name = convertView.findViewById(R.id.contact_name_textView);
            holder.value = convertView.findViewById(R.id.contact_value_textView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The texts are set on every call, so a recycled row never shows the previous contact.
        Contact contact = listData.get(position);
        holder.name.setText(contact.city);
        holder.value.setText(contact.phone);
        return convertView;
    }

    /**
     * Maps type codes 1 to 10 to title string resources read through Resources.getSystem(), and
     * any other code to the default title. For example, 3 gives the email title.
     */
    private String getContactTitle(Integer type) throws Exception {
        String result = "";

        // Any exception is printed, including the NullPointerException thrown when switching on a
        // null type. It leaves result as the empty string, so callers never see the exception.
        try {
            switch (type) {
                case 1: result = Resources.getSystem().getString(R.string.contact_title_phone);
                    break;
                case 2: result = Resources.getSystem().getString(R.string.contact_title_hotline);
                    break;
                case 3: result = Resources.getSystem().getString(R.string.contact_title_email);
                    break;
                case 4: result = Resources.getSystem().getString(R.string.contact_title_vk);
                    break;
                case 5: result = Resources.getSystem().getString(R.string.contact_title_whatsapp);
                    break;
                case 6: result = Resources.getSystem().getString(R.string.contact_title_telegram);
                    break;
                case 7: result = Resources.getSystem().getString(R.string.contact_title_instagram);
                    break;
                case 8: result = Resources.getSystem().getString(R.string.contact_title_facebook);
                    break;
                case 9: result = Resources.getSystem().getString(R.string.contact_title_web);
                    break;
                case 10: result = Resources.getSystem().getString(R.string.contact_title_address);
                    break;
                default: result = Resources.getSystem().getString(R.string.contact_title_default);
                    break;
            }
        } catch (Exception e) {
            System.out.println(e.getMessage());
        }

        return result;
    }

}
