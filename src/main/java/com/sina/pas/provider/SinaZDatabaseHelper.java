/*
 * Creates the five SQLite tables named in SinaZDatabase the first time the database file is
 * opened, taking every column name from the column constants. The provider builds one instance in
 * its own onCreate and asks it for a writable database. SQLiteOpenHelper then calls onCreate only
 * when the file does not exist yet, and the CREATE statements run one after another. Integer key
 * and user columns default to -1 and timestamps default to 0, so inserts may leave them out.
 */
package com.sina.pas.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

import com.sina.pas.provider.SinaZDatabase.MediaColumns;
import com.sina.pas.provider.SinaZDatabase.PublicSitesColumns;
import com.sina.pas.provider.SinaZDatabase.Tables;
import com.sina.pas.provider.SinaZDatabase.TagsColumns;
import com.sina.pas.provider.SinaZDatabase.TemplSitesColumns;
import com.sina.pas.provider.SinaZDatabase.UserSitesColumns;

public class SinaZDatabaseHelper extends SQLiteOpenHelper {

    /**
     * Binds the helper to the file name and version from SinaZDatabase and uses the default cursor
     * factory. No file is opened until a database is requested.
     */
    public SinaZDatabaseHelper(Context context) {
        super(context, SinaZDatabase.DATABASE_NAME, null, SinaZDatabase.DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Every integer column here is NOT NULL with a default of -1, so a row inserted with only
        // TAG gets group_id, tag_id and sort all set to -1. AUTOINCREMENT keeps _id values from
        // being reused after rows are deleted.
        final String createTagsTable = 
                "CREATE TABLE " + Tables.TAGS + " (" +
                        BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                        TagsColumns.GROUP_ID + " INTEGER NOT NULL DEFAULT -1," +
                        TagsColumns.TAG_ID + " INTEGER NOT NULL DEFAULT -1," +
                        TagsColumns.TAG + " TEXT," +
                        TagsColumns.SORT + " INTEGER NOT NULL DEFAULT -1" +
                ");";
        // SQLiteOpenHelper runs onCreate inside a transaction. If any later execSQL throws, none
        // of the tables is kept and the version is not recorded, so creation is retried on the
        // next open.
        db.execSQL(createTagsTable);

        // user_sites is the only table with USER_ID, DESC and STATUS. STATUS has no default and no
        // NOT NULL, unlike the other integer columns.
        final String createUserSitesTable = 
                "CREATE TABLE " + Tables.USER_SITES + " (" +
                        BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                        UserSitesColumns.CREATE_USER + " INTEGER NOT NULL DEFAULT -1," +
                        UserSitesColumns.CREATE_TIME + " INTEGER NOT NULL DEFAULT 0," +
                        UserSitesColumns.UPDATE_USER + " INTEGER NOT NULL DEFAULT -1," +
                        UserSitesColumns.UPDATE_TIME + " INTEGER NOT NULL DEFAULT 0," +
                        UserSitesColumns.SITE_ID + " INTEGER NOT NULL DEFAULT -1," +
                        UserSitesColumns.USER_ID + " INTEGER NOT NULL DEFAULT -1," +
                        UserSitesColumns.NAME + " TEXT,"+ 
                        UserSitesColumns.THUMB + " TEXT," + 
                        UserSitesColumns.DESC + " TEXT,"+ 
                        UserSitesColumns.STATUS + " INTEGER," +
                        UserSitesColumns.SORT + " INTEGER NOT NULL DEFAULT -1" +
                ");";
        db.execSQL(createUserSitesTable);

        // SORT comes from TagsColumns here. Both SORT constants are the string "sort", so the
        // column name matches the one in UserSitesColumns.
        final String createPublicSitesTable = 
                "CREATE TABLE " + Tables.PUBLIC_SITES + " (" +
                        BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                        UserSitesColumns.CREATE_USER + " INTEGER NOT NULL DEFAULT -1," +
                        UserSitesColumns.CREATE_TIME + " INTEGER NOT NULL DEFAULT 0," +
                        UserSitesColumns.UPDATE_USER + " INTEGER NOT NULL DEFAULT -1," +
                        UserSitesColumns.UPDATE_TIME + " INTEGER NOT NULL DEFAULT 0," +
                        UserSitesColumns.SITE_ID + " INTEGER NOT NULL DEFAULT -1," +
                        UserSitesColumns.NAME + " TEXT," +
                        UserSitesColumns.THUMB + " TEXT," +
                        TagsColumns.SORT + " INTEGER NOT NULL DEFAULT -1," +
                        PublicSitesColumns.TAG_ID + " INTEGER NOT NULL DEFAULT -1" +
                ");";
        db.execSQL(createPublicSitesTable);

        // Carries GROUP_ID, which the provider's group URI filters on. It also holds the category
        // name as TAG text next to TAG_ID.
        final String createTempletSitesTable = 
                "CREATE TABLE " + Tables.TEMPLET_SITES + " (" +
                        BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                        UserSitesColumns.CREATE_USER + " INTEGER NOT NULL DEFAULT -1," +
                        UserSitesColumns.CREATE_TIME + " INTEGER NOT NULL DEFAULT 0," +
                        UserSitesColumns.UPDATE_USER + " INTEGER NOT NULL DEFAULT -1," +
                        UserSitesColumns.UPDATE_TIME + " INTEGER NOT NULL DEFAULT 0," +
                        UserSitesColumns.SITE_ID + " INTEGER NOT NULL DEFAULT -1," +
                        UserSitesColumns.NAME + " TEXT," +
                        TagsColumns.SORT + " INTEGER NOT NULL DEFAULT -1," +
                        TagsColumns.GROUP_ID + " INTEGER NOT NULL DEFAULT -1," +
                        TemplSitesColumns.TAG_ID + " INTEGER NOT NULL DEFAULT -1," +
                        TemplSitesColumns.TAG + " TEXT" +
                ");";
        db.execSQL(createTempletSitesTable);
        
        // TYPE holds one of the MediaColumns TYPE_ codes, and SIZE is an integer. Neither column
        // has a default, so values left out of an insert are stored as NULL.
        final String createMediaTable = 
                "CREATE TABLE " + Tables.MEDIA + " (" +
                        BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                        MediaColumns.MEDIA_ID + " INTEGER NOT NULL DEFAULT -1," +
                        MediaColumns.USER_ID + " INTEGER NOT NULL DEFAULT -1," +
                        MediaColumns.TYPE + " INTEGER," +
                        MediaColumns.NAME + " TEXT," +
                        MediaColumns.SUFFIX + " TEXT," +
                        MediaColumns.URL + " TEXT," +
                        MediaColumns.SIZE + " INTEGER" +
                ");";
        db.execSQL(createMediaTable);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

}
