/*
 * Three names for one operation: CodeUtils.createQRCode with the given content and centre logo at
 * a fixed size of 400.
 */
package com.zentaria.common.utils;

import android.graphics.Bitmap;

import com.king.zxing.util.CodeUtils;

public class QrGenerateUtils {

    /**
     * 生成二维码
     *
     * @param content 二维码内容
     * @param logo    二维码中间logo
     * @return 位图对象
     */
    public static Bitmap createQrCode(String content, Bitmap logo) {
        return generateQrCode(content, logo);
    }

    public static Bitmap createQrCodeWithLogo(String content, Bitmap logo) {
        return generateQrCode(content, logo);
    }

    public static Bitmap generateQrCode(String content, Bitmap logo) {
        return CodeUtils.createQRCode(content, 400, logo);
    }
}
