/*
 * Holds app-wide constants: field-name keys, the first page number, default image-loading options
 * for Universal Image Loader, and base URLs. Most fields are public static but not final, so any
 * code can reassign them.
 */
package com.torvevex.simple.util;

import com.torvevex.simple.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

public class ApiConstants {
    public static String statusCodeKey = "status_code";
    public static String statusTextKey = "status_text";
    public static String resultsKey = "results";
    public static String startKey = "start";
    public static String totalKey = "total";

    public static String songsKey = "songs";
    public static String urlKey = "url";
    public static String titleKey = "title";
    public static String artistKey = "artist";
    public static String albumKey = "album";

    public static String imageKey = "image";
    public static String mediumKey = "medium";

    public static String streamUrlKey = "stream_url";
    public static String downloadUrlKey = "download_url";
    /**
     * Holds the same text as titleKey; the song-level artist and album keys repeat their plain
     * counterparts the same way.
     */
    public static String songTitleKey = "title";
    public static String songArtistKey = "artist";
    public static String songAlbumKey = "album";
    public static String artworkUrlKey = "artwork_url";
    public static String genreKey = "genre";
    public static String favoritingsCountKey = "favoritings_count";
    public static String downloadCountKey = "download_count";
    public static String durationKey = "duration";

    public static int initialPage = 1;

    /**
     * Shows the same default drawable while an image loads and when its URI is empty, and caches
     * loaded images both in memory and on disk.
     */
    public static final DisplayImageOptions defaultImageOptions = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.drawable.common_default_image)
            .showImageForEmptyUri(R.drawable.common_default_image)
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .build();

    /**
     * The music API's address; the search asks for musicApiUrl + "search".
     */
    public static String musicApiUrl = "http://music.example/api/";

    public static String promoteUrl = "http://promote.example/promote/";

    /**
     * Appending an app id to this prefix forms a market: link to that app's store page.
     */
    public static String marketUrlPrefix = "market://details?id=";
}
