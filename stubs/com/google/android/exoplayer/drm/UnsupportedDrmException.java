// Stand-in for ExoPlayer r1 (not served by any registry): the device cannot play the stream's DRM.
package com.google.android.exoplayer.drm;

public class UnsupportedDrmException extends Exception {

    public static final int REASON_UNSUPPORTED_SCHEME = 1;

    public final int reason;

    public UnsupportedDrmException(int reason) {
        this.reason = reason;
    }
}
