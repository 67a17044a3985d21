/*
 * Routes decoded QR text to the attached QrView. Empty text shows an invalid-code notice, and a
 * "codeScanAssets" caller gets the raw text back. Text containing "http" is checked as a web link.
 * Anything else is parsed as JSON, after AES decryption when it lacks "type", and is dispatched on
 * its "type" field to the login-confirm or friend-profile screen. decodeQrImage decodes an image
 * file on a background executor and feeds the text into the same handleScanResult path.
 * requestQrLogin builds a QrRequest from the login code's JSON plus device data and reports the
 * server answer through openScanConfirm.
 */
package com.zentaria.appnews.qr;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;

import com.zentaria.baselib.CLogUtil;
import com.zentaria.baselib.SPUtils;
import com.zentaria.baselib.utils.ZentariaThreadExecutor;
import com.zentaria.baselib.utils.PreferencesUtils;
import com.zentaria.business.mvp.ZentariaPresenter;
import com.zentaria.business.utils.FileDecodeUtils;
import com.zentaria.common.utils.DeviceUuidFactory;
import com.zentaria.common.utils.InternetUtils;
import com.zentaria.common.utils.algoithm.AESOperatorUtil;
import com.zentaria.common.utils.files.FileUtils;
import com.zentaria.http.ZentariaHttpClient;
import com.zentaria.http.bean.QrRequest;
import com.zentaria.http.bean.QrResult;
import com.zentaria.http.interfaces.OnAppResultListener;
import com.zentaria.http.utils.ErrorHandler;
import com.king.zxing.util.CodeUtils;

import java.io.File;

import org.json.JSONObject;

public class QrPresenter extends ZentariaPresenter<QrView> {

