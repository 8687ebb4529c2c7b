/*
 * Tests SinaZProvider through the application's ContentResolver, the same path the app's helpers
 * use. Rows are written with insert or with DataHelper and read back with query or QueryHelper.
 * The checks are that tags are filtered by group id, and that a group lacking a sites array adds
 * nothing while the other groups' sites are still stored. They also check that the user sites
 * table honours a sort column and notifies cursors already open on it.
 */
package com.sina.pas.provider;

import static org.junit.Assert.assertEquals;

import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.ContentObserver;
import android.database.Cursor;

import com.google.gson.Gson;
import com.sina.pas.engine.data.DataHelper;
import com.sina.pas.http.bean.ZSiteGroupListBean;
import com.sina.pas.http.bean.ZTagBean;
import com.sina.pas.ui.data.QueryHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class SinaZProviderTest {

    @Test
    public void tagWrittenThroughTheResolverIsReadBackByGroup() {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        ContentValues values = new ContentValues();
        values.put("group_id", 210);
        values.put("tag_id", 57);
        values.put("tag", "婚礼");
        values.put("sort", 0);
        // Keys are the provider's raw column names; group_id 210 is the value getTempletTags
        // filters on below.
        resolver.insert(SinaZProvider.TAGS_CONTENT_URI, values);

        ArrayList<ZTagBean> tags = QueryHelper.getTempletTags(resolver, 210);
        assertEquals(1, tags.size());
        assertEquals(57, tags.get(0).getId());
        assertEquals("婚礼", tags.get(0).getName());
        // Another group id yields an empty list rather than every tag, so the filter really
        // applies.
        assertEquals(0, QueryHelper.getTempletTags(resolver, 209).size());
    }

    @Test
    public void aGroupWithNoSiteListLeavesTheOtherGroupsSitesStored() {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        // Group 1 has no sites key, so after parsing its sites field is left null by Gson; group 2
        // has one site, id 101.
        ZSiteGroupListBean groups = new Gson().fromJson("{\"status\":200,\"data\":[{\"id\":1,\"name\":\"空\"},"
                + "{\"id\":2,\"name\":\"婚礼\",\"sites\":[{\"id\":101,\"name\":\"婚礼邀请\"}]}]}",
                ZSiteGroupListBean.class);
        DataHelper.getInstance().updateGroupPublicSites(resolver, groups);
        Cursor c = resolver.query(SinaZProvider.PUBLIC_SITES_CONTENT_URI, new String[] {"site_id"}, null, null, null);
        // Exactly one row: group 1's missing list neither throws nor wipes the site stored for
        // group 2.
        assertEquals(1, c.getCount());
        c.close();
    }

    @Test
    public void userSitesTakeTheirSortColumnAndAnOpenCursorHearsOfNewRows() {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        // Opened before any insert so the observer registered next can hear later changes.
        Cursor c = resolver.query(SinaZProvider.USER_SITES_CONTENT_URI, null, null, null, "sort");
        final boolean[] changed = new boolean[1];
        c.registerContentObserver(new ContentObserver(null) {
            @Override
            public void onChange(boolean selfChange) {
                changed[0] = true;
            }
        });
        // Inserted in descending sort order, 2 then 1, so the top row after sorting is not simply
        // the first one inserted.
        for (int sort : new int[] {2, 1}) {
            ContentValues values = new ContentValues();
            values.put("site_id", 300 + sort);
            values.put("sort", sort);
            resolver.insert(SinaZProvider.USER_SITES_CONTENT_URI, values);
        }
        // Holds only if the provider's inserts notify the URI this cursor watches.
        assertTrue(changed[0]);
        c.close();
        c = resolver.query(SinaZProvider.USER_SITES_CONTENT_URI, new String[] {"site_id"}, null, null, "sort");
        c.moveToFirst();
        // site_id is 300 plus sort, so sort 1 gives 301, the first row of an ascending sort.
        assertEquals(301, c.getLong(0));
        c.close();
    }
}
