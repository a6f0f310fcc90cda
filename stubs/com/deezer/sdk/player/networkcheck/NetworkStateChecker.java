// Stand-in for the Deezer Android SDK (not served by any registry): what network a player may use.
package com.deezer.sdk.player.networkcheck;

public interface NetworkStateChecker {
}
