// Stand-in for the Deezer Android SDK (not served by any registry): a request to the stand-in server.
package com.deezer.sdk.network.request;

public class DeezerRequest {

    final String path;
    final boolean needsSession;
    private String id;

    DeezerRequest(String path, boolean needsSession) {
        this.path = path;
        this.needsSession = needsSession;
    }

    public String getPath() {
        return path;
    }

    /** The current user is known only to a signed-in session. */
    public boolean needsSession() {
        return needsSession;
    }

    /** The id is handed back to the listener as its requestId. */
    public void setId(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
