/*
 * Shows the downloaded library as a paged list. Tapping a row plays the song through the library
 * controller; a long press or the row's more button opens a dialog to delete that song or clear
 * the whole library. The list loads at view creation, reloads on every resume and on
 * UPDATE_LIBRARY events from the downloader's registry, and the endless wrapper appends pages of
 * 20 while scrolling.
 */
package com.torvevex.simple.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.torvevex.simple.R;
import com.torvevex.simple.common.CommandMessage;
import com.torvevex.simple.entity.SongEntity;
import com.torvevex.simple.util.ApiConstants;
import com.torvevex.simple.util.AppUtils;
import com.torvevex.simple.util.ListenerRegistry;

import java.util.ArrayList;

public class LibraryFragment extends BaseFragment implements AdapterView.OnItemClickListener,
                AdapterView.OnItemLongClickListener  {
    private ListView listView;
    private LibraryLoadMoreAdapter adapter;
    private ArrayList<SongEntity> songs;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_library, null);

        songs = new ArrayList<SongEntity>();
        adapter = new LibraryLoadMoreAdapter(new LibrarySongAdapter());
        listView = (ListView) view.findViewById(R.id.musicListView);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(this);
        // Needs songs and the adapter in place first, because reloadList reads the list size and
        // notifies the adapter.
        reloadList();

        // BaseFragment subscribes this fragment to the downloader's registry from the next
        // onResume onward.
        addDispatcher(repository.getDispatcher());

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // reload library list
        reloadList();
    }

    @Override
    public String getTitle(Context context) {
        return context.getString(R.string.title_library);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        // A position at or past songs.size() is the wrapper's loading row at the end, which has no
        // song, so the tap is ignored.
        if (position < songs.size()) {
            library.play(songs.get(position));
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, final int position,
            long id) {
        // Returns true, so the long press is consumed and no item click plays the song.
        showOptionsDialog(position);

        return true;
    }

    /**
     * The choice index follows the items array: 0 deletes the song at position and 1 clears the
     * entire library. Either way the downloader is expected to notify listeners so that the list
     * reloads.
     */
    private void showOptionsDialog(final int position) {
        String[] items = {getString(R.string.delete), getString(R.string.clear_library)};
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.app_name).setItems(items,
                                    new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {
                    SongEntity song = songs.get(position);
                    repository.delete(song);
                } else if (which == 1) {
                    repository.clearAll();
                }
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    @Override
    public void onChange(ListenerRegistry registry, CommandMessage message) {
        switch (message.getCommand()) {
        case UPDATE_LIBRARY:
            reloadList();
            // After the reload, paging is re-enabled in case an earlier cacheInBackground had
            // reported the end of the library.
            adapter.restartAppending();
            break;
        }
    }

    private void reloadList() {
        // Keeps every paged row and never loads fewer than 20: with 60 loaded it refetches 0..60,
        // and with none loaded it fetches 20.
        int numberOfItems = Math.max(songs.size(), 20);
        songs = repository.getLibraryList(0, numberOfItems);
        adapter.notifyDataSetChanged();
    }

    /**
     * Adapter for library list
     *
     */
    class LibrarySongAdapter extends BaseAdapter {
        private LayoutInflater inflater;

        public LibrarySongAdapter() {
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
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.library_item, null);
            }

            SongEntity song = songs.get(position);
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
            // extendLayout is the container that holds this row's more button.
            View extendLayout = convertView.findViewById(R.id.extendLayout);

            songTitle.setText(song.getTitle());
            songArtist.setText(song.getArtist());
            imageLoader.displayImage(song.getArtworkUrl(), icon,
                    ApiConstants.defaultImageOptions);
            loveCount.setText(String.valueOf(song.getLikeCount()));
            downloadCount.setText(String.valueOf(song.getDownloadCount()));
            duration.setText(AppUtils.formatDuration(song.getDuration()));
            genre.setText(song.getGenre());

            bindMoreButton(extendLayout, position);
            return convertView;
        }

        /**
         * The click listener is replaced on every bind, so a recycled row opens the dialog for its
         * new position. The button is made non-focusable so the row itself can still take item
         * clicks.
         */
        private void bindMoreButton(View extendLayout, final int position) {
            // set listener for more button
            ImageButton moreButton = (ImageButton) extendLayout.findViewById(R.id.moreButton);
            moreButton.setFocusable(false);
            moreButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showOptionsDialog(position);
                }
            });
        }
    }

    class LibraryLoadMoreAdapter extends com.commonsware.cwac.endless.EndlessAdapter {
        ArrayList<SongEntity> newSongs;

        public LibraryLoadMoreAdapter(ListAdapter wrapped) {
            super(wrapped);
        }

        /**
         * Fetches the next 20 after the loaded songs into newSongs and reports whether the library
         * holds more; appendCachedData() appends that page.
         */
        @Override
        protected boolean cacheInBackground() throws Exception {
            // Example: 20 loaded and a library count of 35 fetches 15, and 20+15 is not below 35,
            // so false stops further loading.
            newSongs = repository.getLibraryList(songs.size(), 20);

            return songs.size() + newSongs.size() < repository.getLibraryCount();
        }

        @Override
        protected void appendCachedData() {
            songs.addAll(newSongs);
        }

        @Override
        protected View getPendingView(ViewGroup parent) {
            return getActivity().getLayoutInflater().inflate(
                    R.layout.loading_item, null);
        }
    }
}
