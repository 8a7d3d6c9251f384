/*
 * Holds a notification manager, the builder a notification came from, and the built notification
 * together in one mutable object, with a getter and setter for each.
 * DownloadsFragment.showNotification returns one right after posting, which keeps the three paired
 * for later use.
 */
package com.peldevia.data;

import android.app.Notification;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

public class NotificationHelper {

    private NotificationManagerCompat notificationManager;
    private NotificationCompat.Builder notificationBuilder;
    /**
     * In the shown caller this is built from notificationBuilder at construction time; changing
     * the builder afterwards does not refresh this field, so setNotification has to be given any
     * newly built result.
     */
    private Notification notification;

    public NotificationHelper(NotificationManagerCompat notificationManager, NotificationCompat.Builder notificationBuilder, Notification notification) {
        this.notificationManager = notificationManager;
        this.notificationBuilder = notificationBuilder;
        this.notification = notification;
    }

    public NotificationManagerCompat getNotificationManager() {
        return notificationManager;
    }

    public void setNotificationManager(NotificationManagerCompat notificationManager) {
        this.notificationManager = notificationManager;
    }

    public NotificationCompat.Builder getNotificationBuilder() {
        return notificationBuilder;
    }

    public void setNotificationBuilder(NotificationCompat.Builder notificationBuilder) {
        this.notificationBuilder = notificationBuilder;
    }

    public Notification getNotification() {
        return notification;
    }

    public void setNotification(Notification notification) {
        this.notification = notification;
    }
}
