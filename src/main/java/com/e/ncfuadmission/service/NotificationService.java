/*
 * Started service that, five seconds after each start command, posts a notification titled with
 * the app name that opens NotificationActivity. The NotificationManager is fetched in onCreate,
 * which the system calls before the first onStartCommand, so sendNotify can use it.
 */
package com.e.ncfuadmission.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import androidx.annotation.Nullable;

import com.e.ncfuadmission.R;
import com.e.ncfuadmission.ui.notifications.NotificationActivity;

import java.util.concurrent.TimeUnit;

public class NotificationService extends Service{

    NotificationManager nm;

    public int onStartCommand(Intent intent, int flags, int startId) {
        // A worker thread waits the 5 seconds before each notification, so the main thread is not
        // blocked.
        new Thread(() -> {
            try {
                TimeUnit.SECONDS.sleep(5);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            sendNotify();
        }).start();
        // The return does not wait for the thread, so the notification appears after
        // onStartCommand has finished.
        return super.onStartCommand(intent, flags, startId);
    }

    public void onCreate() {
        super.onCreate();
        nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
    }

    // отсылаем уведомление
    void sendNotify() {
        Notification.Builder builder = new Notification.Builder(this);
        Intent notificationIntent = new Intent(this, NotificationActivity.class);
        // NotificationActivity receives the filename key with the value somefile.
        notificationIntent.putExtra("filename", "somefile"); // передаем файл
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
                notificationIntent, 0);

        builder.setSmallIcon(R.drawable.ic_launcher_foreground)
                .setContentTitle(getString(R.string.app_name))
                .setContentIntent(pendingIntent);
        Notification notification = builder.build();

        // FLAG_AUTO_CANCEL removes the notification once the user taps it.
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        // The fixed id 1 makes each new post replace the previous notification instead of adding
        // another one.
        nm.notify(1, notification);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
