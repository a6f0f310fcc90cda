/*
 * Opens the app's SQLite database through ORMLite, creating four tables on first open and
 * rebuilding the Team table when the stored version is below 2. Table definitions come from the
 * raw ormlite_config resource, and BaseModule hands this helper to DatabaseServiceImpl.
 */
package de.ixvoza.mobiletv.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import de.ixvoza.mobiletv.Log;
import de.ixvoza.mobiletv.R;
import de.ixvoza.mobiletv.model.ApiCacheObject;
import de.ixvoza.mobiletv.model.Competition;
import de.ixvoza.mobiletv.model.Reminder;
import de.ixvoza.mobiletv.model.Team;

import java.sql.SQLException;

public final class DatabaseHelper extends OrmLiteSqliteOpenHelper {

    private static final String DatabaseName = "bundesliga.sqlite";
    /**
     * Raising this number makes the open helper call onUpgrade with the stored and new versions.
     */
    private static final int DatabaseVersion = 2; // if you change the tables being used,
    // always change the database version

    private static final String LogTag = DatabaseHelper.class.getSimpleName();

    public DatabaseHelper(Context context) {
        super(context, DatabaseName, null, DatabaseVersion, R.raw.ormlite_config);

        // Opening the database here runs onCreate or onUpgrade at construction rather than on the
        // first query.
        getReadableDatabase();
    }

    @Override
    public void onCreate(SQLiteDatabase db, ConnectionSource connectionSource) {
        try {
            TableUtils.createTable(connectionSource, Team.class);
            TableUtils.createTable(connectionSource, ApiCacheObject.class);
            TableUtils.createTable(connectionSource, Reminder.class);
            TableUtils.createTable(connectionSource, Competition.class);
        } catch (SQLException e) {
            Log.log(LogTag, "cannot create database", e);
            // Rethrown so the failure propagates out of the database open call.
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        // Team rows are dropped, not migrated, so a device on version 1 loses them; an
        // SQLException is only printed and the upgrade still completes.
        if (oldVersion < 2) {
            try {
                TableUtils.dropTable(connectionSource, Team.class, true);
                TableUtils.createTable(connectionSource, Team.class);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }

}
