/*
 * Fetches eCampus messages for the signed-in account and posts each unread one as a system
 * notification. onCreate starts an AsyncTask that reads an auth token from AccountManager into the
 * token field. Each start command then schedules a one-second delayed fetch on a main-thread
 * Handler. The fetch runs in another AsyncTask and stores any JSON response through
 * ECampusNotificationLocal; sendNotification then reloads the stored list, keeps entries with an
 * empty reading date and posts one notification per entry, and the service stops itself. If the
 * token is still null when the delayed fetch runs, no request is made and only previously stored
 * messages are shown.
 */
package com.e.ncfuadmission.service;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerFuture;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.widget.RemoteViews;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;

import com.e.ncfuadmission.R;
import com.e.ncfuadmission.ui.notifications.ECampusNotificationRecyclerViewAdapter;
import com.e.ncfuadmission.ui.notifications.NotificationECampusActivity;
import com.e.ncfuadmission.utils.datamodels.ECampusNotification;
import com.e.ncfuadmission.utils.localdata.ECampusNotificationLocal;
import com.e.ncfuadmission.utils.network.NetworkUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;
import java.util.stream.Collectors;

/**
 * Сервис получения сообщений eCampus и показа их в виде уведомлений.
 */
public class ECampusNotificationService extends Service {

    // параметры команды создания сервиса
    private static final String ACTION_MESSAGE = "com.e.ncfuadmission.service.action.MESSAGE";
    /**
     * Channel id used both for the NotificationChannel created on Android O and later and for the
     * NotificationCompat builder, which is how those notifications attach to that channel.
     */
    private static final String CHANNEL_ID = "ecampus_channel_01";

    private static final int NOTIFICATION_ID = 999;

    private NotificationManager mNotificationManager;
    /**
     * Written on the main thread by getECampusToken's onPostExecute and read by the fetch task's
     * doInBackground on a background thread; null until the account lookup completes, and null
     * when it fails.
     */
    private String token;

    public ECampusNotificationService() {
    }

