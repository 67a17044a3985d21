/*
 * Builds the app's single OkHttpClient whose routing interceptor prepares every request and
 * inspects every response. It settles the network type (probed once, then read from the "innerNet"
 * preference), rewrites the URL and adds stored credentials; for the login path it also sends a
 * fresh RSA public key and afterwards decrypts the server's reply into Constants.secretKey. The
 * keyStore field carries the key pair from createKeyString to decrypt within one call and is then
 * cleared. Every response also updates the server clock offset and the stored Authorization value.
 */
package com.zentaria.http.app;

import android.text.TextUtils;

import com.zentaria.baselib.AppUtils;
import com.zentaria.baselib.CLogUtil;
import com.zentaria.baselib.GlobalesAppUtil;
import com.zentaria.baselib.LogRecordUtils;
import com.zentaria.baselib.SPUtils;
import com.zentaria.baselib.config.Constants;
import com.zentaria.baselib.utils.RSAUtils;
import com.zentaria.http.BaseHttpManager;
import com.zentaria.http.ZentariaHttpClient;

import java.io.IOException;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import org.jetbrains.annotations.NotNull;

public class AppHttpManager extends BaseHttpManager {
    public static AppHttpManager instance;
    public RSAUtils.KeyStore keyStore;
    public Interceptor routingInterceptor = new Interceptor() {
        @Override
        public Response intercept(Chain chain) throws IOException {
            Request request = chain.request();
            String url = request.url().toString();
            long time;
            time = System.currentTimeMillis();
            Response testResponse = null;
            // Reads the stored NetWorkType ordinal; with nothing stored the default is UNKNOWN,
            // which triggers the probe.
            int result = SPUtils.getInstance(GlobalesAppUtil.context).getInt("innerNet", ZentariaHttpClient.NetWorkType.UNKNOWN.ordinal());
            if (result == ZentariaHttpClient.NetWorkType.UNKNOWN.ordinal()) {
                //探测网络类型
                Request.Builder testBuilder = new Request.Builder();
                try {
                    // The probe is its own request to Constants.baseUrl through the rest of the
                    // chain; any exception leaves testResponse null.
                    testResponse = chain.proceed(testBuilder.url(Constants.baseUrl).build());
                } catch (Exception e) {
                    CLogUtil.log("testServer", url + "==interceptor====Exception======" + e.getLocalizedMessage());
                    e.printStackTrace();
                }
                // Anything but HTTP 200 counts as inner network, e.g. a 404 or a probe timeout
                // stores INNER_NET, and since the result is persisted later requests skip the
                // probe.
                if (testResponse == null || testResponse.code() != 200) {
                    if (testResponse != null) {
                        // Closed so its connection is released before the real request goes
                        // through the same chain.
                        testResponse.close();
                    }
                    SPUtils.getInstance(GlobalesAppUtil.context).putInt("innerNet", ZentariaHttpClient.NetWorkType.INNER_NET.ordinal());
                    CLogUtil.log("testServer", url + "==testResponse=====内网=");
                    if (!url.contains("http://203.0.113.10:7070/api/")) {
                        url = "http://203.0.113.10:7070/api/" + url.replace("http://203.0.113.10:7070/api/", "");
                    }
                } else {
                    SPUtils.getInstance(GlobalesAppUtil.context).putInt("innerNet", ZentariaHttpClient.NetWorkType.OUTER_NET.ordinal());
                    testResponse.close();
                    CLogUtil.log("testServer", url + "==testResponse=====外网=");
                    if (!url.contains("http://203.0.113.10:7070/api/")) {
                        url = "http://203.0.113.10:7070/api/" + url.replace("http://203.0.113.10:7070/api/", "");
                    }
                }
            } else if (result == ZentariaHttpClient.NetWorkType.INNER_NET.ordinal()) {
                // Same prefix rule as the other branches, so the stored type does not change the
                // rewritten URL.
                if (!url.contains("http://203.0.113.10:7070/api/")) {
                    url = "http://203.0.113.10:7070/api/" + url.replace("http://203.0.113.10:7070/api/", "");
                }
            } else {
                if (!url.contains("http://203.0.113.10:7070/api/")) {
                    url = "http://203.0.113.10:7070/api/" + url.replace("http://203.0.113.10:7070/api/", "");
                }
            }
            //自定义处理request
            Request.Builder builder = request.newBuilder();
            String tokenValue = SPUtils.getInstance(AppUtils.getApp()).getString("token", "");
            // Both credentials are read per request and added only when non-empty, so an empty
            // stored value sends no header.
            if (tokenValue != null && !tokenValue.equals("")) {
                builder.addHeader("token", tokenValue);
            }
            String Authorization = SPUtils.getInstance(AppUtils.getApp()).getString("Authorization", "");
            if (Authorization != null && !Authorization.equals("")) {
                builder.addHeader("Authorization", Authorization);
            }
            // Login only: createKeyString also fills keyStore, which decrypt needs after the
            // response; if key generation fails the kpe header is left out.
            if (url.contains("plugins/ssoLogin/login")) {
                String key = createKeyString();
                if (!TextUtils.isEmpty(key)) {
                    builder.addHeader("kpe", key);
                }
            }
            //执行请求
            Response response = chain.proceed(builder.url(Constants.host(url)).build());
            String serverDate = response.header("Date");
            // A missing Date header leaves the stored clock offset unchanged.
            syncServerTime(serverDate);
            if (url.contains("plugins/ssoLogin/login")) {
                String serverTot = response.header("tot");
                // The tot header is decrypted with the key pair whose public half went out in kpe;
                // only a non-empty result replaces Constants.secretKey.
                String key = decrypt(serverTot);
                if (!TextUtils.isEmpty(key)) {
                    Constants.secretKey = key;
                }
            }
            // Cleared after every request, login or not, so each key pair serves one login
            // exchange.
            keyStore = null;
            String refreshToken = response.headers().get("Authorization");
            CLogUtil.log("refreshToken", "===refreshToken=Authorization==" + (refreshToken != null && !refreshToken.equals("")));
            // A refreshed token from the server overwrites the stored value and is sent by the
            // next request at the Authorization step.
            if (refreshToken != null && !refreshToken.equals("")) {
                SPUtils.getInstance(AppUtils.getApp()).putString("Authorization", refreshToken);
            }
            // Elapsed time includes the probe when one ran.
            CLogUtil.log("deviceAction", url + "=====baseURL===相应时间===" + (System.currentTimeMillis() - time));
            return response;
        }
    };
    public OkHttpClient httpClient;

