package de.ixvoza.mobiletv.event;

/**
 * Asks the player controls to close their on-screen display.
 */
public final class CloseOSDCommand {
}
