/*
 * Shows the download queue as a paged list with a progress bar and action buttons on each row. The
 * list is reloaded from the downloader when the view is created, on every resume and on
 * UPDATE_DOWNLOAD_LIST events. The endless wrapper appends further pages of 20 as the user
 * scrolls. progressBars maps each bound song to the bar that currently shows it, so
 * UPDATE_DOWNLOAD_PROGRESS events move one bar in place without rebinding the list.
 */
package com.torvevex.simple.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.torvevex.simple.R;
import com.torvevex.simple.common.CommandMessage;
import com.torvevex.simple.entity.SongEntity;
import com.torvevex.simple.util.ApiConstants;
import com.torvevex.simple.util.AppUtils;
import com.torvevex.simple.util.ListenerRegistry;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class DownloadFragment extends BaseFragment {
    private ListView listView;
    private DownloadLoadMoreAdapter adapter;
    private ArrayList<SongEntity> songs;
    /**
     * A HashMap keyed by SongEntity, so lookups depend on SongEntity's equals and hashCode. A song
     * with no bound row has no entry.
     */
    private Map<SongEntity, ProgressBar> progressBars;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_download, null);
        progressBars = new HashMap<SongEntity, ProgressBar>();

        songs = new ArrayList<SongEntity>();
        adapter = new DownloadLoadMoreAdapter(new DownloadSongAdapter());
        listView = (ListView) view.findViewById(R.id.musicListView);
        listView.setAdapter(adapter);
        // Songs and the adapter must exist before this call, because reloadList reads songs.size()
        // and notifies the adapter.
        reloadList();

        // Subscription takes effect on the next onResume() call, not here.
        addDispatcher(repository.getDispatcher());

        Button rateButton = (Button) view.findViewById(R.id.rateButton);
        // MainActivity.promoteManager must already be set when this view is created.
        MainActivity.promoteManager.setRateButton(rateButton);

        Button promoteButton = (Button) view.findViewById(R.id.promoteButton);
        // Both promotion buttons are handed to the shared promote manager each time the view is
        // created.
        MainActivity.promoteManager.setBannerButton(promoteButton);

        return view;
    }

    @Override
    public void onResume() {
        // super.onResume subscribes to the registries added in onCreateView, and the reload that
        // follows picks up changes made while paused.
        super.onResume();

        // reload download list
        reloadList();
    }

    @Override
    public String getTitle(Context context) {
        return context.getString(R.string.title_download);
    }

    @Override
    public void onChange(ListenerRegistry registry, CommandMessage message) {
        switch (message.getCommand()) {
        case UPDATE_DOWNLOAD_PROGRESS:
            // The event carries the song itself, and its position is the progress value given to
            // the bar.
            SongEntity song = (SongEntity) message.getData();
            ProgressBar pb = progressBars.get(song);
            // The lookup is null when no row currently shows this song, and the event is then
            // dropped. The bar catches up through updateStatus the next time the row is bound.
            if (pb != null) {
                pb.setProgress(song.getPosition());
            }
            break;
        case UPDATE_DOWNLOAD_LIST:
            reloadList();
            // Re-enables the wrapper's page loading, which stops once cacheInBackground reports
            // that no more remain.
            adapter.restartAppending();
            break;
        }
    }

    private void reloadList() {
        // Reloads at least one page but keeps however many rows were already paged in: with 45
        // loaded it fetches 0..45, and with 5 loaded it fetches 20. The field gets a new list
        // object, and the adapters read it through the field.
        int numberOfItems = Math.max(songs.size(), 20);
        songs = repository.getDownloadList(0, numberOfItems);
        adapter.notifyDataSetChanged();
    }

    /**
     * Adapter for download list
     *
     */
    class DownloadSongAdapter extends BaseAdapter {
        private LayoutInflater inflater;

        public DownloadSongAdapter() {
            inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return songs.size();
        }

        @Override
        public Object getItem(int position) {
            return songs.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.download_item, null);
            }

            final SongEntity song = songs.get(position);

            ImageView icon = (ImageView) convertView
                    .findViewById(R.id.icon);
            TextView songTitle = (TextView) convertView
                    .findViewById(R.id.songTitle);
            TextView songArtist = (TextView) convertView
            		.findViewById(R.id.songArtist);
            TextView loveCount = (TextView) convertView
                    .findViewById(R.id.loveCount);
            TextView downloadCount = (TextView) convertView
                    .findViewById(R.id.downloadCount);
            TextView duration = (TextView) convertView
                    .findViewById(R.id.duration);
            TextView genre = (TextView) convertView
                    .findViewById(R.id.genre);

            // A fresh holder is built on every bind and never stored on the row; the row's
            // progress bar carries the song as its tag.
            DownloadViewHolder holder = new DownloadViewHolder();
            holder.progressBar = (ProgressBar) convertView.findViewById(R.id.progressBar);
            holder.statusText = (TextView) convertView.findViewById(R.id.statusTextView);
            holder.retryButton = (ImageButton) convertView.findViewById(R.id.retryButton);
            holder.deleteButton = (ImageButton) convertView.findViewById(R.id.deleteButton);
            holder.okButton = (ImageButton) convertView.findViewById(R.id.okButton);

            // manage progressbar tag, make sure only one item has progressbar
            Object progressBarTag = holder.progressBar.getTag();
            // A recycled row's bar is still tagged with the song it last showed. Removing that
            // entry stops that song's progress events landing on a bar that now shows a different
            // song.
            if (progressBarTag != null) {
                progressBars.remove(progressBarTag);
            }

            songTitle.setText(song.getTitle());
            songArtist.setText(song.getArtist());
            loveCount.setText(String.valueOf(song.getLikeCount()));
            downloadCount.setText(String.valueOf(song.getDownloadCount()));
            duration.setText(AppUtils.formatDuration(song.getDuration()));
            genre.setText(song.getGenre());

            imageLoader.displayImage(song.getArtworkUrl(), icon,
                    ApiConstants.defaultImageOptions);

            // set progressbar tag
            ProgressBar pb = progressBars.get(song);
            // If this song was last shown on another bar, that bar's tag is cleared. Example: song
            // A was on bar X and is now bound to bar Y; X's tag becomes null, so when X is
            // recycled later it cannot remove the A-to-Y entry.
            if (pb != null) {
                pb.setTag(null);
            }
            holder.progressBar.setTag(song);
            progressBars.put(song, holder.progressBar);

            // update download views
            updateStatus(holder, song);
            bindClickListeners(holder, song);

            return convertView;
        }

        private void updateStatus(DownloadViewHolder holder, SongEntity song) {
            // getStatus is the download state. Any other value changes no visibility,
            // leaving whatever a recycled row showed.
            switch (song.getStatus()) {
            case 1: // downloading
                holder.progressBar.setVisibility(View.VISIBLE);
                holder.statusText.setVisibility(View.GONE);
                holder.retryButton.setVisibility(View.GONE);
                holder.deleteButton.setVisibility(View.VISIBLE);
                holder.okButton.setVisibility(View.GONE);
                // Seeds the bar from the song's current position, so a freshly bound row shows
                // progress before the next progress event arrives.
                holder.progressBar.setProgress(song.getPosition());
                break;
            case 2: // finished
                holder.progressBar.setVisibility(View.GONE);
                holder.statusText.setVisibility(View.GONE);
                holder.retryButton.setVisibility(View.GONE);
                holder.deleteButton.setVisibility(View.GONE);
                holder.okButton.setVisibility(View.VISIBLE);
                break;
            case -1:
            case 4: // failed
                holder.progressBar.setVisibility(View.GONE);
                holder.statusText.setVisibility(View.VISIBLE);
                holder.retryButton.setVisibility(View.VISIBLE);
                holder.deleteButton.setVisibility(View.VISIBLE);
                holder.okButton.setVisibility(View.GONE);
                holder.statusText.setText(R.string.error_download_song);
                break;
            }
        }

        /**
         * The listeners are set again on every bind, capturing the row's current song and
         * replacing those left from a recycled row. Turning off focus on the buttons keeps them
         * from taking focus away from the list row.
         */
        private void bindClickListeners(DownloadViewHolder holder, final SongEntity song) {
            holder.okButton.setFocusable(false);
            holder.deleteButton.setFocusable(false);
            holder.retryButton.setFocusable(false);

            holder.okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    repository.pause(song);
                }
            });

            holder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    repository.cancel(song);
                }
            });

            holder.retryButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    repository.retry(song);
                }
            });
        }
    }

    /**
     * cacheInBackground() fetches the next page of 20 from the current size into newSongs and
     * reports whether more remain; appendCachedData() appends that page, so it relies on
     * cacheInBackground() having run first.
     */
    class DownloadLoadMoreAdapter extends com.commonsware.cwac.endless.EndlessAdapter {
        ArrayList<SongEntity> newSongs;

        public DownloadLoadMoreAdapter(ListAdapter wrapped) {
            super(wrapped);
        }

        @Override
        protected boolean cacheInBackground() throws Exception {
            // The page starts at the number already loaded. Example: 40 loaded and a count of 55
            // fetches 15, and 40+15 is not below 55, so false ends the paging.
            newSongs = repository.getDownloadList(songs.size(), 20);

            return songs.size() + newSongs.size() < repository.getDownloadCount();
        }

        @Override
        protected void appendCachedData() {
            songs.addAll(newSongs);
        }

        @Override
        protected View getPendingView(ViewGroup parent) {
            // This row is shown at the end of the list while the next page loads.
            return getActivity().getLayoutInflater().inflate(
                    R.layout.loading_item, null);
        }
    }

    /**
     * Groups the row's status views for updateStatus and bindClickListeners; it lives only for one
     * getView call.
     */
    private class DownloadViewHolder {
        public ProgressBar progressBar;
        public TextView statusText;
        public ImageButton retryButton;
        public ImageButton deleteButton;
        public ImageButton okButton;
    }
}
