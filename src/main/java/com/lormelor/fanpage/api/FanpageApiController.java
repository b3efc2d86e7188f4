/*
 * Lazily built singleton over three Retrofit services: the main API, the weather API and the
 * S3-hosted configuration. Each request method wraps its call in a Request lambda and hands it to
 * send, which builds the call only once a token is known. Each call carries a responseId: an id,
 * url, query or fixed key. Listeners use it together with the NetworkCallType to match a result to
 * its request. Received payloads go back through the parse methods, which all share one lenient
 * ObjectMapper, and auth calls reach the raw service through api().
 */
package com.lormelor.fanpage.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.lormelor.fanpage.FanpageApplication;
import com.lormelor.fanpage.R;
import com.lormelor.fanpage.adv.model.AdvertisingConfiguration;
import com.lormelor.fanpage.api.message.CategoriesMessage;
import com.lormelor.fanpage.api.message.FollowMessage;
import com.lormelor.fanpage.api.model.CheckUrl;
import com.lormelor.fanpage.api.model.Content;
import com.lormelor.fanpage.api.model.Contents;
import com.lormelor.fanpage.api.model.Follow;
import com.lormelor.fanpage.api.model.GmcToken;
import com.lormelor.fanpage.api.model.LayoutContent;
import com.lormelor.fanpage.api.model.Metadata;
import com.lormelor.fanpage.api.model.Panel;
import com.lormelor.fanpage.api.model.ResolveContents;
import com.lormelor.fanpage.api.model.Settings;
import com.lormelor.fanpage.api.model.Topic;
import com.lormelor.fanpage.api.model.TopicContents;
import com.lormelor.fanpage.api.response.SearchResponse;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Converter;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * Client of the app's REST, weather and config APIs. Each request carries the access token of
 * FanpageAuthApi (a guest one is obtained first when there is none). Its result goes to the given
 * APICallback (through GetResponseCallback) or, for the calls without one, is posted on the
 * EventBus as an ApiResponse (through GetResponse). The parse methods read the JSON payloads.
 */
public class FanpageApiController {

    /**
     * Result of one HTTP call, identified by responseId and networkCallType.
     */
    public static class ApiResponse {
        private final int code;
        private final String payload;
        /**
         * Chosen by the request method, for example a topic id, a query or "menu", so two results
         * of the same NetworkCallType can be told apart.
         */
        public final String responseId;
        public final NetworkCallType networkCallType;

        public ApiResponse(int code, String payload, Exception error, long requestTime, long responseTime, String responseId, NetworkCallType networkCallType) {
            this.code = code;
            this.payload = payload;
            this.responseId = responseId;
            this.networkCallType = networkCallType;
        }

        public int getCode() {
            return code;
        }

        public String getPayload() {
            return payload;
        }
    }

    /**
     * Implemented by screens and by FanpageAuthApi.exchange, which turns onInsufficientPrivileges
     * into an ordinary failure.
     */
    public interface APICallback {
        void onSuccess(ApiResponse response);

        void onFailure(Exception e);

        void onComplete();

        /**
         * The server refused the call (401/403): the code is handed on.
         */
        void onInsufficientPrivileges(int code);
    }

    /**
     * Defers building the Retrofit call until send has a token, so the token is taken at send time
     * rather than when the request method was called.
     */
    private interface Request {
        Call<ResponseBody> create(String accessToken);
    }

    /**
     * Shared by every parser and by FanpageAuthApi through getMapper. Unknown JSON fields are
     * ignored, so extra fields from the server do not make parsing throw.
     */
    private static final ObjectMapper MAPPER = new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
    private static final MediaType JSON = MediaType.parse("application/json; charset=UTF-8");
    private static FanpageApiController sInstance;

    private final ApiRequests mApi;
    private final MeteoApiRequests mMeteo;
    private final S3ApiRequests mS3;

    /**
     * Synchronized so that concurrent first calls build a single instance. The first call must
     * come after FanpageApplication.onCreate, because the constructor reads its static context.
     */
    public static synchronized FanpageApiController getInstance() {
        if (sInstance == null) sInstance = new FanpageApiController();
        return sInstance;
    }

