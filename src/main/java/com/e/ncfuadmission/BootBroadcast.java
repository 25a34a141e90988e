/*
 * Whenever this receiver gets a broadcast, it starts the eCampus notification service action; the
 * intent's action is never checked.
 */
package com.e.ncfuadmission;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.e.ncfuadmission.service.ECampusNotificationService;

public class BootBroadcast extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        ECampusNotificationService.startActionECampusNotification(context);
    }
}
