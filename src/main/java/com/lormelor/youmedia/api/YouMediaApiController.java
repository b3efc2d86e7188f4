/*
 * Builds GET requests for videos, galleries, users, contents, related items and comment pages, and
 * runs them asynchronously on OkHttp. Jackson parses the JSON body into the requested model class,
 * and deliver hands the outcome to the main thread. Playback and analytics events go through post
 * as fire-and-forget form POSTs, whose failures are only logged. Both paths share one lazily
 * created singleton with its client and mapper, and both need a configuration set through the
 * two-argument getInstance beforehand. Static helpers pick a stream URL by matching format ids
 * with the VideoMetaData choices, and can hand a video page to another installed app.
 */
package com.lormelor.youmedia.api;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.lormelor.youmedia.YouMediaConfiguration;
import com.lormelor.youmedia.api.exception.YouMediaApiException;
import com.lormelor.youmedia.api.exception.YouMediaApiInvalidTokenException;
import com.lormelor.youmedia.api.exception.YouMediaApiServiceNotStartedException;
import com.lormelor.youmedia.api.model.Comments;
import com.lormelor.youmedia.api.model.Contents;
import com.lormelor.youmedia.api.model.ErrorResponse;
import com.lormelor.youmedia.api.model.Formats;
import com.lormelor.youmedia.api.model.Gallery;
import com.lormelor.youmedia.api.model.ProgressiveFormat;
import com.lormelor.youmedia.api.model.Relateds;
import com.lormelor.youmedia.api.model.User;
import com.lormelor.youmedia.api.model.Video;
import com.lormelor.youmedia.api.model.VideoMetaData;

import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

import de.greenrobot.event.EventBus;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Client of the video platform's API (base URL from the YouMediaConfiguration). Results reach the
 * listener on the main thread; with a null listener they are posted on the EventBus instead (the
 * parsed object, or the YouMediaApiException). No response is cached, so every call is fresh
 * whatever its fresh flag says.
 */
public class YouMediaApiController {

    private static final String LOG_TAG = "YouMediaApiController";

    /**
     * Single shared instance. It is created on the first getInstance call and guarded by the class
     * lock of the synchronized factories.
     */
    private static YouMediaApiController sInstance;

    /**
     * One OkHttp client serves all calls, so connections and dispatcher threads are shared across
     * requests.
     */
    private final OkHttpClient mClient = new OkHttpClient();
    /**
     * Unknown JSON fields are ignored, so extra properties in a response do not make parsing fail.
     */
    private final ObjectMapper mMapper = new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
    /**
     * Bound to the main looper, because OkHttp runs its callbacks on its own worker threads.
     */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    /**
     * Stays null until the two-argument getInstance sets it; get and post both check it before
     * building a request.
     */
    private YouMediaConfiguration mConfiguration;

    /**
     * Without a configuration given before, requests fail with YouMediaApiServiceNotStartedException.
     */
    public static synchronized YouMediaApiController getInstance(Context context) {
        if (sInstance == null)
            sInstance = new YouMediaApiController();
        return sInstance;
    }

    public static synchronized YouMediaApiController getInstance(Context context, YouMediaConfiguration configuration) {
        // Each call replaces the configuration of the one shared instance, so every later request
        // from any caller uses the newest base URL.
        getInstance(context).mConfiguration = configuration;
        return sInstance;
    }

    public void getVideo(YouMediaApiRequestListener<Video> listener, String videoId, boolean fresh) {
        get(listener, Video.class, "videos/" + videoId);
    }

    public void getGallery(YouMediaApiRequestListener<Gallery> listener, String galleryId, boolean fresh) {
        get(listener, Gallery.class, "galleries/" + galleryId);
    }

    public void getUsers(YouMediaApiRequestListener<User> listener, String userId, boolean fresh) {
        get(listener, User.class, "users/" + userId);
    }

    public void getContents(YouMediaApiRequestListener<Contents> listener, String ids, boolean fresh) {
        get(listener, Contents.class, "contents", "ids", ids);
    }

    public void getRelatedVideo(YouMediaApiRequestListener<Relateds> listener, String videoId, int limit, Boolean fresh) {
        get(listener, Relateds.class, "videos/" + videoId + "/related", "limit", String.valueOf(limit));
    }

