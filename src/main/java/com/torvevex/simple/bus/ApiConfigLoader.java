/*
 * Static holders. init creates the single search client and loadSoundCloudKeys reads the client
 * key from resources. Both getters return null until their setter has run. SongSearchClient and
 * SongEntity read the key on every call.
 */
package com.torvevex.simple.bus;

import android.content.Context;

import com.torvevex.simple.R;

/**
 * Holds the one search client and the music API's client key.
 */
public class ApiConfigLoader {
    private static SongSearchClient searchClient;
    private static String clientKey;

    public static void init(Context context) {
        searchClient = new SongSearchClient();
    }

    public static SongSearchClient getSearchClient() {
        return searchClient;
    }

    public static void loadSoundCloudKeys(Context context) {
        clientKey = context.getString(R.string.music_api_client_id);
    }

    public static String getClientKey() {
        return clientKey;
    }
}
