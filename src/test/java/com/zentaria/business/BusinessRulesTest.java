/*
 * Pins rules the screens rely on: how scheme notices yield titles and whether they carry URLs,
 * which display name a user gets, which chat row type a message maps to, and how sessions sort.
 * The two helpers build beans with only the field under test set.
 */
package com.zentaria.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.zentaria.business.bean.MsgBean;
import com.zentaria.business.bean.MsgSessionBean;
import com.zentaria.business.router.FoxSchemeUtil;
import com.zentaria.business.utils.UserNameUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BusinessRulesTest {

    @Test
    public void noticeTitlesComeFromTheQuery() {
        FoxSchemeUtil util = FoxSchemeUtil.getInstance();
        // The query values are percent-encoded UTF-8, and getTitle returns them decoded.
        String notice = "app://gpsclock?title=%E6%89%93%E5%8D%A1&subTitle=%E4%BB%8A%E6%97%A5&innerurl=aHR0cA%3D%3D";
        assertEquals("打卡", util.getTitle(notice));
        assertEquals("打卡\n今日", util.buildDisplayTitle(notice));
        // Text after # in the notice is kept at the end of the display title, after the title and
        // subtitle joined by a newline.
        assertEquals("打卡\n今日#3", util.buildDisplayTitle(notice + "#3"));
        // The innerurl parameter counts as a URL, so hasNoUrls is false here and true for a notice
        // with only a title.
        assertFalse(util.hasNoUrls(notice));
        assertTrue(util.hasNoUrls("web://x?title=a"));
    }

    @Test
    public void displayNamesPreferChineseNamesAndNameTheAssistant() {
        assertEquals("王小明", UserNameUtil.resolveUserName("f1234567", "王小明"));
        // An empty name falls back to the user number; a Latin name such as Amy is kept just as a
        // Chinese one is.
        assertEquals("f1234567", UserNameUtil.resolveUserName("f1234567", ""));
        assertEquals("聚會小助手", UserNameUtil.resolveUserName("jhassistant", "jhassistant@openfire.main.server"));
        assertEquals("Amy", UserNameUtil.resolveUserName("f1234567", "Amy"));
    }

    @Test
    public void chatRowsFollowTheMessageDirection() {
        // The item type equals the isComing value for 0, 1 and 2.
        assertEquals(0, message(0).getItemType());
        assertEquals(1, message(1).getItemType());
        assertEquals(2, message(2).getItemType());
    }

    @Test
    public void sessionsSortNewestFirst() {
        MsgSessionBean older = session("2024-05-01 09:59:59:999");
        MsgSessionBean newer = session("2024-05-01 10:00:00:000");
        // The two times are one millisecond apart, so the order rests on the milliseconds field;
        // the null time sorts after both dated sessions.
        MsgSessionBean undated = session(null);
        List<MsgSessionBean> list = new ArrayList<>(Arrays.asList(undated, older, newer));
        Collections.sort(list);
        assertEquals(Arrays.asList(newer, older, undated), list);
    }

    private static MsgBean message(int isComing) {
        MsgBean bean = new MsgBean();
        bean.setIsComing(isComing);
        return bean;
    }

    private static MsgSessionBean session(String time) {
        MsgSessionBean bean = new MsgSessionBean();
        bean.setTime(time);
        return bean;
    }
}