    public void getRelatedGallery(YouMediaApiRequestListener<Relateds> listener, String galleryId, int limit, Boolean fresh) {
        get(listener, Relateds.class, "galleries/" + galleryId + "/related", "limit", String.valueOf(limit));
    }

    /**
     * One page of the comments on the content at url; next is the after cursor of the page
     * before, null for the first page.
     */
    public void getComments(YouMediaApiRequestListener<Comments> listener, String url, String next, Boolean fresh) {
        get(listener, Comments.class, "comments", "url", url, "after", next);
    }

    /**
     * Tells the platform of a playback event (type, e.g. "video_impression") of the video; a video
     * without id (an external file) has nothing to report.
     */
    public void postVideoRequest(String videoId, String type, String uid, String appVersion) {
        if (videoId != null)
            post("videos/" + videoId + "/requests", "type", type, "uid", uid, "app_version", appVersion);
    }

    public void postVideoRequestComScore(String code) {
        post("comscore", "code", code);
    }

    public void sendAnalyticsEvent(String category, String action, String label) {
        post("events", "category", category, "action", action, "label", label);
    }

    /** Video page URLs are <host>/video/<id>[/...]: the id is the second path segment. */
    public static String getVideoIdFromUri(Uri uri) {
        // Throws IndexOutOfBoundsException when the path has fewer than two segments, for example
        // a bare host URL.
        return uri.getPathSegments().get(1);
    }

    /** Gallery page URLs are <host>/gallery/<id>[/...]: the id is the second path segment. */
    public static String getGalleryIdFromUri(Uri uri) {
        return uri.getPathSegments().get(1);
    }

    /**
     * Opens the video page in another installed app that claims it (not a browser, not this app);
     * false when there is none, so the caller plays it itself.
     */
    public static boolean startNativePlayer(Context context, Uri uri) {
        PackageManager pm = context.getPackageManager();
        Set<String> browsers = new HashSet<>();
        // A view intent for a page on the reserved example.org host resolves only to apps that
        // open any web page, so its handlers are taken as the browsers to skip.
        Intent anyPage = new Intent(Intent.ACTION_VIEW, new Uri.Builder().scheme(uri.getScheme()).authority("example.org").build());
        for (ResolveInfo info : pm.queryIntentActivities(anyPage, 0))
            browsers.add(info.activityInfo.packageName);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // The first handler that is neither a browser nor this package wins, and setPackage
        // restricts the intent to that package.
        for (ResolveInfo info : pm.queryIntentActivities(intent, 0)) {
            String pkg = info.activityInfo.packageName;
            if (!browsers.contains(pkg) && !pkg.equals(context.getPackageName())) {
                context.startActivity(intent.setPackage(pkg));
                return true;
            }
        }
        return false;
    }

    /** True when the best stream for this display is better than the lowest one. */
    public static boolean canToggleToBestQuality(Formats formats, double displayInches) {
        // The format ids are extracted once and used for both picks; the toggle is offered only
        // when the two chosen formats are not equal.
        int[] fids = fids(formats);
        return !VideoMetaData.getByBestQuality(fids, displayInches).equals(VideoMetaData.getByLowestQuality(fids));
    }

    /** Best stream for the display: up to 720p from 5 inches, else up to 360p. */
    public static String getBestQualityStreamUrl(Formats formats, double displayInches) {
        // Returns null when the picked format has no entry with the same id in
        // formats.progressive.
        return src(formats, VideoMetaData.getByBestQuality(fids(formats), displayInches));
    }

    public static String getBestQualityStreamUrlHDMax(Formats formats) {
        return src(formats, VideoMetaData.getByBestQualityHDMax(fids(formats)));
    }

    public static String getLowestQualityStreamUrl(Formats formats) {
        return src(formats, VideoMetaData.getByLowestQuality(fids(formats)));
    }

    /**
     * Collects the fid of each progressive stream in list order; an empty list gives an empty
     * array.
     */
    private static int[] fids(Formats formats) {
        int[] fids = new int[formats.progressive.size()];
        for (int i = 0; i < fids.length; i++)
            fids[i] = formats.progressive.get(i).fid;
        return fids;
    }

    /**
     * Linear search for the first progressive entry whose fid equals the format id, returning null
     * when none matches.
     */
    private static String src(Formats formats, VideoMetaData.Format format) {
        for (ProgressiveFormat p : formats.progressive)
            if (p.fid == format.id)
                return p.src;
        return null;
    }

