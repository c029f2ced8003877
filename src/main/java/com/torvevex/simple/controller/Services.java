/*
 * Static holder for the app's controllers. init() builds the library controller and subscribes it
 * to the song cache, so cache messages reach its onChange, then builds the download manager. The
 * player is null until setPlayer() is called, and LibraryController.play() reads it from here.
 */
package com.torvevex.simple.controller;

import android.content.Context;

import com.torvevex.simple.command.CacheManager;
import com.torvevex.simple.player.Player;

public class Services {
    private static LibraryController library;
    private static Player player;
    private static DownloadManager downloader;

    public static void init(Context context) {
        library = new LibraryController(context);
        CacheManager.getInstance().addListener(library);
        downloader = new DownloadManager(context);
    }

    public static LibraryController getLibrary() {
        return library;
    }

    public static DownloadManager getDownloader() {
        return downloader;
    }

    public static Player getPlayer() {
        return player;
    }

    public static void setPlayer(Player newPlayer) {
        player = newPlayer;
    }
}
