/*
 * Runs song searches through the configured search client and exposes the results held in the
 * shared song cache. loadSongs() sets loading, empties the cache, resets the client, announces the
 * empty list and then starts the search. loading clears when an UPDATE_SONG_LIST message reaches
 * onChange, which Services registers with the cache. Every message received is then forwarded to
 * this controller's listeners.
 */
package com.torvevex.simple.controller;

import android.content.Context;

import com.torvevex.simple.bus.ApiConfigLoader;
import com.torvevex.simple.bus.SongSearchClient;
import com.torvevex.simple.command.CacheManager;
import com.torvevex.simple.command.SongListCache;
import com.torvevex.simple.common.Command;
import com.torvevex.simple.common.CommandMessage;
import com.torvevex.simple.entity.SongEntity;
import com.torvevex.simple.util.ListenerRegistry;

import java.util.ArrayList;

public class LibraryController extends BaseController {
    private SongSearchClient searchClient;
    private SongListCache songCache;
    private boolean loading;

    public LibraryController(Context context) {
        super(context);
        songCache = CacheManager.getInstance();
        searchClient = ApiConfigLoader.getSearchClient();
    }

    public ArrayList<SongEntity> getSongs() {
        // Returns a copy, so callers cannot change the cache's list.
        return new ArrayList<SongEntity>(songCache.getSongs());
    }

    public void loadSongs(String query) {
        loading = true;
        songCache.clear();
        searchClient.reset();
        sendCommand(Command.UPDATE_SONG_LIST, null);
        searchClient.search(query);
    }

    public void loadMore() {
        searchClient.loadMore();
    }

    public boolean canLoadMore() {
        return searchClient.hasMore();
    }

    public void play(SongEntity song) {
        Services.getPlayer().play(song);
    }

    public boolean isLoading() {
        return loading;
    }

    @Override
    public void onChange(ListenerRegistry sender, CommandMessage message) {
        Command command = message.getCommand();
        switch(command) {
            case UPDATE_SONG_LIST:
                loading = false;
                break;
        }
        super.onChange(sender, message);
    }
}
