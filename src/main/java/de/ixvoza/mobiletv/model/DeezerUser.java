package de.ixvoza.mobiletv.model;

/**
 * The logged-in Deezer user; status 0 is a free account, above 0 a premium one.
 */
public class DeezerUser {

    public final long id;
    public final String name;
    public final int status;

    public DeezerUser(long id, String name, int status) {
        this.id = id;
        this.name = name;
        this.status = status;
    }
}
