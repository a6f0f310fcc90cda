package netm.de.teaserview.util;

public final class Log {

    /**
     * Accepts any message, including null, and discards it. Nothing is written.
     */
    public static void log(final String msg) {
        // Logging is disabled.
    }
}
