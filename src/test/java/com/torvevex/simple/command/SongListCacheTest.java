/*
 * Unit test of SongListCache as a command listener: messages are fed to onChange, and the cache
 * both keeps the song list and forwards messages to its own listeners, recorded here in order.
 */
package com.torvevex.simple.command;

import com.torvevex.simple.common.Command;
import com.torvevex.simple.common.CommandMessage;
import com.torvevex.simple.entity.SongEntity;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.torvevex.simple.common.Command.CLEAR_MUSIC_CACHE;
import static com.torvevex.simple.common.Command.RECEIVED_SONG_LIST;
import static com.torvevex.simple.common.Command.UPDATE_SONG_LIST;
import static org.junit.Assert.assertEquals;

public class SongListCacheTest {

    /**
     * Builds a RECEIVED_SONG_LIST message with one song per id; only the ids differ.
     */
    private CommandMessage received(int... ids) {
        ArrayList<SongEntity> songs = new ArrayList<SongEntity>();
        for (int id : ids) songs.add(new SongEntity(id, 0, "t", "a", "b", "u", null, null, 0, "g", 0, 0, 0));
        return new CommandMessage(RECEIVED_SONG_LIST, songs);
    }

    @Test
    public void accumulatesUntilClearedAndForwardsEachMessageAfterItsUpdate() {
        SongListCache cache = new SongListCache();
        final List<Command> heard = new ArrayList<Command>();
        cache.addListener((registry, message) -> heard.add(message.getCommand()));
        cache.onChange(null, received(1, 2));
        // Lists accumulate: 2 + 1 gives 3 songs.
        cache.onChange(null, received(3));
        assertEquals(3, cache.getSongs().size());
        cache.onChange(null, new CommandMessage(CLEAR_MUSIC_CACHE));
        assertEquals(0, cache.getSongs().size());
        // Each RECEIVED_SONG_LIST is forwarded right after an UPDATE_SONG_LIST, while
        // CLEAR_MUSIC_CACHE is forwarded alone.
        assertEquals(Arrays.asList(UPDATE_SONG_LIST, RECEIVED_SONG_LIST, UPDATE_SONG_LIST, RECEIVED_SONG_LIST,
                CLEAR_MUSIC_CACHE), heard);
    }
}
