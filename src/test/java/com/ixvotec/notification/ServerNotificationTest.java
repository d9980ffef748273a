/*
 * Tests the path from launch to a server notification. Each test writes a config into a temp
 * folder served over HTTP on loopback, then calls openGame so that AppActivity fetches it and
 * NotificationHelper.checkAndShow acts on it. The test then inspects the general notification, the
 * preferences or the server's reports. The server is shared by the whole class, and shown
 * notifications, preferences and the served file carry over between openGame calls, so later steps
 * depend on earlier ones.
 */
package com.ixvotec.notification;

import static com.ixvotec.tile2.GameRun.openGame;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.ixvotec.tile2.GameApp;
import com.ixvotec.tile2.ui.AppActivity;
import com.ixvotec.util.NativeUtil;
import com.ixvotec.util.PrefsUtil;

import gameserver.GameServer;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Server notifications as the game shows them: AppActivity opens, the config comes from the
 * game's server stand-in, and NotificationHelper.checkAndShow runs on it.
 */
@RunWith(RobolectricTestRunner.class)
public class ServerNotificationTest {
    /**
     * Base URL of the loopback server, used to build the icon URLs that the app downloads.
     */
    private static final String SERVER = "http://127.0.0.1:" + GameServer.DEFAULT_PORT + "/";
    private static File folder;
    private static GameServer server;

    private final NotificationManager manager =
            (NotificationManager) GameApp.appContext.getSystemService(Context.NOTIFICATION_SERVICE);

