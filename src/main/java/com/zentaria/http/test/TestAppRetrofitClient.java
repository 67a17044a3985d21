/*
 * Wraps a Retrofit built on TestAppHttpManager's client and uses it to ping the API, reporting the
 * outcome through an OnAppResultListener. That client probes Constants.baseUrl on every request,
 * so each testConnection call also rewrites the stored innerNet flag.
 */
package com.zentaria.http.test;

import com.zentaria.http.app.APIService;
import com.zentaria.http.interfaces.OnAppResultListener;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Description : Retrofit测试网client custom in APP
 */
public class TestAppRetrofitClient {

    public static class AppRetrofitClientHolder {
        public static TestAppRetrofitClient instance = new TestAppRetrofitClient();

        public static TestAppRetrofitClient getInstance() {
            return instance;
        }
    }

    /**
     * The base URL ends in a slash, as Retrofit requires, so relative endpoint paths resolve under
     * the api path.
     */
    private TestAppRetrofitClient() {
        Retrofit.Builder builder = new Retrofit.Builder();
        builder.baseUrl("http://203.0.113.20:7070/api/");
        builder.client(TestAppHttpManager.getInstance().client);
        builder.addConverterFactory(GsonConverterFactory.create());
        builder.addCallAdapterFactory(RxJava2CallAdapterFactory.create());
        retrofit = builder.build();
    }

    public Retrofit retrofit;
    public static TestAppRetrofitClient instance;

    /**
     * The first call copies the holder's object into the static field, and later calls return it.
     */
    public static TestAppRetrofitClient getInstance() {
        if (instance == null) {
            instance = AppRetrofitClientHolder.getInstance();
        }
        return instance;
    }

    public void testConnection(OnAppResultListener resultListener) {
        APIService service = createService(APIService.class);
        // The ping runs on an IO thread. With the 500 ms timeouts, an unreachable server ends in
        // onError rather than onSuccess, delivered on the main thread.
        service.ping().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(createObserver(resultListener));
    }


    public void cancel(OnAppResultListener resultListener) {

    }

    /**
     * 创建服务访问对象
     */
    public final <T> T createService(Class<T> cls) {
        // Each call builds a new proxy on the Retrofit built in the constructor.
        return retrofit.create(cls);
    }


    /**
     * 创建订阅器
     */
    public final <T> Observer createObserver(final OnAppResultListener<T> resultListener) {

        // Forwards only onNext and onError, and only when a listener was given; the Disposable and
        // completion are ignored.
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


}
