/*
 * Declares a remote REST service's endpoints as a Retrofit interface, so Retrofit generates the
 * implementation and turns each method call into an HTTP request against the base URL it was built
 * with. Every method returns an unexecuted Call whose raw ResponseBody the caller must read and
 * parse itself. A Call runs once, through execute or enqueue, so a retry needs clone. Every method
 * sends an access token as a query parameter and a primitive boolean that Retrofit writes as the
 * fresh header text true or false.
 */
package com.lormelor.fanpage.api;

import com.lormelor.fanpage.api.model.CheckUrl;
import com.lormelor.fanpage.api.model.Settings;

import java.util.HashMap;
import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * Interface that contains service API' s requests
 */
public interface ApiRequests {


    /**
     * Retrofit URL-encodes both path values before substitution, so a slash inside ctype or
     * externalId becomes %2F instead of adding a path level. The same URL is used by
     * saveFavoriteByExternalId and deleteFavoriteByExternalId; only the verb, GET here, separates
     * this check from the POST save and the DELETE removal.
     */
    @GET("rest/0.5/me/saved/{ctype}/{externalId}")
    Call<ResponseBody> isFavoriteByExternalId(@Path("ctype") String ctype,
                                              @Path("externalId") String externalId,
                                              @Query("access_token") String accessToken, @Header("fresh") boolean fresh) ;
    /**
     * The API version is part of each literal path, 0.3 here and 0.5 in many neighbours, so
     * changing one endpoint's version affects no other.
     */
    @GET("rest/0.3/me")
    Call<ResponseBody> me(@Query("access_token") String accessToken, @Header("fresh") boolean fresh) ;

    /**
     * The header expression 60*60*24 is a compile-time constant, so every request carries the
     * fixed header max-age-conf: 86400; the other annotated endpoints send 300 or 10 the same way.
     */
    @GET("rest/0.5/menu")
    @Headers("max-age-conf: " +60*60*24)
    Call<ResponseBody> menu(@Query("access_token") String accessToken, @Header("fresh") boolean fresh) ;

    @GET("rest/0.3/wizardmenu")
    @Headers("max-age-conf: "+60*60*24)
    Call<ResponseBody> menuWizard(@Query("access_token") String accessToken, @Header("fresh") boolean fresh) ;

    /**
     * The three boolean flags are primitives, so each is always sent, for example light=false;
     * only boxed Integer parameters elsewhere can be dropped by passing null.
     */
    @GET("rest/0.5/content/{contentId}")
    @Headers("max-age-conf: "+300)
    Call<ResponseBody> contentById(@Path("contentId") String contentId,
                                   @Query("access_token") String accessToken,
                                   @Query("light") boolean light,
                                   @Query("flatten") boolean flatten,
                                   @Query("with_related") boolean with_related,
                                   @Header("fresh") boolean fresh) ;

    /**
     * The url goes out as a percent-encoded query value, so a full address containing its own ?
     * and & characters still arrives as a single parameter.
     */
    @GET("rest/0.5/content/url")
    @Headers("max-age-conf: "+300)
    Call<ResponseBody> contentByUrl(@Query("access_token") String accessToken,
                                    @Query("url") String url,
                                    @Query("light") boolean light,
                                    @Query("flatten") boolean flatten,
                                    @Query("with_related") boolean with_related,
                                    @Header("fresh") boolean fresh) ;

    /**
     * A null filter makes Retrofit leave the filter parameter out of the query instead of sending
     * an empty value.
     */
    @GET("rest/0.5/contents/filtered")
    @Headers("max-age-conf: "+300)
    Call<ResponseBody> contentsNewsBoxes(@Query("filter") String filter,
                                         @Query("access_token") String accessToken, @Header("fresh") boolean fresh) ;

    @GET("rest/0.5/topic/{topicId}/s-contents")
    @Headers("max-age-conf: "+300)
    Call<ResponseBody> topicContents(@Path("topicId") String topicId,
                                     @Query("access_token") String accessToken, @Header("fresh") boolean fresh) ;

    /**
     * limit and offset are boxed, so null omits either one; limit=20 with offset=null sends only
     * limit=20.
     */
    @GET("rest/0.5/topic/{topicId}/s-layout")
    @Headers("max-age-conf: "+300)
    Call<ResponseBody> layout(@Path("topicId") String topicId,
                              @Query("access_token") String accessToken,
                              @Query("light") boolean light,
                              @Query("limit") Integer limit,
                              @Query("offset") Integer offset,
                              @Header("fresh") boolean fresh) ;

