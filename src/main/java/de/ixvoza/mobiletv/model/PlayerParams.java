/*
 * Bundles a stream url, license server url and auth XML into one serializable object.
 */
package de.ixvoza.mobiletv.model;

import java.io.Serializable;

public final class PlayerParams implements Serializable {
    public PlayerParams(String url, String licenseServerUrl, String authXML) {
        this.url = url;
        this.licenseServerUrl = licenseServerUrl;
        // The parameter is named authXML but the field is authXml.
        this.authXml = authXML;
    }

    public String url;
    public String licenseServerUrl;
    public String authXml;
}
