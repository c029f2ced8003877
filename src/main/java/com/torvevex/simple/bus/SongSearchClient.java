/*
 * Keeps the current query and the last page received, and fetches pages in an AsyncTask through
 * AppUtils.executeTask. The background step returns either a String (an error status text or an
 * exception text) or the results JSONObject. onPostExecute branches on that type: an error
 * dispatches REQUEST_ERROR; a success maps the items to type-0 SongEntity objects, then updates
 * page and hasMore and dispatches RECEIVED_SONG_LIST. Callers call search first, then loadMore
 * while hasMore() is true.
 */
package com.torvevex.simple.bus;

import android.os.AsyncTask;

import com.torvevex.simple.command.CommandHandler;
import com.torvevex.simple.common.Command;
import com.torvevex.simple.common.CommandMessage;
import com.torvevex.simple.entity.SongEntity;
import com.torvevex.simple.util.ApiConstants;
import com.torvevex.simple.util.AppUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * Asks the music API for pages of search results in the background and dispatches, on the main
 * thread, RECEIVED_SONG_LIST with the page's songs or REQUEST_ERROR with the error text.
 */
public class SongSearchClient extends CommandHandler {
    private String query;
    /**
     * The last page that arrived successfully. A failed request leaves it unchanged.
     */
    private int page;
    private boolean hasMore;

    public void search(String query) {
        this.query = query;
        fetch(ApiConstants.initialPage);
    }

    public void loadMore() {
        // Requests one page past the last success. Two calls before a reply therefore both ask for
        // the same page.
        fetch(page + 1);
    }

    public boolean hasMore() {
        return hasMore;
    }

    public void reset() {
        query = null;
        // One below the initial page, so a loadMore after reset requests the initial page. The
        // null query is encoded as an empty string.
        page = ApiConstants.initialPage - 1;
        hasMore = false;
    }

    public String getQuery() {
        return query;
    }

    private void fetch(final int requestedPage) {
        // The query and client key are read now, when the request is made, not when the reply
        // comes.
        final String url = ApiConstants.musicApiUrl + "search?q=" + encode(query) + "&page=" + requestedPage
                + "&client_id=" + encode(ApiConfigLoader.getClientKey());
        AppUtils.executeTask(new AsyncTask<Void, Void, Object>() {
            @Override
            protected Object doInBackground(Void... params) {
                try {
                    JSONObject reply = new JSONObject(read(url));
                    // The status checked here is the one inside the JSON body. read also returns
                    // error-status bodies, so their status text can still be reported.
                    if (reply.getInt(ApiConstants.statusCodeKey) != 200) {
                        return reply.getString(ApiConstants.statusTextKey);
                    }
                    return reply.getJSONObject(ApiConstants.resultsKey);
                } catch (Exception e) {
                    // Network, parse and missing-key failures all become a String and reach
                    // listeners as REQUEST_ERROR.
                    return e.toString();
                }
            }

            @Override
            protected void onPostExecute(Object result) {
                if (result instanceof String) {
                    dispatch(new CommandMessage(Command.REQUEST_ERROR, result));
                    return;
                }
                JSONObject results = (JSONObject) result;
                JSONArray items = results.optJSONArray(ApiConstants.songsKey);
                ArrayList<SongEntity> songs = new ArrayList<SongEntity>();
                for (int i = 0; items != null && i < items.length(); i++) {
                    JSONObject item = items.optJSONObject(i);
                    // Search results always get id 0, type 0, no local path and status 0.
                    songs.add(new SongEntity(0, 0, item.optString(ApiConstants.songTitleKey),
                            item.optString(ApiConstants.songArtistKey), item.optString(ApiConstants.songAlbumKey),
                            item.optString(ApiConstants.streamUrlKey), item.optString(ApiConstants.artworkUrlKey),
                            null, 0, item.optString(ApiConstants.genreKey),
                            item.optInt(ApiConstants.favoritingsCountKey), item.optInt(ApiConstants.downloadCountKey),
                            item.optInt(ApiConstants.durationKey)));
                }
                page = requestedPage;
                // Example: start 20 with 20 songs against a total of 45 gives 40 < 45, so hasMore
                // is true. Start 40 with 5 songs gives 45 < 45, so hasMore is false.
                hasMore = results.optInt(ApiConstants.startKey) + songs.size() < results.optInt(ApiConstants.totalKey);
                dispatch(new CommandMessage(Command.RECEIVED_SONG_LIST, songs));
            }
        });
    }

    /**
     * Resolves a stream address to the one that serves the audio: the Location of its redirect,
     * https made http, or the address itself when it does not redirect.
     */
    public static String toHttpUrl(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // Redirects are not followed, so the Location header of the first response can be read.
        connection.setInstanceFollowRedirects(false);
        try {
            String location = connection.getHeaderField("Location");
            if (connection.getResponseCode() / 100 != 3 || location == null) {
                return url;
            }
            return location.startsWith("https://") ? "http://" + location.substring(8) : location;
        } finally {
            connection.disconnect();
        }
    }

    private static String read(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            // Responses with status 400 or above are read from the error stream, so their bodies
            // are returned like successful ones.
            InputStream input = connection.getResponseCode() >= 400 ? connection.getErrorStream() : connection.getInputStream();
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int count;
            while ((count = input.read(buffer)) != -1) {
                output.write(buffer, 0, count);
            }
            input.close();
            return output.toString("UTF-8");
        } finally {
            connection.disconnect();
        }
    }

    private static String encode(String value) {
        try {
            // Null becomes an empty parameter. An encoding failure also yields an empty string.
            return URLEncoder.encode(value == null ? "" : value, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }
}