    private FanpageApiController() {
        Context c = FanpageApplication.applicationContext;
        // One OkHttpClient is shared by the three Retrofit instances, so they share its connection
        // pool and dispatcher.
        OkHttpClient client = new OkHttpClient();
        mApi = retrofit(client, c.getString(R.string.api_base_url)).create(ApiRequests.class);
        mMeteo = retrofit(client, c.getString(R.string.meteo_api_base_url)).create(MeteoApiRequests.class);
        mS3 = retrofit(client, c.getString(R.string.s3_base_url)).create(S3ApiRequests.class);
    }

    /**
     * Results are handed over on the main thread; request bodies are written as JSON.
     */
    private static Retrofit retrofit(OkHttpClient client, String baseUrl) {
        // Posting Retrofit's callbacks through a main-looper Handler means every Callback, and so
        // every APICallback, runs on the UI thread.
        final Handler main = new Handler(Looper.getMainLooper());
        return new Retrofit.Builder().baseUrl(baseUrl).client(client).callbackExecutor(main::post)
                .addConverterFactory(new Converter.Factory() {
                    @Override
                    public Converter<?, RequestBody> requestBodyConverter(Type type, Annotation[] parameterAnnotations, Annotation[] methodAnnotations, Retrofit retrofit) {
                        // Every request body is serialized with MAPPER, whatever its type. No
                        // response converter is added, so responses stay raw ResponseBody objects
                        // for the callbacks to read.
                        return (Converter<Object, RequestBody>) value -> RequestBody.create(JSON, MAPPER.writeValueAsBytes(value));
                    }
                }).build();
    }

    /**
     * Package-private so FanpageAuthApi can issue auth calls directly. Those calls must not go
     * through send, because send waits for the very token they are meant to obtain.
     */
    ApiRequests api() {
        return mApi;
    }

    public ObjectMapper getMapper() {
        return MAPPER;
    }

    /**
     * The token callback runs at once when a token is stored, or later, after a guest exchange,
     * when there is none.
     */
    private void send(final Request request, final Callback<ResponseBody> handler) {
        FanpageAuthApi.getInstance(null).withToken(token -> {
            // With no token no call is made: the handler's onFailure gets a null Call and a
            // FanpageException.
            if (token == null) handler.onFailure(null, new FanpageAuthApi.FanpageException());
            else request.create(token).enqueue(handler);
        });
    }

    /**
     * A non-null callback gets the result directly. Otherwise GetResponse publishes it under
     * responseId and type.
     */
    private static Callback<ResponseBody> handler(APICallback cb, String responseId, NetworkCallType type) {
        return cb != null ? new GetResponseCallback(cb, responseId, type) : new GetResponse(responseId, type);
    }

    /**
     * Reads a number of a paging cursor, e.g. offset from "limit=10&offset=20"; null when absent.
     */
    private static Integer cursor(String next, String name) {
        // Example: next "limit=10&offset=20" with name "offset" matches "&offset=20" and gives 20.
        // The start-or-separator prefix keeps "offset" from matching inside a longer name such as
        // "xoffset". A missing or non-numeric value gives null, and digits beyond the int range
        // make Integer.valueOf throw NumberFormatException.
        if (next == null) return null;
        Matcher m = Pattern.compile("(?:^|[?&])" + name + "=(\\d+)").matcher(next);
        return m.find() ? Integer.valueOf(m.group(1)) : null;
    }

    // ---- requests

    public void getMenu(APICallback cb, boolean fresh) {
        // Same request as getMenuHome: only the NetworkCallType differs, so listeners can tell
        // which caller asked.
        send(t -> mApi.menu(t, fresh), handler(cb, "menu", NetworkCallType.GET_MENU));
    }

    public void getMenuHome(APICallback cb, boolean fresh) {
        send(t -> mApi.menu(t, fresh), handler(cb, "menu", NetworkCallType.GET_MENU_HOME));
    }

    public void getMenuWizard(boolean fresh) {
        // No callback can be given, so the result always goes out as a published ApiResponse with
        // id "wizardmenu".
        send(t -> mApi.menuWizard(t, fresh), handler(null, "wizardmenu", NetworkCallType.GET_MENU_WIZARD));
    }

    /**
     * By id when given, else by url; the response id is the one used.
     */
    public void getContent(String id, String url, boolean fresh) {
        // The id wins when both are given. The same choice is used for the responseId, so
        // listeners must match on whichever of the two was non-null.
        send(t -> id != null ? mApi.contentById(id, t, false, false, true, fresh) : mApi.contentByUrl(t, url, false, false, true, fresh),
                handler(null, id != null ? id : url, NetworkCallType.GET_ARTICLE));
    }

