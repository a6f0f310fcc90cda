// Stand-in for ExoPlayer r1's demo-app DASH renderer builder (not served by any registry). It builds
// no renderers: it reads the stream's manifest off the main thread and hands the player the duration
// the manifest names (mediaPresentationDuration), or UNKNOWN_TIME when it names none or cannot be read.
package com.google.android.exoplayer.demo.player;

import android.content.Context;

import com.google.android.exoplayer.ExoPlayer;
import com.google.android.exoplayer.drm.MediaDrmCallback;

import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DashRendererBuilder implements DemoPlayer.RendererBuilder {

    private final String url;

    public DashRendererBuilder(Context context, String userAgent, String url, MediaDrmCallback drmCallback) {
        this.url = url;
    }

    @Override
    public void buildRenderers(final DemoPlayer player) {
        new Thread() {
            @Override
            public void run() {
                long duration = ExoPlayer.UNKNOWN_TIME;
                try (InputStream in = new URL(url).openStream()) {
                    Matcher m = Pattern.compile("mediaPresentationDuration=\"([^\"]+)\"").matcher(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
                    if (m.find()) {
                        duration = Duration.parse(m.group(1)).toMillis();
                    }
                } catch (Exception e) {
                    // no manifest to read: a stream of unknown length
                }
                player.onRenderers(duration);
            }
        }.start();
    }
}
