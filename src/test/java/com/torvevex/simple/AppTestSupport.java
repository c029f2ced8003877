/*
 * Base for app-level Robolectric tests. Each test starts with LaunchApp.prepare, which provides
 * the bound MusicService. A subclass must call launch() before any view helper, because page,
 * list, row and search all read activity. After each test the song database helper is closed and
 * its static instance cleared.
 */
package com.torvevex.simple;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.torvevex.simple.activity.MainActivity;
import com.torvevex.simple.database.SongDatabase;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import standin.LaunchApp;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as its start command does: the stand-in servers, MusicService bound, then the
 * main activity on launch().
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestSupport {
    protected MusicService service;
    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;

    @Before
    public void startApp() {
        service = LaunchApp.prepare();
    }

    /** The song table's helper lives as long as the process: each test is a new one. */
    @After
    public void endProcess() {
        SongDatabase.getInstance(RuntimeEnvironment.getApplication()).close();
        // Without clearing this field the next test would reuse the closed helper, which still
        // points at the previous application.
        ReflectionHelpers.setStaticField(SongDatabase.class, "instance", null);
    }

    protected MainActivity launch() {
        controller = LaunchApp.launch();
        activity = controller.get();
        return activity;
    }

    /** Runs the main looper, frames included, until it has nothing more to do. */
    protected static void idle() {
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    protected View page(Class<? extends Fragment> type) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            // The first fragment of the type wins. The view can be null if that fragment has not
            // created one yet.
            if (type.isInstance(fragment)) return fragment.getView();
        }
        // Fails the test when no fragment of that type is attached.
        throw new AssertionError(type + " not shown");
    }

    protected ListView list(Class<? extends Fragment> type) {
        return (ListView) page(type).findViewById(R.id.musicListView);
    }

    /** The row at position, scrolled into view. */
    protected View row(ListView list, int position) {
        list.setSelection(position);
        idle();
        // getChildAt counts only attached rows. Example: position 12 with first visible 10 returns
        // child 2.
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    protected static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    protected void search(String text) {
        View music = page(com.torvevex.simple.activity.MusicFragment.class);
        ((EditText) music.findViewById(R.id.searchEditText)).setText(text);
        music.findViewById(R.id.searchButton).performClick();
        // Idling lets the search reply and its dispatched song list reach the list before the test
        // continues.
        idle();
    }
}
