/*
 * Base for tab fragments that react to controller events. The constructor takes the image loader,
 * library controller, downloader and ad manager from static accessors, so those must be
 * initialized before any fragment is built. Subclasses provide onChange handling and a title.
 */
package com.torvevex.simple.activity;

import android.content.Context;
import android.support.v4.app.Fragment;

import com.torvevex.simple.controller.AdManager;
import com.torvevex.simple.controller.DownloadManager;
import com.torvevex.simple.controller.LibraryController;
import com.torvevex.simple.controller.Services;
import com.torvevex.simple.util.ChangeListener;
import com.torvevex.simple.util.ListenerRegistry;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * Subclasses register registries with addDispatcher; onResume() subscribes this fragment to each and onPause()
 * unsubscribes it. A registry added after onResume() is subscribed only on the next onResume() call.
 */
public abstract class BaseFragment extends Fragment implements ChangeListener {
    protected ImageLoader imageLoader;
    protected ArrayList<ListenerRegistry> dispatchers;
    protected LibraryController library;
    protected DownloadManager repository;
    protected AdManager adManager;

    /**
     * Runs at construction time, so Services and AdManager must already be set up, as
     * Mp3DownloaderApplication does in onCreate.
     */
    public BaseFragment() {
        imageLoader = ImageLoader.getInstance();
        dispatchers = new ArrayList<ListenerRegistry>();
        library = Services.getLibrary();
        repository = Services.getDownloader();
        adManager = AdManager.getInstance();
    }

    @Override
    public void onResume() {
        super.onResume();
        for (ListenerRegistry dispatcher : dispatchers) {
            dispatcher.addListener(this);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with onResume, so a paused fragment stops receiving events from its registries.
        for (ListenerRegistry dispatcher : dispatchers) {
            dispatcher.removeListener(this);
        }
    }

    /**
     * The list does not filter duplicates, so a registry added twice gets addListener called twice
     * on each resume.
     */
    protected void addDispatcher(ListenerRegistry dispatcher) {
        dispatchers.add(dispatcher);
    }

    public abstract String getTitle(Context context);
}
