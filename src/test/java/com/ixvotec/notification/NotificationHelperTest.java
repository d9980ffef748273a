/*
 * Calls NotificationHelper directly under Robolectric and reads what it posted or cancelled
 * through the shadow of the system NotificationManager.
 */
package com.ixvotec.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.ixvotec.tile2.GameApp;
import com.ixvotec.tile2.ui.AppActivity;
import com.ixvotec.uptms2.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NotificationHelperTest {
    private final NotificationManager manager =
            (NotificationManager) GameApp.appContext.getSystemService(Context.NOTIFICATION_SERVICE);

    @Test
    public void weekRaceNotificationShowsTheRankBesideAServerNotification() {
        Application app = RuntimeEnvironment.getApplication();
        // Confirms that Robolectric created the manifest's GameApp, whose onCreate sets the
        // appContext used by the helper and by the manager field.
        assertTrue(app instanceof GameApp);
        // A general notification is posted first, so the final assertion can check that the week
        // race one does not replace it.
        NotificationHelper.showNotification(app, 0, "", "Server", "news", "1", null);

        NotificationHelper.showWeekRaceNotification("3");

        // For rank "3" the notification under id 5004 must carry the awards title, the rank in
        // both normal and expanded text, a sound, and a tap intent that opens AppActivity with
        // week_race true.
        Notification n = shadowOf(manager).getNotification(5004);
        assertEquals(app.getString(R.string.class_message_awards_title), n.extras.getCharSequence(Notification.EXTRA_TITLE));
        assertTrue(n.extras.getCharSequence(Notification.EXTRA_TEXT).toString().contains("3"));
        assertTrue(n.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString().contains("3"));
        assertNotNull(n.sound);
        Intent intent = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(AppActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(intent.getBooleanExtra("week_race", false));
        assertNotNull(shadowOf(manager).getNotification(NotificationHelper.NOTIFY_ID_GENERAL));
    }

    @Test
    public void cancelNotificationRemovesIt() {
        NotificationHelper.showWeekRaceNotification("1");

        // Cancelling by NOTIFY_ID_AWARDS must remove the week race notification posted just
        // before.
        NotificationHelper.cancelNotification(GameApp.appContext, NotificationHelper.NOTIFY_ID_AWARDS);

        assertNull(shadowOf(manager).getNotification(NotificationHelper.NOTIFY_ID_AWARDS));
    }
}
