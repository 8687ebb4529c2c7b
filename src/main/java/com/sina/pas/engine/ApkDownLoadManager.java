/*
 * Downloads an update APK through the system DownloadManager and installs it once the download
 * completes. download either reinstalls an earlier file for the same URL, or cancels the old job
 * and enqueues a new one. The completion broadcast reaches handleCompleteIntent through
 * ApkDownLoadReceiver, and the file is installed only if the job ID matches the saved one. The
 * URL, job ID and local file URI are kept in the settings SharedPreferences, so the flow survives
 * process restarts.
 */
package com.sina.pas.engine;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.sina.pas.SinaZApplication;
import com.sina.pas.common.SharedPrefConstants.SettingKeys;
import com.sina.pas.common.SharedPrefUtil;
import com.sina.pas.common.SinaLog;
import com.sina.z.filecache.FileUtils;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;

/**
 * 使用 DownloadManager 来进行APK下载，并处理下载结束之后的安装动作。
 * ApkDownLoadReceiver 只负责接收下载完成通知，并把接收到的下载完成通知转发给 本 ApkDownLoadManager 进行安装
 *
 */
public class ApkDownLoadManager {
    public static final int DOWNLOAD_FAIL = -1;

    public static final int DOWNLOAD_START = 0;

    public static final int DO_INSTALL = 1;

    /**
     * Result of queryDownloadInfo. The defaults remain when no row matches, and -1 never equals
     * STATUS_SUCCESSFUL.
     */
    class DownloadInfo {
        int status = -1;
        String localUri = null;
    }

    /**
     * Created lazily by getInstance. The fields below are initialized on that first call, so the
     * application context must be available by then.
     */
    private static ApkDownLoadManager sInstance;

    private DownloadManager mDownloadManager = (DownloadManager) SinaZApplication.getAppContext()
            .getSystemService(Context.DOWNLOAD_SERVICE);

    private SharedPreferences mSharedPref = SharedPrefUtil.getSettingsSharedPref();

    public static ApkDownLoadManager getInstance() {
        if (sInstance == null) {
            sInstance = new ApkDownLoadManager();
        }

        return sInstance;
    }

    private ApkDownLoadManager() {
    }


    /**
     * 先检查本地SP是否记录了已经下载完成，如果pref中的 DownloadUrl 和 DownloadLocalUri 都有值，
     * 则说明曾经下载完成过，这个时候就作为一个判断条件，看本次是否可以直接安装。
     * 如果要安装的url和已下载完成的url一致，并且文件存在时，直接安装。<br>
     * 如果要安装的url和已下载完成的url不一致，或者文件不存在时，就看下载是否已经在DownloadManager中存在，
     * 如果存在，则先删除。然后重新下载。
     *
     * @param downloadUrl             下载地址
     * @param notificationTitle       下载通知栏Title
     * @param notificationDescription 下载通知栏Desc
     * @return {@link #DO_INSTALL}、{@link #DOWNLOAD_START} 或 {@link #DOWNLOAD_FAIL}
     */
    public int download(String downloadUrl, String notificationTitle, String notificationDescription) {

        // Stays DO_INSTALL only on the path where an earlier file for the same URL is installed.
        int result = DO_INSTALL;

        if (!mkdirsForDownload()) {
            SinaLog.w("No external storage detected, stop downloading...");
            result = DOWNLOAD_FAIL;
        } else {
            String lastDownloadedUrl = getDownloadUrl();
            String lastDownloadedLocalUri = getDownloadLocalUri();

            File file = null;

            // Only install writes the saved local URI, and only after a signature check passes. A
            // missing file is treated as no earlier download.
            if (!TextUtils.isEmpty(lastDownloadedLocalUri)) {
                file = new File(Uri.parse(lastDownloadedLocalUri).getPath());

                if (!FileUtils.fileExist(file)) {
                    file = null;
                }
            }

            // install runs only when the URL matches and the file exists. If it returns false, for
            // example on a signature mismatch, control falls into the redownload branch, which
            // deletes that file.
            if (TextUtils.equals(downloadUrl, lastDownloadedUrl) && file != null
                    && install(lastDownloadedLocalUri)) {
                //要下载的apk与上一个下载的是同一apk，并且 文件存在
            } else {
                //文件不存在，或者要下载的不是上次的apk

                long downloadId = getDownloadId(-1);

                // Cancels the earlier job, running or finished, so only the new job's ID is
                // tracked.
                if (downloadId != -1) {
                    mDownloadManager.remove(downloadId);
                }

                // file is non-null here only if it existed, so an existing file for a different
                // URL is deleted before the new download.
                FileUtils.rmFileIfExist(file);

                sendDownloadRequest(downloadUrl, notificationTitle, notificationDescription);

                result = DOWNLOAD_START;
            }
        }
        return result;
    }

