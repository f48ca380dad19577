/*
 * Static ObjectBox property handles for the Song fields that queries filter on; it has only a
 * private constructor, so it is never instantiated.
 */
package com.drareno.drareno.models;

import io.objectbox.Property;

/**
 * The song box properties that queries name, each bound to the Song field of the same name.
 */
public final class Song_ {
    /**
     * The string must match the Song field name exactly for the property to bind.
     */
    public static final Property<Song> downloadStatus = new Property<>(Song.class, "downloadStatus");
    public static final Property<Song> isFavourite = new Property<>(Song.class, "isFavourite");
    public static final Property<Song> isInPlayList = new Property<>(Song.class, "isInPlayList");

    private Song_() {
    }
}
