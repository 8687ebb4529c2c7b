/*
 * Holds the names that the SQLite schema and the content provider share: table names, column names
 * for each table, the status and media type codes, and the database file name and version. Nested
 * interfaces group the constants by table. PublicSitesColumns and TemplSitesColumns extend
 * UserSitesColumns to reuse its column names and add their own tag and group columns. The helper
 * builds its CREATE statements from these names, and the provider builds its URIs and matcher
 * paths from the table names. Renaming a constant therefore changes both the stored schema and the
 * public URIs.
 */
package com.sina.pas.provider;

/**
 * 数据库表结构.
 */
public class SinaZDatabase {
    
    /**
     * Each value is both an SQL table name and the first path segment the provider matches. A new
     * table needs a name here plus a CREATE statement in the helper and matcher entries in the
     * provider.
     */
    public interface Tables {
        public static final String TAGS = "tags"; //导航
        public static final String USER_SITES = "user_sites"; //用户模板站点
        public static final String PUBLIC_SITES = "public_sites"; //公共样例站点
        public static final String TEMPLET_SITES = "templet_sites"; //样例站点
        
        public static final String MEDIA = "media"; //媒体库
    }
    
    public interface TagsColumns {
        public static final String _ID = "_id";
        /** 组ID，用于定位是哪一组导航列表. */
        public static final String GROUP_ID = "group_id";
        /** 分类ID. */
        public static final String TAG_ID = "tag_id";
        /** 分类名称. */
        public static final String TAG = "tag";
        /** 分类在组中的排列顺序. */
        public static final String SORT = "sort";
        
    }
    
    public interface UserSitesColumns {
        public static final String _ID = "_id";
        /** 创建者. */
        public static final String CREATE_USER = "create_user";
        /** 创建时间. */
        public static final String CREATE_TIME = "create_time";
        /** 更新者. */
        public static final String UPDATE_USER = "update_user";
        /** 更新时间戳. */
        public static final String UPDATE_TIME = "update_time";
        

        /** 站点ID. */
        public static final String SITE_ID = "site_id";
        /**
         * Owner of the site row. Only the user_sites table creates this column, even though both
         * subinterfaces inherit the name.
         */
        public static final String USER_ID = "user_id";
        /** 站点名称. */
        public static final String NAME = "name";
        /** 站点图标. */
        public static final String THUMB = "thumb";
        /** 站点描述. */
        public static final String DESC = "desc";
        /** 站点状态. */
        public static final String STATUS = "status";
        /** 排列顺序. */
        public static final String SORT = "sort";
        
        // 本地站点状态
        public static final int STATUS_HIDDEN = 0; //隐藏
        public static final int STATUS_DRAFT = 1; // 草稿
        public static final int STATUS_RELEASED = 2; // 已发布
        /**
         * STATUS_UNKNOWN is not the column default. STATUS is created without DEFAULT or NOT NULL,
         * so an insert that omits it stores NULL rather than -1.
         */
        public static final int STATUS_UNKNOWN = -1; // 未知
    }
    

    /**
     * Inherits every UserSitesColumns name, but the created public_sites table only has _id, the
     * four create/update columns, SITE_ID, NAME, THUMB, SORT and TAG_ID.
     */
    public interface PublicSitesColumns extends UserSitesColumns {
        public static final String TAG_ID = "tag_id";
    }
    
    /**
     * The created templet_sites table has the create/update columns, SITE_ID, NAME, SORT,
     * GROUP_ID, TAG_ID and TAG. It has no THUMB, USER_ID, DESC or STATUS columns.
     */
    public interface TemplSitesColumns extends UserSitesColumns {
        /** 分类名称. */
        public static final String TAG = "tag";
        public static final String TAG_ID = "tag_id";
        public static final String GROUP_ID = "group_id";
    }
    
    public interface MediaColumns {
        public static final String _ID = "_id";
        /** 素材ID. */
        public static final String MEDIA_ID = "media_id";
        /** 素材所属人. */
        public static final String USER_ID = "user_id";
        /** 视频、音频、图片 */
        public static final String TYPE = "type";

        /**
         * Codes stored in the TYPE column. That column has no default, so a row inserted without a
         * type reads back NULL.
         */
        public static final int TYPE_IMAGE = 1; // 图片
        public static final int TYPE_MUSIC = 2; // 音乐
        public static final int TYPE_VIDEO = 3; // 视频

        public static final String NAME = "name";
        public static final String SUFFIX = "suffix";
        public static final String URL = "url";
        public static final String SIZE = "size";
    }

    public interface DocumentsColumns {

    }
    
    public static final String DATABASE_NAME = "sinaz.db";
    /**
     * Passed to SQLiteOpenHelper. Raising this number makes the helper call onUpgrade on devices
     * that already have the file at a lower version.
     */
    public static final int DATABASE_VERSION = 1;
    
}
