/*
 * Decides whether to post one general notification described by a JSON string from cloud config,
 * then posts it and records that it was shown. checkAndShow runs the filters in a fixed order: the
 * stored version, the time window, the rank data, the related message and the new-player flag. Any
 * failing filter returns quietly. When an icon URL is given, posting waits for the image on the UI
 * thread. showNotification stores the shown version and a "notifyId_msgId" record in prefs, and
 * clearStaleRelatedMessage reads that record on the next check to cancel a notification whose
 * message can no longer be shown. The week-race notification uses its own id and pending intent.
 */
package com.ixvotec.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.ixvotec.cloud.CloudConfig;
import com.ixvotec.tile2.GameApp;
import com.ixvotec.tile2.ui.AppActivity;
import com.ixvotec.uptms2.R;
import com.ixvotec.util.NativeUtil;
import com.ixvotec.util.PrefsUtil;
import com.ixvotec.util.player.NewPlayerChecker;
import com.ixvotec.util.stats.report.NotificationShowReport;
import com.network.RequestManager;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 客户端Notification，用于服务器Notification相关处理
 */

public class NotificationHelper {
    /**
     * Static initializers run in textual order, so the ids below are 5001 (GENERAL), 5002 (RANK),
     * 5003 (MESSAGE) and 5004 (AWARDS); reordering the declarations changes the ids.
     */
    private static int nextNotifyId = 5000;
    public static final int NOTIFY_ID_GENERAL = ++nextNotifyId;
    public static final int NOTIFY_ID_RANK = ++nextNotifyId;
    public static final int NOTIFY_ID_MESSAGE = ++nextNotifyId;
    public static final int NOTIFY_ID_AWARDS = ++nextNotifyId;

