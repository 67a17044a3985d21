/*
 * Exercises JsonUtils on the shapes the app stores: a file record round-tripped through toJson2
 * and fromJson2, a URI query flattened into one JSON object, and an empty cached string read as a
 * list.
 */
package com.zentaria.baselib.utils.json;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.net.Uri;

import com.zentaria.baselib.bean.SendFileResultBean;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class JsonUtilsTest {

    @Test
    public void fileRecordSurvivesTheMessageJson() {
        SendFileResultBean.RecordBean record = new SendFileResultBean.RecordBean();
        // A non-ASCII name checks that the round trip keeps Unicode text intact.
        record.setFileName("報告.pdf");
        String json = JsonUtils.toJson2(record);
        assertEquals("報告.pdf", JsonUtils.fromJson2(json, SendFileResultBean.RecordBean.class).getFileName());
    }

    @Test
    public void uriQueryBecomesOneObject() throws Exception {
        JSONObject object = new JSONObject(JsonUtils.uriToJson(Uri.parse("app://clock?userNO=A1&lang=zh")));
        assertEquals("A1", object.getString("userNO"));
        assertEquals("zh", object.getString("lang"));
        // With no query the result is the empty string, not an empty JSON object.
        assertEquals("", JsonUtils.uriToJson(Uri.parse("app://clock")));
    }

    @Test
    public void emptyCachedListReadsAsEmpty() {
        // An empty string gives an empty list, so callers can iterate without a null check.
        assertTrue(JsonUtils.fromJsonArray("", SendFileResultBean.RecordBean[].class).isEmpty());
    }
}