    private void sendDownloadRequest(String downloadUrl, String notificationTitle, String notificationDescription) {
        // Storing the URL and clearing the old ID and local URI first means that, until the new
        // job installs, download will not reuse any earlier file.
        resetDownloadInfo(downloadUrl);

        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(downloadUrl));
        request.setTitle(notificationTitle);
        request.setDescription(notificationDescription);

        // 允许Wi-Fi和移动网络下载
        request.setAllowedNetworkTypes(
                DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);

        request.setNotificationVisibility(
                DownloadManager.Request.VISIBILITY_VISIBLE);

        request.setVisibleInDownloadsUi(false);

        // The same file as an external public dir of that name, which Android 10 and later refuse
        // for a directory that isn't one of the standard ones.
        request.setDestinationUri(Uri.fromFile(
                new File(FileUtils.getExternalStorageDirectory("/sina/z/download"), "SinaZ.apk")));

        MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
        // The MIME type comes from the URL's extension; a URL without a known extension yields
        // null.
        String extension = MimeTypeMap.getFileExtensionFromUrl(downloadUrl);
        String mimeString = mimeTypeMap.getMimeTypeFromExtension(extension);
        request.setMimeType(mimeString);

        // handleCompleteIntent later matches this returned ID against the completion broadcast.
        long downloadId = mDownloadManager.enqueue(request);

