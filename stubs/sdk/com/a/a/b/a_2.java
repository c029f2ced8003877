package com.a.a.b;

import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

/**
 * Working replacement for the endless list adapter library, which no registry serves. It wraps a
 * list adapter and, while appending is on, ends the list with one pending row; when that row is
 * shown, b() fetches the next page in the background, then c() appends it on the main thread and
 * b()'s answer keeps or drops the pending row.
 */
public abstract class a_2 extends BaseAdapter {
    private final ListAdapter wrapped;
    private View pendingView;
    private boolean fetching;
    /** Whether the pending row ends the list. */
    protected boolean appending = true;

    public a_2(ListAdapter wrapped) {
        this.wrapped = wrapped;
    }

    /** Makes the pending row. */
    protected abstract View a(ViewGroup parent);

    /** Fetches the next page, off the main thread; returns whether more remain. */
    protected abstract boolean b() throws Exception;

    /** Appends the fetched page, on the main thread. */
    protected abstract void c();

    /** Turns appending back on, after the list was reloaded. */
    public void e() {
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
                    return b();
                } catch (Exception e) {
                    failed = true;
                    return false;
                }
            }

            @Override
            protected void onPostExecute(Boolean more) {
                if (!failed) {
                    c();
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
            pendingView = a(parent);
        }
        fetchNextPage();
        return pendingView;
    }
}
