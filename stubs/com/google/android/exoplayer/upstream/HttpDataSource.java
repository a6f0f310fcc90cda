// Stand-in for ExoPlayer r1 (not served by any registry): a stream read over HTTP, and its error.
package com.google.android.exoplayer.upstream;

import java.io.IOException;

public interface HttpDataSource {

    class HttpDataSourceException extends IOException {
    }
}
