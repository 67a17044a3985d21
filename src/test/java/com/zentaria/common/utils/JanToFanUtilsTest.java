/*
 * Checks both directions of the simplified and traditional character table, that characters
 * outside it pass through, and that TextUtil tells a simplified word from its traditional form.
 */
package com.zentaria.common.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class JanToFanUtilsTest {

    @Test
    public void shippedTableConvertsBothWays() {
        assertEquals("聯絡人頭像發送", JanToFanUtils.toTraditional("联络人头像发送"));
        assertEquals("联络人头像发送", JanToFanUtils.toSimplified("聯絡人頭像發送"));
        // characters outside the table stay as they are
        assertEquals("abc 123", JanToFanUtils.toTraditional("abc 123"));
    }

    @Test
    public void simplifiedKeywordIsRecognised() {
        assertTrue(TextUtil.isSimplifiedChinese("会议"));
        // The same word in traditional characters is not reported as simplified.
        assertFalse(TextUtil.isSimplifiedChinese("會議"));
    }
}
