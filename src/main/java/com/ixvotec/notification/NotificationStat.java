package com.ixvotec.notification;

import android.content.Context;
import android.support.v4.app.NotificationManagerCompat;

public class NotificationStat {
    /**
     * Only a notification that the user can see is reported.
     */
    public static boolean shouldReport(Context context) {
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }
}