    /**
     * scanKey comes from the scanner screen's "key" extra. decodeQrImage passes null, so the
     * raw-return branch never applies to images.
     */
    public void handleScanResult(String qrContent, String scanKey) {
        // 解析二维码内容并根据业务逻辑跳转页面
        if (TextUtils.isEmpty(qrContent)) {
            if (isViewAttached() && getView() != null) {
                getView().showInvalidQr();
            }
            return;
        }
        // The "codeScanAssets" caller only wants the text handed back, so no URL check, decryption
        // or JSON parsing happens.
        if ("codeScanAssets".equals(scanKey)) {
            if (getView() != null && isViewAttached()) {
                getView().showScanResult(qrContent);
            }
            return;
        }
        // The test is a plain substring match, so any text containing "http" anywhere goes to
        // handleUrlResult. That method rejects it unless it parses as an http or https URI with a
        // host.
        if (qrContent.contains("http")) {
            handleUrlResult(qrContent);
        } else {
            // Payloads carrying "type" in clear text are parsed as is. Any other text is treated
            // as ciphertext and decrypted with the backupKey and backupIv pair before parsing.
            if (!qrContent.contains("type")) {
                qrContent = AESOperatorUtil.getInstance().decryptStringWithKey(qrContent, AESOperatorUtil.getInstance().backupKey, AESOperatorUtil.getInstance().backupIv);//解密AES
            }
            // A JSON parse failure, a missing "type", or an exception from handleLoginQr is caught
            // below with no view callback. A type other than the two handled here is also dropped
            // without feedback.
            try {
                JSONObject qrObject = new JSONObject(qrContent);
                String type = qrObject.getString("type");
                //扫码登录确认界面
                if (type.equals("scan_login")) {
                    handleLoginQr(qrObject, qrContent);
                } else if (type.equals("scan_addFriend")) {
                    handleFriendQr(qrObject);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public final void handleUrlResult(String qrContent) {
        if (!isWebUrl(qrContent)) {
            if (getView() != null && isViewAttached()) {
                getView().showInvalidQr();
            }
            return;
        }
        if (getView() != null && isViewAttached()) {
            getView().openWebPage(qrContent);
        }
    }

    /**
     * Both a web scheme and a non-empty host are required. For example, "http:abc" has scheme http
     * but no host, so it fails and the user sees the invalid-code notice.
     */
    private static boolean isWebUrl(String content) {
        Uri uri = Uri.parse(content);
        String scheme = uri.getScheme();
        return ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme))
                && !TextUtils.isEmpty(uri.getHost());
    }

    /**
     * Decoding, any decryption and the handleScanResult call all run on the executor's thread, not
     * on the caller's.
     */
    public void decodeQrImage(String path) {
        ZentariaThreadExecutor.getExecutor().execute(() -> {
            String imgPath = path;
            try {
                // Files that need decoding are first decrypted into the decode temp dir under the
                // same file name, and the copy is scanned.
                if (FileDecodeUtils.isDecodable(imgPath)) {
                    File filePath = new File(imgPath);
                    // The decrypted copy keeps the source file name inside
                    // FileUtils.decodeTempDir.
                    File distFile = new File(FileUtils.decodeTempDir, filePath.getName());
                    AESOperatorUtil.getInstance().decryptFile(filePath, distFile);
                    imgPath = distFile.getAbsolutePath();
                }

                // The whole image is tried first. Only an empty result triggers the second pass on
                // a center crop.
                String scanResult = CodeUtils.parseCode(imgPath);
                if (TextUtils.isEmpty(scanResult)) {
                    //识别失败时裁剪中心区域后再识别
                    Bitmap bitmap = BitmapFactory.decodeFile(imgPath);
                    bitmap = cropCenterSquare(bitmap, 400);
                    // The crop is written to a file named "test" because CodeUtils.parseCode here
                    // takes a path, not a Bitmap.
                    String tmpImg = FileUtils.saveBitmap(bitmap, "test");
                    scanResult = CodeUtils.parseCode(tmpImg);
                }
                handleScanResult(scanResult, null);
            } catch (Exception e) {
                // Any failure, including a crop that does not fit, ends here with no view
                // callback.
                e.printStackTrace();
            }
        });
    }

    /**
     * The whole JSON object is passed on. The view reads its "userId" field.
     */
    public final void handleFriendQr(JSONObject qrObject) {
        if (getView() != null && isViewAttached()) {
            getView().openUserProfile(qrObject);
        }
    }

    /**
     * "time" is read as a string and parsed to epoch milliseconds. Codes more than 60 s old or 60
     * s in the future count as expired. Example: time = now - 90000 gives diff 90000 > 60000, so
     * showQrExpired is called. A missing or non-numeric "time" throws to handleScanResult's catch.
     */
    public final void handleLoginQr(JSONObject qrObject, String qrContent) throws Exception {
        //判断时间
        long time = Long.parseLong(qrObject.getString("time"));
        long diff = System.currentTimeMillis() - time;
        if (Math.abs(diff) > 60 * 1000L) {
            if (isViewAttached() && getView() != null) {
                getView().showQrExpired();
            }
            return;
        }
        if (isViewAttached() && getView() != null) {
            // The full text, already decrypted if that was needed, is forwarded so the confirm
            // screen can resend it through requestQrLogin.
            getView().openScanConfirm(qrContent);
        }
    }

    /**
     * Requires JSON with projectCode, projectName, userIp and uuid. If any of them is missing, the
     * exception is caught below, no request is sent and no view method is called.
     */
    public void requestQrLogin(String qrContent) {
        try {
            JSONObject qrObject = new JSONObject(qrContent);
            QrRequest qrRequest = new QrRequest();
            qrRequest.appType = "juhui_Android";
            qrRequest.phoneIp = InternetUtils.getLocalIpAddress(mContext);
            // The stored "DEVICETOKEN" is preferred. When it is empty, a generated device UUID is
            // sent instead, in the mac field.
            String deviceToken = SPUtils.getInstance(mContext).get("DEVICETOKEN", "");
            if (TextUtils.isEmpty(deviceToken)) {
                deviceToken = new DeviceUuidFactory(mContext).getDeviceUuid().toString();
            }
            qrRequest.mac = deviceToken;
            qrRequest.projectCode = qrObject.getString("projectCode");
            qrRequest.projectName = qrObject.getString("projectName");
            qrRequest.userIp = qrObject.getString("userIp");
            qrRequest.userNo = PreferencesUtils.getStringPref(mContext, "username");
            qrRequest.uuid = qrObject.getString("uuid");
            CLogUtil.log("mCaptureHelper", "===qrRequest====" + qrRequest.toString());
            ZentariaHttpClient.getInstance().getAppClient().scanQrLogin(qrRequest, new OnAppResultListener<QrResult>() {
                @Override
                public void onSuccess(QrResult qrLoginResult) {
                    CLogUtil.log("mCaptureHelper", "===HTTP====" + qrLoginResult);
                    if (isViewAttached() && getView() != null) {
                        // The confirm screen treats a result of "OK" as success and any other
                        // non-empty text as failure.
                        getView().openScanConfirm(qrLoginResult.result);
                    }
                }

                @Override
                public void onError(Throwable e) {
                    if (isViewAttached() && getView() != null) {
                        String errInfo = ErrorHandler.describeError(e);
                        getView().onError(errInfo);
                        // Passing null lets the confirm screen close its progress dialog without
                        // showing a second toast after the error message.
                        getView().openScanConfirm(null);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Offsets center the square. For example, a 1000x800 bitmap with size 400 gives x=300 and
     * y=200. Both sides must be at least size, or the offsets are negative and createBitmap
     * throws.
     */
    public final Bitmap cropCenterSquare(Bitmap src, int size) {
        int w = src.getWidth();
        int h = src.getHeight();

        int x = (w - size) / 2;
        int y = (h - size) / 2;

        return Bitmap.createBitmap(src, x, y, size, size);
    }

}
