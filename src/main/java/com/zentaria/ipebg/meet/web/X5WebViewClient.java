/*
 * Gives a meeting web view its navigation and loading rules, sharing the host activity for
 * launching intents and showing toasts. Requests for files under the app's own cache directory are
 * served as decrypted streams instead of being read directly. Intent links open other apps,
 * "cbf=NB" links open externally, other http(s) links stay in the view, and any certificate error
 * cancels the load. A helper can compare a certificate's SHA-256 digest with a hex-encoded
 * expected value.
 */
package com.zentaria.ipebg.meet.web;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.os.Bundle;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.zentaria.baselib.CLogUtil;
import com.zentaria.business.mvp.ZentariaActivity;
import com.zentaria.common.utils.TextUtil;
import com.zentaria.common.utils.ToastUtil;
import com.zentaria.common.utils.algoithm.AESOperatorUtil;
import com.zentaria.ipebg.meet.R;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.URLConnection;
import java.security.MessageDigest;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.util.Arrays;

public class X5WebViewClient extends WebViewClient {
    public final String TAG = "X5WebViewClient";

    public TextView reLoadTv;
    /**
     * Used to start activities and to read the toast text when no app can handle an intent link.
     */
    public ZentariaActivity activity;

    public X5WebViewClient(ZentariaActivity activity, TextView reLoadTv) {
        this.reLoadTv = reLoadTv;
        this.activity = activity;
    }

    @Override
    public void onPageFinished(WebView webView, String url) {
    }

    @Override
    public void onPageStarted(WebView webView, String str, Bitmap bitmap) {
        super.onPageStarted(webView, str, bitmap);
        CLogUtil.log(TAG, "onPageStarted");
    }


    @Override
    public void onReceivedError(WebView webView, WebResourceRequest webResourceRequest, WebResourceError webResourceError) {
        super.onReceivedError(webView, webResourceRequest, webResourceError);
    }

    /**
     * 处理SSL请求的，服务器端会返回证书，客户端可以显示出证书进行是否接受改证书
     */
    @Override
    public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
        if (sslErrorHandler != null) {
            // Cancelling stops the page load on every certificate error instead of proceeding with
            // the connection.
            sslErrorHandler.cancel();
        }
        CLogUtil.log(TAG, "sslError:" + sslError.toString());
    }

    /**
     * 加载离线资源
     */
    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        try {
            if (url.contains("Android/data/com.zentaria.ipebg.meet/files/JUHUI/cache")) {
                // Removing the scheme turns the URL into a plain filesystem path, which the
                // decryptor is given to open.
                url = url.replace("file://", "");
                InputStream stream = AESOperatorUtil.getInstance().decryptToStream(url);
                // The content type is guessed from the decrypted bytes, so it may be null when no
                // known header is recognized.
                String mimeType = URLConnection.guessContentTypeFromStream(stream);
                WebResourceResponse responser = new WebResourceResponse(mimeType, "UTF-8", stream);
                return responser;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return super.shouldInterceptRequest(view, url);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        CLogUtil.log(TAG, "shouldOverrideUrlLoading: " + url);

        if (url.startsWith("intent://")) {
            try {
                // Any parsing or launch failure, including no matching app, falls to the catch and
                // shows a toast.
                Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                intent.addCategory("android.intent.category.BROWSABLE");
                // Clearing component and selector makes the system resolve the intent by its
                // action, data and the BROWSABLE category instead of a target named in the link.
                intent.setComponent(null);
                intent.setSelector(null);
                activity.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
                ToastUtil.showShortToast(activity.getString(R.string.app_not_find));
            }

            return true;
        } else if (url.startsWith("http")) {
            // Such links are handed to whichever external app handles ACTION_VIEW, so the web view
            // stays on its current page.
            if (url.contains("cbf=NB")) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                activity.startActivity(intent);
            } else {
                view.loadUrl(url);
            }
        }

        // Returning true means the web view never loads a URL on its own; URLs matching neither
        // branch are ignored.
        return true;
    }

    /**
     * Decodes lowercase hex two characters per byte, e.g. "0aff" gives 0x0a and then 0xf0|0x0f =
     * 0xff; uppercase digits return null, and a trailing odd character is ignored.
     */
    private byte[] hexToBytes(String s) {
        if (TextUtil.isEmpty(s)) return null;
        int len = s.length() / 2;
        char[] chars = s.toCharArray();
        byte[] bytes = new byte[len];
        for (int i = 0; i < len; i++) {
            int pos = i * 2;
            int h = (("0123456789abcdef".indexOf(chars[pos])) << 4);
            int l = ("0123456789abcdef".indexOf(chars[pos + 1]));

            // a shifted -1 is negative, so any negative high nibble means an invalid digit
            if (l == -1 || h < 0) {
                return null;
            }

            bytes[i] = (byte) (h | l);
        }
        return bytes;
    }

    private boolean checkSslCertificate(SslError sslError, String sSLSha256) {
        byte[] bytes = hexToBytes(sSLSha256);

        SslCertificate sslCertificate = sslError.getCertificate();
        // The certificate's DER bytes are only reachable through its saved Bundle state, stored
        // under the "x509-certificate" key.
        Bundle bundle = SslCertificate.saveState(sslCertificate);
        if (bundle == null) {
            return false;
        }
        byte[] bytes2 = bundle.getByteArray("x509-certificate");
        if (bytes2 == null) {
            return false;
        }
        try {
            Certificate certificate = CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(bytes2));
            byte[] bytes3 = MessageDigest.getInstance("SHA-256").digest(certificate.getEncoded());
            // If the expected hex could not be decoded, bytes is null and the comparison is false.
            return Arrays.equals(bytes3, bytes);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }


}
