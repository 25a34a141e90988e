/*
 * Runs as a WorkManager task that only asks ECampusNotificationService to start, leaving fetching
 * and notifications to that service. Any exception from the start is logged, and the work still
 * reports success, so WorkManager never retries it.
 */
package com.e.ncfuadmission.service;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

/**
 * Запускает фоновую задачу обновления списка сообщений для ECampus
 */
public class ECampusWorker extends Worker {
    public static final int REPEAT_INTERVAL = 10;
    public static final int REPEAT_INTERVAL_TIME_UNIT = 9;
    public static final String TAG = "ECampusWorker";

    public ECampusWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @Override
    public ListenableWorker.Result doWork() {
        Log.d(TAG, "ECampusWorker: start");
        try {
            ECampusNotificationService.startActionECampusNotification(getApplicationContext());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Indicate whether the task finished successfully with the Result
        Log.d(TAG, "ECampusWorker: end");
        return ListenableWorker.Result.success();
    }
}