    @Override
    public void onCreate() {
        super.onCreate();

        mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        // The token lookup starts once per service instance and is not awaited, so the first fetch
        // relies on it finishing within the fetch delay.
        getECampusToken(getApplicationContext());
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();

            // Intents carrying any other action are ignored and schedule no fetch.
            if (ACTION_MESSAGE.equals(action)) {
                handleActionMessage();
            }
        } else {
            // The system's restart after a kill delivers a null intent: fetch as a start does, so
            // the service stops itself afterwards and later starts are not blocked.
            handleActionMessage();
        }
        // START_STICKY asks the system to recreate the service after it is killed.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // mHandler is assigned only in handleActionMessage, so it is null if the service is
        // destroyed before any start command; removing the callback drops a fetch that has not
        // fired yet.
        if (mHandler != null) {
            mHandler.removeCallbacks(mRunnable);
        }
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service is driven only through startService.
        throw new UnsupportedOperationException("Not yet implemented");
    }

    /**
     * Запуск сервиса ECampus. Если сервис запущен, повторное создание не происходит.
     *
     * @param context
     */
    public static void startActionECampusNotification(Context context) {
        Intent intent = new Intent(context, ECampusNotificationService.class);
        intent.setAction(ACTION_MESSAGE);

        // The intent is sent only when the running-services list lacks this class, so a trigger
        // that fires while a fetch is pending does not start a second one.
        if (!isServiceRunning(ECampusNotificationService.class, context)) {
            context.startService(intent);
        }
    }

    // Проверяем запущен ли сервис
    private static Boolean isServiceRunning(Class<?> serviceClass, Context context) {
        final ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE asks for the whole list, and a match compares fully qualified class
        // names.
        final List<ActivityManager.RunningServiceInfo> services = activityManager.getRunningServices(Integer.MAX_VALUE);
        for (ActivityManager.RunningServiceInfo runningServiceInfo : services) {
            if (serviceClass.getName().equals(runningServiceInfo.service.getClassName())){
                return true;
            }
        }
        return false;
    }

    /**
     * Schedules reading ECampus notifications from API
     */
    private void handleActionMessage() {
        // Each start creates a new Handler on the calling thread's looper (the main thread for
        // onStartCommand) and replaces the previous one, so onDestroy cancels only the most
        // recently scheduled run.
        mHandler = new Handler();
        mRunnable = () -> getECampusNotification();
        // The 1000 ms delay gives the token lookup begun in onCreate time to set token before
        // doInBackground reads it.
        mHandler.postDelayed(mRunnable, TIME_SLEEP);
    }

    /**
     * Получаем последние сообщения из eCampus
     */
    private Handler mHandler;
    private Runnable mRunnable;
    private static final int TIME_SLEEP = 1000;
    /**
     * Ten minutes in milliseconds: 1000 * 60 * 10 = 600000.
     */
    private static final long TIME_SLEEP_RESTART = 1000 * 60 * 10;

    private void getECampusNotification() {
        NetworkUtils networkUtils = new NetworkUtils();
        final ECampusNotificationLocal eCampusNotificationLocal = new ECampusNotificationLocal(getApplicationContext());

        AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>() {

            @Override
            protected String doInBackground(Void... voids) {
                // Without a token no request is made; returning null still lets onPostExecute show
                // already stored messages and stop the service.
                if (token == null) return null;

                try {
                    String url = getResources().getString(R.string.url_api_base) + getResources().getString(R.string.url_api_notification);
                    // The endpoint is built from two string resources, and the token is appended
                    // as the token query parameter.
                    url = url + "?token=" + token;
                    return networkUtils.getResponse(url);
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }

                // Network and state errors are logged and handled like a missing token, by
                // returning null.
                return null;
            }

            @Override
            protected void onPostExecute(String eCampusNotificationJson) {
                // Only a non-null response overwrites the stored messages, so a failed fetch
                // leaves the previous copy for sendNotification to read.
                if (eCampusNotificationJson != null) {
                    eCampusNotificationLocal.savePreferences(eCampusNotificationJson);
                }

                sendNotification();
                // stopSelf runs after every fetch, so each start yields one fetch, and the next
                // startActionECampusNotification passes the isServiceRunning check again.
                stopSelf();
            }
        };

        task.execute();
    }

    // Создание Notification из данных полученных от eCampus
    private void sendNotification() {
        ECampusNotificationLocal eCampusNotificationLocal = new ECampusNotificationLocal(getApplicationContext());
        List<ECampusNotification> notifications = new ArrayList<>();
        // A message counts as unread when its dateOfReading is an empty string.
        final Predicate<ECampusNotification> predicate = e -> e.dateOfReading.isEmpty();
        notifications = eCampusNotificationLocal.loadECampusNotificationLocal();
        // Nothing is posted when storage returns no list or an empty one.
        if (notifications == null) return;
        if (notifications.isEmpty()) return;
        notifications = notifications.stream().filter(predicate).collect(Collectors.toList());

        for (ECampusNotification notification : notifications) {
            // Every notification gets the same PendingIntent (request code 0, no extras), so
            // tapping any of them opens NotificationECampusActivity without saying which message
            // was tapped.
            PendingIntent contentIntent =
                    PendingIntent.getActivity(this, 0,
                            new Intent(this, NotificationECampusActivity.class), 0);

            // The collapsed layout is shown in the shade and the expanded one through
            // setCustomBigContentView; both receive the same icon, text and color.
            RemoteViews contentCollapsed = new RemoteViews(getPackageName(), R.layout.notification_item);
            RemoteViews contentExpanded = new RemoteViews(getPackageName(), R.layout.notification_expanded_item);

            // The category icon comes from the mapping the in-app list adapter uses, so
            // notification and list icons match.
            int imageResourceId = ECampusNotificationRecyclerViewAdapter.getNotificationImageResource(notification.categoryId);
            contentCollapsed.setImageViewResource(R.id.notification_item_imageView_Icon, imageResourceId);
            contentExpanded.setImageViewResource(R.id.notification_item_imageView_Icon, imageResourceId);

            final String title = notification.title;
            final String message = notification.message;
            String date = notification.getDateOfCreation();
            contentCollapsed.setTextViewText(R.id.notification_item_title_textView, title);
            // activityKindColor must be a string Color.parseColor accepts, such as #RRGGBB; any
            // other value makes it throw IllegalArgumentException.
            contentCollapsed.setInt(R.id.notification_item_View, "setBackgroundColor", Color.parseColor(notification.activityKindColor));
            contentCollapsed.setTextViewText(R.id.notification_item_message_textView, message);
            contentCollapsed.setTextViewText(R.id.notification_item_date_textView, date);

            contentExpanded.setTextViewText(R.id.notification_item_title_textView, title);
            contentExpanded.setInt(R.id.notification_item_View, "setBackgroundColor", Color.parseColor(notification.activityKindColor));
            contentExpanded.setTextViewText(R.id.notification_item_message_textView, message);
            contentExpanded.setTextViewText(R.id.notification_item_date_textView, date);

            String name = getString(R.string.channel_name);
            NotificationChannel mChannel = null;
            // Vibration timings in milliseconds, alternating off and on: wait 500, vibrate 50,
            // wait 500, vibrate 500.
            long[] vibrate = {500, 50, 500, 500};

            // If currently running API version is high enough, create channel in NotificationManager and add channel binding to our builder
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                AudioAttributes audioAttributes = new AudioAttributes.Builder()
                        .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                        .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                        .build();
                Uri ringtoneUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

                // Describe channel
                mChannel = new NotificationChannel(CHANNEL_ID, name, NotificationManager.IMPORTANCE_HIGH);
                mChannel.setVibrationPattern(vibrate);
                mChannel.enableLights(true);
                mChannel.setShowBadge(true);
                mChannel.setLightColor(Color.WHITE); // set color of the LED light
                mChannel.enableVibration(true);
                mChannel.setSound(ringtoneUri, audioAttributes);
                // VISIBILITY_SECRET hides these notifications on a secure lock screen.
                mChannel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);
            }

            Notification notificationNew = null;

            // Below O the framework builder sets sound, vibration, lights and priority on the
            // notification itself; from O on these come from the channel, so the compat builder
            // sets only content.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                Notification.Builder builder = new Notification.Builder(getApplicationContext())
                        .setContentTitle(title)
                        .setContentText(message)
                        .setStyle(new Notification.DecoratedCustomViewStyle())
                        .setCustomContentView(contentCollapsed)
                        .setCustomBigContentView(contentExpanded)
                        .setTicker(getString(R.string.title_activity_notification))
                        .setWhen(System.currentTimeMillis())
                        .setDefaults(Notification.DEFAULT_ALL)
                        .setAutoCancel(true)
                        .setSmallIcon(R.drawable.ic_logo_lite_blue)
                        .setContentIntent(contentIntent)
                        .setVibrate(vibrate)
                        .setLights(Color.WHITE, 500, 500)
                        .setPriority(Notification.PRIORITY_MAX)
                        .setShowWhen(true)
                        .setNumber(0);

                notificationNew = builder.build();
            } else {
                NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext(), CHANNEL_ID)
                        .setContentTitle(title)
                        .setContentText(message)
                        .setCustomContentView(contentCollapsed)
                        .setStyle(new NotificationCompat.DecoratedCustomViewStyle())
                        .setCustomContentView(contentCollapsed)
                        .setCustomBigContentView(contentExpanded)
                        .setTicker(getString(R.string.title_activity_notification))
                        .setWhen(System.currentTimeMillis())
                        .setAutoCancel(true)
                        .setSmallIcon(R.drawable.ic_logo_lite_blue)
                        .setContentIntent(contentIntent)
                        .setNumber(0)
                        .setShowWhen(true);

                notificationNew = builder.build();
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Creating a channel whose id already exists does not reset the user's settings
                // for it, so repeating this call for each message only refreshes its name.
                mNotificationManager.createNotificationChannel(mChannel);
            }

            // messageId is the notification id, so each message gets its own entry, and a message
            // still unread on a later fetch replaces its earlier notification instead of adding
            // another.
            mNotificationManager.notify(notification.messageId, notificationNew);
        }
    }

    /**
     * Получаем AuthToken из AccountManager
     */
    private String getAuthToken(Context context) {
        // Asks every account of type ncfu.ecampus for a user token; with several accounts the last
        // token read wins, and with no accounts the result is null.
        AccountManager amanager = AccountManager.get(context);
        Account[] accounts = amanager.getAccountsByType("ncfu.ecampus");
        String authToken = null;

        for (Account account : accounts) {
            // With no callback, getResult below blocks until the authenticator answers, so this
            // method must run off the main thread, as it does from doInBackground.
            AccountManagerFuture<Bundle> future = amanager.getAuthToken(account, "user",
                    null, false, null, null);
            Bundle bundled = null;
            try {
                bundled = future.getResult();
                authToken = bundled.getString(AccountManager.KEY_AUTHTOKEN);
            } catch (OperationCanceledException e) {
                // A cancellation or I/O failure on any account returns null, dropping a token
                // already read from an earlier account; an authenticator error is rethrown
                // unchecked.
                return null;
            } catch (AuthenticatorException e) {
                throw new RuntimeException(e.getMessage());
            } catch (IOException e) {
                return null;
            }
        }

        return authToken;
    }

    /**
     * The blocking AccountManager call runs in doInBackground, and the result is written to token
     * in onPostExecute on the main thread.
     */
    private void getECampusToken(Context context) {

        AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>() {

            @Override
            protected String doInBackground(Void... voids) {
                return getAuthToken(context);
            }

            @Override
            protected void onPostExecute(String authToken) {
                token = authToken;
            }
        };

        task.execute();
    }
}
