/*
 * With autoLoad on, paging is left to the base EndlessAdapter. That path reaches loadNextPage
 * through cacheInBackground and onLoadFinished through appendCachedData. With autoLoad off,
 * fetchNextPage calls loadNextPage directly. The pageAsked flag blocks repeat requests until
 * finishLoading or a thrown exception clears it. The loading flag and the appending flag together
 * decide whether one extra footer row is appended and drawn from the single footerView.
 */
package com.torvevex.simple.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

/**
 * An endless list whose next page may come later: with auto load off, loadNextPage runs on the
 * main thread when the loading row shows, and no other page is asked for until finishLoading.
 * setLoading(true) puts the footer from createFooterView in place of the loading row.
 */
public abstract class FooterListAdapter extends com.commonsware.cwac.endless.EndlessAdapter {
    private boolean autoLoad = true;
    /**
     * True from a manual loadNextPage until finishLoading. Only the manual (autoLoad off) path
     * reads it.
     */
    private boolean pageAsked;
    private boolean loading;
    private View footerView;

    public FooterListAdapter(ListAdapter adapter, boolean appending) {
        super(adapter);
        this.appending = appending;
        // Built once here and returned for every footer position, never recreated.
        footerView = createFooterView();
    }

    protected abstract boolean loadNextPage() throws Exception;

    protected abstract void onLoadFinished();

    protected abstract View createLoadingView(ViewGroup parent);

    public abstract View createFooterView();

    public void setAutoLoadEnabled(boolean autoLoad) {
        this.autoLoad = autoLoad;
    }

    /** The asked page has come. */
    public void finishLoading() {
        // Clearing the flag first lets the next fetchNextPage ask for another page.
        pageAsked = false;
        onLoadFinished();
    }

    public void enableLoadMore() {
        restartAppending();
    }

    public void disableLoadMore() {
        appending = false;
        notifyDataSetChanged();
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
        notifyDataSetChanged();
    }

    @Override
    protected View getPendingView(ViewGroup parent) {
        return createLoadingView(parent);
    }

    @Override
    protected boolean cacheInBackground() throws Exception {
        return loadNextPage();
    }

    @Override
    protected void appendCachedData() {
        onLoadFinished();
    }

    @Override
    protected void fetchNextPage() {
        if (autoLoad) {
            super.fetchNextPage();
        } else if (!pageAsked) {
            pageAsked = true;
            try {
                loadNextPage();
            } catch (Exception e) {
                // The failure is swallowed, but the flag is reset so a later fetchNextPage can try
                // again.
                pageAsked = false;
            }
        }
    }

    @Override
    public int getCount() {
        // Example: with 10 rows from super, loading true and appending false, the count is 11.
        // While appending, no extra row is added.
        return loading && !appending ? super.getCount() + 1 : super.getCount();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // While loading, the last position always gets the footer, whatever super would have shown
        // there.
        if (loading && position == getCount() - 1) {
            return footerView;
        }
        return super.getView(position, convertView, parent);
    }
}
