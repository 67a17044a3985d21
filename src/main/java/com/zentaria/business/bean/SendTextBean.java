/*
 * Holds forwarded text together with its source message and target contact.
 */
package com.zentaria.business.bean;

import com.zentaria.common.views.sortlistview.SortModel;

/**
 * 转发文字消息的请求
 */
public class SendTextBean {

    public String content;
    public String userNo;
    public MsgBean msgBean;
    public SortModel sortModel;

    public SendTextBean() {
    }
}
