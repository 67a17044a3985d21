/*
 * Provides the shared OkHttp client used for file uploads, with 20-second timeouts and OkHttp's
 * connection retry on. Each request passes a logging interceptor and then redirectInterceptor,
 * which reads the innerNet flag from SPUtils and probes Constants.baseUrl only while the flag is
 * UNKNOWN, storing the result. It then prefixes the URL when needed, adds the stored token and
 * Authorization headers, and saves any Authorization header the server returns. That saved value
 * is sent on later requests, both here and in OuterRetrofit, which reads the same key.
 * RetrofitClient builds its Retrofit on this client.
 */
package com.zentaria.http.uploadFile;

import com.zentaria.baselib.AppUtils;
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

public class FileOkHttpManager extends BaseHttpManager {
    public static class FileOkHttpManagerHolder {
        public static FileOkHttpManager instance = new FileOkHttpManager();
        public static FileOkHttpManager getInstance() {
            return instance;
        }
    }

    public static FileOkHttpManager instance;

    /**
     * The first call copies the holder's object into the static field, and later calls return it.
     */
    public static FileOkHttpManager getInstance() {
        if (instance == null) {
            instance = FileOkHttpManagerHolder.getInstance();
        }
        return instance;
    }

    /**
     * Assigned once in the constructor, and read by RetrofitClient when it builds its Retrofit.
     */
    public OkHttpClient client;

    /**
     * 设置日志输出级别
     */
    public final HttpLoggingInterceptor createLoggingInterceptor() {
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
        // keep credentials out of the debug log
        loggingInterceptor.redactHeader("Authorization");
        // Stays at the library default, which logs nothing, unless Constants.debugEnabled is set.
        if (Constants.debugEnabled) {
            loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        }
        return loggingInterceptor;
    }

    /**
     * Field initializers run before this body, so redirectInterceptor is ready when it is added.
     * The logging interceptor, added first, runs first and sees each request before it is
     * rewritten.
     */
    private FileOkHttpManager() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        //设置超时时间
        builder.connectTimeout(20, TimeUnit.SECONDS);//设置连接超时时间
        builder.readTimeout(20, TimeUnit.SECONDS);//设置读取超时时间
        builder.writeTimeout(20, TimeUnit.SECONDS);
        builder.addInterceptor(createLoggingInterceptor());
        //错误重连
        builder.retryOnConnectionFailure(true);
        builder.addInterceptor(redirectInterceptor);
        client = builder.build();
    }


    /**
     * 设置重定向头部拦截器
     */
    public Interceptor redirectInterceptor = new Interceptor() {
        @Override
        public Response intercept(Chain chain) throws IOException {
            Request originalRequest = chain.request();
            String url = originalRequest.url().toString();
            // A key that was never written reads as UNKNOWN, so the probe runs on the first
            // request after that.
            int net = SPUtils.getInstance(GlobalesAppUtil.context).getInt("innerNet", ZentariaHttpClient.NetWorkType.UNKNOWN.ordinal());
            if (net == ZentariaHttpClient.NetWorkType.UNKNOWN.ordinal()) {
                {
                    Response testResponse = null;
                    try {
                        // Sent down the chain without the stored headers. A thrown exception is
                        // only printed, and the outcome counts as failure.
                        Request okhRequest = new Request.Builder().url(Constants.baseUrl).build();
                        testResponse = chain.proceed(okhRequest);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Any outcome other than a 200 stores INNER_NET, and a 200 stores OUTER_NET.
                    // Either way, later requests take the branches below without probing.
                    if (testResponse == null || testResponse.code() != 200) {
                        SPUtils.getInstance(GlobalesAppUtil.context).putInt("innerNet", ZentariaHttpClient.NetWorkType.INNER_NET.ordinal());
                        if (!url.contains("http://203.0.113.20:7070/api/")) {
                            url = url.replace("http://203.0.113.20:7070/api/", "");
                            url = "http://203.0.113.20:7070/api/" + url;
                        }
                    } else {
                        SPUtils.getInstance(GlobalesAppUtil.context).putInt("innerNet", ZentariaHttpClient.NetWorkType.OUTER_NET.ordinal());
                        testResponse.close();
                        if (!url.contains("http://203.0.113.20:7070/api/")) {
                            url = url.replace("http://203.0.113.20:7070/api/", "");
                            url = "http://203.0.113.20:7070/api/" + url;
                        }
                    }
                }
            } else if (net == ZentariaHttpClient.NetWorkType.INNER_NET.ordinal()) {
                // The same rewrite runs in all three branches. A URL without the prefix gets the
                // prefix prepended in front of it, while URLs built from the Retrofit base already
                // carry it and pass unchanged.
                if (!url.contains("http://203.0.113.20:7070/api/")) {
                    url = url.replace("http://203.0.113.20:7070/api/", "");
                    url = "http://203.0.113.20:7070/api/" + url;
                }
            } else {
                if (!url.contains("http://203.0.113.20:7070/api/")) {
                    url = url.replace("http://203.0.113.20:7070/api/", "");
                    url = "http://203.0.113.20:7070/api/" + url;
                }
            }
            Request.Builder builder = originalRequest.newBuilder();
            //add token to headers
            String token = SPUtils.getInstance(AppUtils.getContext()).getString("token", "");
            // addHeader appends, so a request that already has a token header ends up with two.
            if (token != null && !token.equals("")) {
                builder.addHeader("token", token);
            }
            //add Authorization to headers
            String Authorization = SPUtils.getInstance(AppUtils.getContext()).getString("Authorization", "");
            if (Authorization != null && !Authorization.equals("")) {
                builder.addHeader("Authorization", Authorization);
            }
            // A present, non-empty Authorization header on the response replaces the stored value,
            // so the next request through this client or OuterRetrofit's carries it.
            Response response = chain.proceed(builder.url(Constants.host(url)).build());
            String responseAuth = response.headers().get("Authorization");
            if (responseAuth != null && !responseAuth.equals("")) {
                SPUtils.getInstance(AppUtils.getContext()).putString("Authorization", responseAuth);
            }
            return response;
        }
    };
}
