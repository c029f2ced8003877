/*
 * Tests paging of search results in the music tab. The jazz search gives five rows, the fifth
 * being a footer. Binding that footer through row() starts loading the next page. The page then
 * either appends songs or, when the request is refused, shows the error and a retry button in the
 * footer.
 */
package com.torvevex.simple;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.torvevex.simple.activity.MusicFragment;
import com.torvevex.simple.bus.ApiConfigLoader;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class MoreResultsTest extends AppTestSupport {

    private String title(ListView list, int position) {
        return text(row(list, position), R.id.songTitle);
    }

    @Test
    public void theLoadingRowAppendsPagesUntilTheTotal() {
        launch();
        search("jazz");
        ListView list = list(MusicFragment.class);
        assertEquals(5, list.getAdapter().getCount());
        // Binding the footer alone requests the next page; afterwards the list holds six songs and
        // no footer, so paging stops at the total.
        row(list, 4);
        assertEquals(6, list.getAdapter().getCount());
        assertEquals("Slow Rain Waltz", title(list, 3));
        assertEquals("Midnight Avenue", title(list, 4));
        assertEquals("Quiet Corner", title(list, 5));
    }

    @Test
    public void anErrorGoesToTheFooterAndRetryLoadsThePage() {
        launch();
        View music = page(MusicFragment.class);
        ((EditText) music.findViewById(R.id.searchEditText)).setText("jazz");
        music.findViewById(R.id.searchButton).performClick();
        shadowOf(getMainLooper()).idle();
        // The key is saved so that the retry can restore it; clearing the static field makes the
        // next page request be refused.
        String key = ApiConfigLoader.getClientKey();
        ReflectionHelpers.setStaticField(ApiConfigLoader.class, "clientKey", null);
        ListView list = list(MusicFragment.class);
        // The footer is bound only after the key has been cleared, so its page request fails.
        View footer = row(list, 4);
        assertEquals(5, list.getAdapter().getCount());
        assertEquals("Unauthorized: a valid client_id is required",
                text(footer, R.id.errorTextView));

        ReflectionHelpers.setStaticField(ApiConfigLoader.class, "clientKey", key);
        footer.findViewById(R.id.retryButton).performClick();
        idle();
        // The retry loads the same page, giving the full six songs.
        assertEquals(6, list.getAdapter().getCount());
        assertEquals("Quiet Corner", title(list, 5));
    }
}