    @BeforeClass
    public static void startServer() throws Exception {
        // The server reads files from disk on each request, so anything serve writes here later is
        // served at once.
        folder = Files.createTempDirectory("game-server").toFile();
        server = new GameServer(folder, GameServer.DEFAULT_PORT);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    private static void serve(JSONObject notification) throws Exception {
        // The notification goes in as a JSON string, not a nested object, under
        // section_notification in group "2", for example
        // {"2":{"section_notification":"{\"version\":\"3\",...}"}}.
        JSONObject config = new JSONObject().put("2", new JSONObject().put("section_notification", notification.toString()));
        // Overwrites the previous config, so the next openGame downloads only this one.
        Files.write(new File(folder, "cloud_config.json").toPath(), config.toString().getBytes("UTF-8"));
    }

    private Notification shown() {
        // Null when nothing is posted under the general id, which is how a suppressed notification
        // is detected.
        return shadowOf(manager).getNotification(NotificationHelper.NOTIFY_ID_GENERAL);
    }

    @Test
    public void configFromTheServerShowsItsNotificationOncePerVersion() throws Exception {
        serve(new JSONObject().put("version", "3").put("title", "New songs").put("des", "Ten new songs")
                .put("notify_action", 5).put("notify_data", "{\"page\":2}"));

        openGame();

        Notification n = shown();
        assertEquals("New songs", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Ten new songs", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The tap intent must reopen AppActivity carrying the action, data and version unchanged.
        Intent intent = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(AppActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(5, intent.getIntExtra("notify_action", 0));
        assertEquals("{\"page\":2}", intent.getStringExtra("notify_data"));
        assertEquals("3", intent.getStringExtra("notification_version"));
        assertTrue(intent.getBooleanExtra("notification", false));

        // Reopening with the same version 3 after clearing shows nothing, because the version is
        // remembered once shown.
        manager.cancelAll();
        openGame();
        assertNull(shown());
    }

    @Test
    public void iconIsLoadedAndAFailedIconStillShowsTheNotification() throws Exception {
        // Copies a real drawable into the served folder, so the icon URL returns a decodable PNG.
        Files.copy(Paths.get("src/main/res/drawable/notification_icon.png"), new File(folder, "icon.png").toPath());
        serve(new JSONObject().put("version", "1").put("title", "t").put("notify_icon_url", SERVER + "icon.png"));
        openGame();
        assertNotNull(shown().getLargeIcon());

        manager.cancelAll();
        // A new version, so it is not held back. missing.png answers 404, and the notification
        // must still appear, just without a large icon.
        serve(new JSONObject().put("version", "2").put("title", "t").put("notify_icon_url", SERVER + "missing.png"));
        openGame();
        assertNull(shown().getLargeIcon());
    }

    @Test
    public void messageNotificationIsCancelledOnceItsMessageCanNoLongerBeShown() throws Exception {
        // Action 1 ties the notification to message 9, and with no showable ids stored nothing
        // shows.
        serve(new JSONObject().put("version", "7").put("title", "Mail").put("notify_action", 1).put("notify_data", "{\"msg_id\":9}"));
        openGame();
        assertNull(shown());

        // Once 9 is showable the notification appears and the link 5001_9 is saved.
        PrefsUtil.putString(NativeUtil.KEY_SHOWABLE_MSG_IDS, "4,9");
        openGame();
        assertNotNull(shown());
        assertEquals("5001_9", PrefsUtil.getString("notification_message_relate"));

        // When 9 drops out of the list, the same config cancels the shown notification and clears
        // the link, which then reads back as the empty default.
        PrefsUtil.putString(NativeUtil.KEY_SHOWABLE_MSG_IDS, "4");
        openGame();
        assertNull(shown());
        assertEquals("", PrefsUtil.getString("notification_message_relate"));

        // 3000000000 is above Integer.MAX_VALUE (2147483647), so this checks that the full id is
        // kept in the link and is still matched and cancelled.
        serve(new JSONObject().put("version", "8").put("title", "Mail").put("notify_action", 1).put("notify_data", "{\"msg_id\":3000000000}"));
        PrefsUtil.putString(NativeUtil.KEY_SHOWABLE_MSG_IDS, "3000000000");
        openGame();
        assertEquals("5001_3000000000", PrefsUtil.getString("notification_message_relate"));
        PrefsUtil.putString(NativeUtil.KEY_SHOWABLE_MSG_IDS, "4");
        openGame();
        assertNull(shown());
        assertEquals("", PrefsUtil.getString("notification_message_relate"));
    }

    @Test
    public void shownNotificationIsReportedOnlyWhileNotificationsAreEnabled() throws Exception {
        // Fields follow NotificationShowReport's order: type 2, item 17, action 1, version 12,
        // count 1.
        serve(new JSONObject().put("version", "12").put("title", "t").put("notify_action", 11));
        openGame();
        assertTrue(server.reports.contains("report=2,17,1,12,1"));

        // With notifications disabled the notification is still posted, but no report is sent for
        // version 13.
        shadowOf(manager).setNotificationsEnabled(false);
        serve(new JSONObject().put("version", "13").put("title", "t").put("notify_action", 11));
        openGame();
        assertNotNull(shown());
        assertFalse(server.reports.contains("report=2,17,1,13,1"));
    }

    @Test
    public void notificationShowsOnlyInsideItsTimeWindow() throws Exception {
        SimpleDateFormat local = new SimpleDateFormat("yyyy-MM-dd/HH:mm:ss");
        SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd/HH:mm:ss");
        utc.setTimeZone(TimeZone.getTimeZone("UTC"));
        long now = System.currentTimeMillis();
        long hour = 3600 * 1000;

        // A start an hour ahead hides it, and below, an end an hour ago does too.
        serve(new JSONObject().put("version", "1").put("starttime", local.format(new Date(now + hour))));
        openGame();
        assertNull(shown());

        serve(new JSONObject().put("version", "1").put("endtime", local.format(new Date(now - hour))));
        openGame();
        assertNull(shown());

        // Version 1 is reused because it was never shown. A UTC window around now, read with utc
        // true, lets it show.
        serve(new JSONObject().put("version", "1").put("utc", true)
                .put("starttime", utc.format(new Date(now - hour))).put("endtime", utc.format(new Date(now + hour))));
        openGame();
        assertNotNull(shown());
    }

    @Test
    public void rankNotificationNeedsItsMusicUnlockedUnlessTheMidIsZero() throws Exception {
        // Action 7 needs music_mid unlocked, and 12 is not listed yet.
        serve(new JSONObject().put("version", "1").put("notify_action", 7).put("notify_data", "{\"music_mid\":12}"));
        openGame();
        assertNull(shown());

        PrefsUtil.putString(NativeUtil.KEY_UNLOCKED_MUSIC_MIDS, "12");
        openGame();
        assertNotNull(shown());

        manager.cancelAll();
        // The version is bumped because version 1 was shown. Mid 0 is not in the unlocked list,
        // yet it still shows.
        serve(new JSONObject().put("version", "2").put("notify_action", 7).put("notify_data", "{\"music_mid\":0}"));
        openGame();
        assertNotNull(shown());
    }

    @Test
    public void notificationForOlderPlayersIsNotShownToANewPlayer() throws Exception {
        serve(new JSONObject().put("version", "1").put("unsupport_new_player", 1));
        String packageName = GameApp.appContext.getPackageName();
        // Install time one hour back makes isNewPlayer true, so unsupport_new_player hides it.
        shadowOf(GameApp.appContext.getPackageManager()).getInternalMutablePackageInfo(packageName).firstInstallTime =
                System.currentTimeMillis() - 3600 * 1000;
        openGame();
        assertNull(shown());

        // Two days back is past the 24-hour limit, so version 1, never shown yet, now appears.
        shadowOf(GameApp.appContext.getPackageManager()).getInternalMutablePackageInfo(packageName).firstInstallTime =
                System.currentTimeMillis() - 2 * 24 * 3600 * 1000;
        openGame();
        assertNotNull(shown());
    }
}
