// Stand-in for ExoPlayer r1 (not served by any registry): a live stream moved past the played position.
package com.google.android.exoplayer;

import java.io.IOException;

public class BehindLiveWindowException extends IOException {
}
