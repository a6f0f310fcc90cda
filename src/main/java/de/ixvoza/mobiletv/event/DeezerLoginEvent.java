/*
 * Carries two sign-in flags, logged in and premium, as independent, reassignable public booleans.
 */
package de.ixvoza.mobiletv.event;

/**
 * Deezer sign in status event
 *
 */
public final class DeezerLoginEvent {

    public boolean loggedIn;
    public boolean premium;

    public DeezerLoginEvent(boolean loggedIn, boolean premium) {
        this.loggedIn = loggedIn;
        this.premium = premium;
    }
}
