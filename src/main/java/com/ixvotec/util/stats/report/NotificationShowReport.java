/*
 * Sends one stats report as a GET to the game server's stats path, with the five numbers joined by
 * commas in the query.
 */
package com.ixvotec.util.stats.report;

import com.android.volley.toolbox.StringRequest;
import com.ixvotec.tile2.GameApp;
import com.ixvotec.uptms2.R;
import com.network.RequestManager;

/**
 * Reports a shown notification to the game's stats server.
 */
public class NotificationShowReport {
    public void report(byte type, byte item, byte action, int version, int count) {
        // Bytes print as signed decimals, so type 2, item 17, action 1, version 12 and count 1
        // give report=2,17,1,12,1.
        String url = GameApp.appContext.getString(R.string.game_server_url) + "stats?report="
                + type + "," + item + "," + action + "," + version + "," + count;
        // No listeners are passed, so nothing here reacts to the reply or an error.
        RequestManager.getInstance().getRequestQueue().add(new StringRequest(url, null, null));
    }
}
