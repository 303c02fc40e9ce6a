/*
 * Downloads an M3U8 playlist on a worker thread, turns each non-tag line into an absolute URL, and
 * feeds those URLs to the MusicPlayer one at a time. run() builds the shared HTTP client on first
 * use. parsePlaylist then fills the segment list and starts its head. After that the player calls
 * advanceToNextSegment and playCurrentSegment on each completion, and calls cancelRequest when a
 * newer playlist replaces this one. The client and the in-flight call are static, so every handler
 * instance shares them.
 */
package com.jieli.audio.media_player;

import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.internal.Util;

import app.holder.ValueHolder;

/**
 * M3u8文件处理
 */
class M3u8Handler implements Runnable {
    /**
     * Built once by initHttpClient from run() and reused by every later handler.
     */
    private static OkHttpClient httpClient;
    /**
     * Static, so it holds the call most recently started by any instance; cancelRequest cancels
     * that call.
     */
    private static Call currentCall;
    private final Music music;
    private final MusicPlayer player;
    /**
     * The head entry is always the segment being played or about to be played. The list is filled
     * on the task thread and trimmed from MediaPlayer callbacks, which is why a synchronized
     * Vector is used.
     */
    private List<ValueHolder> segments;

    public M3u8Handler(Music music, MusicPlayer player) {
        this.music = music;
        this.segments = new Vector<>();
        this.player = player;
    }

    /**
     * Five-second connect, read and write limits with no retry, so a silent server fails the parse
     * within seconds and run reports an error.
     */
    private void initHttpClient() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        httpClient = builder
                .connectTimeout(5, TimeUnit.SECONDS)
                .readTimeout(5, TimeUnit.SECONDS)
                .writeTimeout(5, TimeUnit.SECONDS)
                .retryOnConnectionFailure(false)
                .build();
    }

    /**
     * Returns 1 when at least one segment was found and the first one started. Returns 0 for a
     * null path, a missing body or no usable lines. Returns -1 for a status outside 200–299 or any
     * exception. The request is a POST with an empty body.
     */
    private int parsePlaylist(String filePath) {
        if (filePath == null) return 0;
        if (segments == null) {
            segments = new Vector<>();
        }
        // Clears the list so a repeated parse never mixes old segments with new ones.
        segments.clear();
        Request request = new Request.Builder()
                .url(filePath)
                .post(Util.EMPTY_REQUEST)
                .build();
        Response response = null;
        try {
            currentCall = httpClient.newCall(request);
            response = currentCall.execute();
            ResponseBody body = response.body();
            if (!(response.code() >= 200 && response.code() < 300)) {
                Log.w("M3u8PlayHandler", "Http error == code :" + response.code() + ", message : " + response.message());
                response.close();
                return -1;
            }
            if (body == null) {
                response.close();
                Log.w("M3u8PlayHandler", "responseBody is null.");
                return 0;
            }
            InputStream inputStream = body.byteStream();
            BufferedReader in = new BufferedReader(new InputStreamReader(inputStream));
            String str;
            while ((str = in.readLine()) != null) {
                // Tag and comment lines such as #EXTINF start with '#' and carry no URL.
                if (str.startsWith("#")) {
                    continue;
                }
                if (str.length() <= 0) {
                    continue;
                }
                // A relative entry such as "seg1.ts" is resolved against the playlist's own URL,
                // so it points into the playlist's directory. If the entry cannot be resolved it
                // becomes empty and is dropped by the length check below.
                if (!(str.startsWith("http://") || str.startsWith("https://"))) {
                    HttpUrl url = request.url().resolve(str);
                    if (url != null) {
                        str = url.toString();
                    } else {
                        str = "";
                    }
                }
                if (str.length() > 0) {
                    ValueHolder holder = new ValueHolder(str);
                    Log.d("filePath", "filePath-->" + str);
                    segments.add(holder);
                }
            }
            body.close();
            response.close();
        } catch (Exception e) {
            e.printStackTrace();
            Log.w("M3u8PlayHandler", "Http error == code :" + e.hashCode() + ", message" + e.getMessage());
            if (response != null) {
                response.close();
            }
            return -1;
        }
        // Playback starts only after the whole list is read, so the segment order is final before
        // the first one plays.
        if (segments.size() > 0) {
            playCurrentSegment();
            return 1;
        }
        return 0;
    }

    /**
     * 前进到下一段播放 (若m3u8已结束，则返回true，播放器结束播放)
     */
    boolean advanceToNextSegment() {
        // Drops the finished head segment. For example, with three segments, the first completion
        // leaves two and returns false, so the player plays the next one. After the last segment
        // finishes, the list is empty and the method returns true.
        if (segments != null && segments.size() > 0) {
            segments.remove(0);
        }
        return segments.size() < 1;
    }

    void playCurrentSegment() {
        Log.d("playPlaylistItems", "playPlaylistItems  size=" + segments.size());
        if (segments != null && segments.size() > 0) {
            String path = segments.get(0).getValue();
            player.playUrl(path);
        }
    }

    /**
     * Clearing the list makes any later advanceToNextSegment call return true, so this handler
     * stops feeding segments to the player.
     */
    void cancelRequest() {
        if (currentCall != null) {
            currentCall.cancel();
        }
        segments.clear();
    }

    @Override
    public void run() {
        if (httpClient == null) {
            initHttpClient();
        }
        int result = parsePlaylist(music.getUrl());
        Log.i("M3u8PlayHandler", "parsePlaylistFile : " + result);
        // Both 0 and -1 go through onPlayError, which retries by moving to the next track.
        if (result < 1) {
            player.onPlayError(61128, "播放资源列表失败");
        }
    }

}
