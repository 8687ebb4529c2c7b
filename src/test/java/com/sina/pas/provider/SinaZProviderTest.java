package com.sina.pas.provider;

import static org.junit.Assert.assertEquals;

import android.content.ContentResolver;
import android.content.ContentValues;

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
        resolver.insert(SinaZProvider.TAGS_CONTENT_URI, values);

        ArrayList<ZTagBean> tags = QueryHelper.getTempletTags(resolver, 210);
        assertEquals(1, tags.size());
        assertEquals(57, tags.get(0).getId());
        assertEquals("婚礼", tags.get(0).getName());
        assertEquals(0, QueryHelper.getTempletTags(resolver, 209).size());
    }
}
