package com.daldazo.actressmovie.utils;

import com.daldazo.actressmovie.BuildConfig;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Creates the Retrofit services of the upcoming movies API, with Gson reading the rows.
 */
public class UpcomingServiceGenerator {

    public static <S> S createService(Class<S> serviceClass) {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(BuildConfig.UPCOMINGAPI_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        return retrofit.create(serviceClass);
    }
}
