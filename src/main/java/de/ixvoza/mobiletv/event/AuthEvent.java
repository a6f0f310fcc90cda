package de.ixvoza.mobiletv.event;

/**
 * Events for authentication
 */
public enum AuthEvent {
    /**
     * The only constant; the event carries nothing beyond the constant itself.
     */
    MSISDN_IDENTIFIED
}
