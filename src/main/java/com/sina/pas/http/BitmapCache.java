/*
 * Serves Volley's ImageLoader. Lookups try memory first and copy a file-cache hit into memory,
 * while puts write to both caches.
 */
package com.sina.pas.http;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import com.android.volley.toolbox.ImageLoader;
import com.sina.z.filecache.BitmapFileCache;

/**
 * Bitmaps by key: an in-memory LRU cache in front of the file cache on external storage.
 */
public class BitmapCache implements ImageLoader.ImageCache {
    private static BitmapCache sInstance;

    private final LruCache<String, Bitmap> mMemoryCache;
    private final BitmapFileCache mBitmapFileCache;

    public static synchronized BitmapCache getInstance(Context context) {
        if (sInstance == null) {
            // The application context is kept rather than the caller's, so the singleton holds on
            // to no activity.
            sInstance = new BitmapCache(context.getApplicationContext());
        }
        return sInstance;
    }

    private BitmapCache(Context context) {
        // The memory cache gets an eighth of the heap limit, counted in kilobytes: a 128 MB limit
        // gives 16384 KB.
        int maxKb = (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);
        mMemoryCache = new LruCache<String, Bitmap>(maxKb) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                // Sizes are counted in KB to match the limit; a bitmap under 1 KB still counts as
                // 1, so every entry takes room.
                return Math.max(1, bitmap.getByteCount() / 1024);
            }
        };
        mBitmapFileCache = BitmapFileCache.getInstance(context);
    }

    public BitmapFileCache getBitmapFileCache() {
        return mBitmapFileCache;
    }

    @Override
    public Bitmap getBitmap(String key) {
        Bitmap bitmap = mMemoryCache.get(key);
        if (bitmap == null) {
            bitmap = mBitmapFileCache.getBitmap(key);
            if (bitmap != null) {
                mMemoryCache.put(key, bitmap);
            }
        }
        return bitmap;
    }

    @Override
    public void putBitmap(String key, Bitmap bitmap) {
        mMemoryCache.put(key, bitmap);
        mBitmapFileCache.putBitmap(key, bitmap);
    }
}
