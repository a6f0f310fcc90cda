// Stand-in for ExoPlayer r1 (not served by any registry): the decoder query's error.
package com.google.android.exoplayer;

public final class MediaCodecUtil {

    public static class DecoderQueryException extends Exception {
    }
}