        saveDownloadId(downloadId);
    }

    /**
     * Returns true whenever a storage directory object is returned, whatever the outcome of
     * creating it.
     */
    private boolean mkdirsForDownload() {
        boolean result = false;
        File tmpDownload = FileUtils.getExternalStorageDirectory("/sina/z/download");
        if (tmpDownload != null) {
            FileUtils.mkdirsIfNeed(tmpDownload);
            result = true;
        }

        return result;
    }

    private void saveDownloadId(long downloadId) {
        // commit writes synchronously, so the ID is stored before a completion broadcast can read
        // it.
        mSharedPref.edit().putLong(SettingKeys.UPDATE_APK_DOWNLOAD_ID, downloadId).commit();
    }

    private long getDownloadId(long defaultId) {
        return mSharedPref.getLong(SettingKeys.UPDATE_APK_DOWNLOAD_ID, defaultId);
    }

    private void removeDownloadId() {
        mSharedPref.edit().remove(SettingKeys.UPDATE_APK_DOWNLOAD_ID).commit();
    }

    private void saveDownloadUrl(String downloadUrl) {
        mSharedPref.edit().putString(SettingKeys.UPDATE_APK_DOWNLOAD_URL, downloadUrl).commit();
    }

    private String getDownloadUrl() {
        return mSharedPref.getString(SettingKeys.UPDATE_APK_DOWNLOAD_URL, null);
    }

    private void saveDownloadLocalUri(String fileUri) {
        mSharedPref.edit().putString(SettingKeys.UPDATE_APK_DOWNLOAD_LOCAL_URI, fileUri).commit();
    }

    private String getDownloadLocalUri() {
        return mSharedPref.getString(SettingKeys.UPDATE_APK_DOWNLOAD_LOCAL_URI, null);
    }

    /**
     * One commit applies all three changes together.
     */
    private void resetDownloadInfo(String downloadUrl) {
        SharedPreferences.Editor editor = mSharedPref.edit();

        editor.putString(SettingKeys.UPDATE_APK_DOWNLOAD_URL, downloadUrl);
        editor.remove(SettingKeys.UPDATE_APK_DOWNLOAD_ID);
        editor.remove(SettingKeys.UPDATE_APK_DOWNLOAD_LOCAL_URI);
        editor.commit();
    }

    public void handleCompleteIntent(Intent intent) {

        long completeDownloadId = intent
                .getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);

        long myDownloadId = getDownloadId(-1);

        // Broadcasts for other downloads, or ones arriving when no ID is stored, are ignored.
        if (myDownloadId != -1 && myDownloadId == completeDownloadId) {
            DownloadInfo downloadInfo = queryDownloadInfo(myDownloadId);

            if (downloadInfo.status == DownloadManager.STATUS_SUCCESSFUL) {

                // The ID is removed before installing, so a repeated broadcast for the same job
                // does nothing. On a failed status the ID stays, and the next download call
                // removes that job.
                removeDownloadId();

                install(downloadInfo.localUri);
            }
        }
    }

    /**
     * 查询下载状态和文件uri
     *
     * @param downloadId 下载任务id
     * @return 下载状态和文件uri
     */
    private DownloadInfo queryDownloadInfo(long downloadId) {
        DownloadInfo result = new DownloadInfo();

        DownloadManager.Query q = new DownloadManager.Query()
                .setFilterById(downloadId);

        Cursor cursor = null;
        try {
            // Query DownloadManager
            cursor = mDownloadManager.query(q);

            // moveToFirst returns false when the job no longer exists, which leaves the defaults
            // in place.
            if (cursor != null && cursor.moveToFirst()) {

                result.status = cursor.getInt(cursor
                        .getColumnIndex(DownloadManager.COLUMN_STATUS));

                result.localUri = cursor.getString(cursor
                        .getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return result;
    }

    /**
     * 安装apk
     */
    public boolean install(String localUriString) {
        // Returns true once the installer activity has been started. It does not report whether
        // installation went through.
        boolean result = true;

        Context context = SinaZApplication.getAppContext();

        if (TextUtils.isEmpty(localUriString)) {
            result = false;
        } else if (!isSignedLikeThisApp(context, Uri.parse(localUriString).getPath())) {
            SinaLog.w("Downloaded apk does not match the app signature, skip installing");
            result = false;
        } else {
            // The URI is saved only after the signature check passes, so download can later reuse
            // this file for the same URL.
            saveDownloadLocalUri(localUriString);

            Intent install = new Intent(Intent.ACTION_VIEW);

            install.setDataAndType(Uri.parse(localUriString),
                    "application/vnd.android.package-archive");

            // Required because the activity is started from the application context rather than
            // from an activity.
            install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            context.startActivity(install);
        }

        return result;
    }

    private static boolean isSignedLikeThisApp(Context context, String apkPath) {
        if (TextUtils.isEmpty(apkPath)) {
            return false;
        }
        PackageManager pm = context.getPackageManager();
        // Reads the package name and signatures straight from the APK file; null means the file
        // could not be parsed as a package.
        PackageInfo archive = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_SIGNATURES);
        if (archive == null || archive.signatures == null || archive.signatures.length == 0
                || !TextUtils.equals(archive.packageName, context.getPackageName())) {
            return false;
        }
        try {
            PackageInfo self = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            if (self.signatures == null || self.signatures.length == 0) {
                return false;
            }
            // Compared as sets, so order is ignored: every certificate of this app must be in the
            // APK, and every certificate in the APK must belong to this app.
            return new HashSet<Signature>(Arrays.asList(self.signatures))
                    .equals(new HashSet<Signature>(Arrays.asList(archive.signatures)));
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
