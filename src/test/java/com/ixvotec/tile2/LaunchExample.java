package com.ixvotec.tile2;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.service.notification.StatusBarNotification;

import gameserver.GameServer;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Launch example, left out of the test run: starts the game's server stand-in on the folder given
 * by -Dserve, opens the game and prints each notification that the system then holds.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchExample {
    @Test
    public void launch() throws Exception {
        GameServer server = new GameServer(new File(System.getProperty("serve", ".")), GameServer.DEFAULT_PORT);
        try {
            GameRun.openGame();
        } finally {
            server.stop();
        }
        NotificationManager manager = (NotificationManager) GameApp.appContext.getSystemService(Context.NOTIFICATION_SERVICE);
        StatusBarNotification[] shown = manager.getActiveNotifications();
        System.out.println("notifications: " + shown.length);
        for (StatusBarNotification sbn : shown) {
            Notification n = sbn.getNotification();
            System.out.println("notification " + sbn.getId() + ": title=" + n.extras.getCharSequence(Notification.EXTRA_TITLE)
                    + " text=" + n.extras.getCharSequence(Notification.EXTRA_TEXT)
                    + " largeIcon=" + (n.getLargeIcon() != null));
        }
    }
}
