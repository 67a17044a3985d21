/*
 * Single entry point that hands out the app's HTTP client singletons; each getter forwards to that
 * client's own getInstance, so this class keeps no client state itself.
 */
package com.zentaria.http;

import com.zentaria.http.app.AppRetrofitClient;
import com.zentaria.http.download.DownloadUtil;
import com.zentaria.http.mediasoup.MediaSoupRetrofitClient;
import com.zentaria.http.outer.OuterRetrofit;
import com.zentaria.http.test.TestAppRetrofitClient;
import com.zentaria.http.uploadFile.RetrofitClient;

public class ZentariaHttpClient {
    public static ZentariaHttpClient instance;

    /**
     * Copies the holder's instance into the public field on the first call; the holder builds it
     * when the holder class is first used, so later calls return that same object.
     */
    public static ZentariaHttpClient getInstance() {
        if (instance == null) {
            instance = ZentariaHttpClientHolder.getInstance();
        }
        return instance;
    }

    public AppRetrofitClient getAppClient() {
        return AppRetrofitClient.getInstance();
    }

    public DownloadUtil getDownloadUtil() {
        return DownloadUtil.getInstance();
    }

    public RetrofitClient getUploadClient() {
        return RetrofitClient.getInstance();
    }

    public MediaSoupRetrofitClient getMediaSoupClient() {
        return MediaSoupRetrofitClient.getInstance();
    }

    public OuterRetrofit getOuterClient() {
        return OuterRetrofit.getInstance();
    }

    public TestAppRetrofitClient getTestAppClient() {
        return TestAppRetrofitClient.getInstance();
    }

    public static class ZentariaHttpClientHolder {
        public static ZentariaHttpClient instance = new ZentariaHttpClient();

        public static ZentariaHttpClient getInstance() {
            return instance;
        }
    }

    /**
     * AppHttpManager stores these ordinals under the "innerNet" preference, so reordering or
     * inserting constants changes the meaning of values already saved.
     */
    public enum NetWorkType {
        UNKNOWN,
        INNER_NET,
        OUTER_NET
    }

}
