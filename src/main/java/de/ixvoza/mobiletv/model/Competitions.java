/*
 * Wraps a list of Competition objects bound to the JSON key "competitions"; the list starts empty.
 */
package de.ixvoza.mobiletv.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.collect.Lists;

import java.io.Serializable;
import java.util.List;

public final class Competitions implements Serializable {
    @JsonProperty("competitions")
    public List<Competition> list = Lists.newArrayList();

    public Competitions() {
    }

    public Competitions(List<Competition> list) {
        // Keeps the given list itself, so passing null leaves list null.
        this.list = list;
    }
}
