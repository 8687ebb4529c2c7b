/*
 * Builds content-provider queries and cursor loaders for the public sites, user sites, templet
 * sites, tags and media tables of SinaZProvider, and reads single columns from the resulting
 * cursors. Each table has a fixed projection array paired with index constants, and every
 * per-column reader assumes its cursor was produced with that same projection and is already
 * positioned on a row. Resolver-based lookups query, move to the first row, delegate to a cursor
 * reader and then close the cursor themselves. Loaders, getUserSites and getTempletSites hand an
 * open cursor to the caller. In the readers, a null cursor or too few columns yields -1 or null.
 */
package com.sina.pas.ui.data;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.support.v4.content.CursorLoader;
import android.text.TextUtils;

import com.sina.pas.http.bean.ZTagBean;
import com.sina.pas.provider.SinaZDatabase.MediaColumns;
import com.sina.pas.provider.SinaZDatabase.PublicSitesColumns;
import com.sina.pas.provider.SinaZDatabase.TagsColumns;
import com.sina.pas.provider.SinaZDatabase.TemplSitesColumns;
import com.sina.pas.provider.SinaZDatabase.UserSitesColumns;
import com.sina.pas.provider.SinaZProvider;

import java.util.ArrayList;
import java.util.List;

public class QueryHelper {

    /**
     * Column order here defines the PUBLIC_SITES_*_INDEX constants below; readers access columns
     * by position only, so reordering or inserting a column requires updating those indices.
     */
    private final static String[] PUBLIC_SITES_PROJECTION = new String[] {
        PublicSitesColumns._ID,
        PublicSitesColumns.SITE_ID,
        PublicSitesColumns.NAME,
        PublicSitesColumns.THUMB,
    };

    private static final int PUBLIC_SITES_ID_INDEX = 0;
    private static final int PUBLIC_SITES_SITE_ID_INDEX = 1;
    private static final int PUBLIC_SITES_NAME_INDEX = 2;
    private static final int PUBLIC_SITES_THUMB_INDEX = 3;

    /**
     * Loads every public site row with the public projection, no selection and the provider's
     * default order; the returned loader manages its own cursor.
     */
    public static CursorLoader getPublicSitesLoader(
            Context context, boolean latest) {
        CursorLoader loader = new CursorLoader(
                context, SinaZProvider.PUBLIC_SITES_CONTENT_URI,
                PUBLIC_SITES_PROJECTION, null, null, null);
        return loader;
    }

    /**
     * Return the public site name which is specified by the data
     * identified by the specified site id in the specified provider.
     *
     * @param resolver The content resolver to access the provider.
     * @param siteId The unique site id of the site to query.
     *
     * @return The site name associates with the `siteId`.
     */
    public static String getPublicSiteName(ContentResolver resolver,
            long siteId) {
        String siteName = null;

        // A negative siteId returns null without querying. The id is concatenated into the where
        // clause as a number, so siteId 42 gives the SITE_ID column followed by =42. Only the
        // first matching row is read.
        if (siteId >= 0) {
            String where = PublicSitesColumns.SITE_ID
                    + "=" + siteId;
            Cursor cursor = resolver.query(
                    SinaZProvider.PUBLIC_SITES_CONTENT_URI,
                    PUBLIC_SITES_PROJECTION, where, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    siteName = getPublicSiteName(cursor);
                }
                // Closed whenever a cursor was returned, whether or not a row matched.
                cursor.close();
            }
        }

