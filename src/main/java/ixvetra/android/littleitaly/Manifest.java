/*
 * Permission name constants for C2D messaging and maps receiving, scoped to the app package.
 */
package ixvetra.android.littleitaly;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="ixvetra.android.littleitaly.permission.C2D_MESSAGE";
        public static final String MAPS_RECEIVE="ixvetra.android.littleitaly.permission.MAPS_RECEIVE";
    }
}
