/*
 * Checks that SongDatabase pages rows newest first and counts library and download rows by their
 * status.
 */
package com.torvevex.simple.database;

import com.torvevex.simple.AppTestSupport;
import com.torvevex.simple.entity.SongEntity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

public class SongDatabaseTest extends AppTestSupport {

    private List<String> titles(List<SongEntity> songs) {
        List<String> titles = new ArrayList<String>();
        for (SongEntity song : songs) titles.add(song.getTitle());
        return titles;
    }

    @Test
    public void pagesNewestFirstAndCountsByStatus() {
        SongDatabase database = SongDatabase.getInstance(RuntimeEnvironment.getApplication());
        // Gives S0 to S5 these statuses in insertion order.
        int[] statuses = {2, 3, 2, 1, 4, 2};
        for (int i = 0; i < statuses.length; i++) {
            database.insertSong("S" + i, "A", "B", "u" + i, null, statuses[i], "G", 0, 0, 0);
        }
        // The library holds statuses 2 and 3 (S0, S1, S2, S5), newest first, in pages of two:
        // offset 0 gives S5, S2, offset 2 gives S1, S0, and offset 4 is empty.
        assertEquals(Arrays.asList("S5", "S2"), titles(database.queryLibrary(0, 2)));
        assertEquals(Arrays.asList("S1", "S0"), titles(database.queryLibrary(2, 2)));
        assertEquals(0, database.queryLibrary(4, 2).size());
        assertEquals(4, database.countLibrary());
        // Downloads hold every status except 3, so S1 appears only in the library.
        assertEquals(Arrays.asList("S5", "S4", "S3", "S2", "S0"), titles(database.queryDownloads(0, 20)));
        assertEquals(5, database.countDownloads());
    }
}
