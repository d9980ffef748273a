/*
 * Tells whether the app was first installed less than a day ago, by comparing the package's
 * firstInstallTime with the current clock.
 */
package com.ixvotec.util.player;

import android.content.Context;
import android.content.pm.PackageManager;

import com.ixvotec.tile2.GameApp;

public class NewPlayerChecker {
    /**
     * 24 h × 60 min × 60 s × 1000 ms = 86,400,000 ms, computed in long arithmetic because of the
     * L.
     */
    private static final long NEW_PLAYER_MILLIS = 24L * 60 * 60 * 1000;

    /**
     * A player is new during the first day after the app was first installed.
     */
    public static boolean isNewPlayer() {
        Context context = GameApp.appContext;
        try {
            long firstInstallTime = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).firstInstallTime;
            return System.currentTimeMillis() - firstInstallTime < NEW_PLAYER_MILLIS;
        } catch (PackageManager.NameNotFoundException e) {
            // If the app's own package is not found, the player does not count as new.
            return false;
        }
    }
}
