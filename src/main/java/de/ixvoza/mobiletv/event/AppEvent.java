/*
 * Fixed set of application-wide conditions, told apart only by constant identity.
 */
package de.ixvoza.mobiletv.event;

public enum AppEvent {
    ConnectivityChanged,
    VersionDeprecated,
    StreamAvailable,
    HDMIStateChanged,
    WrongConnection,
    IPRestriction,
    ServerError
}
