/*
 * Exposes the local SQLite tables through content URIs. A static UriMatcher maps each table path,
 * an optional numeric row id, and a templet_sites group path to an int code. Every operation
 * matches the URI first, then uses that code to pick the table and any extra WHERE clause. Each
 * operation runs on the single writable database opened in onCreate and shared by all calls.
 * Queries register their URI for change notification, and writes that change rows call
 * notifyChange on the URI. Any code an operation does not handle throws IllegalArgumentException.
 */
package com.sina.pas.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.provider.BaseColumns;
import android.text.TextUtils;

import com.sina.pas.provider.SinaZDatabase.TagsColumns;

public class SinaZProvider extends ContentProvider {
    public static final String AUTHORITY = "com.sina.z.provider";
    private static final String CONTENT_AUTHORITY = "content://" + AUTHORITY + "/";
    
    /**
     * MIME prefixes that getType joins with the table name: dir for a whole table or a group, and
     * item for one row.
     */
    private static final String TYPE_DIR = "vnd.android.cursor.dir/";
    private static final String TYPE_ITEM = "vnd.android.cursor.item/";
    
    public static final Uri TAGS_CONTENT_URI = Uri.parse(CONTENT_AUTHORITY + SinaZDatabase.Tables.TAGS);
    public static final Uri PUBLIC_SITES_CONTENT_URI = Uri.parse(CONTENT_AUTHORITY + SinaZDatabase.Tables.PUBLIC_SITES);
    public static final Uri USER_SITES_CONTENT_URI = Uri.parse(CONTENT_AUTHORITY + SinaZDatabase.Tables.USER_SITES);
    public static final Uri TEMPLET_SITES_CONTENT_URI = Uri.parse(CONTENT_AUTHORITY + SinaZDatabase.Tables.TEMPLET_SITES);
    
    
    /**
     * Callers append a numeric group id, for example with ContentUris.withAppendedId, so the URI
     * matches TEMPLET_GROUP. The bare path matches no pattern and is rejected.
     */
    public static final Uri TEMPLET_GROUP_CONTENT_URI = Uri.parse(CONTENT_AUTHORITY + SinaZDatabase.Tables.TEMPLET_SITES + "/group");
    
    public static final Uri MEDIA_CONTENT_URI = Uri.parse(CONTENT_AUTHORITY + SinaZDatabase.Tables.MEDIA);
    
    /**
     * The match codes only need to be distinct. Each table uses a multiple of ten for the whole
     * table and that value plus one for a single row by _id.
     */
    private static final int TAGS = 0;
    private static final int TAGS_ID = 1;
    private static final int PUBLIC_SITES = 10;
    private static final int PUBLIC_SITES_ID = 11;
    private static final int USER_SITES = 20;
    private static final int USER_SITES_ID = 21;
    private static final int TEMPLET_SITES = 30;
    private static final int TEMPLET_SITES_ID = 31;
    private static final int TEMPLET_GROUP = 32;
    private static final int MEDIA = 40;
    private static final int MEDIA_ID = 41;

    /**
     * NO_MATCH (-1) is returned for any unregistered path, and every switch below sends it to the
     * default branch.
     */
    private static final UriMatcher sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    
    static {
        sUriMatcher.addURI(AUTHORITY, SinaZDatabase.Tables.TAGS, TAGS);
        // "#" matches one numeric segment, so tags/7 gives TAGS_ID while tags/abc gives NO_MATCH.
        sUriMatcher.addURI(AUTHORITY, SinaZDatabase.Tables.TAGS + "/#", TAGS_ID);
        
        sUriMatcher.addURI(AUTHORITY, SinaZDatabase.Tables.PUBLIC_SITES, PUBLIC_SITES);
        sUriMatcher.addURI(AUTHORITY, SinaZDatabase.Tables.PUBLIC_SITES + "/#", PUBLIC_SITES_ID);
        
        sUriMatcher.addURI(AUTHORITY, SinaZDatabase.Tables.USER_SITES, USER_SITES);
        sUriMatcher.addURI(AUTHORITY, SinaZDatabase.Tables.USER_SITES + "/#", USER_SITES_ID);
        
        sUriMatcher.addURI(AUTHORITY, SinaZDatabase.Tables.TEMPLET_SITES, TEMPLET_SITES);
        sUriMatcher.addURI(AUTHORITY, SinaZDatabase.Tables.TEMPLET_SITES + "/#", TEMPLET_SITES_ID);
        // This pattern does not clash with templet_sites/# because "group" is not numeric, so
        // templet_sites/group/3 fits only this pattern.
        sUriMatcher.addURI(AUTHORITY, SinaZDatabase.Tables.TEMPLET_SITES + "/group/#", TEMPLET_GROUP);
        
        sUriMatcher.addURI(AUTHORITY, SinaZDatabase.Tables.MEDIA, MEDIA);
        sUriMatcher.addURI(AUTHORITY, SinaZDatabase.Tables.MEDIA + "/#", MEDIA_ID);
    }
    
