/*
 * Wraps a ResponseBody so that reading it reports download progress as a percentage to an
 * OnFileProgressListener. Length and type come from the wrapped body. source() wraps the original
 * source in a counting ForwardingSource, buffers it and caches the result. Each read adds to a
 * running byte total and, when the length is known, reports total*100/length.
 */
package com.zentaria.http.download;

import com.zentaria.baselib.CLogUtil;
import com.zentaria.http.interfaces.OnFileProgressListener;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.ResponseBody;

import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;
import okio.Source;

import org.jetbrains.annotations.NotNull;

public class DownloadResponseBody extends ResponseBody {
    public ResponseBody responseBody;
    public OnFileProgressListener progressListener;
    public BufferedSource bufferedSource;

    public DownloadResponseBody(ResponseBody responseBody, OnFileProgressListener listener) {
        this.responseBody = responseBody;
        this.progressListener = listener;
    }

    @Override
    public long contentLength() {
        return responseBody.contentLength();
    }

    @Override
    public MediaType contentType() {
        return responseBody.contentType();
    }

    @Override
    @NotNull
    public BufferedSource source() {
        // Caching keeps a single counter; wrapping again would start a new total at zero and put a
        // second buffer over the same underlying source.
        if (bufferedSource == null) {
            bufferedSource = Okio.buffer(wrapSource(responseBody.source()));
        }
        return bufferedSource;
    }

    public final Source wrapSource(Source source) {
        return new ForwardingSource(source) {
            // Running byte total for this wrapper, which lives as long as the cached source; it
            // only grows while a listener is set.
            public long bytesRead = 0;

            @Override
            public long read(@NotNull Buffer sink, long byteCount) throws IOException {
                long bytesReadLen = super.read(sink, byteCount);
                if (progressListener != null) {
                    // read returns -1 at end of stream, which adds nothing, so that last call
                    // reports the previous percentage again.
                    bytesRead += bytesReadLen != -1 ? bytesReadLen : 0;
                    CLogUtil.log("DownloadUtil", "已经下载的：" + bytesRead + "共有：" + responseBody.contentLength());
                    long total = responseBody.contentLength();
                    // contentLength is -1 when the length is unknown, and then no progress is
                    // reported; the check also avoids dividing by zero.
                    if (total > 0) {
                        // Multiplying before dividing keeps integer precision: 2500 of 10000 bytes
                        // gives 2500*100/10000 = 25.
                        int progress = (int) (bytesRead * 100 / total);
                        progressListener.onProgress(progress);
                    }
                }
                return bytesReadLen;
            }
        };
    }
}