    /**
     * Takes the same flags as contentByUrl but ordered with_related, flatten, light, so a caller
     * switching between the two must not reuse the argument order.
     */
    @GET("rest/0.5/resolve")
    @Headers("max-age-conf: "+300)
    Call<ResponseBody> resolve(@Query("access_token") String accessToken,
                               @Query("url") String url,
                               @Query("with_related") boolean with_related,
                               @Query("flatten") boolean flatten,
                               @Query("light") boolean light,
                               @Header("fresh") boolean fresh) ;

    /**
     * The leading slash makes this path resolve from the host root rather than below any path in
     * the base URL, unlike every other endpoint here.
     */
    @GET("/rest/0.5/contents/compsearch")
    Call<ResponseBody> search(@Query("q") String query,
                              @Query("access_token") String accessToken,
                              @Query("light") boolean light,
                              @Query("limit") Integer limit,
                              @Query("offset") Integer offset,
                              @Header("fresh") boolean fresh) ;

    @GET("rest/0.3/author/{authorId}")
    @Headers("max-age-conf: "+300)
    Call<ResponseBody> author(@Path("authorId") String authorId,
                              @Query("access_token") String accessToken,
                              @Query("with_entities") boolean with_entities,
                              @Query("limit") Integer limit,
                              @Query("offset") Integer offset,
                              @Header("fresh") boolean fresh) ;

    /**
     * Has the same URL shape as author, rest/0.3/author/{value}; only the query parameters sent
     * differ, so the server sees just the segment text.
     */
    @GET("rest/0.3/author/{contentId}")
    Call<ResponseBody> authorByContentId(@Path("contentId") String contentId,
                                         @Query("access_token") String accessToken,
                                         @Query("with_entities") boolean with_entities,
                                         @Header("fresh") boolean fresh) ;

    /**
     * The literal segment url fills the position that author and authorByContentId use for an id,
     * and the target address travels as a query parameter.
     */
    @GET("rest/0.3/author/url")
    Call<ResponseBody> authorByUrl(@Query("url") String url,
                                   @Query("access_token") String accessToken,
                                   @Query("with_entities") boolean with_entities,
                                   @Header("fresh") boolean fresh) ;

    @GET("rest/0.3/category/{categoryId}")
    @Headers("max-age-conf: "+300)
    Call<ResponseBody> category(@Path("categoryId") String categoryId,
                                @Query("access_token") String accessToken,
                                @Query("with_entities") boolean with_entities,
                                @Query("limit") Integer limit,
                                @Query("offset") Integer offset,
                                @Header("fresh") boolean fresh) ;

    @GET("rest/0.3/channels/{channelId}/categories")
    Call<ResponseBody> categoriesByChannel(@Path("channelId") String channelId,
                                           @Query("access_token") String accessToken, @Header("fresh") boolean fresh) ;

    @GET("rest/0.5/me/suggestions")
    Call<ResponseBody> categoriesByFacebook(@Query("access_token") String accessToken, @Header("fresh") boolean fresh) ;

    /**
     * Pages with skip rather than the offset name used by layout, search, author and category, so
     * shared paging code must pick the right query name.
     */
    @GET("rest/0.3/me/recommendations/contents")
    @Headers("max-age-conf: "+10)
    Call<ResponseBody> recommendations(@Query("access_token") String accessToken, @Query("limit") Integer limit, @Query("skip") Integer skip, @Header("fresh") boolean fresh) ;

    @Headers("Content-Type: application/json")
    @PUT("rest/0.3/content/{contentId}/view")
    Call<ResponseBody> articleRead(@Path("contentId") String contentId, @Query("access_token") String accessToken, @Header("fresh") boolean fresh) ;

    @GET("rest/0.3/api/geolocate")
    Call<ResponseBody> meteo(@Query("u") String u,
                             @Query("name") String name,
                             @Query("date") String date,
                             @Query("access_token") String accessToken,
                             @Header("fresh") boolean fresh) ;

    /**
     * The body is typed Object, so its serialized form depends on the runtime type and the
     * converter the Retrofit instance was built with.
     */
    @POST("rest/0.3/auth/exchange")
    Call<ResponseBody> requestGCMAuthenticate(@Query("access_token") String accessToken, @Body Object body, @Header("fresh") boolean fresh) ;

    /**
     * Unlike the exchange call above, the body is constrained to a list of string-to-string maps.
     */
    @POST("rest/0.3/auth/exchange2")
    Call<ResponseBody> requestGuestAuthenticate(@Query("access_token") String accessToken, @Body List<HashMap<String, String>> body, @Header("fresh") boolean fresh) ;

