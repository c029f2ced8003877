/*
 * Tests the music tab's search against the server. A match fills the list with the song's fields,
 * and an empty box disables the search button. An empty result shows a status text, and a refused
 * request shows the server's own error message. Each test launches, then uses the search() helper
 * or the views directly.
 */
package com.torvevex.simple;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.torvevex.simple.activity.MusicFragment;
import com.torvevex.simple.bus.ApiConfigLoader;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class SearchTest extends AppTestSupport {

    @Test
    public void listsTheServersMatches() {
        launch();
        search("harbor");
        ListView list = list(MusicFragment.class);
        View row = row(list, 0);
        assertEquals("Harbor Lights", text(row, R.id.songTitle));
        assertEquals("The Paper Sails", text(row, R.id.songArtist));
        assertEquals("87", text(row, R.id.loveCount));
        assertEquals("210", text(row, R.id.downloadCount));
        // The duration is shown in minutes and seconds.
        assertEquals("3m 23s", text(row, R.id.duration));
        assertEquals("Rock", text(row, R.id.genre));
        // "harbor" gives exactly one row, with no footer.
        assertEquals(1, list.getAdapter().getCount());
    }

    @Test
    public void disablesTheButtonForEmptyText() {
        launch();
        View music = page(MusicFragment.class);
        View button = music.findViewById(R.id.searchButton);
        // The button is disabled while the text is empty, and again after the text is cleared.
        assertFalse(button.isEnabled());
        ((EditText) music.findViewById(R.id.searchEditText)).setText("jazz");
        assertTrue(button.isEnabled());
        ((EditText) music.findViewById(R.id.searchEditText)).setText("");
        assertFalse(button.isEnabled());
    }

    @Test
    public void showsNoResult() {
        launch();
        // "zzzz" matches nothing on the server.
        search("zzzz");
        TextView status = (TextView) page(MusicFragment.class).findViewById(R.id.statusTextView);
        assertEquals(View.VISIBLE, status.getVisibility());
        assertEquals(activity.getString(R.string.no_result), status.getText().toString());
        // The progress bar is hidden once the empty result arrives.
        assertEquals(View.GONE, page(MusicFragment.class).findViewById(R.id.progressBar).getVisibility());
    }

    @Test
    public void showsTheServersErrorWhenRefused() {
        launch();
        // Clearing the client key through reflection makes the server refuse the search, and the
        // text shown is the server's message.
        ReflectionHelpers.setStaticField(ApiConfigLoader.class, "clientKey", null);
        search("jazz");
        TextView status = (TextView) page(MusicFragment.class).findViewById(R.id.statusTextView);
        assertEquals("Unauthorized: a valid client_id is required", status.getText().toString());
        // The button is enabled again after the error, so the user can search again.
        assertTrue(page(MusicFragment.class).findViewById(R.id.searchButton).isEnabled());
    }
}
