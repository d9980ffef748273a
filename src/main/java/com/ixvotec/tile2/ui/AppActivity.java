package com.ixvotec.tile2.ui;

import android.app.Activity;
import android.os.Bundle;

import com.ixvotec.cloud.CloudConfig;
import com.ixvotec.notification.NotificationHelper;

/**
 * The game's activity. Notifications open it; the game engine's view is not part of this project.
 */
public class AppActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 下载云端配置，收到后检查服务器Notification
        CloudConfig.getInstance().update(new Runnable() {
            @Override
            public void run() {
                NotificationHelper.checkAndShow(getApplicationContext());
            }
        });
    }
}
