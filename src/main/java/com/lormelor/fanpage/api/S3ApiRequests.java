package com.lormelor.fanpage.api;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Header;

/**
 * Interface containing the configuration files provided by the S3 server.
 * The 'fresh' header asks for fresh data.
 */
public interface S3ApiRequests {
    /**
     * Paths are relative to the base URL of the Retrofit instance.
     */
    @GET("cp-android-apps/fanpage-advertising.json")
    Call<ResponseBody> advertisingConfiguration(@Header("fresh") boolean fresh);

    @GET("cp-android-apps/fanpage-versions.json")
    Call<ResponseBody> updateConfiguration(@Header("fresh") boolean fresh);
}
