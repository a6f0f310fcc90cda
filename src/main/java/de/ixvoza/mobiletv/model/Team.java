/*
 * One class serves both Jackson parsing and ORMLite storage in the team table. Each JSON key is
 * paired with a column: id, name, key and three logo URLs of different sizes.
 */
package de.ixvoza.mobiletv.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import de.ixvoza.mobiletv.db.TeamDao;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
@DatabaseTable(tableName = "team", daoClass = TeamDao.class)
public final class Team implements Serializable {
    /**
     * Declared as the primary key but not generated, so the row id is the teamId value from the
     * JSON and must be set before saving.
     */
    @DatabaseField(columnName = "team_id", id = true)
    @JsonProperty("teamId")
    public Integer teamId;
    @DatabaseField(columnName = "name")
    @JsonProperty("name")
    public String name;
    @DatabaseField(columnName = "key")
    @JsonProperty("key")
    public String key;
    @DatabaseField(columnName = "small_logo_url")
    @JsonProperty("smallLogoUrl")
    public String smallLogoUrl;
    @DatabaseField(columnName = "medium_logo_url")
    @JsonProperty("mediumLogoUrl")
    public String mediumLogoUrl;
    @DatabaseField(columnName = "large_logo_url")
    @JsonProperty("largeLogoUrl")
    public String largeLogoUrl;
}
