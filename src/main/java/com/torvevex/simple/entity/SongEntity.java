/*
 * Holds one song as thirteen constructor values. Only path, status and position can change
 * afterwards; they track a download. Equality and hashCode both use only id, so songs deduplicate
 * by id in sets and maps. getStreamUrl joins the stored address with the client key from
 * ApiConfigLoader on every call.
 */
package com.torvevex.simple.entity;

import com.torvevex.simple.bus.ApiConfigLoader;

/**
 * A song from a search result (type 0, streamed) or from the song table (type 1,
 * played from its file). Two songs are equal when their ids are.
 */
public class SongEntity {
    private int id;
    private int type;
    private String title;
    private String artist;
    private String album;
    private String url;
    private String thumbnail;
    private String path;
    private int status;
    private String genre;
    private int loveCount;
    private int downloadCount;
    private int duration;
    /**
     * Not a constructor argument, so it starts at 0 until setPosition is called.
     */
    private int position;

    public SongEntity(int id, int type, String title, String artist, String album, String url,
            String thumbnail, String path, int status, String genre, int loveCount, int downloadCount,
            int duration) {
        this.id = id;
        this.type = type;
        this.title = title;
        this.artist = artist;
        this.album = album;
        this.url = url;
        this.thumbnail = thumbnail;
        this.path = path;
        this.status = status;
        this.genre = genre;
        this.loveCount = loveCount;
        this.downloadCount = downloadCount;
        this.duration = duration;
    }

    public int getId() {
        return id;
    }

    public int getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getArtist() {
        return artist;
    }

    public String getAlbum() {
        return album;
    }

    /** The stored stream address, without the client key. */
    public String getRawStreamUrl() {
        return url;
    }

    /** The stream address with the loaded client key: the address actually fetched. */
    public String getStreamUrl() {
        return url + (url.contains("?") ? "&" : "?") + "client_id=" + ApiConfigLoader.getClientKey();
    }

    public String getArtworkUrl() {
        return thumbnail;
    }

    /** The local file of a downloaded song. */
    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    /** The download status. */
    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getGenre() {
        return genre;
    }

    public int getLikeCount() {
        return loveCount;
    }

    public int getDownloadCount() {
        return downloadCount;
    }

    /** The duration in ms. */
    public int getDuration() {
        return duration;
    }

    /** The download percent. */
    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    @Override
    public boolean equals(Object other) {
        // Null and other types are never equal. No field other than id is compared.
        return other instanceof SongEntity && ((SongEntity) other).id == id;
    }

    @Override
    public int hashCode() {
        // Matches equals, so equal songs always share a bucket.
        return id;
    }
}
