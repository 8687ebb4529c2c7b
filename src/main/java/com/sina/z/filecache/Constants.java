/*
 * Package-private string constants: the log tag and default bitmap cache path used by
 * BitmapFileCache.
 */
package com.sina.z.filecache;

interface Constants {
    String TAG = "FC";
    String BITMAP_CACHE_PATH = "/sina/z/cache/bitmap";
    String SHARED_PREF_NAME = "sina.z.filecache";
}
