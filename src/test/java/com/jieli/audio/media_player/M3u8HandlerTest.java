/*
 * Tests the player's HLS playlist handling against an HttpServer on a loopback port. Every request
 * is logged as method, path and body length. Every path gets the same two-segment playlist body,
 * with status 200 only for paths ending in list.m3u8 and 404 otherwise. One test checks that a
 * playlist is fetched once and that its relative and absolute segment URLs play in turn. The other
 * checks that a failing playlist is fetched four times before a single error reaches the
 * listeners. PlayerTestSupport gives every source 20 s of media, so idling 20001 ms ends a
 * segment.
 */
package com.jieli.audio.media_player;

import static com.jieli.audio.media_player.PlayerTestSupport.drainTasks;
import static com.jieli.audio.media_player.PlayerTestSupport.idleMain;
import static com.jieli.audio.media_player.PlayerTestSupport.music;
import static com.jieli.audio.media_player.PlayerTestSupport.newPlayer;
import static com.jieli.audio.media_player.PlayerTestSupport.playingFrom;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class M3u8HandlerTest {
    private HttpServer server;
    /** Base URL of the test's own server, taken from the address it was given on loopback. */
    private String base;
    /**
     * Synchronized because the server's handler thread adds entries while the test thread reads
     * the size and contents.
     */
    private final List<String> requests = Collections.synchronizedList(new ArrayList<>());

    @Before
    public void setUp() throws Exception {
        PlayerTestSupport.freshStart();
        // Port 0 lets the system pick a free port, and a backlog of 0 takes the default.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        InetSocketAddress at = server.getAddress();
        base = "http://" + at.getAddress().getHostAddress() + ":" + at.getPort();
        server.createContext("/", ex -> {
            // Reading the whole body gives its length for the log, e.g. 0 for the player's empty
            // POST.
            int bodyLength = ex.getRequestBody().readAllBytes().length;
            String path = ex.getRequestURI().getPath();
            requests.add(ex.getRequestMethod() + " " + path + " " + bodyLength);
            // The first segment is relative and resolves against the playlist's directory to
            // /a/seg1.ts, while the second is absolute in another directory, /b/seg2.ts. The 404
            // replies carry this same body.
            byte[] body = ("#EXTM3U\n#EXTINF:10,\nseg1.ts\n\n#EXTINF:10,\n" + base + "/b/seg2.ts\n#EXT-X-ENDLIST\n")
                    .getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(path.endsWith("list.m3u8") ? 200 : 404, body.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    @Test
    public void playsTheSegmentsInOrder() throws Exception {
        MusicPlayer player = newPlayer();
        assertTrue(player.playMusic(music(20, base + "/a/list.m3u8", 1)));
        drainTasks();
        // Exactly one POST with an empty body: the playlist is fetched by POST, and only once.
        assertEquals(Collections.singletonList("POST /a/list.m3u8 0"), requests);

        assertTrue(playingFrom(player, base + "/a/seg1.ts"));
        // One millisecond lets the shadow player's prepare callback run on the main looper before
        // isPlaying is checked.
        idleMain(1);
        assertTrue(player.isPlaying());
        // 20001 ms passes the 20 s length, so the first segment completes and the absolute second
        // URL becomes the data source.
        idleMain(20001);
        assertTrue(playingFrom(player, base + "/b/seg2.ts"));
        idleMain(1);
        assertTrue(player.isPlaying());
        // After the last segment, playback stops and the source stays on seg2; the request count
        // shows that playing segments never fetched the playlist again.
        idleMain(20001);
        assertFalse(player.isPlaying());
        assertTrue(playingFrom(player, base + "/b/seg2.ts"));
        assertEquals(1, requests.size());
    }

    @Test
    public void failedPlaylistIsRetriedThenReported() throws Exception {
        MusicPlayer player = newPlayer();
        Music gone = music(21, base + "/gone.m3u8", 1);
        // The playlist and listener list are reached by reflection, so the failing track is in the
        // list and errors are recorded without a public API.
        ReflectionHelpers.setField(player, "playlist", new ArrayList<>(Collections.singletonList(gone)));
        List<String> errors = new ArrayList<>();
        ReflectionHelpers.<List<PlayerListener>>getField(player, "listeners").add(new PlayerListener() {
            @Override
            public void onError(int errCode, String reason) {
                errors.add(errCode + " " + reason);
            }
        });

        player.playMusic(gone);
        // The retries run on another thread, so this polls for up to 100 × 50 ms = 5 s for four
        // requests, then drains the task thread and the main looper.
        for (int i = 0; i < 100 && requests.size() < 4; i++) {
            Thread.sleep(50);
        }
        drainTasks();
        idleMain(1);
        assertEquals(4, requests.size());                // the first try and three retries
        // Exactly one error, with this code and reason, after all the retries rather than one per
        // failed fetch.
        assertEquals(Collections.singletonList("61128 播放资源列表失败"), errors);
        assertFalse(player.isPlaying());
    }
}