    @POST("rest/0.3/auth/revoke")
    Call<ResponseBody> revokeAuthentication(@Query("access_token") String accessToken, @Body Object body, @Header("fresh") boolean fresh) ;

    /**
     * The fresh header comes before the body here, unlike most methods; Retrofit binds by
     * annotation, so the order matters only to callers.
     */
    @POST("rest/0.3/me/settings")
    Call<ResponseBody> saveSettings(@Query("access_token") String accessToken, @Header("fresh") boolean fresh, @Body Settings settings) ;

    @GET("rest/0.5/test/grant")
    Call<ResponseBody> testDeviceToken(@Query("access_token") String accessToken, @Header("fresh") boolean fresh) ;

    @GET("rest/0.5/me/saved")
    Call<ResponseBody> getFavorites(@Query("access_token") String accessToken, @Query("limit") Integer limit, @Query("skip") Integer skip, @Header("fresh") boolean fresh) ;


    /**
     * One path segment after saved, against two for the ctype/externalId variants, so the segment
     * count decides which route the server matches.
     */
    @GET("rest/0.5/me/saved/{id}")
    Call<ResponseBody> isFavoriteById(@Path("id") String id,
                                      @Query("access_token") String accessToken, @Header("fresh") boolean fresh) ;

    /**
     * The url is a path value, so Retrofit percent-encodes its slashes and the whole address stays
     * one segment after url/.
     */
    @GET("rest/0.5/me/saved/url/{url}")
    Call<ResponseBody> isFavoriteByUrl(@Path("url") String url, @Query("access_token") String accessToken, @Header("fresh") boolean fresh) ;


    /**
     * Same URL as deleteFavorite; POST saves and DELETE removes.
     */
    @POST("rest/0.5/me/saved/{contentId}")
    Call<ResponseBody> saveFavorite(@Path("contentId") String contentId, @Query("access_token") String accessToken, @Header("fresh") boolean fresh) ;


    @POST("rest/0.5/me/saved/{ctype}/{externalId}")
    Call<ResponseBody> saveFavoriteByExternalId(@Path("ctype") String ctype,
                                                @Path("externalId") String externalId, @Query("access_token") String accessToken, @Header("fresh") boolean fresh) ;


    @DELETE("rest/0.5/me/saved/{ctype}/{externalId}")
    Call<ResponseBody> deleteFavoriteByExternalId(@Path("ctype") String ctype,
                                                  @Path("externalId") String externalId, @Query("access_token") String accessToken, @Header("fresh") boolean fresh) ;


    @DELETE("rest/0.5/me/saved/{contentId}")
    Call<ResponseBody> deleteFavorite(@Path("contentId") String contentId, @Query("access_token") String accessToken, @Header("fresh") boolean fresh) ;

    /**
     * Sends a list of CheckUrl objects in one request, so several addresses are checked with a
     * single call.
     */
    @POST("rest/0.3/me/followed/topics/check_urls")
    Call<ResponseBody> checkFollow(@Query("access_token") String accessToken, @Body List<CheckUrl> checkUrl, @Header("fresh") boolean fresh) ;

    @GET("rest/0.3/me/panel")
    Call<ResponseBody> configPanel(@Query("access_token") String accessToken, @Header("fresh") boolean fresh) ;

    /**
     * The concatenation folds to the constant rest/0.3/{metadataOrigin}/{metadataId}/{follow}, so
     * all three segments come from the caller; values x, 42 and y give rest/0.3/x/42/y.
     */
    @POST("rest/0.3" + "/{metadataOrigin}" + "/" + "{metadataId}" + "/" + "{follow}")
    Call<ResponseBody> followById(@Path("metadataOrigin") String metadataOrigin,
                                  @Path("metadataId") String metadataId,
                                  @Path("follow") String follow,
                                  @Query("access_token") String accessToken,
                                  @Header("fresh") boolean fresh,
                                  @Body String body) ;

    /**
     * Folds to rest/0.3/{metadataOrigin}/{follow}/url, with the target address sent as the url
     * query parameter rather than in the path.
     */
    @POST("rest/0.3" + "/{metadataOrigin}" + "/" + "{follow}" + "/" + "url")
    Call<ResponseBody> followByUrl(@Path("metadataOrigin") String metadataOrigin,
                                   @Path("follow") String follow,
                                   @Query("url") String url,
                                   @Query("access_token") String accessToken,
                                   @Header("fresh") boolean fresh,
                                   @Body String body);

}
