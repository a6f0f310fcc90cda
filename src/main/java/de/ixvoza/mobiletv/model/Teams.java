/*
 * Jackson reads the teams array into list, which starts empty, so a payload without that key still
 * gives an empty list.
 */
package de.ixvoza.mobiletv.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.collect.Lists;

import java.io.Serializable;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public final class Teams implements Serializable {
    @JsonProperty("teams")
    public List<Team> list = Lists.newArrayList();
}
