package de.ixvoza.mobiletv;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "de.ixvoza.mobiletv";
    public static final String FLAVOR = "standard";
}
