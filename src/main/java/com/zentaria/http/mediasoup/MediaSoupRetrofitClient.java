/*
 * Sets up Retrofit on the 9001 base address over the MediaSoup OkHttpClient, so every call passes
 * its routing interceptor, with lenient Gson parsing and RxJava2 adapters. Each request method
 * creates the API proxy, subscribes on the io scheduler and observes on the Android main thread. A
 * shared observer factory forwards each emitted value or error to an OnMediaSoupResultListener.
 */
package com.zentaria.http.mediasoup;

import com.zentaria.http.bean.RoomInfo;
import com.zentaria.http.interfaces.OnMediaSoupResultListener;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public class MediaSoupRetrofitClient {
    public Retrofit retrofit;

    public static class MediaSoupClientHolder {
        public static MediaSoupRetrofitClient instance = new MediaSoupRetrofitClient();

        public static MediaSoupRetrofitClient getInstance() {
            return instance;
        }
    }

    public static MediaSoupRetrofitClient instance;

    public static MediaSoupRetrofitClient getInstance() {
        if (instance == null) {
            instance = MediaSoupClientHolder.getInstance();
        }
        return instance;
    }

    private MediaSoupRetrofitClient() {
        // Lenient parsing accepts JSON that strict Gson would reject, such as unquoted names.
        Gson gson = new GsonBuilder().setLenient().create();
        Retrofit.Builder builder = new Retrofit.Builder();
        builder.baseUrl("http://203.0.113.30:9001/");
        // Because this client is shared, the base URL is only a starting point; the routing
        // interceptor may change host and port per request.
        builder.client(MediaSoupOkHttpManager.getInstance().client);
        builder.addConverterFactory(GsonConverterFactory.create(gson));
        builder.addCallAdapterFactory(RxJava2CallAdapterFactory.create());
        retrofit = builder.build();
    }

    public final <T> T createApi(Class<T> clazz) {
        return retrofit.create(clazz);
    }

    /**
     * Returns a raw Observer so it can subscribe to any result type. A null listener drops both
     * results and errors, and onSubscribe keeps no Disposable.
     */
    public final <T> Observer createObserver(OnMediaSoupResultListener<T> resultListener) {
        return new Observer<T>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(T o) {
                if (resultListener != null) {
                    resultListener.onSuccess(o);
                }
            }

            @Override
            public void onError(Throwable e) {
                if (resultListener != null) {
                    resultListener.onError(e);
                }
            }

            @Override
            public void onComplete() {
            }
        };
    }

    public void getRoomInfo(String roomName, String roomPassword, String host, OnMediaSoupResultListener listener) {
        MediaSoupApi api = createApi(MediaSoupApi.class);
        // The literal "Android" fills the os field, and the host argument is sent as the version
        // field.
        api.login(roomName, roomPassword, host, "Android").subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(createObserver(listener));
    }

    public interface MediaSoupApi {
        @FormUrlEncoded
        @POST("login?")
        Observable<RoomInfo> login(@Field("roomNum") String roomName,
                                   @Field("passwd") String roomPassword,
                                   @Field("version") String host,
                                   @Field("os") String os);

        /**
         * A leading slash resolves against the root of the base host; with this base, which has no
         * path, that is the same root that login uses.
         */
        @POST("/servers?")
        Observable<Object> getServers();
    }

    public void getServerList(final OnMediaSoupResultListener listener) {
        MediaSoupApi api = createApi(MediaSoupApi.class);
        api.getServers().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(createObserver(listener));
    }
}
