/*
 * Holds fixed app-wide values: album-art sizes, file extensions, server URLs and the downloads
 * folder. The host part of both URLs comes from the songs.host system property, with a built-in
 * default when it is unset. Every field is set once when the class first loads, and that load
 * calls Appli.getInstance() to locate the app's data directory, so first touching any member also
 * resolves the application instance.
 */
package com.drareno.drareno.constants;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;

import com.drareno.drareno.Appli;

import java.io.File;

/**
 * General constants
 */
public final class Constants
{
    public static final String CHANNEL_NAME = "HD-Melody";
    public static final String CHANNEL_ID = "hd-service";
    public static final String CONSENT_CHECK = "consent_check";

    /**
     * Size of small album art
     */
    public static final int SMALL_ALBUM_ART_SIZE = 48;
    /**
     * Size of medium album art
     */
    public static final int MEDIUM_ALBUM_ART_SIZE = 128;
    /**
     * Size of big album art
     */
    public static final int BIG_ALBUM_ART_SIZE = 256;
    /**
     * Album art file's extension
     */
    public static final String ALBUM_ART_FILE_EXT = ".jpg";
    /**
     * Song file's extension
     */
    public static final String SONG_FILE_EXT = ".mp3";
    /**
     * Base url to download album art from
     */
    public static final String ALBUM_ART_BASE_URL = System.getProperty("songs.host", "http://www.songs-host.example") + "/Appzik/images/artists/";
    /**
     * Base url to download songs from
     */
    public static final String SONG_BASE_URL = System.getProperty("songs.host", "http://www.songs-host.example") + "/Appzik/down.php?s_id=";
    /**
     * Downloads folder
     */
    private static final File DOWNLOADS_DIR = new File(ContextCompat.getDataDir(Appli.getInstance()), "dloads/");
    /**
     * Max download progress
     */
    public static final int MAX_DOWNLOAD_PROGRESS = 100;

    /**
     * To prevent instantiation
     */
    private Constants() {
    }

    /**
     * Creates the folder and any missing parent folders on demand, so callers can write into it
     * straight away; when it already exists nothing is created.
     */
    public static File getDownloadsDir() {
        if(DOWNLOADS_DIR.exists() == false) DOWNLOADS_DIR.mkdirs();
        return DOWNLOADS_DIR;
    }

    /**
     * Builds a new Bundle on every call holding the single extra npa set to "1", so each caller
     * gets its own copy and changing one never affects another.
     */
    public static Bundle getNonPersonalizedAdsBundle() {
        Bundle extras = new Bundle();
        extras.putString("npa", "1");
        return extras;
    }
}
