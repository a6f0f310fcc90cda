// Stand-in for the Deezer Android SDK (not served by any registry): the answer to a request, on the
// main thread.
package com.deezer.sdk.network.request.event;

public interface RequestListener {

    void onComplete(String response, Object requestId);

    void onException(Exception e, Object requestId);
}
