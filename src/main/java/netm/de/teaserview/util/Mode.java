/*
 * Two display modes, each carrying an int code equal to its ordinal.
 */
package netm.de.teaserview.util;

public enum Mode {

    TABLET(0),
    PHONE(1);

    private final int code;

    private Mode(final int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
