package com.commonsware.cwac.endless;

import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

/**
 * Working replacement for the endless list adapter library, which no registry serves. It wraps a
 * list adapter and, while appending is on, ends the list with one pending row; when that row is
 * shown, cacheInBackground() fetches the next page in the background, then appendCachedData()
 * appends it on the main thread and cacheInBackground()'s answer keeps or drops the pending row.
 */
public abstract class EndlessAdapter extends BaseAdapter {
    private final ListAdapter wrapped;
    private View pendingView;
    private boolean fetching;
    /** Whether the pending row ends the list. */
    protected boolean appending = true;

    public EndlessAdapter(ListAdapter wrapped) {
        this.wrapped = wrapped;
    }

    /** Makes the pending row. */
    protected abstract View getPendingView(ViewGroup parent);

    /** Fetches the next page, off the main thread; returns whether more remain. */
    protected abstract boolean cacheInBackground() throws Exception;

    /** Appends the fetched page, on the main thread. */
    protected abstract void appendCachedData();

    /** Turns appending back on, after the list was reloaded. */
    public void restartAppending() {
        appending = true;
        notifyDataSetChanged();
    }

    /** The pending row is shown: fetches the next page unless a fetch is running. */
    protected void fetchNextPage() {
        if (fetching) {
            return;
        }
        fetching = true;
        new AsyncTask<Void, Void, Boolean>() {
            private boolean failed;

            @Override
            protected Boolean doInBackground(Void... params) {
                try {
                    return cacheInBackground();
                } catch (Exception e) {
                    failed = true;
                    return false;
                }
            }

            @Override
            protected void onPostExecute(Boolean more) {
                if (!failed) {
                    appendCachedData();
                }
                fetching = false;
                appending = more;
                notifyDataSetChanged();
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public int getCount() {
        return wrapped.getCount() + (appending ? 1 : 0);
    }

    @Override
    public Object getItem(int position) {
        return position < wrapped.getCount() ? wrapped.getItem(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position < wrapped.getCount() ? wrapped.getItemId(position) : -1;
    }

    @Override
    public int getViewTypeCount() {
        return wrapped.getViewTypeCount();
    }

    @Override
    public int getItemViewType(int position) {
        return position < wrapped.getCount() ? wrapped.getItemViewType(position) : IGNORE_ITEM_VIEW_TYPE;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (position < wrapped.getCount()) {
            return wrapped.getView(position, convertView, parent);
        }
        if (pendingView == null) {
            pendingView = getPendingView(parent);
        }
        fetchNextPage();
        return pendingView;
    }
}
