/*
 * Builds and shares one OkHttpClient and one Retrofit builder for API services. init creates them
 * lazily with 15-second timeouts, no retry, and the JSON converter. updateToken replaces both with
 * a client whose interceptor adds the token header. create then stamps a base URL on the shared
 * builder and builds a service, so init or updateToken must run first.
 */
package com.peldadex.lotus.manager;

import com.peldadex.lotus.config.Constant;
import com.peldadex.lotus.net.JsonConverterFactory;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

public class RetrofitManager {
    /**
     * The base URL comes from the lotus.host system property and falls back to the built-in
     * default when that property is unset.
     */
    private static final String DEFAULT_HOST = System.getProperty("lotus.host", "http://api.example/");
    private static OkHttpClient client;
    private static Retrofit.Builder build;

    public static void init() {
        // The null checks mean repeated init calls never replace a client that updateToken has
        // already installed.
        if (client == null) {
            client = new OkHttpClient.Builder()
                    .retryOnConnectionFailure(false)
                    .connectTimeout(15, TimeUnit.SECONDS)
                    .readTimeout(15, TimeUnit.SECONDS)
                    .writeTimeout(15, TimeUnit.SECONDS)
                    .build();
        }
        if (build == null) {
            build = new Retrofit.Builder()
                    .client(client)
                    .addConverterFactory(JsonConverterFactory.create());
        }
    }

    public static void updateToken(String _token) {
        // This rebuilds the client every time. Services created before this call keep the client
        // they were built with.
        client = new OkHttpClient.Builder()
                .retryOnConnectionFailure(false)
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(15, TimeUnit.SECONDS)
                .writeTimeout(15, TimeUnit.SECONDS)
                .addInterceptor(chain -> chain.proceed(chain
                        .request()
                        .newBuilder()
                        .addHeader(Constant.KEY_TOKEN, _token)
                        .build()))
                .build();
        build = new Retrofit.Builder()
                .client(client)
                .addConverterFactory(JsonConverterFactory.create());
    }

    public static <T> T create(Class<T> service, String host) {
        // The host stays on the shared builder until the next create call. Before init or
        // updateToken has run, build is null and this line throws.
        build.baseUrl(host);
        return build.build().create(service);
    }

    public static <T> T create(Class<T> service) {
        return create(service, DEFAULT_HOST);
    }
}
