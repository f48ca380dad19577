/*
 * Empty event: its type alone tells subscribers what to do.
 */
package com.drareno.drareno.events.player;

public class PlayPrevSongEvent {
}
