/*
 * Stand-in for the Java face of the game's native core (a game engine reached over JNI), which is
 * not part of this project. It answers from the player's state, which a run writes into the app's
 * preferences (PrefsUtil) as comma-separated ids under the keys below.
 */
package com.ixvotec.util;

import java.util.Arrays;

public class NativeUtil {
    /** The music ids that the player has unlocked. */
    public static final String KEY_UNLOCKED_MUSIC_MIDS = "native_unlocked_music_mids";
    /** The message ids that may still be shown. */
    public static final String KEY_SHOWABLE_MSG_IDS = "native_showable_msg_ids";

    public static boolean isUnlockMusicByMid(int mid) {
        return isListed(KEY_UNLOCKED_MUSIC_MIDS, Integer.toString(mid));
    }

    public static boolean canShowMsgById(String msgId) {
        return isListed(KEY_SHOWABLE_MSG_IDS, msgId);
    }

    private static boolean isListed(String key, String id) {
        return Arrays.asList(PrefsUtil.getString(key).split(",")).contains(id);
    }
}
