/*
 * Jackson fills a screen's teaser set with its id, expiry and update strings, a name and a list of
 * items. Fields bind by their own names, since there are no property annotations.
 */
package de.ixvoza.mobiletv.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.ArrayList;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Teaser implements Serializable {

    public int screenId;
    public String expirationDate;
    public String lastUpdated;
    public String name;
    public ArrayList<TeaserItem> items;

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class TeaserItem implements Serializable, Comparable<TeaserItem> {
        public String title;
        public String subtitle;
        public String description;
        public String imageUrl;
        public String iconUrl;
        public String linkType;
        public String linkLocation;
        public Integer order = 100;

        /**
         * A null value is replaced by 100, the same default the field starts with, so compareTo
         * does not meet a null through this path.
         */
        public void setOrder(Integer value) {
            this.order = value;
            if (this.order == null) {
                this.order = 100;
            }
        }

        @Override
        public int compareTo(TeaserItem another) {
            // Sorts ascending by order: items with orders 5, 100 and 20 sort as 5, 20, 100.
            return order.compareTo(another.order);
        }
    }
}