        return siteName;
    }

    /**
     * Collects the name column of every public site in provider order. Returns null, not an empty
     * list, when the query fails or yields no rows, so callers must handle both a null and an
     * empty result.
     */
    public static List<String> getPublicSiteName(ContentResolver resolver) {
        List<String> siteNames = new ArrayList<String>();
        Cursor cursor = resolver.query(
                SinaZProvider.PUBLIC_SITES_CONTENT_URI,
                PUBLIC_SITES_PROJECTION, null, null, null);
        if (cursor != null && cursor.getCount() > 0) {
            // The loop ends at the end of the cursor. The column-count check is the same for every
            // row, so if the projection is too narrow the loop stops at the first row and an empty
            // list is returned.
            while (cursor.moveToNext() && cursor.getColumnCount() > PUBLIC_SITES_NAME_INDEX) {
                String siteName = cursor.getString(PUBLIC_SITES_NAME_INDEX);
                siteNames.add(siteName);
            }
        } else {
            siteNames = null;
        }
        if (cursor != null) {
            cursor.close();
        }
        return siteNames;
    }

    /**
     * Reads the name at position 2 of the current row. The cursor must come from
     * PUBLIC_SITES_PROJECTION and already be positioned. Returns null for a null cursor or a
     * narrower projection.
     */
    public static String getPublicSiteName(Cursor cursor) {
        String siteName = null;
        if (cursor != null && cursor.getColumnCount() > PUBLIC_SITES_NAME_INDEX) {
            siteName = cursor.getString(PUBLIC_SITES_NAME_INDEX);
        }

        return siteName;
    }

    /**
     * Reads the thumb at position 3 under the same preconditions as the name reader.
     */
    public static String getPublicSiteThumb(Cursor cursor) {
        String siteThumb = null;
        if (cursor != null && cursor.getColumnCount() > PUBLIC_SITES_THUMB_INDEX) {
            siteThumb = cursor.getString(PUBLIC_SITES_THUMB_INDEX);
        }

        return siteThumb;
    }

    /**
     * Return the public site name and thumb which are specified by the data
     * identified by the specified site id in the specified provider.
     *
     * @param resolver The content resolver to access the provider.
     * @param siteId The unique site id of the site to query.
     *
     * @return The site name and thumb associate with the `siteId`.
     */
    public static String[] getPublicSiteNameAndThumb(ContentResolver resolver,
            long siteId) {
        String[] siteNameAndThumb = null;

        // For a negative siteId the result is null. Otherwise a two-element array {name, thumb} is
        // returned even when no row matches, with both entries left null.
        if (siteId >= 0) {
            siteNameAndThumb = new String[] { null, null };

            String where = PublicSitesColumns.SITE_ID
                    + "=" + siteId;
            Cursor cursor = resolver.query(
                    SinaZProvider.PUBLIC_SITES_CONTENT_URI,
                    PUBLIC_SITES_PROJECTION, where, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    siteNameAndThumb[0] = getPublicSiteName(cursor);
                    siteNameAndThumb[1] = getPublicSiteThumb(cursor);
                }
                cursor.close();
            }
        }

        return siteNameAndThumb;
    }

    /**
     * Maps a provider row _ID to its SITE_ID by querying the item URI, for example id 7 appended
     * to the public sites URI. A negative id returns -1 without querying.
     */
    public static long getPublicSiteSiteId(ContentResolver resolver,
            long id) {
        long siteId = -1;

        if (id >= 0) {
            Uri uri = ContentUris.withAppendedId(
                    SinaZProvider.PUBLIC_SITES_CONTENT_URI, id);
            siteId = getPublicSiteSiteId(resolver, uri);
        }

        return siteId;
    }

    /**
     * Reads SITE_ID from the first row the URI returns. It stays -1 if the query fails or the URI
     * matches nothing.
     */
    public static long getPublicSiteSiteId(ContentResolver resolver,
            Uri uri) {
        long siteId = -1;

        Cursor cursor = resolver.query(uri, PUBLIC_SITES_PROJECTION, null,
                null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                siteId = getPublicSiteSiteId(cursor);
            }
            cursor.close();
        }

        return siteId;
    }

    /**
     * Same contract as the name list: the SITE_ID of every row in provider order, or null when the
     * query fails or returns zero rows.
     */
    public static List<Long> getPublicSiteSiteId(ContentResolver resolver) {
        List<Long> sideIds = new ArrayList<Long>();
        Cursor cursor = resolver.query(
                SinaZProvider.PUBLIC_SITES_CONTENT_URI,
                PUBLIC_SITES_PROJECTION, null, null, null);
        if (cursor != null && cursor.getCount() > 0) {
            while (cursor.moveToNext() && cursor.getColumnCount() > PUBLIC_SITES_SITE_ID_INDEX) {
                long sideId = cursor.getLong(PUBLIC_SITES_SITE_ID_INDEX);
                sideIds.add(sideId);
            }
        } else {
            sideIds = null;
        }
        if (cursor != null) {
            cursor.close();
        }
        return sideIds;
    }

    /**
     * Reads SITE_ID at position 1 as a long from the current row. A null cursor or too few columns
     * gives -1, which callers cannot tell apart from a stored -1.
     */
    public static long getPublicSiteSiteId(Cursor cursor) {
        long siteId = -1;

        if (cursor != null && cursor.getColumnCount() > PUBLIC_SITES_SITE_ID_INDEX) {
            siteId = cursor.getLong(PUBLIC_SITES_SITE_ID_INDEX);
        }

        return siteId;
    }

    /**
     * The comment groups mark positions 0 to 10, and the USER_SITES_*_INDEX constants must stay in
     * step with this order.
     */
    private final static String[] USER_SITES_PROJECTION = new String[] {
        // 0 ~ 4
        UserSitesColumns._ID,
        UserSitesColumns.CREATE_USER,
        UserSitesColumns.CREATE_TIME,
        UserSitesColumns.UPDATE_USER,
        UserSitesColumns.UPDATE_TIME,

        // 5 ~ 10
        UserSitesColumns.SITE_ID,
        UserSitesColumns.USER_ID,
        UserSitesColumns.NAME,
        UserSitesColumns.DESC,
        UserSitesColumns.STATUS,
        UserSitesColumns.THUMB,
    };

    private static final int USER_SITES_ID_INDEX = 0;
    private static final int USER_SITES_CREATE_USER_INDEX = 1;
    private static final int USER_SITES_CREATE_TIME_INDEX = 2;
    private static final int USER_SITES_UPDATE_USER_INDEX = 3;
    private static final int USER_SITES_UPDATE_TIME_INDEX = 4;
    private static final int USER_SITES_SITE_ID_INDEX = 5;
    private static final int USER_SITES_USER_ID_INDEX = 6;
    private static final int USER_SITES_NAME_INDEX = 7;
    private static final int USER_SITES_DESC_INDEX = 8;
    private static final int USER_SITES_STATUS_INDEX = 9;
    private static final int USER_SITES_THUMB_INDEX = 10;

    /**
     * Selects user sites whose status equals 2 when released is true and 1 otherwise, passed as a
     * bound argument, with the most recent update first.
     */
    public static CursorLoader getUserSitesLoader(
            Context context, boolean released) {
        String where = UserSitesColumns.STATUS + "=?";
        int status = released ? 2 : 1;
        String[] selectionArgs = new String[] { String.valueOf(status) };
        String order = UserSitesColumns.UPDATE_TIME + " desc";
        CursorLoader loader = new CursorLoader(context,
                SinaZProvider.USER_SITES_CONTENT_URI, USER_SITES_PROJECTION,
                where, selectionArgs, order);
        return loader;
    }

    /**
     * Tallies all user sites by status in one pass. Index 0 counts STATUS_RELEASED rows and index
     * 1 counts STATUS_DRAFT rows; any other status is ignored. For example, statuses [released,
     * draft, released, other] give {2, 1}. A failed query or an empty table returns {0, 0}.
     */
    public static int[] getUserSiteCount(ContentResolver resolver) {
        final int publishedCount = 0;
        final int uploadedCount = 1;
        // number[0] is published site count
        // number[1] is uploaded site count
        int[] number = new int[] { 0, 0 };
        // The cursor uses USER_SITES_PROJECTION, and getUserSiteStatus relies on that projection
        // for the position of the status column.
        Cursor cursor = getUserSites(resolver);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    int status = getUserSiteStatus(cursor);
                    switch (status) {
                    case UserSitesColumns.STATUS_RELEASED:
                        number[publishedCount]++;
                        break;
                    case UserSitesColumns.STATUS_DRAFT:
                        number[uploadedCount]++;
                        break;
                    }
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        return number;
    }

    /**
     * Returns the open cursor over all user sites with no filter or order. The caller must close
     * it.
     */
    public static Cursor getUserSites(ContentResolver resolver) {
        Cursor cursor = resolver.query(
                SinaZProvider.USER_SITES_CONTENT_URI,
                USER_SITES_PROJECTION, null, null, null);
        return cursor;
    }

    /**
     * Returns the provider row _ID at position 0, not SITE_ID, which getUserSiteSiteId reads.
     */
    public static long getUserSiteId(Cursor cursor) {
        long siteId = -1;

        if (cursor != null && cursor.getColumnCount() > USER_SITES_ID_INDEX) {
            siteId = cursor.getLong(USER_SITES_ID_INDEX);
        }

        return siteId;
    }

    /**
     * Reads the create-time column at position 2 as a long, or -1 for a null cursor or a narrower
     * projection.
     */
    public static long getUserSiteCreateTime(Cursor cursor) {
        long createTime = -1;

        if (cursor != null
                && cursor.getColumnCount() > USER_SITES_CREATE_TIME_INDEX) {
            createTime = cursor.getLong(USER_SITES_CREATE_TIME_INDEX);
        }

        return createTime;
    }

    /**
     * Resolves a user-site row _ID to its SITE_ID through the item URI. A negative id yields -1
     * without a query.
     */
    public static long getUserSiteSiteId(ContentResolver resolver,
            long id) {
        long siteId = -1;

        if (id >= 0) {
            Uri uri = ContentUris.withAppendedId(
                    SinaZProvider.USER_SITES_CONTENT_URI, id);
            siteId = getUserSiteSiteId(resolver, uri);
        }

        return siteId;
    }

    public static long getUserSiteSiteId(ContentResolver resolver,
            Uri uri) {
        long siteId = -1;

        Cursor cursor = resolver.query(uri, USER_SITES_PROJECTION, null,
                null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                siteId = getUserSiteSiteId(cursor);
            }
            cursor.close();
        }

        return siteId;
    }

    public static long getUserSiteSiteId(Cursor cursor) {
        long siteId = -1;

        if (cursor != null
                && cursor.getColumnCount() > USER_SITES_SITE_ID_INDEX) {
            siteId = cursor.getLong(USER_SITES_SITE_ID_INDEX);
        }

        return siteId;
    }

    /**
     * Looks up by SITE_ID, not row _ID. A negative siteId returns null, and only the first match
     * is read.
     */
    public static String getUserSiteName(ContentResolver resolver,
            long siteId) {
        String name = null;

        if (siteId >= 0) {
            String where = UserSitesColumns.SITE_ID + "="
                    + siteId;
            Cursor cursor = resolver.query(SinaZProvider.USER_SITES_CONTENT_URI,
                    USER_SITES_PROJECTION, where, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    name = getUserSiteName(cursor);
                }
                cursor.close();
            }
        }

        return name;
    }

    public static String getUserSiteName(Cursor cursor) {
        String name = null;

        if (cursor != null
                && cursor.getColumnCount() > USER_SITES_NAME_INDEX) {
            name = cursor.getString(USER_SITES_NAME_INDEX);
        }

        return name;
    }

    public static String getUserSiteThumb(Cursor cursor) {
        String thumb = null;

        if (cursor != null && cursor.getColumnCount() > USER_SITES_THUMB_INDEX) {
            thumb = cursor.getString(USER_SITES_THUMB_INDEX);
        }

        return thumb;
    }

    public static String getUserSiteDesc(Cursor cursor) {
        String desc = null;

        if (cursor != null && cursor.getColumnCount() > USER_SITES_DESC_INDEX) {
            desc = cursor.getString(USER_SITES_DESC_INDEX);
        }

        return desc;
    }

    /**
     * Despite its name, the array has three slots: name, thumb and description, in that order. It
     * is null for a negative siteId; otherwise its entries stay null when no row matches.
     */
    public static String[] getUserSiteNameAndThumb(ContentResolver resolver,
            long siteId) {
        String[] nameAndThumb = null;

        if (siteId >= 0) {
            nameAndThumb = new String[] { null, null, null };

            String where = UserSitesColumns.SITE_ID + "="
                    + siteId;
            Cursor cursor = resolver.query(SinaZProvider.USER_SITES_CONTENT_URI,
                    USER_SITES_PROJECTION, where, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    nameAndThumb[0] = getUserSiteName(cursor);
                    nameAndThumb[1] = getUserSiteThumb(cursor);
                    nameAndThumb[2] = getUserSiteDesc(cursor);
                }
                cursor.close();
            }
        }

        return nameAndThumb;
    }

    /**
     * Returns the status column at position 9 as an int, or -1 for a null cursor or a narrower
     * projection.
     */
    public static int getUserSiteStatus(Cursor cursor) {
        int status = -1;

        if (cursor != null
                && cursor.getColumnCount() > USER_SITES_STATUS_INDEX) {
            status = cursor.getInt(USER_SITES_STATUS_INDEX);
        }

        return status;
    }

    /**
     * Checks whether the first row with this SITE_ID has STATUS_RELEASED. A negative siteId
     * returns false without querying. A failed query or a missing row leaves status at -1 before
     * the comparison.
     */
    public static boolean isUserSiteReleased(ContentResolver resolver,
            long siteId) {
        boolean released = false;

        if (siteId >= 0) {
            int status = -1;

            String where = UserSitesColumns.SITE_ID + "="
                    + siteId;
            Cursor cursor = resolver.query(SinaZProvider.USER_SITES_CONTENT_URI,
                    USER_SITES_PROJECTION, where, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    status = getUserSiteStatus(cursor);
                }
                cursor.close();
            }

            released = status == UserSitesColumns.STATUS_RELEASED;
        }

        return released;
    }

    /**
     * Positions 0 to 2, so the TEMPLET_SITES_*_INDEX constants depend on this order. Index 1 is
     * the SITE_ID column even though its constant is named for the templet id.
     */
    private static final String[] TEMPLET_SITES_PROJECTION = {
        // 0 ~ 2
        TemplSitesColumns._ID,
        TemplSitesColumns.SITE_ID,
        TemplSitesColumns.NAME,
    };

    private static final int TEMPLET_SITES_ID_INDEX = 0;
    private static final int TEMPLET_SITES_TEMPLET_ID_INDEX = 1;
    private static final int TEMPLET_SITES_NAME_INDEX = 2;

    /**
     * A non-negative tagId restricts rows to that tag through a bound argument, while a negative
     * tagId loads every site in the group. The groupId is appended as a path segment to the
     * templet group URI, so groupId 3 gives that URI followed by /3.
     */
    public static CursorLoader getTempletSitesLoader(Context context,
            long groupId, long tagId) {
        String selection;
        String[] selectionArgs;
        if (tagId >= 0) {
            selection = TemplSitesColumns.TAG_ID + "=?";
            selectionArgs = new String[] { String.valueOf(tagId) };
        } else {
            selection = null;
            selectionArgs = null;
        }
        Uri.Builder builder = SinaZProvider.TEMPLET_GROUP_CONTENT_URI.buildUpon();
        ContentUris.appendId(builder, groupId);
        Uri baseUri = builder.build();
        return getTempletSitesLoader(context, baseUri, selection,
                selectionArgs);
    }

    /**
     * Orders rows by the SORT column using SQL's default ascending order and uses the templet
     * projection, so the templet readers below apply to the loaded cursor.
     */
    public static CursorLoader getTempletSitesLoader(Context context,
            Uri baseUri, String selection, String[] selectionArgs) {
        String order = TemplSitesColumns.SORT;
        CursorLoader loader = new CursorLoader(context, baseUri,
                TEMPLET_SITES_PROJECTION, selection, selectionArgs, order);
        return loader;
    }

    /**
     * Returns an open cursor over all templet sites in the provider's default order. The caller
     * must close it.
     */
    public static Cursor getTempletSites(ContentResolver resolver) {
        Cursor cursor = resolver.query(
                SinaZProvider.TEMPLET_SITES_CONTENT_URI,
                TEMPLET_SITES_PROJECTION, null, null, null);
        return cursor;
    }

    /**
     * Reads position 1, the SITE_ID column of the templet projection, or returns -1 for a null
     * cursor or a narrower projection.
     */
    public static long getTempletSiteId(Cursor cursor) {
        long siteId = -1;

        if (cursor != null && cursor.getColumnCount() > TEMPLET_SITES_TEMPLET_ID_INDEX) {
            siteId = cursor.getLong(TEMPLET_SITES_TEMPLET_ID_INDEX);
        }

        return siteId;
    }

    public static String getTempletName(Cursor cursor) {
        String name = null;

        if (cursor != null
                && cursor.getColumnCount() > TEMPLET_SITES_NAME_INDEX) {
            name = cursor.getString(TEMPLET_SITES_NAME_INDEX);
        }

        return name;
    }

    private static final String[] TAGS_PROJECTION = new String[] {
        TagsColumns._ID,
        TagsColumns.GROUP_ID,
        TagsColumns.TAG_ID,
        TagsColumns.TAG,
    };

    private static final int TAGS_ID_INDEX = 0;
    private static final int TAGS_GROUP_ID_INDEX = 1;
    private static final int TAGS_TAG_ID_INDEX = 2;
    private static final int TAGS_TAG_INDEX = 3;

    /**
     * Builds one ZTagBean per tag row of the group, in provider order. Returns null if the query
     * fails and an empty list if the group has no tags. Unlike the readers above, this method
     * reads columns by index without a column-count check.
     */
    public static ArrayList<ZTagBean> getTempletTags(
            ContentResolver resolver, long groupId) {
        String selection = TagsColumns.GROUP_ID + "=?";
        String[] selectionArgs = new String[] { String.valueOf(groupId) };
        Cursor cursor = resolver.query(SinaZProvider.TAGS_CONTENT_URI,
                TAGS_PROJECTION, selection, selectionArgs, null);
        ArrayList<ZTagBean> tags = null;
        if (cursor != null) {
            tags = new ArrayList<ZTagBean>();
            if (cursor.moveToFirst()) {
                do {
                    long tagId = cursor.getLong(TAGS_TAG_ID_INDEX);
                    String tag = cursor.getString(TAGS_TAG_INDEX);
                    ZTagBean zTag = new ZTagBean(tagId, tag);
                    tags.add(zTag);
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        return tags;
    }

    /**
     * Positions 0 to 4 match the MEDIA_*_INDEX constants.
     */
    private static final String[] MEDIA_PROJECTION = new String[] {
        MediaColumns._ID,
        MediaColumns.MEDIA_ID,
        MediaColumns.NAME,
        MediaColumns.SUFFIX,
        MediaColumns.URL,
    };

    private static final int MEDIA_ID_INDEX = 0;
    private static final int MEDIA_MEDIA_ID_INDEX = 1;
    private static final int MEDIA_NAME_INDEX = 2;
    private static final int MEDIA_SUFFIX_INDEX = 3;
    private static final int MEDIA_URL_INDEX = 4;

    /**
     * Loads all media rows with the media projection and the provider's default order.
     */
    public static CursorLoader getMediaLoader(Context context) {
        CursorLoader loader = new CursorLoader(
                context, SinaZProvider.MEDIA_CONTENT_URI,
                MEDIA_PROJECTION, null, null, null);
        return loader;
    }

    /**
     * Finds the row _ID of the first media entry whose URL exactly equals mediaUrl. Null or empty
     * input returns -1 without a query, and so does a failed query or no match.
     */
    public static long getMediaId(ContentResolver resolver, String mediaUrl) {
        long mediaId = -1;
        if (TextUtils.isEmpty(mediaUrl)) {
            return mediaId;
        }

        String selection = MediaColumns.URL + "=?";
        String[] selectionArgs = new String[] { mediaUrl };
        Cursor cursor = resolver.query(SinaZProvider.MEDIA_CONTENT_URI,
                MEDIA_PROJECTION, selection, selectionArgs, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                mediaId = getMediaId(cursor);
            }
            cursor.close();
        }

        return mediaId;
    }

    /**
     * Position 0 is the provider _ID; getMediaMediaId reads the MEDIA_ID column at position 1
     * instead.
     */
    public static long getMediaId(Cursor cursor) {
        long mediaId = -1;
        if (cursor != null && cursor.getColumnCount() > MEDIA_ID_INDEX) {
            mediaId = cursor.getLong(MEDIA_ID_INDEX);
        }
        return mediaId;
    }

    public static long getMediaMediaId(Cursor cursor) {
        long mediaId = -1;
        if (cursor != null && cursor.getColumnCount() > MEDIA_MEDIA_ID_INDEX) {
            mediaId = cursor.getLong(MEDIA_MEDIA_ID_INDEX);
        }
        return mediaId;
    }

    public static String getMediaName(Cursor cursor) {
        String name = null;
        if (cursor != null && cursor.getColumnCount() > MEDIA_NAME_INDEX) {
            name = cursor.getString(MEDIA_NAME_INDEX);
        }
        return name;
    }

    public static String getMediaSuffix(Cursor cursor) {
        String suffix = null;
        if (cursor != null && cursor.getColumnCount() > MEDIA_SUFFIX_INDEX) {
            suffix = cursor.getString(MEDIA_SUFFIX_INDEX);
        }
        return suffix;
    }

    /**
     * Reads the URL at position 4. Returns null for a null cursor or fewer than five columns.
     */
    public static String getMediaUrl(Cursor cursor) {
        String url = null;
        if (cursor != null && cursor.getColumnCount() > MEDIA_URL_INDEX) {
            url = cursor.getString(MEDIA_URL_INDEX);
        }
        return url;
    }

}
