/*
 * Mirrors server lists of predefined tags, user sites, public sites, template sites and media into
 * content-provider tables. Most sync methods first load the stored rows for the affected scope
 * into a LongSparseArray keyed by server id. They then walk the server list once, emitting an
 * insert, an update or nothing for each item, and remove each matched key, so the keys left over
 * become delete operations. All operations go to the provider in one applyBatch call, and an
 * item's position in the server list becomes its sort value, so local order follows server order.
 * The user-site sync also keeps a last-sync timestamp in shared preferences, which clearUserData
 * wipes together with the four site and tag tables.
 */
package com.sina.pas.engine.data;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.net.Uri;
import android.os.RemoteException;
import android.support.v4.util.LongSparseArray;
import android.text.TextUtils;
import com.sina.pas.common.SharedPrefConstants.OfflineKeys;

import com.sina.pas.common.SharedPrefUtil;
import com.sina.pas.common.SinaLog;
import com.sina.pas.http.ApiHelper;
import com.sina.pas.http.bean.ZMediaBean;
import com.sina.pas.http.bean.ZMediaTagGroupBean;
import com.sina.pas.http.bean.ZMediaTagGroupListBean;
import com.sina.pas.http.bean.ZSiteBean;
import com.sina.pas.http.bean.ZSiteGroupBean;
import com.sina.pas.http.bean.ZSiteGroupListBean;
import com.sina.pas.http.bean.ZSiteListBean;
import com.sina.pas.http.bean.ZTagBean;
import com.sina.pas.http.bean.ZTagListBean;
import com.sina.pas.provider.SinaZDatabase.MediaColumns;
import com.sina.pas.provider.SinaZDatabase.PublicSitesColumns;
import com.sina.pas.provider.SinaZDatabase.TagsColumns;
import com.sina.pas.provider.SinaZDatabase.TemplSitesColumns;
import com.sina.pas.provider.SinaZDatabase.UserSitesColumns;
import com.sina.pas.provider.SinaZProvider;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * Stateless apart from the lazily created shared instance; every sync method builds its own maps
 * and operation lists per call.
 */
public class DataHelper {

    private static DataHelper mInstance;

    /**
     * The column order in each projection must match the matching *_INDEX constants.
     * SITES_SORT_PROJECTION is SITES_PROJECTION plus SORT at position 3, so the SITES_* indices
     * work with both. These projections are also used to query the public and template site
     * tables.
     */
    private static final String[] SITES_PROJECTION = { UserSitesColumns._ID, UserSitesColumns.SITE_ID, UserSitesColumns.UPDATE_TIME};
    private static final String[] TAGS_PROJECTION = {TagsColumns._ID, TagsColumns.GROUP_ID, TagsColumns.TAG_ID, TagsColumns.TAG, TagsColumns.SORT};
    private static final String[] MEDIA_PROJECTION = {MediaColumns._ID, MediaColumns.MEDIA_ID};
    private static final String[] SITES_SORT_PROJECTION = { UserSitesColumns._ID, UserSitesColumns.SITE_ID, UserSitesColumns.UPDATE_TIME, UserSitesColumns.SORT};

    /**
     * Indices into SITES_PROJECTION and SITES_SORT_PROJECTION; SITES_SORT_INDEX is only valid on a
     * cursor built from the sort projection.
     */
    private static final int SITES_ID_INDEX = 0;
    private static final int SITES_SITE_ID_INDEX = 1;
    private static final int SITES_UPDATE_TIME_INDEX = 2;
    private static final int SITES_SORT_INDEX = 3;

    /**
     * Positions within TAGS_PROJECTION, read by queryTagMap and getTempletTags.
     */
    private static final int TAGS_ID_INDEX = 0;
    private static final int TAGS_GROUP_ID_INDEX = 1;
    private static final int TAGS_TAG_ID_INDEX = 2;
    private static final int TAGS_TAG_INDEX = 3;
    private static final int TAGS_SORT_INDEX = 4;

    /**
     * MEDIA_ID is the second column of MEDIA_PROJECTION, so its index is 1.
     */
    private static final int MEDIA_MEDIA_ID_INDEX = 1;

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static DataHelper getInstance() {
        if (mInstance == null) {
            mInstance = new DataHelper();
        }
        return mInstance;
    }

    //清除用户相关信息
    public void clearUserData(ContentResolver contentResolver) {
        // Each table is emptied by its own delete call rather than one batch, so an exception
        // partway leaves the later tables untouched.
        clearUserSites(contentResolver);
        clearPublicSites(contentResolver);
        clearTempletSites(contentResolver);
        clearTags(contentResolver);
        // Also removes the stored user-site sync time that updateUserSites writes after a
        // successful run.
        clearUserSitesUpdateTime();
    }


    private void clearTags(ContentResolver contentResolver) {
        // A null selection removes tag rows of every group, not just one.
        contentResolver.delete(SinaZProvider.TAGS_CONTENT_URI, null, null);
    }

