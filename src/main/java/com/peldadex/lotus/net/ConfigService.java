/*
 * Declares the Retrofit endpoint that fetches the app configuration as a raw string.
 */
package com.peldadex.lotus.net;

import retrofit2.Call;
import retrofit2.http.GET;

public interface ConfigService {

    @GET("/appConfig")
    Call<String> appConfig();
}
