package com.torvevex.simple.command;

import com.torvevex.simple.bus.ApiConfigLoader;

public class CacheManager {
    private static SongListCache instance;

    /**
     * Each call creates a fresh cache; getInstance returns null until this has run.
     */
    public static void init() {
        instance = new SongListCache();
        // we need to receive notification for music list when it was loaded
        ApiConfigLoader.getSearchClient().addListener(instance);
    }

    public static SongListCache getInstance() {
        return instance;
    }
}
