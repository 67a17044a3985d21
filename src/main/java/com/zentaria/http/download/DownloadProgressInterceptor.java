/*
 * OkHttp interceptor that lets the request proceed unchanged, then rebuilds the response with its
 * body wrapped in a DownloadResponseBody carrying the progress listener. Every later read of the
 * body therefore goes through that wrapper.
 */
package com.zentaria.http.download;

import com.zentaria.http.interfaces.OnFileProgressListener;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

import org.jetbrains.annotations.NotNull;

public class DownloadProgressInterceptor implements Interceptor {
    public OnFileProgressListener listener;

    public DownloadProgressInterceptor(OnFileProgressListener listener) {
        this.listener = listener;
    }

    @NotNull
    @Override
    public Response intercept(@NotNull Chain chain) throws IOException {
        Response response = chain.proceed(chain.request());
        return response.newBuilder().body(new DownloadResponseBody(response.body(), listener)).build();
    }
}
