/*
 * Counts outstanding work in mPending: each API call and each background store adds one, and each
 * success, failure or finished store takes one away. The service stops when the count reaches
 * zero. A tag list answer fans out into one template list call per tag, and those calls are
 * counted before the tag list call itself is taken off, so the count cannot touch zero in between.
 * All counting happens on the main thread, where onStartCommand, the API callbacks and
 * onPostExecute run.
 */
package com.sina.pas.engine.service;

import android.app.Service;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.IBinder;

import com.sina.pas.common.SinaLog;
import com.sina.pas.engine.data.DataHelper;
import com.sina.pas.http.ApiManager;
import com.sina.pas.http.api.BaseApi;
import com.sina.pas.http.api.ZMediaTagGroupListApi;
import com.sina.pas.http.api.ZSiteGroupListApi;
import com.sina.pas.http.api.ZSiteListApi;
import com.sina.pas.http.api.ZTagListApi;
import com.sina.pas.http.api.ZTempletListApi;
import com.sina.pas.http.bean.ZMediaTagGroupListBean;
import com.sina.pas.http.bean.ZSiteGroupListBean;
import com.sina.pas.http.bean.ZSiteListBean;
import com.sina.pas.http.bean.ZTagBean;
import com.sina.pas.http.bean.ZTagListBean;

import java.util.List;

/**
 * Brings the local store up to date with the server: the user's sites (only what changed since
 * the last sync), the public sites, the template tags of both template groups with each tag's
 * templates, and the music library. The answers arrive on the main thread; the database work runs in the background,
 * one update after another, so that two syncs never add the same site twice.
 */
public class DataSyncService extends Service implements BaseApi.OnApiResultListener {
    private static final String ACTION_SYNC_DATA = "com.sina.pas.action.SYNC_DATA";
    private static final String ACTION_SYNC_USER_SITES = "com.sina.pas.action.SYNC_USER_SITES";

    private final DataHelper mDataHelper = DataHelper.getInstance();
    /** API calls and database tasks still running; the service stops when none is left. */
    private int mPending;
    /**
     * The newest start id. stopSelf(startId) stops the service only if no later start request has
     * arrived, so a sync started while another is finishing is not cut off.
     */
    private int mLastStartId;

    public static void syncData(Context context) {
        context.startService(new Intent(ACTION_SYNC_DATA).setClass(context, DataSyncService.class));
    }

    public static void syncUserSites(Context context) {
        context.startService(new Intent(ACTION_SYNC_USER_SITES).setClass(context, DataSyncService.class));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Every start syncs the user's sites; only ACTION_SYNC_DATA adds tags, public site groups
        // and media.
        mLastStartId = startId;
        // A null intent starts no calls; stopIfDone then stops the service unless earlier work is
        // still pending.
        if (intent != null) {
            ZSiteListApi sitesApi = new ZSiteListApi();
            sitesApi.setTime(mDataHelper.getLastUserSitesUpdateTime());
            call(sitesApi);
            if (ACTION_SYNC_DATA.equals(intent.getAction())) {
                // Two tag list calls, one per template group. Each answer carries its group id,
                // which the template calls reuse.
                for (long groupId : new long[] {ZTagListApi.GROUP_SINGLE_PAGE, ZTagListApi.GROUP_MULTI_PAGES}) {
                    ZTagListApi tagsApi = new ZTagListApi();
                    tagsApi.setGroupId(groupId);
                    call(tagsApi);
                }
                call(new ZSiteGroupListApi());
                call(new ZMediaTagGroupListApi());
            }
        }
        // Also called here, so that a start with nothing to do still ends the service.
        stopIfDone();
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private void call(BaseApi<?> api) {
        // The count is raised before the call is sent, so the decrement in the answer always has a
        // matching increment.
        mPending++;
        api.setOnApiResultListener(this);
        ApiManager.getInstance().doApi(api);
    }

    @Override
    public void onApiSuccess(BaseApi<?> api) {
        // Each branch copies its bean into a final local and hands the database write to store,
        // which keeps that work off the main thread.
        final ContentResolver resolver = getContentResolver();
        if (api instanceof ZTempletListApi) {
            final ZSiteListBean bean = ((ZTempletListApi) api).getData();
            store(new Runnable() {
                @Override
                public void run() {
                    mDataHelper.updateTempletSites(resolver, bean);
                }
            });
        } else if (api instanceof ZSiteListApi) {
            final ZSiteListBean bean = ((ZSiteListApi) api).getData();
            store(new Runnable() {
                @Override
                public void run() {
                    mDataHelper.updateUserSites(resolver, bean);
                }
            });
        } else if (api instanceof ZTagListApi) {
            final ZTagListBean bean = ((ZTagListApi) api).getData();
            store(new Runnable() {
                @Override
                public void run() {
                    mDataHelper.updateTags(resolver, bean);
                }
            });
            // Each tag starts a ZTempletListApi call with the group id, tag id and tag name; its
            // answer is stored through updateTempletSites.
            List<ZTagBean> tags = bean.getList();
            if (tags != null) {
                for (ZTagBean tag : tags) {
                    ZTempletListApi templetsApi = new ZTempletListApi();
                    templetsApi.setGroupId(bean.getGroupId());
                    templetsApi.setTagId(tag.getId());
                    templetsApi.setTag(tag.getName());
                    call(templetsApi);
                }
            }
        } else if (api instanceof ZSiteGroupListApi) {
            final ZSiteGroupListBean bean = ((ZSiteGroupListApi) api).getData();
            store(new Runnable() {
                @Override
                public void run() {
                    mDataHelper.updateGroupPublicSites(resolver, bean);
                }
            });
        } else if (api instanceof ZMediaTagGroupListApi) {
            final ZMediaTagGroupListBean bean = ((ZMediaTagGroupListApi) api).getData();
            store(new Runnable() {
                @Override
                public void run() {
                    mDataHelper.updateMedia(resolver, bean);
                }
            });
        }
        // Taken off only after any store and template calls above have been counted, so the count
        // never reaches zero while work remains.
        mPending--;
        stopIfDone();
    }

    @Override
    public void onApiFail(BaseApi<?> api) {
        // A failed call is only logged and taken off the count; nothing is retried, and stores
        // already queued still complete.
        SinaLog.w("Sync failed: %s", api.getClass().getSimpleName());
        mPending--;
        stopIfDone();
    }

    private void store(final Runnable work) {
        mPending++;
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                work.run();
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                mPending--;
                stopIfDone();
            }
        }.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
    }

    private void stopIfDone() {
        if (mPending == 0) {
            stopSelf(mLastStartId);
        }
    }
}
