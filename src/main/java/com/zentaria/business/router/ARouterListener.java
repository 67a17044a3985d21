/*
 * Contract for a callback that receives the Postcard once an ARouter navigation has arrived.
 */
package com.zentaria.business.router;

import com.alibaba.android.arouter.facade.Postcard;

/**
 * Describe: Arouter 跳转到达回调监听
 *
 */
public interface ARouterListener {
    void onArrival(Postcard postcard);
}
