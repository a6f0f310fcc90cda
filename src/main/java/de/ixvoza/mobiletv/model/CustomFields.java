/*
 * Receives a JSON object of named fields, each read as a list of strings; keys with no matching
 * field are ignored.
 */
package de.ixvoza.mobiletv.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class CustomFields {

    public List<String> Adaptives_Streaming;
    public List<String> Stars;
    public List<String> Streaming;
    public List<String> Regisseur;
    public List<String> Jahr;
    public List<String> FSK;
    /**
     * These two JSON keys contain a hyphen, which a Java field name cannot, so they are mapped
     * explicitly; the other fields bind by their own names.
     */
    @JsonProperty("IMDb-Link")
    public List<String> IMDb_Link;
    @JsonProperty("IMDb-Bewertung")
    public List<String> IMDb_Bewertung;
    public List<String> TV_Movie_Genre;
    public List<String> Wikipedia;
    public List<String> featured_img_all;
    public List<String> featured_img_seven;
    public List<String> featured_img_slider;
}