    private SinaZDatabaseHelper mDbHelper;
    /**
     * Opened once in onCreate and reused by every query, insert, update and delete below.
     */
    private SQLiteDatabase mDb;

    public SinaZProvider() {
    }

    @Override
    public boolean onCreate() {
        mDbHelper = new SinaZDatabaseHelper(getContext());
        // Opening the database here runs SinaZDatabaseHelper.onCreate on first use, so the tables
        // exist before any request arrives.
        mDb = mDbHelper.getWritableDatabase();
        return true;
    }

    @Override
    public String getType(Uri uri) {
        String retType = null;
        // Row codes give the item type. TEMPLET_GROUP gives the dir type because a group can hold
        // many rows, so templet_sites/group/2 yields vnd.android.cursor.dir/templet_sites.
        int match = sUriMatcher.match(uri);
        switch (match) {
        case TAGS:
            retType = TYPE_DIR + SinaZDatabase.Tables.TAGS;
            break;
        case TAGS_ID:
            retType = TYPE_ITEM + SinaZDatabase.Tables.TAGS;
            break;
            
        case PUBLIC_SITES:
            retType = TYPE_DIR + SinaZDatabase.Tables.PUBLIC_SITES;
            break;
        case PUBLIC_SITES_ID:
            retType = TYPE_ITEM + SinaZDatabase.Tables.PUBLIC_SITES;
            break;
            
        case USER_SITES:
            retType = TYPE_DIR + SinaZDatabase.Tables.USER_SITES;
            break;
        case USER_SITES_ID:
            retType = TYPE_ITEM + SinaZDatabase.Tables.USER_SITES;
            break;
            
        case TEMPLET_SITES:
            retType = TYPE_DIR + SinaZDatabase.Tables.TEMPLET_SITES;
            break;
        case TEMPLET_SITES_ID:
            retType = TYPE_ITEM + SinaZDatabase.Tables.TEMPLET_SITES;
            break;
        case TEMPLET_GROUP:
            retType = TYPE_DIR + SinaZDatabase.Tables.TEMPLET_SITES;
            break;
        
        case MEDIA:
            retType = TYPE_DIR + SinaZDatabase.Tables.MEDIA;
            break;
        case MEDIA_ID:
            retType = TYPE_ITEM + SinaZDatabase.Tables.MEDIA;
            break;
            
        default:
            throw new IllegalArgumentException("Unkwon uri: " + uri.toString());
        }
        return retType;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // A new builder is made on each call, so WHERE text appended for one request cannot carry
        // over into another.
        final SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        int match = sUriMatcher.match(uri);
        switch (match) {
        // Row cases have no break. Each appends _id=<n> and then drops into the table case below
        // it to set the table. For tags/7 the builder ends up with table tags and WHERE _id=7,
        // which SQLiteQueryBuilder combines with the caller's selection using AND.
        case TAGS_ID:
            // _id is declared in this case but is in scope for the whole switch block, so each
            // later row case assigns it before using it.
            long _id = ContentUris.parseId(uri);
            qb.appendWhere(BaseColumns._ID + "=" + _id);
        case TAGS:
            qb.setTables(SinaZDatabase.Tables.TAGS);
            break;
            
        case PUBLIC_SITES_ID:
            _id = ContentUris.parseId(uri);
            qb.appendWhere(BaseColumns._ID + "=" + _id);
        case PUBLIC_SITES:
            qb.setTables(SinaZDatabase.Tables.PUBLIC_SITES);
            break;
            
        case USER_SITES_ID:
            _id = ContentUris.parseId(uri);
            qb.appendWhere(BaseColumns._ID + "=" + _id);
        case USER_SITES:
            qb.setTables(SinaZDatabase.Tables.USER_SITES);
            break;
            
        case TEMPLET_SITES_ID:
            _id = ContentUris.parseId(uri);
            qb.appendWhere(BaseColumns._ID + "=" + _id);
        case TEMPLET_SITES:
            qb.setTables(SinaZDatabase.Tables.TEMPLET_SITES);
            break;
            
        case TEMPLET_GROUP:
            // parseId reads the last path segment, so templet_sites/group/4 filters on group_id=4.
            // This case sets the table itself and ends with break instead of falling through.
            long groupId = ContentUris.parseId(uri);
            qb.appendWhere(TagsColumns.GROUP_ID + "=" + groupId);
            qb.setTables(SinaZDatabase.Tables.TEMPLET_SITES);
            break;
        case MEDIA_ID:
            _id = ContentUris.parseId(uri);
            qb.appendWhere(BaseColumns._ID + "=" + _id);
        case MEDIA:
            qb.setTables(SinaZDatabase.Tables.MEDIA);
            break;
            
        default:
            throw new IllegalArgumentException("Unkwon uri: " + uri.toString());
        }
        // groupBy and having are always null here. A null sortOrder leaves the row order up to
        // SQLite.
        final Cursor c = qb.query(mDb, projection, selection, selectionArgs, null, null, sortOrder);
        // Ties the cursor to the request URI, so a later notifyChange from a write to this URI
        // fires the cursor's content observers.
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        Uri resultUri = null;
        String table = null;
        int match = sUriMatcher.match(uri);
        // Only whole-table codes are accepted. Inserting through a row or group URI throws.
        switch (match) {
        case TAGS:
            table = SinaZDatabase.Tables.TAGS;
            break;
        case PUBLIC_SITES:
            table = SinaZDatabase.Tables.PUBLIC_SITES;
            break;
        case USER_SITES:
            table = SinaZDatabase.Tables.USER_SITES;
            break;
        case TEMPLET_SITES:
            table = SinaZDatabase.Tables.TEMPLET_SITES;
            break;
        case MEDIA:
            table = SinaZDatabase.Tables.MEDIA;
            break;
        default:
            throw new IllegalArgumentException("Unkwon uri: " + uri.toString());
        }

        // SQLiteDatabase.insert returns -1 on failure instead of throwing. In that case no
        // notification is sent and null is returned. If a tags insert gets row 12, the result is
        // the tags URI with /12 appended.
        long rowId = mDb.insert(table, null, values);
        if (rowId > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
            resultUri = ContentUris.withAppendedId(uri, rowId);
        }
        return resultUri;
    }
    
    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        String table = null;
        int match = sUriMatcher.match(uri);
        switch (match) {
        case TAGS:
            table = SinaZDatabase.Tables.TAGS;
            break;
        case PUBLIC_SITES:
            table = SinaZDatabase.Tables.PUBLIC_SITES;
            break;
        case USER_SITES:
            table = SinaZDatabase.Tables.USER_SITES;
            break;
        case TEMPLET_SITES:
            table = SinaZDatabase.Tables.TEMPLET_SITES;
            break;
        case MEDIA:
            table = SinaZDatabase.Tables.MEDIA;
            break;
        default:
            throw new IllegalArgumentException("Unkwon uri: " + uri.toString());
        }

