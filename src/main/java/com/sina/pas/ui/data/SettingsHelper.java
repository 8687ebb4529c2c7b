/*
 * Builds the rows of a settings screen as SettingItem subclasses grouped into SettingCategory
 * lists, and gives each row its icon, label, layout and click behaviour. getSettingItemList
 * creates new items in display order, and each item reacts through the SettingItem callbacks it
 * overrides: onCreateView, onViewCreated, onViewClicked and the lifecycle methods. The cache row
 * registers with the shared bitmap file cache as its listener, shows a waiting dialog while
 * clearing and refreshes its size text when the cache reports back. The update row copies the
 * pending version from UpdateManager when its view is created and later starts an APK download.
 * Both of these rows show dialogs through the FragmentManager passed into getSettingItemList.
 */
package com.sina.pas.ui.data;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sina.pas.SinaZApplication;
import com.sina.pas.common.DeviceUtils;
import com.sina.pas.common.SinaLog;
import com.sina.pas.common.ToastHelper;
import com.sina.pas.engine.ApkDownLoadManager;
import com.sina.pas.engine.UpdateManager;
import com.sina.pas.http.volley.VolleyHelper;
import com.sina.pas.statistics.UMengCustomEvent;
import com.sina.pas.ui.DecisionDialogFragment;
import com.sina.pas.ui.SinaZAboutActivity;
import com.sina.pas.ui.SinaZFeedbackActivity;
import com.sina.pas.ui.SinaZHotlineActivity;
import com.sina.pas.ui.SinaZMyAccountActivity;
import com.sina.pas.ui.WaitingDialogFragment;
import com.sina.pas.ui.view.SettingItemView;
import com.sina.z.R;
import com.sina.z.filecache.BitmapFileCache;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

/**
 * Lazily created singleton that holds no state of its own, so the single instance only serves as
 * an access point for getSettingItemList.
 */
public class SettingsHelper {
    private static SettingsHelper sInstance = null;
    public static SettingsHelper getInstance() {
        if (sInstance == null) {
            sInstance = new SettingsHelper();
        }
        return sInstance;
    }

    private SettingsHelper() {}

    @SuppressWarnings("Duplicates")
    public ArrayList<SettingCategory> getSettingItemList(FragmentManager fragmentManager) {
        ArrayList<SettingCategory> categories = new ArrayList<SettingCategory>();
        // 1
        SettingCategory category = null;
        category = new SettingCategory();
        category.addItem(new MyAccountItem());
        categories.add(category);
        // 2
        category = new SettingCategory();
        category.addItem(new HotlineSettingItem());
        category.addItem(new FeedbackSettingItem());
        category.addItem(new AboutSettingItem());
        categories.add(category);
        // 3
        category = new SettingCategory();
        category.addItem(new ClearCacheSettingItem(fragmentManager));
        category.addItem(new CheckUpdateSettingItem(fragmentManager));
        categories.add(category);
        return categories;
    }

    /**
     * Row that opens the account screen, using the context of the clicked view.
     */
    class MyAccountItem extends SettingItem {

        public MyAccountItem() {
            super(R.id.setting_my_account);
        }

        @Override
        public void onViewCreated(View parent) {
            SettingItemView siv = getSettingItemView(parent);
            siv.setIcon(R.drawable.ic_setting_my_account);
            siv.setLabel(R.string.setting_my_account);
        }

        @Override
        public void onViewClicked(View parent) {
            SinaZMyAccountActivity.start(parent.getContext());
        }
    }

    class FaqSettingItem extends SettingItem {

        public FaqSettingItem() {
            super(R.id.setting_faq);
        }

        @Override
        public void onViewCreated(View parent) {
            SettingItemView siv = getSettingItemView(parent);
            siv.setIcon(R.drawable.ic_setting_faq);
            siv.setLabel(R.string.setting_faq);
        }

        @Override
        public void onViewClicked(View parent) {
        }
    }

    class FeedbackSettingItem extends SettingItem {

        public FeedbackSettingItem() {
            super(R.id.setting_feedback);
        }

        @Override
        public void onViewCreated(View parent) {
            SettingItemView siv = getSettingItemView(parent);
            siv.setIcon(R.drawable.ic_setting_feedback);
            siv.setLabel(R.string.setting_feedback);
        }

        @Override
        public void onViewClicked(View parent) {
            SinaZFeedbackActivity.start(parent.getContext());
        }
    }


    class HotlineSettingItem extends SettingItem {

        public HotlineSettingItem() {
            super(R.id.setting_hotline);
        }

        @Override
        public void onViewCreated(View parent) {
            SettingItemView siv = getSettingItemView(parent);
            siv.setIcon(R.drawable.ic_setting_wechat);
            siv.setLabel(R.string.setting_hotline);
        }

        @Override
        public void onViewClicked(View parent) {
            SinaZHotlineActivity.start(parent.getContext());
        }
    }

    class AboutSettingItem extends SettingItem {

        public AboutSettingItem() {
            super(R.id.setting_about);
        }

