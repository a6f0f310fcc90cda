// Stand-in for the Deezer Android SDK (not served by any registry): the account streams elsewhere.
package com.deezer.sdk.player.exception;

public class StreamLimitationException extends Exception {
}
