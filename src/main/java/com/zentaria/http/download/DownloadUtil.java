/*
 * Downloads a file by posting form fields through Retrofit and RxJava, streaming the body to disk
 * and reporting to an OnFileProgressListener. A singleton holds one OkHttp builder whose
 * interceptor puts each URL onto a fixed API prefix, probes and stores the network type in SPUtils
 * on first use, and adds the stored token and Authorization headers. downloadFile gets a per-call
 * service from createService, which adds a progress interceptor for that listener. It then
 * subscribes the observer from createDownloadObserver, which saves the body on an io thread and
 * calls back on the main thread.
 */
package com.zentaria.http.download;

import com.zentaria.baselib.AppUtils;
import com.zentaria.baselib.FileUtil;
import com.zentaria.baselib.GlobalesAppUtil;
import com.zentaria.baselib.SPUtils;
import com.zentaria.baselib.config.Constants;
import com.zentaria.http.ZentariaHttpClient;
import com.zentaria.http.interfaces.OnFileProgressListener;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

public class DownloadUtil {
    //根据网络类型改写请求地址，并携带token和Authorization头
    public Interceptor urlRoutingInterceptor = new Interceptor() {
        @Override
        public Response intercept(Chain chain) throws IOException {
            Request originalRequest = chain.request();
            String originalUrl = originalRequest.url().toString();
            HttpUrl oldHttpUrl = HttpUrl.parse(originalUrl);
            int type = SPUtils.getInstance(GlobalesAppUtil.context)
                    .getInt("innerNet", ZentariaHttpClient.NetWorkType.UNKNOWN.ordinal());
            // Probe once: a request to Constants.baseUrl that answers 200 stores OUTER_NET, and
            // any other code or an exception stores INNER_NET; later calls find the stored value
            // and skip this branch.
            if (type == ZentariaHttpClient.NetWorkType.UNKNOWN.ordinal()) {
                Request.Builder connectTestRr = new Request.Builder();
                Response connectTestRs = null;
                try {
                    connectTestRs = chain.proceed(connectTestRr.url(Constants.baseUrl).build());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (connectTestRs != null && connectTestRs.code() == 200) {
                    // Only the probe response is closed here; the real request follows on the same
                    // chain.
                    connectTestRs.close();
                    SPUtils.getInstance(GlobalesAppUtil.context)
                            .putInt("innerNet", ZentariaHttpClient.NetWorkType.OUTER_NET.ordinal());
                    // A URL that lacks the API prefix gets it prepended, for example files/a
                    // becomes the prefix followed by files/a; a URL that already contains it
                    // passes unchanged.
                    if (!originalUrl.contains("http://203.0.113.10:7070/api/")) {
                        originalUrl = originalUrl.replace("http://203.0.113.10:7070/api/", "");
                        originalUrl = "http://203.0.113.10:7070/api/" + originalUrl;
                        oldHttpUrl = HttpUrl.parse(originalUrl);
                    }
                } else {
                    SPUtils.getInstance(GlobalesAppUtil.context)
                            .putInt("innerNet", ZentariaHttpClient.NetWorkType.INNER_NET.ordinal());
                    if (!originalUrl.contains("http://203.0.113.10:7070/api/")) {
                        originalUrl = originalUrl.replace("http://203.0.113.10:7070/api/", "");
                        originalUrl = "http://203.0.113.10:7070/api/" + originalUrl;
                        oldHttpUrl = HttpUrl.parse(originalUrl);
                    }
                }
            } else if (type == ZentariaHttpClient.NetWorkType.INNER_NET.ordinal()) {
                if (!originalUrl.contains("http://203.0.113.10:7070/api/")) {
                    originalUrl = originalUrl.replace("http://203.0.113.10:7070/api/", "");
                    originalUrl = "http://203.0.113.10:7070/api/" + originalUrl;
                    oldHttpUrl = HttpUrl.parse(originalUrl);
                }
            } else { //外网
                if (!originalUrl.contains("http://203.0.113.10:7070/api/")) {
                    originalUrl = originalUrl.replace("http://203.0.113.10:7070/api/", "");
                    originalUrl = "http://203.0.113.10:7070/api/" + originalUrl;
                    oldHttpUrl = HttpUrl.parse(originalUrl);
                }
            }

            // Each header is added only when its stored value is non-empty; the empty default
            // means no header is sent.
            Request.Builder newRequestBuilder = originalRequest.newBuilder();
            String token = SPUtils.getInstance(AppUtils.getContext()).getString("token", "");
            if (token != null && !token.equals("")) {
                newRequestBuilder.addHeader("token", token);
            }
            String at = SPUtils.getInstance(AppUtils.getContext()).getString("Authorization", "");
            if (at != null && !at.equals("")) {
                newRequestBuilder.addHeader("Authorization", at);
            }
            // The rewritten URL goes through Constants.host, and its result becomes the URL
            // actually requested.
            Response response = chain.proceed(newRequestBuilder.url(Constants.host(oldHttpUrl.toString())).build());
            // A non-empty Authorization header on any response replaces the stored one, so the
            // next request sends the newest value.
            String authorization = response.headers().get("Authorization");
            if (authorization != null && !authorization.equals("")) {
                SPUtils.getInstance(AppUtils.getContext()).putString("Authorization", authorization);
            }
            return response;
        }
    };

    /**
     * Field initializers run in textual order, so urlRoutingInterceptor must stay declared above
     * this field or addInterceptor would receive null. Timeouts of 100 seconds each give large,
     * slow transfers room.
     */
    public OkHttpClient.Builder clientBuilder = DownloadHttpManger
            .getInstance().client.newBuilder().addInterceptor(urlRoutingInterceptor)
            .retryOnConnectionFailure(true) //是否自动重连
            .readTimeout(100, TimeUnit.SECONDS)
            .writeTimeout(100, TimeUnit.SECONDS)
            .connectTimeout(100, TimeUnit.SECONDS);


    /**
     * The holder creates the instance when it is first used, and JVM class initialization makes
     * that happen once.
     */
    public static class SingletonHolder {
        public static final DownloadUtil instance = new DownloadUtil();

        public static DownloadUtil getInstance() {
            return instance;
        }
    }

    public static DownloadUtil getInstance() {
        return SingletonHolder.getInstance();
    }

    private DownloadUtil() {}

    public final <T> T createService(Class<T> clazz, OnFileProgressListener listener) {
        DownloadProgressInterceptor progressInterceptor = new DownloadProgressInterceptor(listener);
        // Building and then copying yields a new builder, so this listener's progress interceptor
        // goes on the copy and the shared clientBuilder does not gather one interceptor per
        // download.
        OkHttpClient.Builder progressClientBuilder = clientBuilder;
        if (clientBuilder != null) {
            progressClientBuilder = clientBuilder.build().newBuilder().addInterceptor(progressInterceptor);
        }
        Retrofit.Builder builder = new Retrofit.Builder();
        // Every call passes a full @Url, which overrides this base, but Retrofit still requires
        // one to build.
        builder.baseUrl("http://203.0.113.10:7070/api/"); //设置url
        builder.client(progressClientBuilder.build()); //设置client
        builder.addConverterFactory(GsonConverterFactory.create()); //设置数据解析器
        builder.addCallAdapterFactory(RxJava2CallAdapterFactory.create()); //设置rxjava2的适配器
        Retrofit retrofit = builder.build();
        return retrofit.create(clazz);
    }

    public interface DownloadService {
        @Streaming
        @FormUrlEncoded
        @POST
        Observable<ResponseBody> downloadFile(@Url String url, @Field("transferId") String transferId,
                                              @Field("toUserName") String toUserName,
                                              @Field("fromUserName") String fromUserName,
                                              @Field("whichClient") Object whichClient);
    }

    public final Observer<ResponseBody> createDownloadObserver(String dirPath, String fileName, OnFileProgressListener listener) {
        return new Observer<ResponseBody>() {
            // The Disposable is not kept, so a started download cannot be cancelled through this
            // observer.
            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onNext(ResponseBody responseBody) {
                //保存文件的逻辑，在后台线程读取网络流，结果回到主线程
                Schedulers.io().scheduleDirect(() -> {
                    File file = FileUtil.saveFile(dirPath, fileName, responseBody.byteStream());
                    AndroidSchedulers.mainThread().scheduleDirect(() -> {
                        if (listener != null) {
                            listener.onSuccess(file);
                        }
                    });
                });
            }

            @Override
            public void onError(Throwable e) {
                // Network and HTTP errors arrive here on the main thread; with a null listener
                // they are dropped.
                if (listener != null) {
                    listener.onError(e);
                }
            }

            @Override
            public void onComplete() {

            }
        };
    }

    public void downloadFile(String url, String transferId, String toUserName, String fromUserName, Object whichClient, String dirPath, String fileName, OnFileProgressListener listener) {
        DownloadService downloadService = createService(DownloadService.class, listener);
        // subscribeOn runs the request and its interceptors on an io thread, and observeOn
        // delivers onNext and onError on the main thread.
        downloadService.downloadFile(url, transferId, toUserName, fromUserName, whichClient).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(createDownloadObserver(dirPath, fileName, listener));
    }
}