    public void getTopicContents(APICallback cb, String topicId, boolean fresh) {
        send(t -> mApi.topicContents(topicId, t, fresh), handler(cb, topicId, NetworkCallType.GET_TOPIC_CONTENTS));
    }

    /**
     * next is the cursor string of the page before. When it is null, both limit and offset are
     * null.
     */
    public void getLayout(String topicId, String next, boolean fresh) {
        send(t -> mApi.layout(topicId, t, true, cursor(next, "limit"), cursor(next, "offset"), fresh),
                handler(null, topicId, NetworkCallType.GET_LAYOUT));
    }

    public void getResolve(String url, boolean fresh) {
        send(t -> mApi.resolve(t, url, true, false, false, fresh), handler(null, url, NetworkCallType.GET_RESOLVE));
    }

    public void getSearchResults(String query, String next, boolean fresh) {
        // The query text itself is the responseId, so two searches for the same text cannot be
        // told apart.
        send(t -> mApi.search(query, t, true, cursor(next, "limit"), cursor(next, "offset"), fresh),
                handler(null, query, NetworkCallType.GET_SEARCH));
    }

    /**
     * The author of a content (by its id) or the author at a url.
     */
    public void getAuthor(APICallback cb, String id, String url, boolean withEntities, boolean fresh) {
        // As in getContent, the content id takes precedence over the url, both for the call and
        // for the responseId.
        send(t -> id != null ? mApi.authorByContentId(id, t, withEntities, fresh) : mApi.authorByUrl(url, t, withEntities, fresh),
                handler(cb, id != null ? id : url, NetworkCallType.GET_AUTHOR));
    }

    public void getAuthor(String id, String next, boolean fresh) {
        // Paged variant: the author is given by id and paged by the limit and offset read from
        // next.
        send(t -> mApi.author(id, t, true, cursor(next, "limit"), cursor(next, "offset"), fresh),
                handler(null, id, NetworkCallType.GET_AUTHOR));
    }

    public void getCategory(String id, String next, boolean fresh) {
        send(t -> mApi.category(id, t, true, cursor(next, "limit"), cursor(next, "offset"), fresh),
                handler(null, id, NetworkCallType.GET_CATEGORY));
    }

    public void getCategoriesByChannel(String channelId, boolean fresh) {
        send(t -> mApi.categoriesByChannel(channelId, t, fresh), handler(null, channelId, NetworkCallType.GET_CATEGORIES));
    }

    /**
     * Suggestions from the user's Facebook profile; the response id is the channel "facebook".
     */
    public void getCategoriesByFacebook(boolean fresh) {
        send(t -> mApi.categoriesByFacebook(t, fresh), handler(null, "facebook", NetworkCallType.GET_CATEGORIES));
    }

    public void getRecommendedContents(String next, boolean fresh) {
        // This cursor uses "skip" instead of "offset". For example, "limit=10&skip=30" gives 10
        // and 30, while a next holding only offset gives a null skip.
        send(t -> mApi.recommendations(t, cursor(next, "limit"), cursor(next, "skip"), fresh),
                handler(null, "recommended", NetworkCallType.GET_RECOMMENDED));
    }

    public void getFavoriteContents(String next, boolean fresh) {
        send(t -> mApi.getFavorites(t, cursor(next, "limit"), cursor(next, "skip"), fresh),
                handler(null, "favorites", NetworkCallType.GET_FAVORITE));
    }

    public void saveDeleteFavorite(APICallback cb, String contentId, boolean save) {
        // The save flag picks both the endpoint and the NetworkCallType, so a listener can tell an
        // add from a removal for the same contentId.
        send(t -> save ? mApi.saveFavorite(contentId, t, true) : mApi.deleteFavorite(contentId, t, true),
                handler(cb, contentId, save ? NetworkCallType.SAVE_FAVORITE : NetworkCallType.DELETE_FAVORITE));
    }

    public void saveDeleteFavoriteByExternalId(APICallback cb, String externalId, boolean isVideo, boolean save) {
        // Only two kinds are sent: anything that is not a video is treated as "gallery".
        String ctype = isVideo ? "video" : "gallery";
        send(t -> save ? mApi.saveFavoriteByExternalId(ctype, externalId, t, true) : mApi.deleteFavoriteByExternalId(ctype, externalId, t, true),
                handler(cb, externalId, save ? NetworkCallType.SAVE_FAVORITE : NetworkCallType.DELETE_FAVORITE));
    }

