/*
 * Runs the video API client against an in-process HTTP server that serves files from
 * stubs/server/data/video under /video/api/1/. Each test gets a new server on a free port, and
 * startServer points the controller at it. await sleeps and drains the main looper in turns, so
 * work the client posts there can run. One test uses listener callbacks. The other subscribes this
 * instance to EventBus and collects comment pages in pages.
 */
package com.lormelor.youmedia.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.lormelor.youmedia.YouMediaConfiguration;
import com.lormelor.youmedia.api.exception.YouMediaApiException;
import com.lormelor.youmedia.api.model.Comments;
import com.lormelor.youmedia.api.model.Video;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetSocketAddress;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import de.greenrobot.event.EventBus;
import localserver.VideoApi;

/** The app's video API client against the video API stand-in, on a port of its own. */
@RunWith(RobolectricTestRunner.class)
public class YouMediaApiControllerTest {

    private HttpServer server;
    private VideoApi videoApi;
    private YouMediaApiController controller;
    /**
     * Filled by onEvent in arrival order as comment pages come over the bus.
     */
    private final List<Comments> pages = new ArrayList<>();

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port, which is read back for the base URL.
        server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        videoApi = new VideoApi(Paths.get("stubs/server/data/video"));
        server.createContext("/video/api/1/", videoApi);
        server.start();
        controller = YouMediaApiController.getInstance(RuntimeEnvironment.getApplication(), new YouMediaConfiguration(
                "http://localhost:" + server.getAddress().getPort() + "/video/api/1/"));
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    @Test
    public void getVideoGivesTheStreamForTheDisplayAndTheImpressionReachesTheServer() throws Exception {
        // A one-slot array lets the anonymous listener hand back the video; a captured local
        // variable could not be assigned.
        final Video[] video = new Video[1];
        controller.getVideo(new YouMediaApiRequestListener<Video>() {
            @Override public void onSuccess(Video response) { video[0] = response; }
            @Override public void onFailure(YouMediaApiException e) { throw new AssertionError(e); }
            @Override public void onInvalidTokenException() { throw new AssertionError(); }
            @Override public void onComplete() { }
        }, "v1", false);
        await(() -> video[0] != null);
        assertEquals("Pasta al pomodoro fresco", video[0].title);
        assertEquals("Cucina", video[0].category.label);
        // Stream URLs are asserted exactly as the served data gives them, so they do not carry
        // this server's port.
        String media = "http://localhost:18089/video/media/v1-";
        // The second argument steers the pick among fmts: 4.7 gets the 360 stream and 10.1 the 720
        // one, while the lowest is the 240 one.
        assertEquals(media + "360.mp4", YouMediaApiController.getBestQualityStreamUrl(video[0].fmts, 4.7));
        assertEquals(media + "720.mp4", YouMediaApiController.getBestQualityStreamUrl(video[0].fmts, 10.1));
        assertEquals(media + "240.mp4", YouMediaApiController.getLowestQualityStreamUrl(video[0].fmts));

        controller.postVideoRequest(video[0].id, "video_impression", "uid-1", "1.0");
        // The server's counts map records the impression under this key once the request arrives.
        await(() -> videoApi.counts.containsKey("request v1 video_impression"));
    }

    /** GalleryCommentsFragment's path: pages arrive on the bus, the next one asked by the after cursor. */
    @Test
    public void commentsArePostedOnTheBusPageAfterPage() throws Exception {
        String url = "https://video.brand-one.example/gallery/g1";
        // Registering makes onEvent receive each Comments page posted on the default bus.
        EventBus.getDefault().register(this);
        try {
            controller.getComments(null, url, null, false);
            await(() -> pages.size() == 1);
            assertEquals(3, pages.get(0).data.size());
            // The after cursor of the first page asks for the next one.
            controller.getComments(null, url, pages.get(0).paging.cursors.after, false);
            await(() -> pages.size() == 2);
        } finally {
            // Unregistering in finally means a failed wait does not leave this instance on the
            // shared bus.
            EventBus.getDefault().unregister(this);
        }
        assertEquals("c4", pages.get(1).data.get(0).id);
        assertEquals(2, pages.get(1).data.size());
        // Three comments, then two, and no next link after the second page, which marks it as the
        // last.
        assertNull(pages.get(1).paging.next);
    }

    /**
     * EventBus finds this subscriber by its public onEvent name and its Comments parameter.
     */
    public void onEvent(Comments comments) {
        pages.add(comments);
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // Up to 500 rounds of 10 ms, about five seconds, each one running what is queued on the
        // main looper.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Fails the test if the condition never held within the rounds.
        assertTrue(done.getAsBoolean());
    }
}
