/*
 * RecyclerView adapter that lists ECampusRequest items, one request_list_item row each, showing
 * the name, date, type name, number and a type icon. onCreateViewHolder inflates each row and
 * hands its holder the adapter's listener. onBindViewHolder then fills the row from the list given
 * to the constructor. The adapter stores the caller's list reference, so the caller's later
 * changes to that list are what it shows.
 */
package com.e.ncfuadmission.ui.statements;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.e.ncfuadmission.R;
import com.e.ncfuadmission.utils.datamodels.ECampusRequest;

import java.util.List;

public class RequestRecyclerViewAdapter extends RecyclerView.Adapter<RequestRecyclerViewAdapter.ViewHolder> {

    private Context mContext;
    private final LayoutInflater inflater;
    /**
     * May be null, in which case getItemCount reports 0.
     */
    private final List<ECampusRequest> mECampusRequestList;
    private OnListItemListener onListItemListener;

    public RequestRecyclerViewAdapter(Context context, List<ECampusRequest> eCampusRequestList, OnListItemListener onListItemListener) {
        this.inflater = LayoutInflater.from(context);
        mContext = context;
        mECampusRequestList = eCampusRequestList;
        this.onListItemListener = onListItemListener;
    }

    /**
     * Caches the row's views and forwards row clicks to the listener with the holder's current
     * adapter position.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final TextView mRequestNameTextView;
        final TextView mRequestDateTextView;
        final TextView mRequestTypeNameTextView;
        final TextView mRequestNumberTextView;
        final ImageView mRequestImageView;

        OnListItemListener onListItemListener;

        ViewHolder(View view, OnListItemListener onListItemListener){
            super(view);
            mRequestNameTextView = itemView.findViewById(R.id.request_name_textView);
            mRequestDateTextView = itemView.findViewById(R.id.request_date_textView);
            mRequestTypeNameTextView = itemView.findViewById(R.id.request_type_name_textView);
            mRequestNumberTextView = itemView.findViewById(R.id.request_number_textView);
            mRequestImageView = itemView.findViewById(R.id.request_imageView_Icon);

            this.onListItemListener = onListItemListener;
            view.setOnClickListener(this);
        }
        @Override
        public void onClick(View v) {
            // getAdapterPosition returns NO_POSITION (-1) while a pending adapter change has not
            // been laid out yet, so the listener can receive -1.
            onListItemListener.onListItemClick(getAdapterPosition());
        }
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot false lets the RecyclerView add the row itself while the parent still
        // supplies the layout params.
        View view = inflater.inflate(R.layout.request_list_item, parent, false);
        return new ViewHolder(view, onListItemListener);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        ECampusRequest eCampusRequest  = mECampusRequestList.get(position);

        holder.mRequestNameTextView.setText(eCampusRequest.name);
        holder.mRequestDateTextView.setText(eCampusRequest.getDate());
        holder.mRequestTypeNameTextView.setText(eCampusRequest.typeName);
        holder.mRequestNumberTextView.setText(eCampusRequest.number);

        int iconResourceId = getIconId(eCampusRequest.typeId);
        // Cleared first because holders are reused. Otherwise a request with no icon would show
        // the icon of the row bound here before.
        holder.mRequestImageView.setImageDrawable(null);
        if (iconResourceId > 0) {
            try {
                // Made visible only when an icon id exists; types with no icon keep the layout's
                // visibility with an empty image.
                holder.mRequestImageView.setVisibility(View.VISIBLE);
                holder.mRequestImageView.setImageDrawable(mContext.getResources().getDrawable(iconResourceId, mContext.getTheme()));
            } catch (Exception ex) {
            }
        }
    }

    /**
     * Same mapping as the detail screen. Types 1, 9 and 10 share one icon, 2 through 8 each get
     * their own, and anything else returns 0.
     */
    private int getIconId(Integer requestTypeId){
        int res = 0;

        switch (requestTypeId){
            case 1:
            case 9:
            case 10:
                res = R.drawable.request_icon_8;
                break;
            case 2:
                res = R.drawable.request_icon_9;
                break;
            case 3:
                res = R.drawable.request_icon_6;
                break;
            case 4:
                res = R.drawable.request_icon_4;
                break;
            case 5:
                res = R.drawable.request_icon_1;
                break;
            case 6:
                res = R.drawable.request_icon_7;
                break;
            case 7:
                res = R.drawable.request_icon_5;
                break;
            case 8:
                res = R.drawable.request_icon_2;
                break;
        }

        return res;
    }

    @Override
    public int getItemCount() {
        // A null list is treated as empty.
        if(mECampusRequestList == null) return 0;
        else return mECampusRequestList.size();
    }

    /**
     * Implemented by whoever shows requests; RequestRDelegateAdapter.OnListItemListener extends
     * it.
     */
    public interface OnListItemListener {
        void onListItemClick(int itemPosition);
    }
}
