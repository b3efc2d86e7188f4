/*
 * Declares the Retrofit endpoints for meteo data; each returns an unexecuted Call whose raw
 * ResponseBody the caller must parse, and the boolean fresh argument is sent as a request header.
 */
package com.lormelor.fanpage.api;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Query;

/**
 * Interface containing the meteo APIs.
 * The 'fresh' header asks for fresh data.
 */
public interface MeteoApiRequests {
    /**
     * Each argument becomes a query parameter; Retrofit leaves out any parameter whose value is
     * null.
     */
    @GET("api/geolocate")
    Call<ResponseBody> meteo(@Query("u") String requestId, @Query("name") String location,
                             @Query("date") String date, @Query("access_token") String cpToken,
                             @Header("fresh") boolean fresh);

    @GET("api/locations")
    Call<ResponseBody> meteoLocations(@Query("access_token") String cpToken,
                                      @Header("fresh") boolean fresh);
}
