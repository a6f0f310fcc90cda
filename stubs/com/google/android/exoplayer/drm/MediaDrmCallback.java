// Stand-in for ExoPlayer r1 (not served by any registry): where DRM licences come from. The stand-in
// player decrypts nothing, so it asks for none.
package com.google.android.exoplayer.drm;

public interface MediaDrmCallback {
}
