/*
 * Keeps every saved notification in notifications and, for the selected tab, a filtered list shown
 * that backs a new adapter. Swiping works only on the New tab. setRead stamps the reading time on
 * the shown object, lets the adapter drop it, and saves the full list, which holds the same
 * objects. The snackbar's undo clears the stamp, asks that adapter to restore the item and saves
 * again.
 */
package com.e.ncfuadmission.ui.notifications;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.e.ncfuadmission.R;
import com.e.ncfuadmission.utils.datamodels.ECampusNotification;
import com.e.ncfuadmission.utils.localdata.ECampusNotificationLocal;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.tabs.TabLayout;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The saved e-campus messages, split into new and read. Swiping a new message marks it read (with
 * an undo); the change is saved back locally.
 */
public class NotificationECampusActivity extends AppCompatActivity {

    private ECampusNotificationLocal eCampusNotificationLocal;
    /**
     * The full list that gets saved; shown holds references into it, so changes made through shown
     * are saved too.
     */
    private List<ECampusNotification> notifications;
    private List<ECampusNotification> shown;
    /**
     * Matches the first tab added, which is the one selected at start.
     */
    private Filter filter = Filter.New;
    private ECampusNotificationRecyclerViewAdapter adapter;
    private RecyclerView recyclerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_ecampus);

        eCampusNotificationLocal = new ECampusNotificationLocal(this);
        notifications = eCampusNotificationLocal.loadECampusNotificationLocal();
        if (notifications == null) notifications = new ArrayList<>();

        recyclerView = findViewById(R.id.notification_recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // No drag directions, and both swipe directions; a swipe either way marks the item read.
        new ItemTouchHelper(new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT) {
            @Override
            public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder,
                                  @NonNull RecyclerView.ViewHolder target) {
                return false;
            }

            @Override
            public int getSwipeDirs(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
                // Returning 0 turns swiping off on the Read tab.
                return filter == Filter.New ? super.getSwipeDirs(recyclerView, viewHolder) : 0;
            }

            @Override
            public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
                // The adapter was built over shown, so its position indexes shown.
                setRead(viewHolder.getAdapterPosition());
            }
        }).attachToRecyclerView(recyclerView);

        TabLayout tabs = findViewById(R.id.notification_tabs);
        tabs.addTab(tabs.newTab().setText(R.string.notification_filter_new).setTag(Filter.New));
        tabs.addTab(tabs.newTab().setText(R.string.notification_filter_read).setTag(Filter.Read));
        tabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                filter = (Filter) tab.getTag();
                showNotifications();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        showNotifications();
    }

    private void showNotifications() {
        shown = new ArrayList<>();
        for (ECampusNotification notification : notifications) {
            // Keeps unread items for New and read items for Read by comparing each item's flag
            // with the tab.
            if (notification.isRead() == (filter == Filter.Read)) {
                shown.add(notification);
            }
        }
        // Each tab change builds a new adapter, which is why setRead captures the adapter it
        // swiped on.
        adapter = new ECampusNotificationRecyclerViewAdapter(this, shown);
        recyclerView.setAdapter(adapter);
    }

    private void setRead(int position) {
        // The adapter shows (and removes from) the list "shown" itself.
        ECampusNotification notification = shown.get(position);
        // Stamps the current time in the device's default time zone as yyyy-MM-dd HH:mm:ss.
        notification.dateOfReading = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        // Captured so that undo reaches the adapter that removed the item, even if a tab switch
        // has since replaced the field.
        ECampusNotificationRecyclerViewAdapter swiped = adapter;
        swiped.setReadNotification(position);
        // Saves the full list, not shown, so notifications on the other tab are kept.
        eCampusNotificationLocal.savePreferences(notifications);
        Snackbar.make(recyclerView, R.string.notification_marked_read, Snackbar.LENGTH_LONG)
                .setAction(R.string.notification_undo, v -> {
                    // Clearing the stamp undoes the read mark on the same object held in
                    // notifications.
                    notification.dateOfReading = "";
                    swiped.setUnReadNotification();
                    eCampusNotificationLocal.savePreferences(notifications);
                })
                .show();
    }
}
