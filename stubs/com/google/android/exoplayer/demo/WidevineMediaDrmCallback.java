// Stand-in for ExoPlayer r1's demo-app Widevine licence callback (not served by any registry). The
// stand-in player decrypts nothing, so no licence is asked for.
package com.google.android.exoplayer.demo;

import com.google.android.exoplayer.drm.MediaDrmCallback;

public class WidevineMediaDrmCallback implements MediaDrmCallback {

    public WidevineMediaDrmCallback(String licenseUrl) {
    }
}
