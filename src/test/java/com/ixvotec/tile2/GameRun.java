package com.ixvotec.tile2;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.ixvotec.tile2.ui.AppActivity;
import com.network.RequestManager;

import java.time.Duration;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.robolectric.Robolectric;

/**
 * Opens the game under Robolectric and runs the main looper until every request that the opening
 * started (config, icon, stats) has been answered.
 */
public class GameRun {
    public static void openGame() throws InterruptedException {
        // Requests left over from an earlier run may finish meanwhile: only this run's are counted.
        final Set<Request<?>> inFlight = ConcurrentHashMap.newKeySet();
        RequestQueue queue = RequestManager.getInstance().getRequestQueue();
        RequestQueue.RequestEventListener listener = (request, event) -> {
            if (event == RequestQueue.RequestEvent.REQUEST_QUEUED) {
                inFlight.add(request);
            } else if (event == RequestQueue.RequestEvent.REQUEST_FINISHED) {
                inFlight.remove(request);
            }
        };
        queue.addRequestEventListener(listener);
        Robolectric.buildActivity(AppActivity.class).setup();
        long deadline = System.currentTimeMillis() + 10000;
        do {
            do {
                Thread.sleep(10);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            } while (!inFlight.isEmpty() && System.currentTimeMillis() < deadline);
            // ImageLoader hands a loaded image over 100 ms after its request has finished, and the
            // notification shown then sends its stats report.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        } while (!inFlight.isEmpty() && System.currentTimeMillis() < deadline);
        queue.removeRequestEventListener(listener);
    }
}
