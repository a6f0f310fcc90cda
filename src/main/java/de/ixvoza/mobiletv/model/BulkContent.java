/*
 * Serializable Jackson model holding a content URL, a content URI and a connection speed string.
 */
package de.ixvoza.mobiletv.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public final class BulkContent implements Serializable {

    public String url;

    public String contentUri;

    public String connectionSpeed;

}
