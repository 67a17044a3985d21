/*
 * Builds one shared Retrofit instance for a fixed outer server address and uses it to upload log
 * files as multipart requests. The constructor creates an OkHttp client with 10-second timeouts.
 * Its single interceptor copies the stored token and Authorization values from SPUtils into each
 * request's headers and passes the URL through Constants.host before sending. createService turns
 * an API interface into a proxy on that Retrofit, and createObserver adapts RxJava results to an
 * OnAppResultListener. uploadLogFile chains both, running the call on an IO thread and delivering
 * the result on the Android main thread.
 */
package com.zentaria.http.outer;

import com.zentaria.baselib.AppUtils;
import com.zentaria.baselib.SPUtils;
import com.zentaria.baselib.config.Constants;
import com.zentaria.http.BaseHttpManager;
import com.zentaria.http.app.APIService;
import com.zentaria.http.interfaces.OnAppResultListener;
import com.zentaria.http.uploadFile.UploadFileRequestBody;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class OuterRetrofit extends BaseHttpManager {

    /**
     * Holds the eagerly created instance; the JVM creates it once, when this holder class is first
     * used.
     */
    public static class OuterRetrofitHolder {
        public static OuterRetrofit instance = new OuterRetrofit();
        public static OuterRetrofit getInstance() {
            return instance;
        }
    }

    /**
     * Instance field initializers run before this body, so authInterceptor is already set when
     * createClient reads it.
     */
    private OuterRetrofit() {
        Retrofit.Builder builder = new Retrofit.Builder();
        builder.baseUrl("http://203.0.113.10:9086/");
        builder.client(createClient());
        builder.addConverterFactory(GsonConverterFactory.create());
        builder.addCallAdapterFactory(RxJava2CallAdapterFactory.create());
        retrofit = builder.build();
    }

    public static OuterRetrofit instance;
    /**
     * The first call copies the holder's object into this static field, and later calls return the
     * field.
     */
    public static OuterRetrofit getInstance() {
        if (instance == null) {
            instance = OuterRetrofitHolder.getInstance();
        }
        return instance;
    }

    public Retrofit retrofit;

    /**
     * Each request made with this client gets 10 seconds for each of connect, read and write, and
     * passes through authInterceptor.
     */
    public final OkHttpClient createClient() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder().
                connectTimeout(10, TimeUnit.SECONDS).
                readTimeout(10, TimeUnit.SECONDS).
                writeTimeout(10, TimeUnit.SECONDS)
                .addInterceptor(authInterceptor);
        return builder.build();
    }

    /**
     * 设置统一的请求头部参数
     */
    public Interceptor authInterceptor = new Interceptor() {
        @Override
        public Response intercept(Chain chain) throws IOException {
            Request originalRequest = chain.request();

            String url = originalRequest.url().toString();
            Request.Builder builder = originalRequest.newBuilder();
            //add token to headers
            String token = SPUtils.getInstance(AppUtils.getContext()).getString("token", "");
            // A header is added only when a non-empty value is stored, so with nothing saved the
            // request goes out without it. addHeader appends, so a request that already has the
            // header ends up with two.
            if (token != null && !token.equals("")) {
                builder.addHeader("token", token);
            }
            //add Authorization to headers
            String Authorization = SPUtils.getInstance(AppUtils.getContext()).getString("Authorization", "");
            if (Authorization != null && !Authorization.equals("")) {
                builder.addHeader("Authorization", Authorization);
            }
            // The rebuilt request keeps the original method, body and the headers chosen above;
            // only its URL is replaced by what Constants.host returns for the full original URL.
            Request request = builder.url(Constants.host(url)).build();
            return chain.proceed(request);
        }
    };


    /**
     * 创建服务访问对象
     */
    public final <T> T createService(Class<T> cls) {
        // Each call builds a new proxy from the shared Retrofit, and its methods return RxJava
        // Observables through the RxJava2 call adapter.
        return retrofit.create(cls);
    }

    /**
     * 创建订阅器
     */
    public final <T> Observer createObserver(final OnAppResultListener<T> resultListener) {

        // Forwards only onNext and onError to the listener. onSubscribe ignores the Disposable and
        // onComplete does nothing, so a null listener simply drops results.
        return new Observer<T>() {

            @Override
            public void onSubscribe(Disposable disposable) {
            }

            @Override
            public void onNext(T t) {
                if (resultListener != null) {
                    resultListener.onSuccess(t);
                }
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
        };
    }

    /**
     * 日志上传
     */
    public void uploadLogFile(String contactId, String content, String logFilePath, final OnAppResultListener<Object> resultListener) {
        File logFile = new File(logFilePath);
        // No progress listener is given, so the counting sink writes the file without reporting
        // progress.
        UploadFileRequestBody uploadFileRequestBody = new UploadFileRequestBody(logFile, null);
        // Sent as form field logFile, using the file's own name as the part's filename; the other
        // three parts are plain text, and the last is fixed to Android.
        MultipartBody.Part logPart = MultipartBody.Part.createFormData("logFile", logFile.getName(), uploadFileRequestBody);
        RequestBody bodyContactId = RequestBody.create(contactId, MediaType.parse("text/plain"));
        RequestBody bodyContent = RequestBody.create(content, MediaType.parse("text/plain"));
        RequestBody platform = RequestBody.create("Android", MediaType.parse("text/plain"));
        // The call runs on an RxJava IO thread and the listener is called on the Android main
        // thread. A missing or unreadable file surfaces as onError once the body is written.
        createService(APIService.class).uploadLogFile(logPart, bodyContactId, bodyContent, platform).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(createObserver(resultListener));
    }

}
