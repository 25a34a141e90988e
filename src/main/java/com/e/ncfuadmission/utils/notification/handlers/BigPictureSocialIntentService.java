package com.e.ncfuadmission.utils.notification.handlers;

import android.app.IntentService;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.app.RemoteInput;
import androidx.core.app.TaskStackBuilder;

import com.e.ncfuadmission.R;
import com.e.ncfuadmission.utils.notification.GlobalNotificationBuilder;
import com.e.ncfuadmission.utils.notification.MockDatabase;

/**
 * Handles the reply action of the big picture notification: it puts the reply text into the remote
 * input history and reposts notification 888.
 */
public class BigPictureSocialIntentService extends IntentService {

    private static final String TAG = "BigPictureService";

    public static final String ACTION_COMMENT = "com.e.ncfuadmission.utils.notification.handlers.action.COMMENT";
    public static final String EXTRA_COMMENT = "com.e.ncfuadmission.utils.notification.handlers.extra.COMMENT";

    public BigPictureSocialIntentService() {
        super("BigPictureSocialIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Log.d(TAG, "onHandleIntent(): " + intent);
        if (intent != null) {
            final String action = intent.getAction();
            // A null intent or any other action is ignored.
            if (ACTION_COMMENT.equals(action)) {
                CharSequence message = getMessage(intent);
                handleActionComment(message);
            }
        }
    }

    /**
     * Handle comment by adding it to the notification's reply history
     *
     * @param text Comment entered by the user from RemoteInput, setup as choices
     */
    private void handleActionComment(CharSequence text) {
        Log.d(TAG, "handleActionComment(): " + text);
        // Text is null when the intent carries no RemoteInput results or no EXTRA_COMMENT; then
        // nothing is reposted.
        if (text != null) {
            // The history is set to this one reply, replacing any earlier entry.
            NotificationCompat.Builder builder =
                    GlobalNotificationBuilder.getNotificationCompatBuilderInstance();
            // With no shared builder stored, one is rebuilt here and stored for later replies.
            if (builder == null) {
                builder = recreateBuilderWithBigPictureStyle();
            }

            // Add the reply to the remote input history
            Notification repliedNotification = builder
                    .setRemoteInputHistory(new CharSequence[]{text})
                    .build();

            // Update the original notification
            NotificationManagerCompat notificationManager =
                    NotificationManagerCompat.from(getApplicationContext());
            // Reposting under id 888 replaces the notification with that id; InboxMainActivity
            // cancels the same id.
            notificationManager.notify(888, repliedNotification);
        }
    }

    /**
     * Obtain the CharSequence representing the activity's message
     *
     * @param intent The intent containing the activity's message
     * @return        The CharSequence representing the message
     */
    private CharSequence getMessage(Intent intent) {
        Bundle remoteInput =
                RemoteInput.getResultsFromIntent(intent);
        // getResultsFromIntent returns null when the intent holds no RemoteInput results.
        if (remoteInput != null) {
            return remoteInput.getCharSequence(EXTRA_COMMENT);
        }
        return null;
    }

    /**
     * Recreate builder with BigPictureStyle
     *
     * @return Fully configured NotificationCompat.Builder with a RemoteInput Action
     */
    private NotificationCompat.Builder recreateBuilderWithBigPictureStyle() {
        MockDatabase.BigPictureStyleSocialAppData data = MockDatabase.getBigPictureStyleData();
        NotificationCompat.BigPictureStyle bigPictureStyle =
                new NotificationCompat.BigPictureStyle()
                        .bigPicture(BitmapFactory.decodeResource(getResources(),
                                data.getBigImage()))
                        .setBigContentTitle(data.getBigContentTitle())
                        .setSummaryText(data.getSummaryText());

        // Recreate the content intent
        Intent originalActivityIntent =
                new Intent(this, BigPictureSocialMainActivity.class);
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
        stackBuilder.addParentStack(BigPictureSocialMainActivity.class);
        stackBuilder.addNextIntent(originalActivityIntent);
        // FLAG_UPDATE_CURRENT makes an existing PendingIntent with request code 0 take this
        // intent's extras.
        PendingIntent contentIntent =
                stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);

        // Recreate the remote input
        String label = getString(R.string.reply_label);
        // This key must stay equal to the one getMessage reads, or replies arrive as null.
        RemoteInput remoteInput = new RemoteInput.Builder(EXTRA_COMMENT)
                .setLabel(label)
                .setChoices(data.getPossiblePostResponses())
                .build();

        PendingIntent replyIntent;
        // On Android N and later the reply is handled by this service
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Intent intent = new Intent(this, BigPictureSocialIntentService.class);
            intent.setAction(ACTION_COMMENT);
            replyIntent = PendingIntent.getService(this, 0, intent, 0);
        } else {
            // Otherwise the reply opens the activity
            replyIntent = contentIntent;
        }

        NotificationCompat.Action replyAction = new NotificationCompat.Action.Builder(
                R.drawable.ic_reply_solid, label, replyIntent)
                .addRemoteInput(remoteInput)
                .build();

        // Build the notification
        NotificationCompat.Builder builder =
                new NotificationCompat.Builder(getApplicationContext());
        // The same object is stored and then configured below, so the stored instance ends up
        // fully set up and is reused for the next reply.
        GlobalNotificationBuilder.setNotificationCompatBuilderInstance(builder);
        builder
                // Set notification style to BigPictureStyle
                .setStyle(bigPictureStyle)
                // Set title
                .setContentTitle(data.getContentTitle())
                // Set text
                .setContentText(data.getContentText())
                // Set icon that will appear in the notification bar
                .setSmallIcon(R.drawable.ic_logo_lite)
                // Add large icon to be used when the notification is expanded
                .setLargeIcon(BitmapFactory.decodeResource(getResources(),
                        R.drawable.ic_user_alt_solid))
                // Add an intent launched when the user clicks on the notification
                .setContentIntent(contentIntent)
                .setColor(getResources().getColor(R.color.purple_700))
                .setSubText(Integer.toString(1))
                .addAction(replyAction)
                .setCategory(Notification.CATEGORY_SOCIAL)
                // Set priority of notification
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setVisibility(NotificationCompat.VISIBILITY_PRIVATE);

        // Add all the potential participants, allowing this notification to act as a conversation
        for (String participant : data.getParticipants()) {
            // Each participant string is added as given, with no check for duplicates.
            builder.addPerson(participant);
        }
        return builder;
    }
}
