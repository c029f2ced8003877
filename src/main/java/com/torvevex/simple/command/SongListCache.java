/*
 * Holds an in-memory list of songs built up from RECEIVED_SONG_LIST messages and emptied on
 * CLEAR_MUSIC_CACHE. After acting on a message it forwards it through CommandHandler, so listeners
 * see every message.
 */
package com.torvevex.simple.command;

import com.torvevex.simple.common.Command;
import com.torvevex.simple.common.CommandMessage;
import com.torvevex.simple.entity.SongEntity;
import com.torvevex.simple.util.ListenerRegistry;

import java.util.ArrayList;

public class SongListCache extends CommandHandler {
    private ArrayList<SongEntity> songs;

    public SongListCache() {
        songs = new ArrayList<SongEntity>();
    }

    /**
     * Returns the live list rather than a copy, so callers see later additions and clears.
     */
    public ArrayList<SongEntity> getSongs() {
        return songs;
    }

    @Override
    public void onChange(ListenerRegistry registry, CommandMessage message) {
        switch(message.getCommand()) {
        case RECEIVED_SONG_LIST:
            // Received songs are appended, never replacing the list, so pages accumulate and
            // duplicates are kept. Listeners get UPDATE_SONG_LIST first, and the original message
            // afterwards through super.onChange.
            ArrayList<SongEntity> receivedSongList = (ArrayList<SongEntity>) message.getData();
            this.songs.addAll(receivedSongList);
            sendCommand(Command.UPDATE_SONG_LIST);
            break;
        case CLEAR_MUSIC_CACHE:
            this.clear();
            break;
        }

        super.onChange(registry, message);
    }

    public void clear() {
        songs.clear();
    }
}
