package com.zentaria.business.bean;

import com.zentaria.baselib.bean.SendFileResultBean;

/**
 * 收到的文件消息（#30#{json}#），与发送结果的 record 字段相同
 */
public class ReceiveFileBean extends SendFileResultBean.RecordBean {
}
