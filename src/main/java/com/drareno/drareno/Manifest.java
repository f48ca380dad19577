/*
 * Holds the app's C2D_MESSAGE permission name as a string constant.
 */
package com.drareno.drareno;

public final class Manifest {
    public final static class permission {
        public final static String C2D_MESSAGE = "topfunklancamentos.musicafunk.gratismusicafunk.permission.C2D_MESSAGE";
    }
}
