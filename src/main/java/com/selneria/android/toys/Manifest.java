/*
 * Holds the name string of the app's custom play-record permission.
 */
package com.selneria.android.toys;

public final class Manifest {
    public static final class permission {
        public static final String PLAY_RECORD="android.permission.kidsmind.toys.PLAY_RECORD";
    }
}
