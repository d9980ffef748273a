/*
 * Lazily builds one Volley RequestQueue from GameApp.appContext and an ImageLoader that shares it,
 * with decoded bitmaps kept in a small in-memory LRU cache. getInstance is synchronized, so
 * concurrent first calls still build only one instance, and the first call needs appContext to be
 * set already.
 */
package com.network;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.ixvotec.tile2.GameApp;

/**
 * The app's one Volley request queue, and an image loader over it.
 */
public class RequestManager {
    private static RequestManager instance;

    private final RequestQueue requestQueue;
    private final ImageLoader imageLoader;

    private RequestManager() {
        requestQueue = Volley.newRequestQueue(GameApp.appContext);
        imageLoader = new ImageLoader(requestQueue, new ImageLoader.ImageCache() {
            // LruCache counts entries by default, so at most 20 bitmaps are kept and adding a 21st
            // evicts the least recently used.
            private final LruCache<String, Bitmap> cache = new LruCache<>(20);

            @Override
            public Bitmap getBitmap(String url) {
                // A null result makes ImageLoader fetch the URL through the shared queue.
                return cache.get(url);
            }

            @Override
            public void putBitmap(String url, Bitmap bitmap) {
                cache.put(url, bitmap);
            }
        });
    }

    public static synchronized RequestManager getInstance() {
        if (instance == null) {
            instance = new RequestManager();
        }
        return instance;
    }

    public RequestQueue getRequestQueue() {
        return requestQueue;
    }

    public ImageLoader getImageLoader() {
        return imageLoader;
    }
}
