/*
 * A song record that Gson fills from the server's JSON and the song box stores. Server fields come
 * in by their serialized names, while the favourite, playlist and download fields are kept only
 * locally. equals and hashCode use only the id, so a fresh server copy and a stored copy of the
 * same song count as one. getVisit and getAlbumArt never return null, so callers can join them
 * into text without checks.
 */
package com.drareno.drareno.models;

import android.support.annotation.NonNull;

import com.drareno.drareno.constants.Constants;
import com.google.gson.annotations.SerializedName;

import io.objectbox.annotation.Entity;
import io.objectbox.annotation.Id;

import java.io.Serializable;

/**
 * A song as the server sends it and as the song box stores it. Fields keep plain names because
 * the Song_ properties name them.
 */
@Entity
public class Song implements Serializable {

    /**
     * The server's id is kept as the box id, so a stored copy is found with get(getSongId()).
     */
    @Id(assignable = true)
    @SerializedName("song_id")
    long songId;
    @SerializedName("song_title")
    String songTitle;
    @SerializedName("artist_id")
    long artistId;
    @SerializedName("artist_name")
    String artistName;
    @SerializedName("category_name")
    String categoryName;
    @SerializedName("visit")
    String visit;
    /**
     * Only the file name is sent. getAlbumArt() builds the address.
     */
    @SerializedName("album_art")
    String albumArt;

    // The flags below are never sent by the server; only the box keeps them.
    boolean isFavourite;
    /**
     * Read through getIsInPlayList; SongOptionsPopup offers adding or removing from the playlist
     * by this flag on the stored copy.
     */
    boolean isInPlayList;
    /**
     * 0 none, 1 downloading, 2 queued, 3 paused, 4 downloaded.
     */
    int downloadStatus;
    /**
     * Written by DownloadService only when the whole-number percentage changes, and set to the
     * maximum or to 0 when a download ends.
     */
    int downloadProgress;

    public long getSongId() {
        return songId;
    }

    public String getSongTitle() {
        return songTitle;
    }

    public long getArtistId() {
        return artistId;
    }

    public String getArtistName() {
        return artistName;
    }

    public String getCategoryName() {
        return categoryName;
    }

    /**
     * Callers append " times" to it, so it is never null.
     */
    @NonNull
    public String getVisit() {
        // A missing count reads as "0", so callers get "0 times" rather than "null times".
        return visit != null ? visit : "0";
    }

    @NonNull
    public String getAlbumArt() {
        // Joins base, file name and extension each time it is called; with a file name "abc" the
        // address is the base, then "abc", then the extension.
        return Constants.ALBUM_ART_BASE_URL + albumArt + Constants.ALBUM_ART_FILE_EXT;
    }

    public boolean getIsFavourite() {
        return isFavourite;
    }

    public void setFavourite(boolean favourite) {
        isFavourite = favourite;
    }

    public boolean getIsInPlayList() {
        return isInPlayList;
    }

    public void setInPlayList(boolean inPlayList) {
        isInPlayList = inPlayList;
    }

    public int getDownloadStatus() {
        return downloadStatus;
    }

    public void setDownloadStatus(int downloadStatus) {
        this.downloadStatus = downloadStatus;
    }

    /**
     * From 0 to Constants.MAX_DOWNLOAD_PROGRESS.
     */
    public int getDownloadProgress() {
        return downloadProgress;
    }

    public void setDownloadProgress(int downloadProgress) {
        this.downloadProgress = downloadProgress;
    }

    /**
     * Equal by id only, so a box copy with other flags is still found by indexOf in a loaded list.
     */
    @Override
    public boolean equals(Object o) {
        // Any two songs with the same songId are equal whatever their other fields hold, so
        // List.indexOf matches by id.
        return this == o || (o instanceof Song && ((Song) o).songId == songId);
    }

    @Override
    public int hashCode() {
        // Hashes only songId, matching equals, so equal songs land in the same hash bucket.
        return Long.valueOf(songId).hashCode();
    }
}