        @Override
        public void onViewCreated(View parent) {
            SettingItemView siv = getSettingItemView(parent);
            siv.setIcon(R.drawable.ic_setting_about);
            siv.setLabel(R.string.setting_about);
        }

        @Override
        public void onViewClicked(View parent) {
            // Records an analytics event with the application context before opening the about
            // screen.
            MobclickAgent.onEvent(SinaZApplication.getAppContext(), UMengCustomEvent.ABOUT);
            SinaZAboutActivity.start(parent.getContext());
        }
    }

    /**
     * Row that shows the bitmap file cache size in megabytes and clears the cache on click. The
     * waiting dialog shown in onViewClicked stays up until the cache calls onClearCacheFinished,
     * which closes it, shows a success or failure toast and recomputes the size.
     */
    class ClearCacheSettingItem extends SettingItem
            implements BitmapFileCache.OnActionFinishedListener {

        private TextView mCacheSizeTV;
        private BitmapFileCache mBitmapFileCache;
        private FragmentManager mFragmentManager;

        public ClearCacheSettingItem(FragmentManager fragmentManager) {
            super(R.id.setting_clear_cache);
            mFragmentManager = fragmentManager;
            // updateCacheSize needs mCacheSizeTV, which is only set in onViewCreated, so the view
            // must be created before onResume or a cache callback runs it.
            mBitmapFileCache =
                    VolleyHelper
                            .getInstance()
                            .getBitmapFileCache();

            mBitmapFileCache.setOnActionFinishedListener(this);
        }

        @Override
        public void onViewCreated(View parent) {
            SettingItemView siv = getSettingItemView(parent);
            siv.setIcon(R.drawable.ic_setting_clear_cache);
            siv.setLabel(R.string.setting_clear_cache);

            // The size label comes from the layout supplied by onCreateView and is found under the
            // setting item view.
            mCacheSizeTV = (TextView)siv.findViewById(R.id.cachesize);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container) {
            // Supplies the layout that contains the cachesize text view looked up in
            // onViewCreated.
            return inflater.inflate(R.layout.view_setting_item_clearcache, container, false);
        }

        @Override
        public void onViewClicked(View parent) {
            MobclickAgent.onEvent(SinaZApplication.getAppContext(), UMengCustomEvent.CLEAR_CACHE);
            // The dialog opens before clearCache so it is already showing when the finished
            // callback closes it.
            WaitingDialogFragment.show(mFragmentManager);
            mBitmapFileCache.clearCache();
        }

        @Override
        public void onResume() {
            super.onResume();
            // Re-reads the size each time the screen resumes.
            updateCacheSize();
        }

        @Override
        public void onPause() {
            super.onPause();

        }

        @Override
        public void onDestroy() {
            // Clears the listener set in the constructor so the cache no longer calls back into
            // this item.
            mBitmapFileCache.setOnActionFinishedListener(null);
        }

        private void updateCacheSize() {
            SinaLog.d("Update cache size");
            long cacheSize = mBitmapFileCache.getCacheSize();
            // Converts bytes to mebibytes: 5242880 bytes gives 5242880 / 1048576 = 5.0, which the
            // format string receives as a float.
            float fSize = (float)(cacheSize)/(1024.0f * 1024.0f);
            Context context = mCacheSizeTV.getContext();
            String text = context.getString(R.string.setting_clear_cache_size, fSize);
            mCacheSizeTV.setText(text);
        }

        @Override
        public void onCheckCacheSizeFinished(boolean successful) {
            // A finished size check only redraws the text; the success flag is not consulted.
            updateCacheSize();
        }

        @Override
        public void onClearCacheFinished(boolean successful) {
            // Closes the waiting dialog opened in onViewClicked before the result toast appears.
            WaitingDialogFragment.close();
            if (successful) {
                ToastHelper.showToast(R.string.setting_toast_msg_clear_cache_succeed);
            } else {
                ToastHelper.showToast(R.string.setting_toast_msg_clear_cache_fail);
            }
            // Shows the size after clearing, whether or not clearing succeeded.
            updateCacheSize();
        }
    }

