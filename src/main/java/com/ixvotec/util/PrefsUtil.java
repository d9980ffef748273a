/*
 * Static helpers over the private "game_prefs" SharedPreferences, reached through
 * GameApp.appContext. A missing key reads as the empty string unless the caller passes another
 * default.
 */
package com.ixvotec.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.ixvotec.tile2.GameApp;

/**
 * The app's SharedPreferences.
 */
public class PrefsUtil {
    private static SharedPreferences prefs() {
        return GameApp.appContext.getSharedPreferences("game_prefs", Context.MODE_PRIVATE);
    }

    public static String getString(String key) {
        return getString(key, "");
    }

    public static String getString(String key, String defValue) {
        return prefs().getString(key, defValue);
    }

    public static void putString(String key, String value) {
        // apply writes to disk in the background, and reads in the same process see the new value
        // at once.
        prefs().edit().putString(key, value).apply();
    }
}