    //将服务器返回的预定义tag同步到本地数据库
    public void updateTags(ContentResolver contentResolver, ZTagListBean tagsBean) {
        // A null or empty list returns before any query, so stored tags of the group stay as they
        // are.
        if (tagsBean == null) {
            SinaLog.d("Tag list is null.");
            return;
        }

        if (tagsBean.isEmpty()) {
            SinaLog.d("Tag list is empty, group: %d, status: %d", tagsBean.getGroupId(), tagsBean.getStatus());
            return;
        }

        // Only rows with this group id are read, reordered or deleted; tags of other groups are
        // never touched.
        long groupId = tagsBean.getGroupId(); //限定要处理的预定义标签组ID
        SinaLog.d("Group id: %d, list count: %d", groupId, tagsBean.getCount());

        // Maps each stored tag id of the group to its stored sort value; matched entries are
        // removed in the loop below.
        LongSparseArray<Integer> map = queryTagMap(contentResolver, groupId);

        List<ZTagBean> list = tagsBean.getList();

        ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
        ContentValues values;
        ContentProviderOperation.Builder opBuilder;
        // order counts only accepted tags, so skipped negative ids leave no gap. For example,
        // server ids [5, -1, 7] give 5 sort 0 and 7 sort 1.
        int order = 0;
        for(ZTagBean bean : list) {
            long id = bean.getId();
            if (id < 0) { //过滤小于0的id
                continue;
            }
            // An existing tag has only its sort column rewritten, and only when its position
            // moved. With stored {5:1, 7:0} and server list [5, 7], tag 5 is at order 0, not 1, so
            // it gets a sort update; tag 7 is at order 1, not 0, so it gets one too.
            if (map.indexOfKey(id) >= 0) { //预定义标签组中已经存在的tag
                if (order != map.get(id)) {
                    SinaLog.d("Reorder tag: %s, id: %d", bean.getName(), bean.getId());
                    opBuilder = ContentProviderOperation.newUpdate(SinaZProvider.TAGS_CONTENT_URI);
                    opBuilder.withSelection("tag_id=? AND group_id=?", new String[] { String.valueOf(id), String.valueOf(groupId) });

                    values = new ContentValues();
                    values.put(TagsColumns.SORT, order);
                    opBuilder.withValues(values);
                    ops.add(opBuilder.build());
                } else {
                    SinaLog.d("Keep tag: %s, id: %d", bean.getName(), bean.getId());
                }
                // Removing the matched key is what keeps it out of the delete pass below, so after
                // the loop the map holds only tags the server no longer lists.
                map.remove(id);
            } else {
                SinaLog.d("New tag: %s, id: %d", bean.getName(), bean.getId());
                opBuilder = ContentProviderOperation.newInsert(SinaZProvider.TAGS_CONTENT_URI);

                // A new row carries the group id, tag id and name, with the sort set to its list
                // position.
                values = tagBean2Values(bean, groupId);
                values.put(TagsColumns.SORT, order);
                opBuilder.withValues(values);
                ops.add(opBuilder.build());
            }

            ++order;
        }

        //剩余的在map中，表示在新的tags中找不到，因此需要删除
        String where = "tag_id=? AND group_id=?";
        // The group id argument is fixed for every delete; only the tag id slot changes per
        // iteration.
        String[] whereArgs = new String[2];
        whereArgs[1] = String.valueOf(groupId);
        int size = map.size();
        // Each stale tag produces two deletes: the tag row itself, and the template-site rows
        // stored under the same tag id and group id.
        for (int i = 0; i < size; ++i) {
            long id = map.keyAt(i);
            SinaLog.d("Delete tag, id: %d", id);
            whereArgs[0] = String.valueOf(id);

            opBuilder = ContentProviderOperation.newDelete(SinaZProvider.TAGS_CONTENT_URI);
            opBuilder.withSelection(where, whereArgs);
            ops.add(opBuilder.build());

            opBuilder = ContentProviderOperation.newDelete(SinaZProvider.TEMPLET_SITES_CONTENT_URI);
            opBuilder.withSelection(where, whereArgs);
            ops.add(opBuilder.build());
        }

        // Reached empty only when every listed tag kept its position and no stored tag went
        // missing.
        if (ops.isEmpty()) {
            SinaLog.d("No new tag in group: %d.", groupId);
            return;
        }

        // A failed batch is only printed; the method returns normally either way and the caller
        // gets no signal.
        try {
            contentResolver.applyBatch(SinaZProvider.AUTHORITY, ops);
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (OperationApplicationException e) {
            e.printStackTrace();
        }
    }

    /**
     * Leaves out SORT; the caller adds the list position before inserting.
     */
    private ContentValues tagBean2Values(ZTagBean tag, long groupId) {
        ContentValues values = new ContentValues();
        values.put(TagsColumns.GROUP_ID, groupId);
        values.put(TagsColumns.TAG_ID, tag.getId());
        values.put(TagsColumns.TAG, tag.getName());
        return values;
    }

    /**
     * Builds tag id to stored sort for one group. The result is empty when the query returns no
     * cursor or no rows.
     */
    private LongSparseArray<Integer> queryTagMap(ContentResolver contentResolver, long groupId) {
        LongSparseArray<Integer> tagMap = new LongSparseArray<Integer>();
        String where = "group_id=?";
        String[] whereArgs = { String.valueOf(groupId) };
        Cursor cursor = contentResolver.query(SinaZProvider.TAGS_CONTENT_URI, TAGS_PROJECTION, where, whereArgs, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    long tagId = cursor.getLong(TAGS_TAG_ID_INDEX);
                    int order = cursor.getInt(TAGS_SORT_INDEX);
                    tagMap.put(tagId, order);
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        return tagMap;
    }

    //获取标签组中所有预定义tag
    public ArrayList<ZTagBean> getTempletTags(ContentResolver contentResolver, long groupId) {
        // Returns null when the provider returns no cursor, and an empty list when the group has
        // no tags. No sort order is passed, so the row order is whatever the provider returns.
        String where = "group_id=?";
        String[] whereArgs = { String.valueOf(groupId) };
        Cursor cursor = contentResolver.query(SinaZProvider.TAGS_CONTENT_URI, TAGS_PROJECTION, where, whereArgs, null);
        ArrayList<ZTagBean> list = null;
        if (cursor != null) {
            list = new ArrayList<ZTagBean>();
            if (cursor.moveToFirst()) {
                do {
                    long id = cursor.getLong(TAGS_TAG_ID_INDEX);
                    String tag = cursor.getString(TAGS_TAG_INDEX);
                    list.add(new ZTagBean(id, tag));
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        return list;
    }

    public void clearUserSitesUpdateTime() {
        // Clears the same preference key that setUserSitesUpdateTime writes and
        // getLastUserSitesUpdateTime reads.
        SharedPrefUtil.clearTime(OfflineKeys.OFFLINE_USER_SITES_UPDATE_TIME);
    }

    public void setUserSitesUpdateTime(long timestamp) {
        SharedPrefUtil.setTime(OfflineKeys.OFFLINE_USER_SITES_UPDATE_TIME, timestamp);
    }

    public long getLastUserSitesUpdateTime() {
        // Yields -1 when no time is stored, which callers can take as "never synced".
        return SharedPrefUtil.getTime(OfflineKeys.OFFLINE_USER_SITES_UPDATE_TIME, -1L);
    }

    public void clearUserSites(ContentResolver contentResolver) {
        // Deletes every user site row, whatever user it belongs to.
        contentResolver.delete(SinaZProvider.USER_SITES_CONTENT_URI, null, null);
    }

    public void updateUserSites(ContentResolver contentResolver, ZSiteListBean sitesBean) {
        // With a null or empty list the stored timestamp is left unchanged as well.
        if (sitesBean == null || sitesBean.isEmpty()) {
            SinaLog.d("User site list is empty.");
            return;
        }

        // Maps each stored site id to its stored update_time; the comparison below needs no other
        // column.
        LongSparseArray<Long> queryMap = queryUserSiteMap(contentResolver);

        ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
        ContentProviderOperation.Builder opBuilder;
        ContentValues values;

        SinaLog.d("updateSites, list count: %d", sitesBean.getCount());
        List<ZSiteBean> list = sitesBean.getList();
        // Unlike the tag, public and template syncs, stored sites missing from this list are never
        // deleted. A site leaves the table only when the server sends it with status 0 and a newer
        // time.
        for (ZSiteBean site : list) {
            long siteId = site.getId();
            long updateTime = site.getUpdateTime();
            int status = site.getStatus();

            if (queryMap.indexOfKey(siteId) >= 0) { //如果本地存在, 则根据时间判断是否需要更新或删除
                // The comparison is strict, so an equal timestamp means no change. With a local
                // time of 100 and a server time of 120, status 0 deletes the row and any other
                // status rewrites it; a server time of 100 does nothing.
                if (updateTime > queryMap.get(siteId)) { //更新的页面
                    if (status == 0) { //页面已经被删除, 则删除本地数据
                        SinaLog.d("site (id: %d, status: %d, time: %d) deleted.", siteId, status, updateTime);
                        opBuilder = ContentProviderOperation.newDelete(SinaZProvider.USER_SITES_CONTENT_URI);
                        opBuilder.withSelection("site_id=?", new String[] { String.valueOf(siteId) });
                        ops.add(opBuilder.build());
                    } else { //更新本地数据
                        SinaLog.d("site (id: %d, status: %d, time: %d) changed.", siteId, status, updateTime);
                        opBuilder = ContentProviderOperation.newUpdate(SinaZProvider.USER_SITES_CONTENT_URI);
                        opBuilder.withSelection("site_id=?", new String[] { String.valueOf(siteId)});

                        // The update writes every column from userSiteBean2Values. An empty name,
                        // thumb or description is left out, so the stored value for that column
                        // survives.
                        values = userSiteBean2Values(site);
                        opBuilder.withValues(values);
                        ops.add(opBuilder.build());
                    }
                } else {
                    SinaLog.d("site (id: %d, status: %d, time: %d) NOT changed.", siteId, status, updateTime);
                }
            } else { //本地不存在
                // A status-0 site with no local row produces no operation at all.
                if (status == 0) { //如果是删除的页面, 本地不存在, 多余操作
                    SinaLog.d("deleted site, id: %d, status: %d, time: %d.", siteId, status, updateTime);
                    continue;
                } else { //本地数据库插入
                    SinaLog.d("new site, id: %d, status: %d, time: %d.", siteId, status, updateTime);
                    opBuilder = ContentProviderOperation.newInsert(SinaZProvider.USER_SITES_CONTENT_URI);

                    values = userSiteBean2Values(site);
                    opBuilder.withValues(values);
                    ops.add(opBuilder.build());
                }
            }
        }

        // User sites carry no sort column, so list order is not recorded here.
        if (!ops.isEmpty()) {
            try {
                contentResolver.applyBatch(SinaZProvider.AUTHORITY, ops);
            } catch (RemoteException e) {
                e.printStackTrace();
                return;
            } catch (OperationApplicationException e) {
                e.printStackTrace();
                return;
            }
        } else {
            SinaLog.d("No new user site.");
        }
        // The timestamp is stored only once the changes are in, so a failed batch is fetched again.
        setUserSitesUpdateTime(sitesBean.getTime());
    }

    /**
     * Empty text fields are omitted instead of stored as empty. On insert those columns take the
     * table defaults; on update they keep their old values.
     */
    private ContentValues userSiteBean2Values(ZSiteBean site) {
        ContentValues values = new ContentValues();

        values.put(UserSitesColumns.CREATE_USER, site.getCreateUser());
        values.put(UserSitesColumns.CREATE_TIME, site.getCreateTime());
        values.put(UserSitesColumns.UPDATE_USER, site.getUpdateUser());
        values.put(UserSitesColumns.UPDATE_TIME, site.getUpdateTime());
        values.put(UserSitesColumns.SITE_ID, site.getId());
        values.put(UserSitesColumns.USER_ID, site.getUserId());

        if (!TextUtils.isEmpty(site.getName())) {
            values.put(UserSitesColumns.NAME, site.getName());
        }
        if (!TextUtils.isEmpty(site.getThumb())) {
            values.put(UserSitesColumns.THUMB, site.getThumb());
        }

        if (!TextUtils.isEmpty(site.getDesc())) {
            values.put(UserSitesColumns.DESC, site.getDesc());
        }

        values.put(UserSitesColumns.STATUS, site.getStatus());
        return values;
    }

    /**
     * The loop breaking on a false moveToNext is equivalent to a do-while. Any exception while
     * reading is printed, and the entries collected before it are returned. The finally block
     * closes the cursor on both paths.
     */
    private LongSparseArray<Long> queryUserSiteMap(ContentResolver contentResolver) {
        LongSparseArray<Long> queryMap = new LongSparseArray<Long>();
        Cursor cursor = null;
        try {
            cursor = contentResolver.query(SinaZProvider.USER_SITES_CONTENT_URI, SITES_PROJECTION, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    while (true) {
                        long siteId = cursor.getLong(SITES_SITE_ID_INDEX);
                        long updateTime = cursor.getLong(SITES_UPDATE_TIME_INDEX);
                        queryMap.put(siteId, updateTime);

                        if (!cursor.moveToNext()) {
                            break;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return queryMap;
    }


    public void clearPublicSites(ContentResolver contentResolver) {
        // Removes public rows from every tag as well as the rows written by
        // updateGroupPublicSites.
        contentResolver.delete(SinaZProvider.PUBLIC_SITES_CONTENT_URI, null, null);
    }

    //按分组替换全部公共页面
    public void updateGroupPublicSites(ContentResolver contentResolver, ZSiteGroupListBean sitesGroupBean) {
        // Only a null bean is rejected; a bean with no groups still empties the public table
        // below.
        if (sitesGroupBean == null) {
            SinaLog.d("Public site list is empty.");
            return;
        }

        ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
        ContentProviderOperation.Builder opBuilder;
        ContentValues values;

        List<ZSiteGroupBean> list = sitesGroupBean.getData();

        // This delete runs on its own, before the batch is built. If the batch later fails, the
        // public table stays empty.
        contentResolver.delete(SinaZProvider.PUBLIC_SITES_CONTENT_URI, null, null);

        for (ZSiteGroupBean item : list) {
            List<ZSiteBean> lists = item.getSites();
            // A group without a site list contributes nothing, and the remaining groups are still
            // processed.
            if (null == lists) {
                continue;
            }
            for (ZSiteBean zSiteBean : lists) {
                // Rows written here hold only the site id, name and thumb, with no tag id, sort or
                // timestamps.
                values = squareGroupItem2Values(zSiteBean);
                opBuilder = ContentProviderOperation.newInsert(SinaZProvider.PUBLIC_SITES_CONTENT_URI);
                opBuilder.withValues(values);
                ops.add(opBuilder.build());
            }
        }

        // The batch is applied even when no inserts were collected.
        try {
            contentResolver.applyBatch(SinaZProvider.AUTHORITY, ops);
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (OperationApplicationException e) {
            e.printStackTrace();
        }
    }

    //同步某个tag下的公共页面
    public void updatePublicSites(ContentResolver contentResolver, ZSiteListBean sitesBean) {
        if (sitesBean == null || sitesBean.isEmpty()) {
            SinaLog.d("Public site list is empty.");
            return;
        }

        // Reconciliation is scoped to rows carrying this tag id; public rows under other tags are
        // left alone.
        long tagId = sitesBean.getTagId();

        LongSparseArray<SiteInfo> queryMap = queryPublicSiteMap(contentResolver, tagId);

        ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
        ContentProviderOperation.Builder opBuilder;
        ContentValues values;

        String where = "site_id=? AND tag_id=?";
        String[] whereArgs = new String[2];
        whereArgs[1] = String.valueOf(tagId);
        List<ZSiteBean> list = sitesBean.getList();
        // Every item advances currentOrder, because this loop does no filtering, so a site's sort
        // equals its index in the server list.
        int currentOrder = 0;
        for (ZSiteBean item : list) {
            long siteId = item.getId();
            long updateTime = item.getUpdateTime();

            if (queryMap.indexOfKey(siteId) >= 0) { //如果存在则是更新
                whereArgs[0] = String.valueOf(siteId);

                // A newer server time rewrites the whole row, new sort included. An unchanged time
                // with a moved position rewrites only the sort. For example, with stored A(time
                // 10, sort 0) and B(time 10, sort 1) and a server list [B(10), A(12)], B gets a
                // sort-only update to 0 and A gets a full update with sort 1.
                if (updateTime > queryMap.get(siteId).updateTime) {
                    SinaLog.d("Update public site, id: %d, order: %d.", siteId, currentOrder);
                    opBuilder = ContentProviderOperation.newUpdate(SinaZProvider.PUBLIC_SITES_CONTENT_URI);
                    opBuilder.withSelection(where, whereArgs);
                    values = squareItem2Values(item, tagId);
                    values.put(PublicSitesColumns.SORT, currentOrder);
                    opBuilder.withValues(values);
                    ops.add(opBuilder.build());
                } else if (currentOrder != queryMap.get(siteId).order) {
                    SinaLog.d("Adjust public site, id: %d, order: %d.", siteId, currentOrder);
                    opBuilder = ContentProviderOperation.newUpdate(SinaZProvider.PUBLIC_SITES_CONTENT_URI);
                    opBuilder.withSelection(where, whereArgs);
                    values = new ContentValues();
                    values.put(PublicSitesColumns.SORT, currentOrder);
                    opBuilder.withValues(values);
                    ops.add(opBuilder.build());
                } else {
                    SinaLog.d("Keep current public site, id: %d, order: %d.", siteId, currentOrder);
                }
                // Matched ids are removed so the loop below deletes only sites that this tag's
                // server list no longer contains.
                queryMap.remove(siteId);
            } else { //如果不存在则插入
                SinaLog.d("Insert public site, id: %d, order: %d.", siteId, currentOrder);
                opBuilder = ContentProviderOperation.newInsert(SinaZProvider.PUBLIC_SITES_CONTENT_URI);
                values = squareItem2Values(item, tagId);
                values.put(PublicSitesColumns.SORT, currentOrder);
                opBuilder.withValues(values);
                ops.add(opBuilder.build());
            }
            ++currentOrder;
        }

        //需要删除的
        int size = queryMap.size();
        // LongSparseArray keeps its keys in ascending order, so the deletes follow ascending site
        // id. Each delete is limited to the current tag.
        for (int i = 0; i < size; ++i) {
            whereArgs[0] = String.valueOf(queryMap.keyAt(i));
            opBuilder = ContentProviderOperation.newDelete(SinaZProvider.PUBLIC_SITES_CONTENT_URI);
            opBuilder.withSelection(where, whereArgs);
            ops.add(opBuilder.build());
        }

        if (!ops.isEmpty()) {
            try {
                contentResolver.applyBatch(SinaZProvider.AUTHORITY, ops);
            } catch (RemoteException e) {
                e.printStackTrace();
            } catch (OperationApplicationException e) {
                e.printStackTrace();
            }
        } else {
            SinaLog.d("Public sites no update.");
        }
    }

    /**
     * Used for the grouped public listing; unlike squareItem2Values it sets no tag id, sort or
     * user and time fields.
     */
    private ContentValues squareGroupItem2Values(ZSiteBean site) {
        ContentValues values = new ContentValues();
        values.put(PublicSitesColumns.SITE_ID, site.getId());

        if (!TextUtils.isEmpty(site.getName())) {
            values.put(PublicSitesColumns.NAME, site.getName());
        }

        if (!TextUtils.isEmpty(site.getThumb())) {
            values.put(PublicSitesColumns.THUMB, site.getThumb());
        }
        return values;
    }

    /**
     * The tag id comes from the list being synced, not from the site bean. SORT is added by the
     * caller.
     */
    private ContentValues squareItem2Values(ZSiteBean site, long activeTagId) {
        ContentValues values = new ContentValues();

        values.put(PublicSitesColumns.CREATE_USER, site.getCreateUser());
        values.put(PublicSitesColumns.CREATE_TIME, site.getCreateTime());
        values.put(PublicSitesColumns.UPDATE_USER, site.getUpdateUser());
        values.put(PublicSitesColumns.UPDATE_TIME, site.getUpdateTime());
        values.put(PublicSitesColumns.SITE_ID, site.getId());
        values.put(PublicSitesColumns.TAG_ID, activeTagId);

        if (!TextUtils.isEmpty(site.getName())) {
            values.put(PublicSitesColumns.NAME, site.getName());
        }

        if (!TextUtils.isEmpty(site.getThumb())) {
            values.put(PublicSitesColumns.THUMB, site.getThumb());
        }
        return values;
    }

    /**
     * Builds site id to (update time, sort) for one tag; the result is empty when no cursor or no
     * rows come back.
     */
    private LongSparseArray<SiteInfo> queryPublicSiteMap(ContentResolver contentResolver, long tagId) {
        LongSparseArray<SiteInfo> queryMap = new LongSparseArray<SiteInfo>();
        String where = "tag_id=?";
        String[] whereArgs = { String.valueOf(tagId) };
        String sortOrder = "sort";
        Cursor cursor = contentResolver.query(SinaZProvider.PUBLIC_SITES_CONTENT_URI, SITES_SORT_PROJECTION, where, whereArgs, sortOrder);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    long siteId = cursor.getLong(SITES_SITE_ID_INDEX);
                    long updateTime = cursor.getLong(SITES_UPDATE_TIME_INDEX);
                    int order = cursor.getInt(SITES_SORT_INDEX);
                    SiteInfo siteInfo = new SiteInfo(updateTime, order);
                    queryMap.put(siteId, siteInfo);
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        return queryMap;
    }

    public void clearTempletSites(ContentResolver contentResolver) {
        contentResolver.delete(SinaZProvider.TEMPLET_SITES_CONTENT_URI, null, null);
    }

    /**
     * Returns true only when a non-empty batch was applied without an exception. It returns false
     * for a null or empty bean, when nothing changed, and when the batch fails.
     */
    public boolean updateTempletSites(ContentResolver contentResolver, ZSiteListBean sitesBean) {
        if (sitesBean == null) {
            return false;
        }

        if (sitesBean.isEmpty()) {
            SinaLog.d("Templet api status: %d", sitesBean.getStatus());
            return false;
        }
        int size = sitesBean.getCount();

        SinaLog.d("Templet count: %d", size);
        // Group id and tag id together scope the stored rows. The tag text is copied into every
        // row this call inserts or fully updates.
        long groupId = sitesBean.getGroupId();
        long tagId = sitesBean.getTagId();
        String tag = sitesBean.getTag();
        LongSparseArray<SiteInfo> queryMap = queryTempletSiteMap(contentResolver, groupId, tagId);

        ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
        ContentProviderOperation.Builder opBuilder;
        ContentValues values;

        // Slot 0 takes each site id in turn; the group and tag slots stay fixed for the whole
        // call.
        String where = "site_id=? AND group_id=? AND tag_id=?";
        String[] whereArgs = new String[3];
        whereArgs[1] = String.valueOf(groupId);
        whereArgs[2] = String.valueOf(tagId);
        List<ZSiteBean> list = sitesBean.getList();
        SinaLog.d("updateTempletSites, list count: %d", list.size());
        // Counts every listed site, so a template's sort is its index in the server list.
        int currentOrder = 0;
        for (ZSiteBean item : list) {
            long siteId = item.getId();
            long updateTime = item.getUpdateTime();

            if (queryMap.indexOfKey(siteId) >= 0) { //如果存在则是更新
                whereArgs[0] = String.valueOf(siteId);
                if (updateTime > queryMap.get(siteId).updateTime) { //如果服务器上该page更新时间戳比本地大，则更新本地数据，给本地赋值新的page的时间戳
                    SinaLog.d("update templ, id: %d, time: %d.", siteId, updateTime);
                    opBuilder = ContentProviderOperation.newUpdate(SinaZProvider.TEMPLET_SITES_CONTENT_URI);
                    opBuilder.withSelection(where, whereArgs);
                    values = templetBean2Values(item, groupId, tagId, tag);
                    values.put(TemplSitesColumns.SORT, currentOrder);
                    opBuilder.withValues(values);
                    ops.add(opBuilder.build());
                } else if (currentOrder != queryMap.get(siteId).order) { //服务器和本地时间戳相同，但是顺序变化了，需要更换顺序
                    SinaLog.d("reorder templ, id: %d, time: %d.", siteId, updateTime);
                    opBuilder = ContentProviderOperation.newUpdate(SinaZProvider.TEMPLET_SITES_CONTENT_URI);
                    opBuilder.withSelection(where, whereArgs);
                    values = new ContentValues();
                    values.put(TemplSitesColumns.SORT, currentOrder);
                    opBuilder.withValues(values);
                    ops.add(opBuilder.build());
                } else { //服务器和本地数据相同
                    SinaLog.d("keep current templ, id: %d, time: %d.", siteId, updateTime);
                }
                // Removal marks the site as still present on the server, so it escapes the delete
                // pass below.
                queryMap.remove(siteId);
            } else { //如果不存在则插入
                SinaLog.d("insert templ, id: %d, time: %d.", siteId, updateTime);
                opBuilder = ContentProviderOperation.newInsert(SinaZProvider.TEMPLET_SITES_CONTENT_URI);
                values = templetBean2Values(item, groupId, tagId, tag);
                values.put(TemplSitesColumns.SORT, currentOrder);
                opBuilder.withValues(values);
                ops.add(opBuilder.build());
            }
            ++currentOrder;
        }

        //map中未被引用的id， 表示本地有且在服务器上已删除，需要删除本地
        int queryMapSize = queryMap.size();
        for (int i = 0; i < queryMapSize; ++i) {
            // Deletes are limited to the same group and tag, so identical site ids under another
            // tag survive.
            long siteId = queryMap.keyAt(i);
            SinaLog.d("delete templ, id: %d.", siteId);
            whereArgs[0] = String.valueOf(siteId);
            opBuilder = ContentProviderOperation.newDelete(SinaZProvider.TEMPLET_SITES_CONTENT_URI);
            opBuilder.withSelection(where, whereArgs);
            ops.add(opBuilder.build());
        }

        if (!ops.isEmpty()) {
            SinaLog.d("Add new templets, ops count: %d", ops.size());
            try {
                contentResolver.applyBatch(SinaZProvider.AUTHORITY, ops);
                return true;
            } catch (RemoteException e) {
                e.printStackTrace();
            } catch (OperationApplicationException e) {
                e.printStackTrace();
            }
        } else {
            SinaLog.d("No new templet.");
        }
        return false;
    }

    /**
     * Stores no thumb, unlike the user and public site rows; SORT is added by the caller.
     */
    private ContentValues templetBean2Values(ZSiteBean site, long groupId, long tagId, String tag) {
        ContentValues values = new ContentValues();

        values.put(TemplSitesColumns.CREATE_USER, site.getCreateUser());
        values.put(TemplSitesColumns.CREATE_TIME, site.getCreateTime());
        values.put(TemplSitesColumns.UPDATE_USER, site.getUpdateUser());
        values.put(TemplSitesColumns.UPDATE_TIME, site.getUpdateTime());
        values.put(TemplSitesColumns.SITE_ID, site.getId());
        values.put(TemplSitesColumns.GROUP_ID, groupId);
        values.put(TemplSitesColumns.TAG_ID, tagId);
        values.put(TemplSitesColumns.TAG, tag);

        if (!TextUtils.isEmpty(site.getName())) {
            values.put(TemplSitesColumns.NAME, site.getName());
        }
        return values;
    }

    /**
     * Same shape as queryPublicSiteMap, but keyed on both group id and tag id.
     */
    private LongSparseArray<SiteInfo> queryTempletSiteMap(ContentResolver contentResolver, long groupId, long tagId) {
        LongSparseArray<SiteInfo> queryMap = new LongSparseArray<SiteInfo>();
        String where = "group_id=? AND tag_id=?";
        String[] whereArgs = { String.valueOf(groupId), String.valueOf(tagId) };
        Cursor cursor = contentResolver.query(SinaZProvider.TEMPLET_SITES_CONTENT_URI, SITES_SORT_PROJECTION, where, whereArgs, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    long siteId = cursor.getLong(SITES_SITE_ID_INDEX);
                    long updateTime = cursor.getLong(SITES_UPDATE_TIME_INDEX);
                    int order = cursor.getInt(SITES_SORT_INDEX);
                    SiteInfo siteInfo = new SiteInfo(updateTime, order);
                    queryMap.put(siteId, siteInfo);
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        return queryMap;
    }

    /**
     * Reads the site id from the first row the given Uri returns and ignores any further rows. It
     * returns -1 when there is no cursor or no row.
     */
    public long queryTempletSiteId(ContentResolver contentResolver, Uri data) {
        Cursor cursor = contentResolver.query(data, SITES_PROJECTION, null, null, null);
        long id = -1;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                id = cursor.getLong(SITES_SITE_ID_INDEX);
            }
            cursor.close();
        }
        return id;
    }

    //media code section ----------------------------------
    public void updateMedia(ContentResolver contentResolver, ZMediaTagGroupListBean zMediaTagGroupListBean) {
        // A null or empty bean returns before the delete, so the stored media stay in place.
        if (zMediaTagGroupListBean == null) {
            SinaLog.d("Null media list bean");
            return;
        }
        if (zMediaTagGroupListBean.isEmpty()) {
            SinaLog.d("Media api status: %d", zMediaTagGroupListBean.getStatus());
            return;
        }
        //每次申请到全部的media列表，清空旧的多媒体数据
        contentResolver.delete(SinaZProvider.MEDIA_CONTENT_URI, null, null);

        ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
        // The batch also opens with a delete of every media row. The table is therefore emptied
        // again in the same batch as the inserts, so rows added between the two deletes do not
        // survive.
        ops.add(ContentProviderOperation.newDelete(SinaZProvider.MEDIA_CONTENT_URI).build());

        ContentValues groupValues;
        ContentValues values;
        ContentProviderOperation.Builder opBuilder;

        List<ZMediaTagGroupBean> listGroup = zMediaTagGroupListBean.getData();
        SinaLog.d("updateMedia, list count: %d", listGroup.size());
        // Each group is written as a header row built from its name, inserted just before that
        // group's media rows. The batch order is therefore group header, its media, then the next
        // group.
        for (ZMediaTagGroupBean zMediaTagGroupBean : listGroup) {
            groupValues = mediaBean2Values(zMediaTagGroupBean.getName());
            opBuilder = ContentProviderOperation.newInsert(SinaZProvider.MEDIA_CONTENT_URI);
            opBuilder.withValues(groupValues);
            ops.add(opBuilder.build());

            List<ZMediaBean> list = zMediaTagGroupBean.getMedias();
            for(ZMediaBean media : list) {
                SinaLog.d("Add new media, name: %s", media.getName());
                values = mediaBean2Values(media);
                opBuilder = ContentProviderOperation.newInsert(SinaZProvider.MEDIA_CONTENT_URI);
                opBuilder.withValues(values);
                ops.add(opBuilder.build());
            }
        }
        try {
            contentResolver.applyBatch(SinaZProvider.AUTHORITY, ops);
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (OperationApplicationException e) {
            e.printStackTrace();
        }
    }

    /**
     * Header rows use -1 for the media id, user id, type and size, and empty strings for the
     * suffix and url. This marks them as group names rather than files.
     */
    private ContentValues mediaBean2Values(String name) {
        ContentValues values = new ContentValues();
        values.put(MediaColumns.MEDIA_ID, -1);
        values.put(MediaColumns.USER_ID, -1);
        values.put(MediaColumns.TYPE, -1);
        values.put(MediaColumns.NAME, name);
        values.put(MediaColumns.SUFFIX, "");
        values.put(MediaColumns.URL, "");
        values.put(MediaColumns.SIZE, -1);
        return values;
    }

    /**
     * An empty name or suffix is omitted from the stored row. The url is still derived from the id
     * and the raw suffix in every case.
     */
    private ContentValues mediaBean2Values(ZMediaBean media) {
        ContentValues values = new ContentValues();
        values.put(MediaColumns.MEDIA_ID, media.getId());
        values.put(MediaColumns.USER_ID, media.getUserId());
        values.put(MediaColumns.TYPE, media.getType());
        if (!TextUtils.isEmpty(media.getName())) {
            values.put(MediaColumns.NAME, media.getName());
        }
        String suffix = media.getSuffix();
        if (!TextUtils.isEmpty(suffix)) {
            values.put(MediaColumns.SUFFIX, suffix);
        }
        String url = ApiHelper.getMediaUrl(media.getId(), suffix);
        values.put(MediaColumns.URL, url);
        values.put(MediaColumns.SIZE, media.getSize());
        return values;
    }

    /**
     * Collects the distinct media ids currently stored; group header rows all contribute the
     * single value -1.
     */
    private HashSet<Long> queryMediaSet(ContentResolver contentResolver) {
        HashSet<Long> queryMap = new HashSet<Long>();
        Cursor cursor = contentResolver.query(SinaZProvider.MEDIA_CONTENT_URI, MEDIA_PROJECTION, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    long mediaId = cursor.getLong(MEDIA_MEDIA_ID_INDEX);
                    queryMap.add(mediaId);
                } while (cursor.moveToNext());
            }

            cursor.close();
        }
        return queryMap;
    }

    /**
     * Holds the stored update time and sort of one site row. The public and template syncs use it
     * to choose between a full update, a sort-only update or no change.
     */
    class SiteInfo {
        final long updateTime;
        final int order;

        public SiteInfo(long updateTime, int order) {
            this.updateTime = updateTime;
            this.order = order;
        }
    }
}
