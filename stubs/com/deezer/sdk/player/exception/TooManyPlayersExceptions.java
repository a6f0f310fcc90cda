// Stand-in for the Deezer Android SDK (not served by any registry).
package com.deezer.sdk.player.exception;

public class TooManyPlayersExceptions extends Exception {
}
