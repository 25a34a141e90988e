/*
 * IntentService that takes a token from the start intent, waits ten seconds on its worker thread,
 * then fetches the notification endpoint with that token in an AsyncTask. Start requests are
 * queued and handled one at a time, so each queued request adds its own ten-second wait. The
 * response returned by doInBackground reaches onPostExecute, which only schedules a Runnable with
 * an empty body, so the fetched data is not stored or shown.
 */
package com.e.ncfuadmission.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;

import com.e.ncfuadmission.R;
import com.e.ncfuadmission.utils.network.NetworkUtils;

import java.io.IOException;

/**
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class NotificationIntentService extends IntentService {

    // Параметры команды создания сервиса
    private static final String ACTION_MESSAGE = "com.e.ncfuadmission.service.action.MESSAGE";
    private static final String EXTRA_TOKEN = "com.e.ncfuadmission.service.extra.TOKEN";

    // параметры времени обращения к серверу
    private static final int TIME_SLEEP = 10000;
    private Context mContext;



    public NotificationIntentService() {
        super("NotificationIntentService");
    }

    // Создание сервиса для обменна данными с сервисом
    public static void startActionMessage(Context context, String token) {
        Intent intent = new Intent(context, NotificationIntentService.class);
        intent.setAction(ACTION_MESSAGE);
        // The token travels as an intent extra and is read back in onHandleIntent; a missing extra
        // reaches doInBackground as null.
        intent.putExtra(EXTRA_TOKEN, token);
        context.startService(intent);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_MESSAGE.equals(action)) {
                final String token = intent.getStringExtra(EXTRA_TOKEN);
                handleActionMessage(token);
            }
        }
    }

    private void handleActionMessage(final String token) {
        try {
            // The sleep blocks the IntentService worker thread rather than the main thread, and it
            // also delays every intent queued behind this one.
            Thread.sleep(TIME_SLEEP);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        DoBackgroundTask task = new DoBackgroundTask();
        task.execute(token);
    }

    private class DoBackgroundTask extends AsyncTask<String, String, String> {

        private final NetworkUtils networkUtils = new NetworkUtils();

        @Override
        protected String doInBackground(String... s) {
            final String token = s[0];

            try {
                // Built the same way as the request in ECampusNotificationService: the base and
                // notification resources are joined, and the token is appended as a query
                // parameter.
                String url = getResources().getString(R.string.url_api_base)
                        + getResources().getString(R.string.url_api_notification);
                url = url + "?token=" + token.toString();
                return networkUtils.getResponse(url);
            } catch (IOException e) {
                e.printStackTrace();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }

            // I/O and state errors are logged, and the task yields null.
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            // The Handler binds to the looper of the thread onPostExecute runs on, and the posted
            // Runnable has an empty body.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                }
            }, TIME_SLEEP);
            super.onPostExecute(s);
        }
    }
}
