package de.ixvoza.mobiletv;

import android.preference.PreferenceManager;

import java.net.URI;

public final class ConstantsUtil {

    /**
     * The one server setting: a base such as http://127.0.0.1:8080. Unset, every URL stays as the
     * code has it.
     */
    public static final String serverProperty = "mobiletv.server";

    /**
     * Puts the scheme, host and port of the mobiletv.server system property in place of those of
     * url, keeping its path and query.
     */
    public static String onServer(String url) {
        String server = System.getProperty(serverProperty);
        if (server == null || server.isEmpty() || url == null) {
            return url;
        }
        URI uri = URI.create(url);
        String rest = uri.getRawPath() == null ? "" : uri.getRawPath();
        if (uri.getRawQuery() != null) {
            rest += "?" + uri.getRawQuery();
        }
        return (server.endsWith("/") ? server.substring(0, server.length() - 1) : server) + rest;
    }

    public static String getServerUrl() {
        return onServer("https://backend.example");
    }

    public static String getConfiguredAppId() {
        return "mobiletv-android";
    }

    /**
     * The stored MSISDN, empty when none is stored.
     */
    public static String getAuthMsisdn() {
        return PreferenceManager.getDefaultSharedPreferences(BaseApplication.instance).getString(Constants.authMsisdnKey, "");
    }
}