    /**
     * Counts a view of the content; with no callback the result is dropped.
     */
    public void articleRead(APICallback cb, String contentId) {
        send(t -> mApi.articleRead(contentId, t, true), new GetResponseCallback(cb, contentId));
    }

    private Call<ResponseBody> followCall(Metadata m, boolean isUrl, boolean follow, String token) {
        // The action string is placed differently in the two endpoints: after origin for a url,
        // after the id for an id.
        String action = follow ? "follow" : "unfollow";
        return isUrl ? mApi.followByUrl(m.origin, action, m.id, token, true, "")
                : mApi.followById(m.origin, m.id, action, token, true, "");
    }

    /**
     * Synchronous (for a background service): throws when the server refuses or cannot be reached.
     */
    public void follow(Metadata m, boolean isUrl, boolean follow) throws IOException {
        // Reads the stored token directly instead of using withToken, so this never starts a guest
        // exchange and fails at once when there is no session.
        String token = FanpageAuthApi.getInstance(null).getAccessToken();
        if (token == null) throw new IOException(new FanpageAuthApi.FanpageException());
        // execute blocks until the server answers, so this must run off the main thread, where
        // Android forbids network I/O.
        Response<ResponseBody> response = followCall(m, isUrl, follow, token).execute();
        // Any non-2xx status becomes an IOException whose message holds the code, for example
        // "code 403".
        if (!response.isSuccessful()) throw new IOException("code " + response.code());
    }

    public void followWithCallback(APICallback cb, Metadata m, boolean isUrl, boolean follow) {
        // The result is reported as GENERIC under the metadata id, whichever of url or id was used
        // for the call.
        send(t -> followCall(m, isUrl, follow, t), handler(cb, m.id, NetworkCallType.GENERIC));
    }

    /**
     * Asks which of the topics' urls are followed; the response id is the given channel.
     */
    public void getCheckFollow(APICallback cb, String channel, List<Topic> topics) {
        // topics must not be null. An empty list sends an empty array of urls.
        List<CheckUrl> urls = new ArrayList<>();
        for (Topic topic : topics) {
            CheckUrl u = new CheckUrl();
            u.url = topic.url;
            urls.add(u);
        }
        send(t -> mApi.checkFollow(t, urls, true), handler(cb, channel, NetworkCallType.GET_FOLLOWS));
    }

    public void getConfigPanel(APICallback cb, boolean fresh) {
        // The panel is reported as GET_ACCOUNT with id "panel".
        send(t -> mApi.configPanel(t, fresh), handler(cb, "panel", NetworkCallType.GET_ACCOUNT));
    }

    public void saveSettings(APICallback cb, Settings settings) {
        send(t -> mApi.saveSettings(t, true, settings), handler(cb, "settings", NetworkCallType.POST_SETTINGS));
    }

    /**
     * Weather of a locality (by its url when given, else by name) for a day (null = today).
     */
    public void getMeteo(APICallback cb, String locality, String url, Date date, boolean fresh) {
        // Formatted as two-digit day and month and a four-digit year, in the device's default time
        // zone.
        String day = date != null ? new SimpleDateFormat("dd/MM/yyyy").format(date) : null;
        // The url is preferred over the locality name for both the call and the responseId.
        send(t -> mMeteo.meteo(url, locality, day, t, fresh), handler(cb, url != null ? url : locality, NetworkCallType.GET_METEO));
    }

    public void getMeteoLocations(APICallback cb, boolean fresh) {
        send(t -> mMeteo.meteoLocations(t, fresh), handler(cb, "locations", NetworkCallType.GET_METEO_LOCATIONS));
    }

    /**
     * Latest contents for the widget, filtered by the user's home area when one is set.
     */
    public void getNewsBoxesWidget(APICallback cb, boolean fresh) {
        // The home topic is read once, when the request is made, and is null when none is set.
        String filter = FanpageAuthApi.getInstance(null).getHomeTopic();
        send(t -> mApi.contentsNewsBoxes(filter, t, fresh), handler(cb, "newsboxes", NetworkCallType.GENERIC));
    }

