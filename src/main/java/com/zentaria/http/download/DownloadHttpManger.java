/*
 * Builds one OkHttpClient for downloads with 20-second connect, read and write timeouts, retry on
 * connection failure and a logging interceptor. Callers go through getInstance, which copies the
 * holder's instance into a static field; the holder's static initializer runs the private
 * constructor when the holder is first touched.
 */
package com.zentaria.http.download;

import com.zentaria.baselib.config.Constants;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

public class DownloadHttpManger {
    public OkHttpClient client;

    private DownloadHttpManger() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.connectTimeout(20, TimeUnit.SECONDS);
        builder.readTimeout(20, TimeUnit.SECONDS);
        builder.writeTimeout(20, TimeUnit.SECONDS);
        builder.addInterceptor(createLoggingInterceptor());
        builder.retryOnConnectionFailure(true); //是否自动重连
        client = builder.build();
    }

    public static class OkHttpClientHolder {
        public static DownloadHttpManger instance = new DownloadHttpManger();

        public static DownloadHttpManger getInstance() {
            return instance;
        }
    }

    public static DownloadHttpManger instance;

    /**
     * Concurrent first calls may both see null, but they both read the same holder instance, so
     * they get the same manager.
     */
    public static DownloadHttpManger getInstance() {
        if (instance == null) {
            instance = OkHttpClientHolder.getInstance();
        }
        return instance;
    }

    /**
     * The interceptor keeps its default level of NONE unless Constants.debugEnabled is true, and
     * then it logs full request and response bodies.
     */
    public final HttpLoggingInterceptor createLoggingInterceptor() {
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        if (Constants.debugEnabled) {
            //请求：包含url+methon+headers
            //响应：包体+状态+url+headers
            logging.setLevel(HttpLoggingInterceptor.Level.BODY);
        }
        return logging;
    }
}
