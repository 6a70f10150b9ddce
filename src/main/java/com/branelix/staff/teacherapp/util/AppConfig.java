/*
 * Builds a single shared Retrofit instance for the upload API, with RxJava2 call adapters and
 * converters for plain strings and JSON.
 */
package com.branelix.staff.teacherapp.util;

import com.branelix.staff.teacherapp.apiinterface.ApiClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

/** Retrofit for the multipart uploads: RxJava2 calls, text parts sent as plain strings. */
public class AppConfig {
    /**
     * Built lazily on the first getClient call and reused for every later call.
     */
    private static Retrofit retrofit;

    public static Retrofit getClient() {
        if (retrofit == null) {
            // Converters are tried in the order added: scalars handle String and primitive parts,
            // and Gson takes everything else.
            retrofit = new Retrofit.Builder()
                    .baseUrl(ApiClient.BASE_URL)
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .addConverterFactory(ScalarsConverterFactory.create())
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
        }
        return retrofit;
    }
}
