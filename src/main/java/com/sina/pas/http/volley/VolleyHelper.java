/*
 * Lazily created process-wide holder for one Volley request queue and an ImageLoader built on that
 * queue, with BitmapCache as the loader's image cache. It also exposes the cache's file cache. All
 * three are made once, from the application context, on the first getInstance call.
 */
package com.sina.pas.http.volley;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.sina.pas.SinaZApplication;
import com.sina.pas.http.BitmapCache;
import com.sina.z.filecache.BitmapFileCache;

public class VolleyHelper {

    private static VolleyHelper sManager = null;

    private final RequestQueue mRequestQueue;

    private final BitmapCache mBitmapCache;

    private final ImageLoader mImageLoader;

    /**
     * The unsynchronized first check skips the lock once the instance exists. The second check
     * inside the lock stops two racing threads from each building a queue.
     */
    public static VolleyHelper getInstance() {
        if (sManager == null) {
            synchronized (VolleyHelper.class) {
                if (sManager == null) {
                    sManager = new VolleyHelper();
                }
            }
        }
        return sManager;
    }

    private VolleyHelper() {
        // The application context ties the queue and caches to the process rather than to any one
        // screen.
        Context context = SinaZApplication.getAppContext();
        this.mRequestQueue = Volley.newRequestQueue(context);
        this.mBitmapCache = BitmapCache.getInstance(context);
        this.mImageLoader = new ImageLoader(this.mRequestQueue, this.mBitmapCache);
    }

    public RequestQueue getRequestQueue() {
        return this.mRequestQueue;
    }

    public BitmapCache getBitmapCache() {
        return this.mBitmapCache;
    }

    public BitmapFileCache getBitmapFileCache() {
        return this.mBitmapCache.getBitmapFileCache();
    }

    public ImageLoader getImageLoader() {
        return this.mImageLoader;
    }

}
