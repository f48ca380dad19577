package com.drareno.drareno.testsupport;

import java.io.IOException;

import songsserver.SongsServer;

/**
 * Starts the songs server stand-in (stubs/songs-server) in this JVM once and points the app at it
 * through the system property songs.host. Call it before Constants or REST_API are first used (from a
 * static initializer or @BeforeClass): they read songs.host when their class is initialised.
 */
public final class TestServer {

    private TestServer() {
    }

    /**
     * @return the server's base URL, the value of songs.host
     */
    public static String ensureStarted() {
        // Robolectric loads this class again in each sandbox, so a static field can't guard; the
        // guard is the property itself, under a lock that every sandbox shares.
        synchronized (System.class) {
            String host = System.getProperty("songs.host");
            if (host == null) {
                try {
                    host = SongsServer.start(0);
                } catch (IOException e) {
                    throw new IllegalStateException("songs server stand-in did not start", e);
                }
                System.setProperty("songs.host", host);
            }
            return host;
        }
    }
}
