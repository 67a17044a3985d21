/*
 * Provides a shared OkHttp client with 500 ms timeouts and no connection retry, used to check
 * whether the test server can be reached. Each request first passes a logging interceptor, then a
 * second interceptor that sends a probe GET to Constants.baseUrl. That interceptor records the
 * outcome under the innerNet key in SPUtils as INNER_NET or OUTER_NET. Only then does it send the
 * original request, with its URL prefixed when needed and passed through Constants.host.
 * TestAppRetrofitClient builds its Retrofit on this client.
 */
package com.zentaria.http.test;

import com.zentaria.baselib.CLogUtil;
import com.zentaria.baselib.GlobalesAppUtil;
import com.zentaria.baselib.SPUtils;
import com.zentaria.baselib.config.Constants;
import com.zentaria.http.ZentariaHttpClient;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import org.jetbrains.annotations.NotNull;

/**
 * Description : 测试网
 */
public class TestAppHttpManager {

    public static class AppHttpManagerHolder {
        public static TestAppHttpManager instance = new TestAppHttpManager();

        public static TestAppHttpManager getInstance() {
            return instance;
        }
    }

    private TestAppHttpManager() {
    }

    public static TestAppHttpManager instance;

    /**
     * The first call copies the holder's object into the static field, and later calls return it.
     */
    public static TestAppHttpManager getInstance() {
        if (instance == null) {
            instance = AppHttpManagerHolder.getInstance();
        }
        return instance;
    }

    /**
     * The interceptors are built by the methods below when the instance is created. Logging sits
     * first, so it records each request before the second interceptor rewrites it, and it never
     * sees the probe request sent further down the chain.
     */
    public OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(500, TimeUnit.MILLISECONDS)
            .readTimeout(500, TimeUnit.MILLISECONDS)
            .writeTimeout(500, TimeUnit.MILLISECONDS)
            .retryOnConnectionFailure(false)
            .addInterceptor(createLoggingInterceptor())
            .addInterceptor(createRedirectInterceptor())
            .build();

    /**
     * 设置日志输出级别
     */
    public final HttpLoggingInterceptor createLoggingInterceptor() {
        // At the library's default level nothing is logged, so the interceptor does nothing while
        // Constants.debugEnabled is false.
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
        // keep credentials out of the debug log
        loggingInterceptor.redactHeader("Authorization");
        if (Constants.debugEnabled) {
            loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        }
        return loggingInterceptor;
    }

    /**
     * 设置重定向头部拦截器
     */
    public final Interceptor createRedirectInterceptor() {
        return new Interceptor() {
            @NotNull
            @Override
            public Response intercept(@NotNull Chain chain) throws IOException {
                Request originalRequest = chain.request();
                String url = originalRequest.url().toString();
                CLogUtil.log("testServer", url + "==interceptor" + "====intercept======");
                Response testResponse = null;
                try {
                    // A plain GET carrying none of the original headers. Any exception from it,
                    // such as a timeout after 500 ms, leaves testResponse null and counts as
                    // failure.
                    Request okhRequest = new Request.Builder().url(Constants.baseUrl).build();
                    testResponse = chain.proceed(okhRequest);
                } catch (Exception e) {
                    CLogUtil.log("testServer", url + "==interceptor" + "====Exception======" + e.getLocalizedMessage());
                    e.printStackTrace();
                }
                // Any status other than 200 is treated like no response. A received response is
                // closed first so its connection is released before the real request is sent.
                if (testResponse == null || testResponse.code() != 200) {
                    if (testResponse != null) {
                        testResponse.close();
                    }
                    // The enum's ordinal is stored, so FileOkHttpManager reads the same value back
                    // under the same key and skips its own probe.
                    SPUtils.getInstance(GlobalesAppUtil.context).putInt("innerNet", ZentariaHttpClient.NetWorkType.INNER_NET.ordinal());
                    CLogUtil.log("testServer", url + "==testResponse" + "=====内网=");
                    // Both outcomes apply the same rewrite. A URL lacking the API prefix gets the
                    // prefix prepended in front of the whole URL, while URLs Retrofit built from
                    // its base already contain the prefix and pass unchanged.
                    if (!url.contains("http://203.0.113.20:7070/api/")) {
                        url = url.replace("http://203.0.113.20:7070/api/", "");
                        url = "http://203.0.113.20:7070/api/" + url;
                    }
                } else {
                    SPUtils.getInstance(GlobalesAppUtil.context).putInt("innerNet", ZentariaHttpClient.NetWorkType.OUTER_NET.ordinal());
                    testResponse.close();
                    CLogUtil.log("testServer", url + "==testResponse" + "=====外网=");
                    if (!url.contains("http://203.0.113.20:7070/api/")) {
                        url = url.replace("http://203.0.113.20:7070/api/", "");
                        url = "http://203.0.113.20:7070/api/" + url;
                    }
                }
                // Sends the original request, with its headers and body, to the rewritten URL;
                // this response is the one the caller receives.
                return chain.proceed(originalRequest.newBuilder().url(Constants.host(url)).build());

            }
        };
    }


}
