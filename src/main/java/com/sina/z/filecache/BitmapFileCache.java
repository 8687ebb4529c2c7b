/*
 * Stores bitmaps as PNG files on external storage, each named by the SHA-1 hex of its URL, and
 * keeps a running cache size through SharedPrefUtils. Reads and writes run on the caller's thread,
 * while clearing and recounting run as AsyncTasks whose fields double as busy flags. While a clear
 * runs, reads and writes are refused; while a recount runs, putBitmap records new files in a side
 * map so the recount can add files its scan missed. Storage becoming ready triggers a recount, and
 * results reach an optional weakly held listener.
 */
package com.sina.z.filecache;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class BitmapFileCache implements StorageState.OnStorageStateChangedListener {

    /**
     * Single shared instance; the first getInstance call fixes its context and cache path.
     */
    private static BitmapFileCache mInstance;

    public static BitmapFileCache getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new BitmapFileCache(context, null);
        }
        return mInstance;
    }

    /**
     * If an instance already exists, it is returned and cachePath is not used.
     */
    public static BitmapFileCache getInstance(Context context, String cachePath) {
        if (mInstance == null) {
            mInstance = new BitmapFileCache(context, cachePath);
        }
        return mInstance;
    }

    private static final String PNG_SUFFIX = ".png";

    private String mCachePath;
    private Context mContext;
    private StorageState mStorageState;

    private ClearCacheTask mClearCacheTask;
    private CheckCacheSizeTask mCheckCacheSizeTask;

    // Data required for checking cache size
    private HashSet<String> mFileProcessed;
    private HashMap<String, Long> mFileNewAdded;

    /**
     * Held weakly so the cache does not keep the listener alive; get() may return null once it is
     * collected.
     */
    private WeakReference<OnActionFinishedListener> mOnActionFinishedListener;

    private BitmapFileCache(Context context, String cachePath) {
        mContext = context;
        mStorageState = StorageState.getInstance(mContext);
        // Registering here lets storage becoming ready start a size recount via
        // onStorageStateChanged.
        mStorageState.setOnStorageStateChangedListener(this);
        // An empty or null path falls back to the default, so mCachePath is never empty and
        // getRootDir can read its first character.
        if (!TextUtils.isEmpty(cachePath)) {
            mCachePath = cachePath;
        } else {
            mCachePath = Constants.BITMAP_CACHE_PATH;
        }

        File rootDir = getRootDir();
        if (rootDir != null) {
            FileUtils.mkdirsIfNeed(rootDir);
        }
    }

    public void setOnActionFinishedListener(OnActionFinishedListener listener) {
        if (listener != null) {
            mOnActionFinishedListener = new WeakReference<OnActionFinishedListener>(
                    listener);
        } else {
            mOnActionFinishedListener = null;
        }
    }

    public File getRootDir() {
        if (mStorageState.isStorageReady()) {
            String externalPath = FileUtils.getExternalStoragePath();
            if (!TextUtils.isEmpty(externalPath)) {
                // Avoids a doubled separator: with external path E, "/a/b" and "a/b" both give
                // E/a/b.
                if (mCachePath.charAt(0) == File.separatorChar) {
                    return new File(externalPath + mCachePath);
                } else {
                    return new File(externalPath + File.separator + mCachePath);
                }
            }
        }
        // Null when storage is not ready or has no path; every caller checks for this.
        return null;
    }

    private boolean canRead() {
        // Reads are refused while a clear task is running, since its files may vanish mid-read.
        return mStorageState.isStorageReady() && mClearCacheTask == null;
    }

    private boolean canWrite() {
        // Writes are refused during a clear so the new file is not deleted and the stored size is
        // not reset after counting it.
        return mStorageState.isStorageReady() && mClearCacheTask == null;
    }

    /**
     * Starts a background task that recomputes the total size of the cache,
     * unless a check or clear task is already running.
     */
    public void checkCacheSize() {
        Log.i(Constants.TAG, "Check cache size");
        if (mCheckCacheSizeTask == null && mClearCacheTask == null) {
            mCheckCacheSizeTask = new CheckCacheSizeTask();
            executeTask(mCheckCacheSizeTask);
        }
    }

    private void updateCacheSize(long newSize) {
        // A negative value marks a failed scan and leaves the stored size unchanged.
        if (newSize >= 0) {
            SharedPrefUtils.setCacheSize(mContext, newSize);
        }
    }

    private void onCheckCacheSizeFinished(boolean success) {
        // Clearing the field first lets checkCacheSize start a new recount, including from inside
        // the listener.
        mCheckCacheSizeTask = null;
        if (mOnActionFinishedListener != null) {
            OnActionFinishedListener listener = mOnActionFinishedListener
                    .get();
            if (listener != null) {
                listener.onCheckCacheSizeFinished(success);
            }
        }
    }

    public long getCacheSize() {
        if (mStorageState.isStorageReady()) {
            long cachedSize = SharedPrefUtils.getCacheSize(mContext);
            // A stored size of zero or less, or unready storage, reports 0.
            if (cachedSize > 0) {
                return cachedSize;
            }
        }
        return 0;
    }

    public void clearCache() {
        if (mClearCacheTask == null) {
            mClearCacheTask = new ClearCacheTask();
            // A running recount is cancelled since the clear makes its total stale; its
            // onCancelled resets its own field and state.
            if (mCheckCacheSizeTask != null) {
                mCheckCacheSizeTask.cancel(true);
            }
            executeTask(mClearCacheTask);
        }
    }

    public boolean cancelClearCache() {
        if (mClearCacheTask != null) {
            mClearCacheTask.cancel(true);
            return true;
        }
        return false;
    }

    private void onClearCacheFinished(boolean success) {
        mClearCacheTask = null;
        if (mOnActionFinishedListener != null) {
            OnActionFinishedListener listener = mOnActionFinishedListener
                    .get();
            if (listener != null) {
                listener.onClearCacheFinished(success);
            }
        }
    }

    public boolean bitmapExist(String imageUrl) {
        if (canRead()) {
            File bitmapFile = urlToFile(imageUrl);
            return FileUtils.fileExist(bitmapFile);
        }
        return false;
    }

    public File getBitmapFile(String imageUrl) {
        if (canRead()) {
            File bitmapFile = urlToFile(imageUrl);
            if (FileUtils.fileExist(bitmapFile)) {
                return bitmapFile;
            }
        }
        return null;
    }

    public Bitmap getBitmap(String imageUrl) {
        // Goes through getBitmapFile so the clear-task and storage checks apply.
        File bitmapFile = getBitmapFile(imageUrl);
        if (bitmapFile != null) {
            Bitmap bitmap = null;
            FileInputStream input = null;
            try {
                input = new FileInputStream(bitmapFile);
                // decodeStream returns null for data it cannot decode, so callers must handle a
                // null bitmap even when the file exists.
                bitmap = BitmapFactory.decodeStream(input);
                return bitmap;
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } finally {
                if (input != null) {
                    try {
                        input.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return null;
    }

    public boolean putBitmap(String imageUrl, Bitmap bitmap) {
        // urlToFile may return null for an empty URL or missing storage; the null check comes in
        // the condition below.
        File bitmapFile = urlToFile(imageUrl);
        if (canWrite() && bitmapFile != null && bitmap != null) {
            // Any earlier file for the same URL is removed so the new PNG is written fresh.
            FileUtils.rmFileIfExist(bitmapFile);
            if (FileUtils.createNewFile(bitmapFile)) {
                FileOutputStream output = null;
                try {
                    output = new FileOutputStream(bitmapFile);
                    // PNG is lossless, so the quality value 100 has no effect on the output.
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, output);
                    output.flush();
                    output.close();

                    // During a recount the size goes into the side map keyed by file name, and
                    // onPostExecute adds it only if the scan did not see that file; otherwise it
                    // is added to the stored total at once.
                    if (mFileNewAdded != null) {
                        long fileSize = bitmapFile.length();
                        mFileNewAdded.put(bitmapFile.getName(), fileSize);
                    } else {
                        SharedPrefUtils.increaseCacheSize(mContext,
                                bitmapFile.length());
                    }
                    return true;
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    if (output != null) {
                        try {
                            output.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
        return false;
    }

    public boolean deleteBitmap(String imageUrl) {
        if (canWrite()) {
            File bitmapFile = urlToFile(imageUrl);
            if (bitmapFile != null) {
                // Length is read before removal because a deleted file reports 0.
                long originalFileSize = bitmapFile.length();
                if (FileUtils.rmFileIfExist(bitmapFile)) {
                    SharedPrefUtils.decreaseCacheSize(mContext,
                            originalFileSize);
                    return true;
                }
            }
        }
        return false;
    }

    private File urlToFile(String imageUrl) {
        String fileName = urlToFileName(imageUrl);
        if (!TextUtils.isEmpty(fileName)) {
            File rootDir = getRootDir();
            if (rootDir != null) {
                return new File(rootDir, fileName);
            }
        }
        return null;
    }

    private String urlToFileName(String imageUrl) {
        try {
            // Null or empty URLs hash to null, which makes the method return null; any exception
            // is swallowed the same way.
            String fileName = hashSHA1(imageUrl);
            if (!TextUtils.isEmpty(fileName)) {
                fileName += PNG_SUFFIX;
                return fileName;
            }
        } catch (Exception e) {
        }
        return null;
    }

    private String hashSHA1(String s)
            throws NoSuchAlgorithmException, IOException {
        if (TextUtils.isEmpty(s)) {
            return null;
        }

        MessageDigest digest = MessageDigest.getInstance("SHA1");
        byte[] result = digest.digest(s.getBytes("UTF-8"));
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < result.length; i++) {
            // Adding 0x100 forces three hex digits so dropping the first keeps a leading zero,
            // e.g. byte 0x0a gives 266, "10a", then "0a".
            sb.append(Integer.toString((result[i] & 0xff) + 0x100, 16).substring(
                    1));
        }
        return sb.toString();
    }

    @SuppressLint("NewApi")
    private <T> void executeTask(AsyncTask<T, ?, ?> task, T... params) {
        if (task != null) {
            // From Honeycomb on, execute() runs tasks one at a time, so the thread pool executor
            // is used to let clear and check run alongside other tasks.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
            } else {
                task.execute(params);
            }
        }
    }

    class ClearCacheTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            File rootDir = getRootDir();
            if (rootDir == null) {
                return false;
            }

            try {
                // Only direct entries of the root are visited.
                File[] files = rootDir.listFiles();
                if (files != null) {
                    for (File file : files) {
                        // The loop stops with failure as soon as storage becomes unready, leaving
                        // some files in place.
                        if (!mStorageState.isStorageReady()) {
                            return false;
                        }
                        FileUtils.rmFileIfExist(file);
                    }
                }
            } catch (Exception e) {
                return false;
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // Success resets the stored size to 0; failure recounts because an unknown share of
            // files was deleted.
            if (result) {
                updateCacheSize(0);
                onClearCacheFinished(true);
            } else {
                onClearCacheFinished(false);
                checkCacheSize();
            }
        }

        @Override
        protected void onCancelled() {
            // Cancellation can also leave a partial deletion, so the size is recounted.
            onClearCacheFinished(false);
            checkCacheSize();
        }

    }

    class CheckCacheSizeTask extends AsyncTask<Void, Void, Long> {
        @Override
        protected void onPreExecute() {
            // Created on the main thread before the scan; putBitmap checks mFileNewAdded for null
            // to know a recount is running.
            mFileProcessed = new HashSet<String>();
            mFileNewAdded = new HashMap<String, Long>();
            Log.d(Constants.TAG, "Check size begin");
        }

        @Override
        protected Long doInBackground(Void... params) {
            File rootDir = getRootDir();
            if (rootDir == null) {
                // -1 signals failure; onPostExecute treats any negative result as a failed check.
                return -1l;
            }

            long sum = 0;
            try {
                File[] files = rootDir.listFiles();
                if (files != null) {
                    for (File file : files) {
                        if (!mStorageState.isStorageReady()) {
                            return -1l;
                        }
                        // Names seen by the scan let onPostExecute skip new files already included
                        // in sum.
                        mFileProcessed.add(file.getName());
                        long fileSize = file.length();
                        sum += fileSize;
                    }
                }
            } catch (Exception e) {
                return -1l;
            }
            return sum;
        }

        @Override
        protected void onPostExecute(Long result) {
            // Example: the scan sums 300 bytes, while putBitmap recorded a.png at 50 and b.png at
            // 40 during it; if the scan listed a.png but not b.png, the result is 340.
            if (!isCancelled() && result != null && result >= 0) {
                Set<Map.Entry<String, Long>> entrySet = mFileNewAdded
                        .entrySet();
                long newAddedSize = 0l;
                for (Iterator<Map.Entry<String, Long>> it = entrySet
                        .iterator(); it.hasNext();) {
                    Map.Entry<String, Long> entry = it.next();
                    if (!mFileProcessed.contains(entry.getKey())) {
                        newAddedSize += entry.getValue();
                    }
                }
                result += newAddedSize;
                Log.d(Constants.TAG, "Check size result: " + result);
                updateCacheSize(result);
                onCheckCacheSizeFinished(true);
            } else {
                Log.d(Constants.TAG, "Check size failed");
                onCheckCacheSizeFinished(false);
            }
            // Nulling both collections sends later putBitmap calls back to updating the stored
            // total directly.
            mFileProcessed.clear();
            mFileProcessed = null;
            mFileNewAdded.clear();
            mFileNewAdded = null;
        }

        @Override
        protected void onCancelled() {
            Log.d(Constants.TAG, "Check size canceled");
            onCheckCacheSizeFinished(false);
            mFileProcessed.clear();
            mFileProcessed = null;
            mFileNewAdded.clear();
            mFileNewAdded = null;
        }
    }

    @Override
    public void onStorageStateChanged(boolean isStorageReady) {
        // Only a change to ready triggers work; becoming unready leaves the stored size as is.
        if (isStorageReady) {
            checkCacheSize();
        }
    }

    /**
     * Callbacks run from the tasks' onPostExecute or onCancelled, on the main thread.
     */
    public interface OnActionFinishedListener {

        void onClearCacheFinished(boolean success);

        void onCheckCacheSizeFinished(boolean success);
    }
}