    public static AppHttpManager getInstance() {
        if (instance == null) {
            instance = AppHttpManagerHolder.getInstance();
        }
        return instance;
    }

    private AppHttpManager() {
        // Interceptors run in the order added, so the logging interceptor sees the request before
        // routing rewrites its URL or adds token, Authorization and kpe headers.
        httpClient = new OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.SECONDS)
                .writeTimeout(10, TimeUnit.SECONDS)
                .addInterceptor(createLoggingInterceptor())
                .addInterceptor(routingInterceptor)
                .build();
    }

    public static class AppHttpManagerHolder {
        /**
         * Created when the holder class is first used, which makes the first getInstance call
         * build the OkHttpClient.
         */
        public static AppHttpManager instance = new AppHttpManager();

        public static AppHttpManager getInstance() {
            return instance;
        }
    }

    /**
     * Makes a new RSA key pair in keyStore and returns its public key in Base64, or null on any
     * failure, which the caller treats as no key.
     */
    public final String createKeyString() {
        try {
            keyStore = RSAUtils.generateKeyStore();
            return RSAUtils.getPublicKeyBase64(keyStore);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Must run before intercept clears keyStore, since it uses the private key from the last
     * createKeyString.
     */
    public final String decrypt(String str) {
        return RSAUtils.decryptString(keyStore, str);
    }

    public final HttpLoggingInterceptor createLoggingInterceptor() {
        HttpLoggingInterceptor logInterceptor = new HttpLoggingInterceptor(new HttpLog());
        // Otherwise the level stays at the library default of NONE and HttpLog receives nothing.
        if (Constants.debugEnabled) {
            logInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        }
        return logInterceptor;
    }

    public static class HttpLog implements HttpLoggingInterceptor.Logger {

        /**
         * Still callable from createLoggingInterceptor because the enclosing class can reach
         * nested private members.
         */
        private HttpLog() {
        }

        @Override
        public void log(@NotNull String message) {
            try {
                Date date = new Date();
                String saveString = date + "=======" + message;
                // Drops empty lines, common header lines and JSON bodies; any line containing
                // "result" is also dropped, e.g. a request URL with "result" in its path is not
                // recorded.
                if (TextUtils.isEmpty(message) ||
                        message.contains("Date:") ||
                        message.contains("Connection:") ||
                        message.contains("Content-Type: ") ||
                        message.contains("Content-Length:") ||
                        message.contains("Transfer-Encoding:") ||
                        message.contains("x-frame-options:") ||
                        message.startsWith("[{") ||
                        message.startsWith("{\"data\":") ||
                        message.contains("result") ||
                        message.contains("{\"msg\"")) {
                    return;
                }
                // Kept lines are written with the current date's toString as a prefix.
                LogRecordUtils.getInstance().writeLog(saveString);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
