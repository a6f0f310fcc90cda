// Stand-in for the Deezer Android SDK (not served by any registry): a player may use Wi-Fi and mobile data.
package com.deezer.sdk.player.networkcheck;

public class WifiAndMobileNetworkStateChecker implements NetworkStateChecker {
}