    /** Request for the path under the base URL with the query of name, value pairs (null values left out). */
    private Request.Builder request(String path, String... query) {
        // HttpUrl.get throws IllegalArgumentException on a malformed base URL. addPathSegments
        // splits on slashes, so "videos/x/related" adds three segments, and a query of ("limit",
        // "5") then adds ?limit=5.
        HttpUrl.Builder b = HttpUrl.get(mConfiguration.getApiBaseUrl()).newBuilder().addPathSegments(path);
        // query holds name, value pairs, so its length must be even; an odd length makes query[i +
        // 1] throw ArrayIndexOutOfBoundsException.
        for (int i = 0; i < query.length; i += 2)
            if (query[i + 1] != null)
                b.addQueryParameter(query[i], query[i + 1]);
        return new Request.Builder().url(b.build());
    }

    /**
     * The request is enqueued and this method returns at once; the outcome arrives later through
     * deliver, on the main thread.
     */
    private <T> void get(final YouMediaApiRequestListener<T> listener, final Class<T> type, String path, String... query) {
        // Without a configuration no request is made, and the failure is delivered the same way as
        // any other.
        if (mConfiguration == null) {
            deliver(listener, null, new YouMediaApiException(new YouMediaApiServiceNotStartedException()));
            return;
        }
        mClient.newCall(request(path, query).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Connection errors, timeouts and cancellation arrive here and are wrapped for the
                // listener.
                deliver(listener, null, new YouMediaApiException(e));
            }

            @Override
            public void onResponse(Call call, Response response) {
                // try-with-resources closes the body on every branch, including when parsing
                // fails.
                try (ResponseBody body = response.body()) {
                    // 401 and 403 are checked before the generic non-success branch; the wrapped
                    // cause is what deliver uses to call onInvalidTokenException. Any other error
                    // body is parsed as ErrorResponse, and if that parse fails, its exception is
                    // what the listener receives.
                    if (response.code() == 401 || response.code() == 403)
                        deliver(listener, null, new YouMediaApiException(new YouMediaApiInvalidTokenException()));
                    else if (!response.isSuccessful())
                        throw new IOException("HTTP " + response.code() + ": "
                                + mMapper.readValue(body.byteStream(), ErrorResponse.class).error);
                    else
                        deliver(listener, mMapper.readValue(body.byteStream(), type), null);
                } catch (IOException e) {
                    // Catches both the thrown HTTP error and Jackson failures on a success body,
                    // so a malformed response reaches onFailure.
                    deliver(listener, null, new YouMediaApiException(e));
                }
            }
        });
    }

    private <T> void deliver(final YouMediaApiRequestListener<T> listener, final T result, final YouMediaApiException error) {
        // Whatever thread calls deliver, the listener or EventBus code runs on the main thread.
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    EventBus.getDefault().post(error != null ? error : result);
                    return;
                }
                // With a listener, exactly one of onSuccess, onInvalidTokenException or onFailure
                // runs, and onComplete always follows it.
                if (error == null)
                    listener.onSuccess(result);
                else if (error.getCause() instanceof YouMediaApiInvalidTokenException)
                    listener.onInvalidTokenException();
                else
                    listener.onFailure(error);
                listener.onComplete();
            }
        });
    }

    /** Fire and forget: posts the form of name, value pairs (null values left out); a failure is only logged. */
    private void post(String path, String... fields) {
        // Unlike get, an unconfigured post is dropped with only a log warning, and nothing is
        // delivered.
        if (mConfiguration == null) {
            Log.w(LOG_TAG, "not configured, dropped post to " + path);
            return;
        }
        FormBody.Builder form = new FormBody.Builder();
        // Uses the same even-length name, value pairs as request, and a null value omits its
        // field; for example, a null uid sends only type and app_version.
        for (int i = 0; i < fields.length; i += 2)
            if (fields[i + 1] != null)
                form.add(fields[i], fields[i + 1]);
        // request gets no query pairs here, so every value travels in the form body.
        mClient.newCall(request(path).post(form.build()).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.w(LOG_TAG, "post failed: " + call.request().url(), e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                if (!response.isSuccessful())
                    Log.w(LOG_TAG, "post " + call.request().url() + ": HTTP " + response.code());
                // The body is never read; closing the response releases its connection.
                response.close();
            }
        });
    }
}