        // All rows go in one transaction. The first failed insert throws SQLException before
        // setTransactionSuccessful is reached, so endTransaction in the finally block rolls back
        // every row already inserted in this call and no notification is sent.
        mDb.beginTransaction();
        try {
            for (ContentValues value : values) {
                long rowId = mDb.insert(table, null, value);
                if (rowId < 0) {
                    throw new SQLException("Error to insert: " + uri);
                }
            }
            mDb.setTransactionSuccessful();
            // Sends one notification for the whole batch, and only after every row has been
            // inserted.
            getContext().getContentResolver().notifyChange(uri, null);

            // Returns the array length, which equals the number of rows inserted because any
            // failure throws. An empty array inserts nothing but still notifies and returns 0.
            return values.length;
        } finally {
            mDb.endTransaction();
        }
    }
    

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        String table = null;
        int match = sUriMatcher.match(uri);
        String tempWhere = null;
        switch (match) {
        // Row cases build an _id filter and fall through to set the table. TEMPLET_GROUP has no
        // case here, so group URIs cannot be used for updates.
        case TAGS_ID:
            long _id = ContentUris.parseId(uri);
            tempWhere = BaseColumns._ID + "=" + _id;
        case TAGS:
            table = SinaZDatabase.Tables.TAGS;
            break;
            
        case PUBLIC_SITES_ID:
            _id = ContentUris.parseId(uri);
            tempWhere = BaseColumns._ID + "=" + _id;
        case PUBLIC_SITES:
            table = SinaZDatabase.Tables.PUBLIC_SITES;
            break;
            
        case USER_SITES_ID:
            _id = ContentUris.parseId(uri);
            tempWhere = BaseColumns._ID + "=" + _id;
        case USER_SITES:
            table = SinaZDatabase.Tables.USER_SITES;
            break;
            
        case TEMPLET_SITES_ID:
            _id = ContentUris.parseId(uri);
            tempWhere = BaseColumns._ID + "=" + _id;
        case TEMPLET_SITES:
            table = SinaZDatabase.Tables.TEMPLET_SITES;
            break;
            
        case MEDIA_ID:
            _id = ContentUris.parseId(uri);
            tempWhere = BaseColumns._ID + "=" + _id;
        case MEDIA:
            table = SinaZDatabase.Tables.MEDIA;
            break;
            
        default:
            throw new IllegalArgumentException("Unkwon uri: " + uri.toString());
        }
        // The _id filter is combined with any caller selection. For tags/5 with selection tag=?,
        // the WHERE becomes _id=5 AND (tag=?). The parentheses stop an OR in the caller's text
        // from widening the match beyond that row.
        if (tempWhere != null) {
            if (TextUtils.isEmpty(selection)) {
                selection = tempWhere;
            } else {
                selection = tempWhere + " AND (" + selection + ")";
            }
        }
        // A null or empty selection on a table URI updates every row. Observers are notified only
        // when at least one row changed.
        int count = mDb.update(table, values, selection, selectionArgs);
        if (count > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        String table = null;
        int match = sUriMatcher.match(uri);
        String tempWhere = null;
        switch (match) {
        // Handles URIs the same way as update: row URIs add an _id filter and group URIs are
        // rejected.
        case TAGS_ID:
            long _id = ContentUris.parseId(uri);
            tempWhere = BaseColumns._ID + "=" + _id;
        case TAGS:
            table = SinaZDatabase.Tables.TAGS;
            break;
            
        case PUBLIC_SITES_ID:
            _id = ContentUris.parseId(uri);
            tempWhere = BaseColumns._ID + "=" + _id;
        case PUBLIC_SITES:
            table = SinaZDatabase.Tables.PUBLIC_SITES;
            break;
            
        case USER_SITES_ID:
            _id = ContentUris.parseId(uri);
            tempWhere = BaseColumns._ID + "=" + _id;
        case USER_SITES:
            table = SinaZDatabase.Tables.USER_SITES;
            break;
            
        case TEMPLET_SITES_ID:
            _id = ContentUris.parseId(uri);
            tempWhere = BaseColumns._ID + "=" + _id;
        case TEMPLET_SITES:
            table = SinaZDatabase.Tables.TEMPLET_SITES;
            break;
            
        case MEDIA_ID:
            _id = ContentUris.parseId(uri);
            tempWhere = BaseColumns._ID + "=" + _id;
        case MEDIA:
            table = SinaZDatabase.Tables.MEDIA;
            break;
            
        default:
            throw new IllegalArgumentException("Unkwon uri: " + uri.toString());
        }
        // Combined the same way as in update, so deleting media/9 with an extra selection removes
        // row 9 only if that row also meets the condition.
        if (tempWhere != null) {
            if (TextUtils.isEmpty(selection)) {
                selection = tempWhere;
            } else {
                selection = tempWhere + " AND (" + selection + ")";
            }
        }
        // With a null selection on a table URI, SQLiteDatabase.delete removes every row of that
        // table.
        int count = mDb.delete(table, selection, selectionArgs);
        if (count > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return count;
    }
}
