/*
 * Checks TimeUtil's chat-time grouping and its server clock correction; the skew test stores an
 * offset in preferences and measures it against a timestamp of the current time.
 */
package com.zentaria.common.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.zentaria.baselib.AppUtils;
import com.zentaria.baselib.utils.PreferencesUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TimeUtilTest {

    @Test
    public void chatTimeHeadersCountFiveMinuteSpans() {
        // Spans are whole five-minute steps: 4:59.999 apart gives 0, and 11 minutes gives 11 / 5 =
        // 2.
        assertEquals(0, TimeUtil.fiveMinuteSpansBetween("2024-05-01 10:00:00:000", "2024-05-01 10:04:59:999"));
        assertEquals(2, TimeUtil.fiveMinuteSpansBetween("2024-05-01 10:00:00:000", "2024-05-01 10:11:00:000"));
    }

    @Test
    public void clockSkewAddsTheStoredServerOffset() {
        PreferencesUtils.putLongPref(AppUtils.getContext(), "serverDateAsync", 60_000L);
        String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS", Locale.getDefault()).format(new Date());
        long skew = TimeUtil.getServerClockSkew(now);
        // The stored 60 000 ms offset must come back, with up to 5 s allowed for time passing
        // between formatting now and the call.
        assertTrue(skew >= 60_000L && skew < 65_000L);
    }
}
