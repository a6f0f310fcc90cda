// Stand-in for ExoPlayer r1's demo-app DASH renderer builder (not served by any registry). The
// stand-in player reads no stream, so this builds nothing.
package com.google.android.exoplayer.demo.player;

import android.content.Context;

import com.google.android.exoplayer.drm.MediaDrmCallback;

public class DashRendererBuilder implements DemoPlayer.RendererBuilder {

    public DashRendererBuilder(Context context, String userAgent, String url, MediaDrmCallback drmCallback) {
    }
}
