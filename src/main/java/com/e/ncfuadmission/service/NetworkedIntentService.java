/*
 * Started service that, on each start command, waits ten seconds on a new thread, then runs an
 * AsyncTask that logs its empty argument and returns an empty string. Its onPostExecute schedules
 * a Runnable with an empty body another ten seconds later. No result is kept, and the service does
 * not stop itself.
 */
package com.e.ncfuadmission.service;

import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

public class NetworkedIntentService extends Service {
    private static final String TAG = "Networked Intent Service";
    /**
     * 1000 * 10 = 10000 ms, used both for the wait before the task and for the postDelayed delay.
     */
    private static final int TIME_SLEEP = 1000 * 10;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId){
        // onStartCommand runs on the main thread, so a worker thread waits the 10 seconds before
        // the task.
        new Thread(() -> {
            try {
                Thread.sleep(TIME_SLEEP);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            DoBackgroundTask task = new DoBackgroundTask();
            task.execute("");
        }).start();
        // START_STICKY asks the system to recreate the service after it is killed with a null
        // intent, which this method never reads.
        return START_STICKY;
    }

    private class DoBackgroundTask extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... s) {
            Log.i("FROM STATS SERVICE DoBackgroundTask", s[0]);
            return "";
        }

        @Override
        protected void onPostExecute(String s) {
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
