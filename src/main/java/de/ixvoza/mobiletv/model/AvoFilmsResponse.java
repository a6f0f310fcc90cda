/*
 * Jackson model of a film category response, of which only the posts list is public.
 */
package de.ixvoza.mobiletv.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class AvoFilmsResponse {
    String description;
    int parent;
    int post_count;
    int id;
    String slug;
    String title;
    public List<AvoFilm> posts;
}
