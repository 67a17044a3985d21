/*
 * Builds the OkHttpClient for MediaSoup requests with 20-second timeouts, retry on connection
 * failure, a logging interceptor and then a routing interceptor that rewrites each request's
 * address. Routing reads the stored network type from SPUtils. When the type is unknown, it probes
 * Constants.baseUrl, stores OUTER_NET on a 200 reply and INNER_NET otherwise, and then rewrites
 * the address for that type. On the inner network the 9001 address is kept, but booking paths move
 * to port 9002. On the outer network every request moves to the outer host. Constants.host builds
 * the final URL from the rewritten string.
 */
package com.zentaria.http.mediasoup;

import com.zentaria.baselib.GlobalesAppUtil;
import com.zentaria.baselib.SPUtils;
import com.zentaria.baselib.config.Constants;
import com.zentaria.http.BaseHttpManager;
import com.zentaria.http.ZentariaHttpClient;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

public class MediaSoupOkHttpManager extends BaseHttpManager {
    public OkHttpClient client;


    private MediaSoupOkHttpManager() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.connectTimeout(20, TimeUnit.SECONDS);
        builder.readTimeout(20, TimeUnit.SECONDS);
        builder.writeTimeout(20, TimeUnit.SECONDS);
        builder.addInterceptor(createLoggingInterceptor());
        builder.retryOnConnectionFailure(true); //是否自动重连
        // Application interceptors run in the order they are added, so logging sees the request
        // before it is rewritten.
        builder.addInterceptor(routingInterceptor);
        client = builder.build();
    }

    public static class OkHttpClientHolder {
        public static MediaSoupOkHttpManager instance = new MediaSoupOkHttpManager();

        public static MediaSoupOkHttpManager getInstance() {
            return instance;
        }
    }

    public static MediaSoupOkHttpManager instance;

    public static MediaSoupOkHttpManager getInstance() {
        if (instance == null) {
            instance = OkHttpClientHolder.getInstance();
        }
        return instance;
    }

    public final HttpLoggingInterceptor createLoggingInterceptor() {
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        if (Constants.debugEnabled) {
            //请求：包含url+methon+headers
            //响应：包体+状态+url+headers
            logging.setLevel(HttpLoggingInterceptor.Level.BODY);
        }
        return logging;
    }

    //根据网络类型切换内外网地址，内网下booking请求走另一个端口
    public Interceptor routingInterceptor = new Interceptor() {
        @Override
        public Response intercept(Chain chain) throws IOException {
            Request originalRequest = chain.request();
            String originalUrl = originalRequest.url().toString();
            // The type is stored as an enum ordinal under "innerNet", and UNKNOWN is the default
            // until a probe has stored a result.
            int type = SPUtils.getInstance(GlobalesAppUtil.context)
                    .getInt("innerNet", ZentariaHttpClient.NetWorkType.UNKNOWN.ordinal());
            if (type == ZentariaHttpClient.NetWorkType.UNKNOWN.ordinal()) {
                Request.Builder connectTestRr = new Request.Builder();
                Response connectTestRs = null;
                try {
                    // proceed sends the probe down the rest of the chain without passing through
                    // this interceptor again. A thrown exception is printed and treated like a
                    // failed probe.
                    connectTestRs = chain.proceed(connectTestRr.url(Constants.baseUrl).build());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Only a 200 reply counts as outer network; any other code, or an exception,
                // stores INNER_NET.
                if (connectTestRs != null && connectTestRs.code() == 200) {
                    // Closing the probe response releases its connection before the chain is
                    // proceeded again for the real request.
                    connectTestRs.close();
                    SPUtils.getInstance(GlobalesAppUtil.context)
                            .putInt("innerNet", ZentariaHttpClient.NetWorkType.OUTER_NET.ordinal());
                    // A URL already on the outer host stays as it is. Otherwise the 9001 base is
                    // stripped and the outer host is prefixed, so 9001 base + "login?" becomes
                    // outer host + "login?".
                    if (!originalUrl.contains("http://203.0.113.20/")) {
                        originalUrl = originalUrl.replace("http://203.0.113.30:9001/", "");
                        originalUrl = "http://203.0.113.20/" + originalUrl;
                    }
                } else {
                    SPUtils.getInstance(GlobalesAppUtil.context)
                            .putInt("innerNet", ZentariaHttpClient.NetWorkType.INNER_NET.ordinal());
                    // A URL on the 9001 base moves to port 9002 only when it contains "booking";
                    // other paths stay on 9001.
                    if (originalUrl.contains("http://203.0.113.30:9001/")) {
                        if (originalUrl.contains("booking")) {
                            originalUrl = originalUrl.replace("http://203.0.113.30:9001/", "");
                            originalUrl = "http://203.0.113.30:9002/" + originalUrl;
                        }
                    } else if (("http://203.0.113.30:9001/" + originalUrl.replace("http://203.0.113.20/", "")).contains("booking")) {
                        originalUrl = originalUrl.replace("http://203.0.113.20/", "");
                        originalUrl = "http://203.0.113.30:9002/" + originalUrl;
                    }
                }
            } else if (type == ZentariaHttpClient.NetWorkType.INNER_NET.ordinal()) {
                // This is the same inner rewrite as the failed-probe branch, applied once
                // INNER_NET is stored.
                if (originalUrl.contains("http://203.0.113.30:9001/")) {
                    if (originalUrl.contains("booking")) {
                        originalUrl = originalUrl.replace("http://203.0.113.30:9001/", "");
                        originalUrl = "http://203.0.113.30:9002/" + originalUrl;
                    }
                } else if (("http://203.0.113.30:9001/" + originalUrl.replace("http://203.0.113.20/", "")).contains("booking")) {
                    originalUrl = originalUrl.replace("http://203.0.113.20/", "");
                    originalUrl = "http://203.0.113.30:9002/" + originalUrl;
                }
            } else { //外网
                // Any stored value other than UNKNOWN or INNER_NET is handled as the outer
                // network.
                if (!originalUrl.contains("http://203.0.113.20/")) {
                    originalUrl = originalUrl.replace("http://203.0.113.30:9001/", "");
                    originalUrl = "http://203.0.113.20/" + originalUrl;
                }
            }
            // newBuilder keeps the original method, headers and body; only the URL changes.
            return chain.proceed(originalRequest.newBuilder().url(Constants.host(originalUrl)).build());
        }
    };
}
