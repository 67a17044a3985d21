/*
 * Wraps a file's request body so that, while OkHttp writes it, every chunk passes through a
 * counting sink that reports the percent written to an OnFileProgressListener. Length and content
 * type come straight from the wrapped file body.
 */
package com.zentaria.http.uploadFile;

import com.zentaria.http.bean.HttpResult;
import com.zentaria.http.interfaces.OnFileProgressListener;

import java.io.File;
import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;
import okio.Sink;

import org.jetbrains.annotations.NotNull;

/**
 * 自定义上传文件的RequestBody，为了方便曝光上传文件的进度
 */
public class UploadFileRequestBody extends RequestBody {

    public RequestBody delegate;
    public OnFileProgressListener<HttpResult> progressListener;

    public UploadFileRequestBody(File file, OnFileProgressListener<HttpResult> progressListener) {
        // The whole body is the raw file typed application/octet-stream, so its length is the
        // file's length.
        this.delegate = RequestBody.create(file, MediaType.parse("application/octet-stream"));
        this.progressListener = progressListener;
    }

    @Override
    public long contentLength() throws IOException {
        return delegate.contentLength();
    }

    @Override
    public MediaType contentType() {
        return delegate.contentType();
    }

    /**
     * 进度监听装饰了一下包括将要上传文件内容的RequestBody流，最后框架设置上传文件的进度是在这里
     */
    @Override
    public void writeTo(@NotNull BufferedSink sink) throws IOException {

        // A new counter is made on each call, so a body written again starts counting from zero.
        BufferedSink bufferedSink = Okio.buffer(new CountingSink(sink));
        //写入
        delegate.writeTo(bufferedSink);
        //必须调用flush，否则最后一部分数据可能不会被写入
        bufferedSink.flush();
    }

    /**
     * 该类重写了出水方法
     */
    public final class CountingSink extends ForwardingSink {
        public long bytesWritten = 0;

        public CountingSink(Sink sink) {
            super(sink);
        }

        /**
         * 实现进度读取，往完上传框架里写进度的地方
         */
        @Override
        public void write(@NotNull Buffer source, long byteCount) throws IOException {
            super.write(source, byteCount);
            //当前写入字节数
            bytesWritten += byteCount;
            if (progressListener != null) {
                // Integer division happens before the float conversion: 1,500 of 6,000 bytes gives
                // 150,000 / 6,000 = 25. The value reaches 100 only once every byte is written.
                float progress = bytesWritten * 100 / contentLength();
                //回调上传进度
                progressListener.onProgress((int) progress);
            }
        }

    }
}
