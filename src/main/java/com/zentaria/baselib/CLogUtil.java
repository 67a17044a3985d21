/*
 * Tagged logging that keeps only messages whose tag contains CheckConnectionListener and writes
 * them with a timestamp through LogRecordUtils. Every other tag is dropped.
 */
package com.zentaria.baselib;

import java.util.Date;

public class CLogUtil {

    public static void d(String tag, String msg) {
        log(tag, msg);
    }

    public static void log(String tag,String msg){
        //tag CheckConnectionListener
        if (tag.contains("CheckConnectionListener")){
            //打印日志
            LogRecordUtils.getInstance().record((new Date()) + "===" + "CheckConnectionListener" + "==" + msg);
        }
    }
}
