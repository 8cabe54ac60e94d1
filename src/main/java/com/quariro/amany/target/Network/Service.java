package com.quariro.amany.target.Network;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Holds the one Retrofit client of the app. The paths in Api start with "/", so only the host of
 * the base URL is used.
 */
public class Service {

    private static final String BASE_URL = "https://www.payments.example/";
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
                    .build();
            api = retrofit.create(Api.class);
        }
        return api;
    }
}