    /**
     * Row that shows a marker and the latest version name when UpdateManager reports a newer
     * version, and offers to download it. The URL, name, description and force flag are copied
     * only in onViewCreated, so a click acts on the state at view creation, and an empty URL means
     * there is nothing to install.
     */
    class CheckUpdateSettingItem extends SettingItem
            implements DecisionDialogFragment.OnClickButtonListener {

        private TextView mRedtipView;
        private TextView mVersionView;

        /**
         * Context of the row view, saved in onViewCreated and used later for strings and the
         * mobile-data dialog, so every method that reads it needs onViewCreated to have run first.
         */
        private Context mContext;
        private String  mVersionName = null;
        private String  mVersionUrl = null;
        private String  mVersionDes = null;
        /**
         * Force flag copied from UpdateManager; showDialog treats 1 as a forced update and any
         * other value as optional.
         */
        private Integer mIsForce = 0;

        private FragmentManager mFragmentManager;

        public CheckUpdateSettingItem(FragmentManager fragmentManager) {
            super(R.id.setting_check_update);
            mFragmentManager = fragmentManager;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container) {
            // Supplies the layout holding the redtip and version text views looked up in
            // onViewCreated.
            return inflater.inflate(R.layout.view_setting_item_updateversion, container, false);
        }

        @Override
        public void onViewCreated(View parent) {
            mContext = parent.getContext();
            SettingItemView siv = getSettingItemView(parent);
            siv.setLabel(R.string.setting_check_update);

            mRedtipView = (TextView)siv.findViewById(R.id.redtip);
            mVersionView = (TextView)siv.findViewById(R.id.version);

            UpdateManager manager = UpdateManager.getInstance();
            if (manager.hasNewVersion()) {
                mRedtipView.setVisibility(View.VISIBLE);
                mVersionUrl = manager.getLatestVersionUrl();
                mVersionName = manager.getLatestVersionName();
                mVersionDes = manager.getLatestVersionDes();
                mIsForce = manager.isForce();
                String strVersion = mContext.getString(R.string.updateVersion_version, mVersionName);
                mVersionView.setText(strVersion);
                // Reported to UpdateManager as soon as the row shows the new version, without
                // waiting for a click.
                manager.setRedPointClicked();
            } else {
                // With no new version both views are hidden but keep their space, and the URL
                // stays null so a click reports the app as already up to date.
                mRedtipView.setVisibility(View.INVISIBLE);
                mVersionView.setVisibility(View.INVISIBLE);
            }
        }

        @Override
        public void onViewClicked(View parent) {
            MobclickAgent.onEvent(SinaZApplication.getAppContext(), UMengCustomEvent.CHECK_UPDATES);
            // The URL, set only when a new version was found, decides between the update dialog
            // and the already-latest toast.
            if (!TextUtils.isEmpty(mVersionUrl)) {
                showDialog(parent.getContext());
            } else {
                ToastHelper.showToast(R.string.updateVersion_toast_already_latest);
            }
        }

        /**
         * A forced update (mIsForce 1) uses the DecisionDialogFragment overload without button
         * texts and passes false as the last flag; otherwise the ok and cancel strings are passed
         * with true. Both show the version description as the message and register this item for
         * the button callbacks.
         */
        public void showDialog(Context context) {
            String title = mContext.getString(R.string.updateVersion_dialog_title);
            String description = mContext.getString(R.string.updateVersion_dialog_description);
            String ok = mContext.getString(R.string.updateVersion_dialog_ok);
            String cancle = mContext.getString(R.string.updateVersion_dialog_cancle);
            if (mIsForce == 1) {
                DecisionDialogFragment.show(mFragmentManager, title, mVersionDes, this, false);
            } else {
                DecisionDialogFragment.show(mFragmentManager, title, mVersionDes, ok, cancle, this, true);
            }
        }

        @Override
        public void onClickPositiveButton() {
            // The download starts only with a URL; title and description become the download's
            // notification text, the description formatted with the version name.
            if (!TextUtils.isEmpty(mVersionUrl))
            {
                final String title = mContext.getString(R.string.updateVersion_notification_title);
                final String description =
                        mContext.getString(R.string.updateVersion_notification_description, mVersionName);
                // Network type 2 is a mobile data connection
                if (DeviceUtils.getNetWorkType(mContext) == 2) {
                    // On mobile data the user first confirms in a platform AlertDialog, and the
                    // download runs only from its confirm button.
                    AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                    builder.setTitle("温馨提示");
                    builder.setMessage("当前网络为移动网络，继续下载将会产生流量费用，建议切换到WiFi下载，继续下载请按确认，取消下载请按取消");
                    builder.setPositiveButton("确认下载", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            ApkDownLoadManager downLoadManager = ApkDownLoadManager.getInstance();
                            int status = downLoadManager.download(mVersionUrl, title, description);

                            // Any other status shows no toast.
                            if (status == ApkDownLoadManager.DOWNLOAD_START) {
                                ToastHelper.showToast(R.string.updateVersion_toast_start_downloading);
                            } else if (status == ApkDownLoadManager.DOWNLOAD_FAIL) {
                                ToastHelper.showToast(R.string.updateVersion_toast_download_failed);
                            }
                        }
                    });
                    builder.setNegativeButton("取消下载", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.create().show();
                } else {
                    // Any other network type downloads at once, mapping the returned status to the
                    // same toasts as the confirmed mobile case.
                    ApkDownLoadManager downLoadManager = ApkDownLoadManager.getInstance();
                    int status = downLoadManager.download(mVersionUrl, title, description);
                    if (status == ApkDownLoadManager.DOWNLOAD_START) {
                        ToastHelper.showToast(R.string.updateVersion_toast_start_downloading);
                    } else if (status == ApkDownLoadManager.DOWNLOAD_FAIL) {
                        ToastHelper.showToast(R.string.updateVersion_toast_download_failed);
                    }
                }
            }
        }

        @Override
        public void onClickNegativeButton() {

        }
    }
}
