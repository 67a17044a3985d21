/*
 * Uploads a file together with a set of text fields as one multipart POST, using a Retrofit built
 * on FileOkHttpManager's client. uploadFile wraps the file in UploadFileRequestBody so written
 * bytes are counted for the progress listener, and packs each string field as a text/plain part.
 * It then creates an UpLoadFileApi proxy and subscribes with an observer that forwards the single
 * result or error to the same listener.
 */
package com.zentaria.http.uploadFile;

import com.zentaria.http.bean.HttpResult;
import com.zentaria.http.interfaces.OnFileProgressListener;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Url;

/**
 * Description : client custom in APP
 */
public class RetrofitClient {

    public static class RetrofitClientHolder {
        public static RetrofitClient instance = new RetrofitClient();

        public static RetrofitClient getInstance() {
            return instance;
        }
    }

    /**
     * Every request goes through FileOkHttpManager's interceptors, so it gets the stored headers
     * and the innerNet handling.
     */
    private RetrofitClient() {
        Retrofit.Builder builder = new Retrofit.Builder();
        builder.baseUrl("http://203.0.113.20:7070/api/");
        builder.client(FileOkHttpManager.getInstance().client);
        builder.addConverterFactory(GsonConverterFactory.create());
        builder.addCallAdapterFactory(RxJava2CallAdapterFactory.create());
        retrofit = builder.build();
    }

    public Retrofit retrofit;
    public static RetrofitClient instance;

    /**
     * The first call copies the holder's object into the static field, and later calls return it.
     */
    public static RetrofitClient getInstance() {
        if (instance == null) {
            instance = RetrofitClientHolder.getInstance();
        }
        return instance;
    }

    public interface UpLoadFileApi {
        @Multipart
        @POST
        Observable<HttpResult> postFile(@Url String url,
                                             @Part("fileName") RequestBody fileName,
                                             @Part("toUserName") RequestBody toUserName,
                                             @Part("fromUserName") RequestBody fromUserName,
                                             @Part("isGroupChat") RequestBody isGroupChat,
                                             @Part("whichClient") RequestBody whichClient,
                                             @Part("imageWidth") RequestBody imageWidth,
                                             @Part("imageHeight") RequestBody imageHeight,
                                             @Part("comment") RequestBody comment,
                                             @Part MultipartBody.Part multipartFile);
    }

    public void uploadFile(String url, String fileName, String toUserName, String fromUserName, String isGroupChat, String whichClient, String imageWidth, String imageHeight, String comment, File file, final OnFileProgressListener<HttpResult> resultListener) {
        // The same listener gets progress from the counting sink and the final result from the
        // observer.
        UploadFileRequestBody requestBody = new UploadFileRequestBody(file, resultListener);
        // Sent as form field multipartFile, with the filename taken from the file itself.
        MultipartBody.Part part = MultipartBody.Part.createFormData("multipartFile", file.getName(), requestBody);

        RequestBody body_fileName = RequestBody.create(fileName, MediaType.parse("text/plain"));
        RequestBody body_toUserName = RequestBody.create(toUserName, MediaType.parse("text/plain"));
        RequestBody body_fromUserName = RequestBody.create(fromUserName, MediaType.parse("text/plain"));
        RequestBody body_isGroupChat = RequestBody.create(isGroupChat, MediaType.parse("text/plain"));
        RequestBody body_whichClient = RequestBody.create(whichClient, MediaType.parse("text/plain"));
        RequestBody body_imageWidth = RequestBody.create(imageWidth, MediaType.parse("text/plain"));
        RequestBody body_imageHeight = RequestBody.create(imageHeight, MediaType.parse("text/plain"));
        RequestBody body_comment = RequestBody.create(comment, MediaType.parse("text/plain"));
        UpLoadFileApi service = createService(UpLoadFileApi.class);
        // The RxJava2 adapter made by create() runs the call synchronously on the subscribing IO
        // thread. So onProgress is called on that IO thread as the body is written, and only
        // onSuccess and onError are moved to the main thread.
        service.postFile(url, body_fileName, body_toUserName, body_fromUserName, body_isGroupChat, body_whichClient, body_imageWidth, body_imageHeight, body_comment, part).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(createObserver(resultListener));
    }

    /**
     * 创建服务访问对象
     */
    public final <T> T createService(Class<T> cls) {
        // Each call builds a new proxy on the Retrofit built in the constructor.
        return retrofit.create(cls);
    }

    public final <T> Observer createObserver(final OnFileProgressListener<T> resultListener) {
        // Forwards onNext and onError when a listener was given. The Disposable is not kept and
        // onComplete does nothing.
        return new Observer<T>() {

            @Override
            public void onSubscribe(Disposable disposable) {

            }

            @Override
            public void onError(Throwable throwable) {
                if (resultListener != null) {
                    resultListener.onError(throwable);
                }
            }

            @Override
            public void onComplete() {
            }

            @Override
            public void onNext(T o) {
                if (resultListener != null) {
                    resultListener.onSuccess(o);
                }
            }
        };
    }




}
