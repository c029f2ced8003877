/*
 * Names the messages carried in a CommandMessage, such as the song list and the request error that
 * SongSearchClient dispatches.
 */
package com.torvevex.simple.common;

public enum Command {
    UPDATE_SONG_LIST,
    REQUEST_ERROR,
    RECEIVED_SONG_LIST,
    CLEAR_MUSIC_CACHE,
    UPDATE_DOWNLOAD_LIST,
    UPDATE_DOWNLOAD_PROGRESS,
    UPDATE_LIBRARY
}
