/*
 * Lazily builds one shared Retrofit client for the Api interface. getService hands out the single
 * Service instance, and creatRetrofite builds the Api proxy on its first call and returns that
 * same proxy afterwards. Responses are parsed by Gson and delivered through an executor that posts
 * each callback to the main looper.
 */
package com.quariro.amany.target.Network;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Holds the one Retrofit client of the app. The paths in Api start with "/", so only the host of
 * the base URL is used.
 */
public class Service {

    private static final String BASE_URL = "https://www.payments.example/";
    /**
     * Created on the first getService call, which is synchronized so that two threads cannot each
     * create one.
     */
    private static Service service;
    private Api api;

    private Service() {
    }

    public static synchronized Service getService() {
        if (service == null) {
            service = new Service();
        }
        return service;
    }

    public Api creatRetrofite() {
        if (api == null) {
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(BASE_URL)
                    .addConverterFactory(GsonConverterFactory.create())
                    // The callers touch their views in the callbacks: answers come on the main
                    // thread, as Retrofit does by default on Android only.
                    .callbackExecutor(new Executor() {
                        final Handler main = new Handler(Looper.getMainLooper());

                        @Override
                        public void execute(Runnable command) {
                            main.post(command);
                        }
                    })
                    .build();
            // Built once; every later call reuses this proxy together with its converter and
            // executor.
            api = retrofit.create(Api.class);
        }
        return api;
    }
}
