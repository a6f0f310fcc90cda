package de.ixvoza.mobiletv.skybungesliga.data.model;

import android.support.annotation.NonNull;

import java.io.Serializable;

public class TeamModel implements Serializable {


    /**
     * Team name
     */
    public String name = "";

    /**
     * Team key
     */
    public String key = "";

    /**
     * URL of the team logo
     */
    public String logoUrl = "";

    /**
     * Unlike the string fields, id has no default value.
     */
    public Integer id;

    /**
     * Constructor
     *
     * @param name    Name of Team
     * @param key     Teams key; ex. FCB
     * @param logoUrl URL of Team Logo Image
     */
    public TeamModel(@NonNull Integer id, @NonNull String name, @NonNull String key, @NonNull String logoUrl)
    {
        // @NonNull is only checked by lint, so a null passed here still replaces the empty-string
        // defaults.
        this.name = name;
        this.key = key;
        this.logoUrl = logoUrl;
        this.id = id;
    }
}
