/*
 * Plain data for one playable track. The catalogue fields are set once in the constructor, while
 * position and selected can change during playback, and isHistory and isM3u8 are package-private
 * flags. toString gives a short form with id, title, url, local and position.
 */
package com.jieli.audio.media_player;

/**
 * 音乐对象. Saved as JSON by PlaybackUtils, so the position survives a restart.
 */
public class Music {
    private long id;
    private String title;
    private String album;
    private int duration;
    private long size;
    private String artist;
    private String url;
    private String coverUrl;
    /**
     * 0 is a local file, other values are remote; 2 never advances on completion.
     */
    private int local;
    private String auth;
    private int download;
    private int position;
    private boolean selected;
    /**
     * Set on the restored last music, so it seeks to its position instead of starting.
     */
    boolean isHistory;
    boolean isM3u8;

    /**
     * auth, download, position and selected are not constructor arguments, so they start as null,
     * 0, 0 and false.
     */
    public Music(long id, String title, String album, int duration, long size, String artist,
                 String url, String coverUrl, int local) {
        this.id = id;
        this.title = title;
        this.album = album;
        this.duration = duration;
        this.size = size;
        this.artist = artist;
        this.url = url;
        this.coverUrl = coverUrl;
        this.local = local;
    }

    public long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getAlbum() {
        return album;
    }

    public int getDuration() {
        return duration;
    }

    public long getSize() {
        return size;
    }

    public String getArtist() {
        return artist;
    }

    public String getUrl() {
        return url;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public int getLocal() {
        return local;
    }

    public String getAuth() {
        return auth;
    }

    public int getDownload() {
        return download;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    @Override
    public String toString() {
        return "Music{id=" + id + ", title=" + title + ", url=" + url + ", local=" + local
                + ", position=" + position + "}";
    }
}
