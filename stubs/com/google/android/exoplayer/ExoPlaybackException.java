// Stand-in for ExoPlayer r1 (not served by any registry): an error during playback.
package com.google.android.exoplayer;

public class ExoPlaybackException extends Exception {
}