    /**
     * A null context returns without doing anything.
     */
    public static void checkAndShow(final Context context) {
        if (context == null) {
            return;
        }
        // This runs before the config is read, so a stale message notification is still cancelled
        // when the config is empty or fails a later filter.
        clearStaleRelatedMessage(context);

        // 从云端配置获取notification配置信息
        String section = CloudConfig.getInstance().getStringConfig(2, "section_notification");

        // A missing or empty config section means there is nothing to show.
        if (TextUtils.isEmpty(section)) {
            return;
        }

        try {
            JSONObject jsonObject = new JSONObject(section);

            // A missing or null version stays "", which equals the prefs default, so a versionless
            // config is skipped unless a non-empty version was stored earlier.
            String version = "";
            if (jsonObject.has("version") && !jsonObject.isNull("version")) {
                version = jsonObject.getString("version");
            }

            // check version
            String curVersion = PrefsUtil.getString("key_notification_show_version", "");
            // The comparison is an exact string match against the version saved by
            // showNotification, so each version is posted at most once unless prefs are cleared.
            if (version.equals(curVersion)) {
                // has showed
                Log.d("Notification", "checkAndShowNotification::has showed this version");
                return;
            }

            // check time
            if (!isInShowTime(jsonObject)) {
                Log.d("Notification", "checkAndShowNotification::NOT right time");
                return;
            }

            String notifyData = "";
            if (jsonObject.has("notify_data") && !jsonObject.isNull("notify_data")) {
                notifyData = jsonObject.getString("notify_data");
            }
            // When the action is absent or null it stays 0; optInt also yields 0 for a value that
            // is not a number.
            int notifyAction = 0;
            // 跳转类型
            if (jsonObject.has("notify_action") && !jsonObject.isNull("notify_action")) {
                // Both data filters below return true for actions they do not check, so only
                // actions 7 and 1 can be rejected here.
                notifyAction = jsonObject.optInt("notify_action");
            }

            // 检查可见性
            if (!isRankDataValid(notifyAction, notifyData)) {
                Log.d("Notification", "checkAndShowNotification::NOT right rank list data");
                return;
            }

            // check related message
            if (!isRelatedMessageValid(notifyAction, notifyData, version)) {
                Log.d("Notification", "checkAndShowNotification::NO relate message");
                return;
            }

            // title
            String title = "";
            if (jsonObject.has("title") && !jsonObject.isNull("title")) {
                title = jsonObject.getString("title");
            }

            // message
            String content = "";
            if (jsonObject.has("des") && !jsonObject.isNull("des")) {
                content = jsonObject.getString("des");
            }

            // check new player
            boolean unsupport_new_player = false;
            // getInt throws on a non-integer value; the outer catch then ends the check without
            // posting.
            if (jsonObject.has("unsupport_new_player") && !jsonObject.isNull("unsupport_new_player")) {
                unsupport_new_player = jsonObject.getInt("unsupport_new_player") == 1;
            }
            // The notification is skipped only when the flag equals 1 and the player is new; a
            // flag of 0 or any other number lets new players see it.
            if (unsupport_new_player && NewPlayerChecker.isNewPlayer()) {
                return;
            }

            // show notification
            final String iconUrl = jsonObject.optString("notify_icon_url", "");
            // With no icon URL the notification is posted at once on the calling thread and
            // without a large icon.
            if (TextUtils.isEmpty(iconUrl)) {
                Log.d("Notification", "checkAndShowNotification::showNotification");
                showNotification(context, notifyAction, notifyData, title, content, version, null);
            } else {
                // The locals above are reassigned after declaration, so the anonymous classes need
                // these final copies in order to capture them.
                final int actionForIcon = notifyAction;
                final String dataForIcon = notifyData;
                final String titleForIcon = title;
                final String contentForIcon = content;
                final String versionForIcon = version;

                // Volley's ImageLoader.get must be called on the main thread, so the whole request
                // is posted there.
                GameApp.getInstance().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        RequestManager.getInstance().getImageLoader().get(iconUrl, new ImageLoader.ImageListener() {
                            @Override
                            public void onResponse(ImageLoader.ImageContainer imageContainer, boolean isImmediate) {
                                // Volley first calls back with isImmediate true. On a cache miss
                                // the bitmap is null, and that call is skipped. On a cache hit the
                                // bitmap is set and the notification posts right away. The later
                                // network delivery has isImmediate false and posts even if its
                                // bitmap is null.
                                if (imageContainer.getBitmap() != null || !isImmediate) {
                                    Log.d("Notification", "notification  icon load successfully");
                                    Bitmap bitmap = imageContainer.getBitmap();
                                    showNotification(context, actionForIcon, dataForIcon, titleForIcon, contentForIcon, versionForIcon, bitmap);
                                }
                            }

                            @Override
                            public void onErrorResponse(VolleyError volleyError) {
                                // A failed icon load still posts the notification, only without
                                // the large icon.
                                Log.d("Notification", "notification  icon load failed");
                                showNotification(context, actionForIcon, dataForIcon, titleForIcon, contentForIcon, versionForIcon, null);
                            }
                        });
                    }
                });
            }


        } catch (Exception e) {
            // Any exception here, whether from JSON parsing or getInt, ends the check without
            // posting and without saving a version.
            Log.d("Notification", "checkAndShowNotification::" + e.toString());
            e.printStackTrace();
        }
    }

    /**
     * check the rank list data: when it names a music, that music must be unlocked.
     *
     * @param notifyAction
     * @param notifyData
     * @return
     */
    private static boolean isRankDataValid(int notifyAction, String notifyData) {
        // Only action 7 is checked. It needs JSON data holding music_mid: a value of 0 passes, a
        // positive value passes only if that music is unlocked, and a missing, negative or
        // non-numeric value fails.
        Log.d("notifyranklist--check-", notifyAction + ".." + notifyData);
        if (notifyAction == 7) {
            if (TextUtils.isEmpty(notifyData)) {
                return false;
            }
            try {
                JSONObject jsonObject = new JSONObject(notifyData);
                if (jsonObject.has("music_mid")) {
                    // The default of -1 also covers a non-numeric value, so "abc" becomes -1 and
                    // falls through to false.
                    int musicMid = jsonObject.optInt("music_mid", -1);
                    if (musicMid == 0) {
                        return true;
                    }
                    if (musicMid > 0) {
                        boolean result = NativeUtil.isUnlockMusicByMid(musicMid);
                        Log.d("notifyranklist---", musicMid + "...." + result);
                        if (result) {
                            return true;
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return false;
        }
        return true;
    }

    /**
     * check whether related message is valid
     *
     * @param notifyAction
     * @param notifyData
     * @param version
     * @return
     */
    private static boolean isRelatedMessageValid(int notifyAction, String notifyData, String version) {
        // Only action 1 is checked. It needs JSON data with a non-null msg_id that the native
        // layer still allows showing. Empty data, a bad parse or a refused id gives false.
        if (notifyAction == 1) {
            if (TextUtils.isEmpty(notifyData)) {
                return false;
            }
            try {
                JSONObject jsonObject = new JSONObject(notifyData);
                if (!(jsonObject.has("msg_id") && !jsonObject.isNull("msg_id"))) {
                    return false;
                }
                long msgId = jsonObject.optLong("msg_id");
                // The id goes to the native layer as a decimal string; a non-numeric msg_id
                // reaches optLong, which returns 0 and sends "0".
                boolean result = NativeUtil.canShowMsgById(msgId + "");
                Log.d("notifymsg---", msgId + "" + result);
                if (!result) {
                    return false;
                }
            } catch (JSONException e) {
                e.printStackTrace();
                return false;
            }
        }

        return true;
    }

    /**
     * 是否在显示时间段内
     *
     * @param jsonObject
     * @return
     */
    private static boolean isInShowTime(JSONObject jsonObject) {
        // check time
        boolean utc = false;
        {
            // getBoolean accepts true and false or the strings "true" and "false"; any other value
            // is logged and utc stays false.
            if (jsonObject.has("utc") && !jsonObject.isNull("utc")) {
                try {
                    utc = jsonObject.getBoolean("utc");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        String str;
        // Times use the "yyyy-MM-dd/HH:mm:ss" layout, with the date and time joined by a slash.
        // Without the utc flag they are read in the device's default time zone.
        DateFormat sdf = new SimpleDateFormat("yyyy-MM-dd/HH:mm:ss");
        // A bound of 0 means no bound, and a bound that fails to parse also stays 0, leaving that
        // side of the window open.
        long startTime = 0;
        long endTime = 0;
        if (utc) {
            sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        }

        if (jsonObject.has("starttime") && !jsonObject.isNull("starttime")) {
            try {
                str = jsonObject.getString("starttime");
                Date date = sdf.parse(str);
                startTime = date.getTime();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (jsonObject.has("endtime") && !jsonObject.isNull("endtime")) {
            try {
                str = jsonObject.getString("endtime");
                Date date = sdf.parse(str);
                endTime = date.getTime();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Both branches give the same epoch milliseconds; the utc flag only changes how the start
        // and end strings are parsed.
        long curTime = 0;
        if (utc) {
            curTime = System.currentTimeMillis();
        } else {
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(System.currentTimeMillis());
            curTime = cal.getTimeInMillis();
        }

        // Both bounds are inclusive. With startTime 1000 and endTime 0, a curTime of 500 gives
        // false and a curTime of 1500 gives true.
        if ((startTime <= 0 || curTime >= startTime) && (endTime <= 0 || curTime <= endTime)) {
            return true;
        }
        return false;
    }

    /**
     * Reads the "notifyId_msgId" record written by saveRelatedMessage, for example "5001_42", and
     * cancels that notification once its message can no longer be shown.
     */
    private static void clearStaleRelatedMessage(Context context) {
        String relatedMsg = PrefsUtil.getString("notification_message_relate");
        if (TextUtils.isEmpty(relatedMsg)) {
            return;
        }
        try {
            // A malformed record throws (parse error or missing part); the catch then leaves the
            // pref untouched, so the same failure repeats on every check.
            String[] msgArr = relatedMsg.split("_");
            int notifyId = Integer.valueOf(msgArr[0]);
            long messageId = Long.valueOf(msgArr[1]);
            boolean result = NativeUtil.canShowMsgById(Long.toString(messageId));
            // The record is cleared only after cancelling; while the message is still showable the
            // record stays for later checks.
            if (!result) {
                // cancel it.
                cancelNotification(context, notifyId);
                PrefsUtil.putString("notification_message_relate", "");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only action 1 with a non-null msg_id writes a record; other actions leave any earlier record
     * in place.
     */
    private static void saveRelatedMessage(int notifyId, int notifyAction, String notifyData) {
        if (notifyAction == 1) {
            if (TextUtils.isEmpty(notifyData)) {
                return;
            }
            try {
                JSONObject jsonObject = new JSONObject(notifyData);
                if (!(jsonObject.has("msg_id") && !jsonObject.isNull("msg_id"))) {
                    return;
                } else {
                    long msgId = jsonObject.optLong("msg_id");
                    // For example, notifyId 5001 and msg_id 42 are stored as "5001_42", which
                    // clearStaleRelatedMessage splits on "_".
                    PrefsUtil.putString("notification_message_relate", notifyId + "_" + msgId);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 显示notification
     *
     * @param notify_action 跳转类型
     * @param notify_data   需要跳转时，附带的数据
     * @param title         标题
     * @param content       主要内容
     * @param version       版本
     * @param largeIcon     大图标，可为null
     */
    public static void showNotification(Context context, int notify_action, String notify_data,
                                        String title, String content, String version, Bitmap largeIcon) {
        // 说明：
        // 设置定义Intent
        // 1. Intent
        Intent intent = new Intent(context, AppActivity.class);
        // Action 0 is left out of the extras, as is empty data.
        if (notify_action != 0) {
            intent.putExtra("notify_action", notify_action);
        }
        if (!TextUtils.isEmpty(notify_data)) {
            intent.putExtra("notify_data", notify_data);
        }
        intent.putExtra("notification", true);
        // The version extra is never null; a null or empty version is sent as "".
        intent.putExtra("notification_version", TextUtils.isEmpty(version) ? "" : version);

        // 注意第四个参数
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 1, intent, PendingIntent.FLAG_CANCEL_CURRENT);

        // The PendingIntent above uses request code 1 with FLAG_CANCEL_CURRENT, so a matching
        // earlier intent is cancelled and the new extras take effect.
        NotificationCompat.Builder nb = new NotificationCompat.Builder(context);
        nb.setContentTitle(TextUtils.isEmpty(title) ? "" : title).setContentText(TextUtils.isEmpty(content) ? "" : content);
        nb.setSmallIcon(R.drawable.notification_icon);
        //通过color调整小图标的颜色值
        nb.setColor(0xff2b4d62);
        if (largeIcon != null) {
            nb.setLargeIcon(largeIcon);
        }
        Notification notification = nb.build();
        // 允许用户点击时，自动取消消息
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        // The content intent is set on the built Notification instead of the builder, and
        // FLAG_AUTO_CANCEL is added the same way.
        notification.contentIntent = pendingIntent;

        NotificationManager notifyManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Every general notification shares this id, so a new one replaces the one already shown.
        notifyManager.notify(NOTIFY_ID_GENERAL, notification);
        // 保存版本
        PrefsUtil.putString("key_notification_show_version", TextUtils.isEmpty(version) ? "" : version);
        // The version is saved here and not in checkAndShow, so on the icon path it is recorded
        // only once the notification is actually posted.
        saveRelatedMessage(NOTIFY_ID_GENERAL, notify_action, notify_data);
        {
            // For the stat the version is parsed as an int; a non-numeric version reports 0.
            int nVersion = 0;
            if (!TextUtils.isEmpty(version)) {
                try {
                    nVersion = Integer.valueOf(version);
                } catch (NumberFormatException e) {
                }
            }
            if (NotificationStat.shouldReport(context)) {
                reportNotificationStat(notify_action, nVersion);
            }
        }
    }

    /**
     * notification显示时，采集数据
     * @param notifyAction 跳转类型
     * @param version 版本
     */
    private static void reportNotificationStat(int notifyAction, int version) {
        // Maps the action to a stat item id; for example action 11 reports item 17 and action 27
        // reports item 19. An unmapped action, such as 0 or 20, reports item 0.
        int itemId = 0;
        switch (notifyAction) {
            case 1:
                itemId = 3;
                break;
            case 2:
                itemId = 4;
                break;
            case 3:
                itemId = 5;
                break;
            case 4:
                itemId = 6;
                break;
            case 5:
                itemId = 7;
                break;
            case 6:
                itemId = 8;
                break;
            case 7:
                itemId = 9;
                break;
            case 8:
                itemId = 10;
                break;
            case 9:
                itemId = 11;
                break;
            case 10:
                itemId = 12;
                break;
            case 11:
                itemId = 17;
                break;
            case 12:
                itemId = 25;
                break;
            case 13:
                itemId = 26;
                break;
            case 14:
                itemId = 28;
                break;
            case 15:
                itemId = 29;
                break;
            case 16:
                itemId = 27;
                break;
            case 17:
                itemId = 30;
                break;
            case 18:
                itemId = 31;
                break;
            case 19:
                itemId = 32;
                break;
            case 27:
                itemId = 19;
                break;

            default:
                break;
        }

        NotificationShowReport stat = new NotificationShowReport();
        // itemId is cast to byte, and each mapped id is below 128, so none wrap.
        stat.report((byte) 2, (byte) itemId, (byte) 1, version, 1);
    }

    /**
     * Cancels whatever notification is posted under the given id, such as the id recorded by
     * saveRelatedMessage.
     */
    public static void cancelNotification(Context context, int notifyId) {
        NotificationManager notifyManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notifyManager.cancel(notifyId);
    }

    /**
     * 发送周赛奖励通知
     */
    public static void showWeekRaceNotification(String rankStr) {
        // Uses the application context, so this can be called without an activity. rankStr is
        // formatted into the detail string resource.
        Context context = GameApp.appContext;
        Intent showIntent = new Intent(context, AppActivity.class).putExtra("week_race", true);
        String title = context.getString(R.string.class_message_awards_title);
        String detail = context.getString(R.string.class_message_awards_detail, rankStr);

        Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder.setSmallIcon(R.drawable.notification_icon);
        //通过color调整小图标的颜色值
        builder.setColor(0xff2b4d62);
        builder.setContentTitle(title);
        builder.setContentText(detail);
        // BigTextStyle lets the expanded notification show the whole detail text.
        builder.setStyle(new NotificationCompat.BigTextStyle().bigText(detail));
        builder.setAutoCancel(true);
        builder.setSound(soundUri);

        // Request code 0 keeps this pending intent apart from the general one (code 1);
        // FLAG_UPDATE_CURRENT reuses an existing one and replaces its extras.
        PendingIntent showPendingIntent = PendingIntent.getActivity(context, 0, showIntent, PendingIntent
                .FLAG_UPDATE_CURRENT);
        builder.setContentIntent(showPendingIntent);

        NotificationManager notifyManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The AWARDS id differs from GENERAL, so this notification does not replace a general one.
        notifyManager.notify(NOTIFY_ID_AWARDS, builder.build());
    }
}
