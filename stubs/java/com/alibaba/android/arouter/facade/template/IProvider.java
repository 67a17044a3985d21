// Stand-in for ARouter (the real one finds its routes by scanning dex files, which a JVM host has not); called members only.
package com.alibaba.android.arouter.facade.template;

import android.content.Context;

public interface IProvider {
    void init(Context context);
}
