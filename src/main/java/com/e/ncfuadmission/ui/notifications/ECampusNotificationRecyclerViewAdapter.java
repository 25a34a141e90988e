/*
 * Shows e-campus notifications and supports removing one as read and putting it back.
 * setReadNotification removes an item and remembers it with its position; setUnReadNotification
 * reinserts it there, so it must follow a read call. setData appends into a fresh list, swapData
 * adopts the caller's list and clear empties the current list in place. Each row gets an icon
 * chosen by category id and a background colour parsed from the notification.
 */
package com.e.ncfuadmission.ui.notifications;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.e.ncfuadmission.R;
import com.e.ncfuadmission.utils.datamodels.ECampusNotification;

import java.util.ArrayList;
import java.util.List;

public class ECampusNotificationRecyclerViewAdapter
        extends RecyclerView.Adapter<ECampusNotificationRecyclerViewAdapter.ViewHolder> {

    private final LayoutInflater inflater;
    /**
     * Not final because setData and swapData replace the list.
     */
    private List<ECampusNotification> mECampusNotificationList;
    private Context mContext;
    /**
     * Only one removed item is remembered; a second setReadNotification overwrites it, so only the
     * last removal can be undone.
     */
    private ECampusNotification mRecentlyReadItem;
    private int mRecentlyReadItemPosition;

    public ECampusNotificationRecyclerViewAdapter(Context context, List<ECampusNotification> eCampusNotificationList) {
        this.inflater = LayoutInflater.from(context);
        this.mContext = context;
        this.mECampusNotificationList = eCampusNotificationList;
    }

    public Context getContext() {
        return mContext;
    }

    /**
     * Example: on [A,B,C,D] with position 2, C is remembered, the list becomes [A,B,D] and row 2
     * is animated out.
     */
    public void setReadNotification(int position) {
        mRecentlyReadItem = mECampusNotificationList.get(position);
        mRecentlyReadItemPosition = position;
        mECampusNotificationList.remove(position);
        notifyItemRemoved(position);
    }

    public void setUnReadNotification() {
        // Reinserts at the saved index: [A,B,D] with index 2 gives [A,B,C,D]. If the list has
        // since shrunk below that index, add throws IndexOutOfBoundsException.
        mECampusNotificationList.add(mRecentlyReadItemPosition, mRecentlyReadItem);
        notifyItemInserted(mRecentlyReadItemPosition);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.notification_list_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        ECampusNotification notification = mECampusNotificationList.get(position);
        holder.mNotificationTitleView.setText(notification.title);
        holder.mNotificationMessageView.setText(notification.message);
        holder.mNotificationDateView.setText(notification.getDateOfCreation());
        int notificationImageResource = getNotificationImageResource(notification.categoryId);
        holder.mNotificationImageView.setImageResource(notificationImageResource);
        // Color.parseColor accepts forms like "#RRGGBB", "#AARRGGBB" or a known colour name and
        // throws IllegalArgumentException otherwise.
        holder.mNotificationView.setBackgroundColor(Color.parseColor(notification.activityKindColor));
    }

    @Override
    public int getItemCount() {
        return mECampusNotificationList.size();
    }

    public void setData(List<ECampusNotification> data) {
        // Builds a new list so neither the old nor the passed list is modified; existing items
        // come first, e.g. 3 old plus 2 new gives 5 in that order.
        List<ECampusNotification> sumDataList = new ArrayList<>();
        sumDataList.addAll(mECampusNotificationList);
        sumDataList.addAll(data);
        mECampusNotificationList = sumDataList;
        notifyDataSetChanged();
    }

    public void swapData(List<ECampusNotification> data) {
        // Keeps the caller's list itself, so later removals and inserts here change that same
        // list.
        mECampusNotificationList = data;
        notifyDataSetChanged();
    }

    public void clear() {
        // Removing index 0 count times empties the list; one range notice after the loop covers
        // all rows. An empty list sends no notice.
        int count = mECampusNotificationList.size();
        if(count > 0) {
            for (int i = 0; i < count; i++) {
                mECampusNotificationList.remove(0);
            }
            notifyItemRangeRemoved(0, count);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Read items report type 1 and unread 0, so RecyclerView keeps their recycled holders in
        // separate pools.
        return mECampusNotificationList.get(position).isRead() ? 1 : 0;
    }

    /**
     * Maps category ids to drawables; 22 and 23 share one icon, as do 16 and 4, and any other id,
     * e.g. 1, gets the bell icon.
     */
    public static int getNotificationImageResource(int categoryId) {
        int imageId;

        switch (categoryId) {
            case 22:
            case 23:
                imageId = R.drawable.ic_notification16;
                break;
            case 6:
                imageId = R.drawable.ic_notification5;
                break;
            case 19:
                imageId = R.drawable.ic_notification14;
                break;
            case 10:
                imageId = R.drawable.ic_notification11;
                break;
            case 14:
                imageId = R.drawable.ic_notification13;
                break;
            case 8:
                imageId = R.drawable.ic_notification10;
                break;
            case 20:
                imageId = R.drawable.ic_notification15;
                break;
            case 5:
                imageId = R.drawable.ic_notification4;
                break;
            case 3:
                imageId = R.drawable.ic_notification2;
                break;
            case 16:
            case 4:
                imageId = R.drawable.ic_notification3;
                break;
            case 7:
                imageId = R.drawable.ic_notification8;
                break;
            case 12:
                imageId = R.drawable.ic_notification12;
                break;
            case 9:
                imageId = R.drawable.ic_notification18;
                break;
            case 2:
                imageId = R.drawable.ic_notification1;
                break;
            default:
                imageId = R.drawable.ic_bell_regular;
                break;
        }

        return imageId;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        final RelativeLayout mViewBackgroundLeft;
        final RelativeLayout mViewBackgroundRight;
        final LinearLayout mViewForeground;
        final ImageView mNotificationImageView;
        final View mNotificationView;
        final TextView mNotificationTitleView;
        final TextView mNotificationMessageView;
        final TextView mNotificationDateView;

        ViewHolder(View view) {
            super(view);
            // After super(view), itemView is this same view, so lookups through view and itemView
            // search the same row.
            mViewBackgroundLeft = view.findViewById(R.id.notification_view_background_left);
            mViewBackgroundRight = view.findViewById(R.id.notification_view_background_right);
            mViewForeground = view.findViewById(R.id.notification_view_foreground);
            mNotificationImageView = itemView.findViewById(R.id.notification_imageView_Icon);
            mNotificationView = itemView.findViewById(R.id.notification_View);
            mNotificationTitleView = itemView.findViewById(R.id.notification_title_textView);
            mNotificationMessageView = itemView.findViewById(R.id.notification_message_textView);
            mNotificationDateView = itemView.findViewById(R.id.notification_date_textView);
        }
    }



}
