package com.e.ncfuadmission.utils.notification;

import androidx.core.app.NotificationCompat;

/**
 * Holds the builder of the big picture notification, so a reply can repost the same notification.
 */
public final class GlobalNotificationBuilder {

    /**
     * Static, so it lasts as long as the process; after a restart it is null again until a builder
     * is set.
     */
    private static NotificationCompat.Builder sGlobalNotificationCompatBuilder = null;

    private GlobalNotificationBuilder() {
    }

    /**
     * Replaces any stored builder, so the last one set wins.
     */
    public static void setNotificationCompatBuilderInstance(NotificationCompat.Builder builder) {
        sGlobalNotificationCompatBuilder = builder;
    }

    /** The stored builder, or null when none has been built yet. */
    public static NotificationCompat.Builder getNotificationCompatBuilderInstance() {
        return sGlobalNotificationCompatBuilder;
    }
}
