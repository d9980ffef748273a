package com.ixvotec.cloud;

import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.ixvotec.tile2.GameApp;
import com.ixvotec.uptms2.R;
import com.network.RequestManager;

import org.json.JSONObject;

/**
 * 云端配置: the game server's config, a JSON object of groups ("1", "2", ...), each an object of
 * keys and values.
 */
public class CloudConfig {
    private static final CloudConfig instance = new CloudConfig();

    private JSONObject config = new JSONObject();

    public static CloudConfig getInstance() {
        return instance;
    }

    /**
     * Downloads the config from the game's server. onLoaded runs on the main thread once it has
     * arrived.
     */
    public void update(final Runnable onLoaded) {
        String url = GameApp.appContext.getString(R.string.game_server_url) + "cloud_config.json";
        RequestManager.getInstance().getRequestQueue().add(new JsonObjectRequest(url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        config = response;
                        onLoaded.run();
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d("CloudConfig", "update failed: " + error);
                    }
                }));
    }

    /**
     * @return the value under key in group of the last config received, or null when absent
     */
    public String getStringConfig(int group, String key) {
        JSONObject section = config.optJSONObject(String.valueOf(group));
        if (section == null || section.isNull(key)) {
            return null;
        }
        return section.optString(key);
    }
}