    public void getAdvertisingConfiguration(APICallback cb, boolean fresh) {
        // Skips send: the S3 configuration needs no token, so it can be fetched before any session
        // exists.
        mS3.advertisingConfiguration(fresh).enqueue(handler(cb, "advertising", NetworkCallType.GENERIC));
    }

    /**
     * Revokes the given token and the push id; with no callback the result is dropped.
     */
    public void revokeAuthentication(APICallback cb, String accessToken, String regId) {
        GmcToken body = new GmcToken();
        body.gcm_token = regId;
        // Also skips send, and uses the token it is given. signOut clears the stored token right
        // after calling this, so the call must not depend on it.
        mApi.revokeAuthentication(accessToken, body, true).enqueue(new GetResponseCallback(cb, "revoke"));
    }

    // ---- parsers

    private static <T> T parse(ApiResponse response, Class<T> type) throws IOException {
        // Malformed JSON, or JSON that does not fit the type, reaches the caller as an IOException
        // thrown by Jackson.
        return MAPPER.readValue(response.getPayload(), type);
    }

    private static <T> T parse(ApiResponse response, TypeReference<T> type) throws IOException {
        return MAPPER.readValue(response.getPayload(), type);
    }

    public ArrayList<Topic> parseMenuResponse(ApiResponse response) throws IOException {
        // The anonymous TypeReference keeps the generic element type, so the elements become Topic
        // objects rather than maps.
        return parse(response, new TypeReference<ArrayList<Topic>>() {});
    }

    public LayoutContent parseLayoutResponse(ApiResponse response) throws IOException {
        return parse(response, LayoutContent.class);
    }

    public Content parseContentResponse(ApiResponse response) throws IOException {
        return parse(response, Content.class);
    }

    public Contents parseContentsResponse(ApiResponse response) throws IOException {
        return parse(response, Contents.class);
    }

    public TopicContents parseTopicContentsResponse(ApiResponse response) throws IOException {
        return parse(response, TopicContents.class);
    }

    /**
     * An author payload has the same shape as topic contents.
     */
    public TopicContents parseAuthorResponse(ApiResponse response) throws IOException {
        return parse(response, TopicContents.class);
    }

    public ResolveContents parseResolveContentsResponse(ApiResponse response) throws IOException {
        return parse(response, ResolveContents.class);
    }

    public SearchResponse parseSearchResponse(ApiResponse response) throws IOException {
        return parse(response, SearchResponse.class);
    }

    public com.lormelor.fanpage.api.response.GetResponse<Content> parseGetResponse(ApiResponse response) throws IOException {
        return parse(response, new TypeReference<com.lormelor.fanpage.api.response.GetResponse<Content>>() {});
    }

    public ArrayList<Content> parseFavoriteResponse(ApiResponse response) throws IOException {
        // Contents is a list of Content, so the payload is expected to be a JSON array of
        // contents.
        return parse(response, Contents.class);
    }

    public ArrayList<Content> parseRecommendedResponse(ApiResponse response) throws IOException {
        return parse(response, Contents.class);
    }

    public Follow parseFollowResponse(ApiResponse response) throws IOException {
        return parse(response, Follow.class);
    }

    /**
     * Static because it uses only MAPPER. It backs parseFollowMessageResponse.
     */
    public static List<Follow> parseFollowListResponse(ApiResponse response) throws IOException {
        return parse(response, new TypeReference<ArrayList<Follow>>() {});
    }

    public CategoriesMessage parseCategoriesResponse(ApiResponse response) throws IOException {
        return parse(response, CategoriesMessage.class);
    }

    /**
     * The follows of a check, as the message of the channel the check was made for.
     */
    public FollowMessage parseFollowMessageResponse(ApiResponse response) throws IOException {
        FollowMessage message = new FollowMessage();
        // getCheckFollow set the responseId to the channel, so this restores which channel the
        // follows belong to.
        message.channel = response.responseId;
        message.follows = new ArrayList<>(parseFollowListResponse(response));
        return message;
    }

    public Panel parsePanelResponse(ApiResponse response) throws IOException {
        return parse(response, Panel.class);
    }

    public Panel parseConfigPanelResponse(ApiResponse response) throws IOException {
        // Same mapping as parsePanelResponse.
        return parse(response, Panel.class);
    }

    public AdvertisingConfiguration parseAdConfigurationResponse(ApiResponse response) throws IOException {
        return parse(response, AdvertisingConfiguration.class);
    }
}
