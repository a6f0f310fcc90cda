/*
 * Carries one reassignable public flag telling whether the user is active.
 */
package de.ixvoza.mobiletv.event;

/**
 * Deezer user status event
 *
 */
public class DeezerUserStatusEvent {

    public boolean userActive;

    public DeezerUserStatusEvent(boolean userActive) {
        this.userActive = userActive;
    }
}
