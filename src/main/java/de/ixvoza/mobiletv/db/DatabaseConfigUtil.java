/*
 * Standalone entry point that writes an ORMLite table-configuration file for five model classes,
 * which DatabaseHelper later loads as R.raw.ormlite_config.
 */
package de.ixvoza.mobiletv.db;

import com.j256.ormlite.android.apptools.OrmLiteConfigUtil;

import de.ixvoza.mobiletv.model.ApiCacheObject;
import de.ixvoza.mobiletv.model.Channel;
import de.ixvoza.mobiletv.model.Competition;
import de.ixvoza.mobiletv.model.Reminder;
import de.ixvoza.mobiletv.model.Team;

import java.io.IOException;
import java.sql.SQLException;

public final class DatabaseConfigUtil extends OrmLiteConfigUtil {

    /**
     * Each listed class gets an entry in the written file; a model left out gets no entry.
     */
    private static final Class<?>[] classes = new Class[]{
            Team.class,
            Channel.class,
            ApiCacheObject.class,
            Reminder.class,
            Competition.class
    };

    public static void main(String[] args) throws SQLException, IOException {
        // The bare file name is resolved against a raw resource directory that the library
        // searches for.
        writeConfigFile("ormlite_config.txt", classes);
    }

}
