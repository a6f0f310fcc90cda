/*
 * Typed ORMLite data-access object for Reminder rows with an Integer primary key, built from a
 * supplied table configuration and inheriting all operations from BaseDaoImpl.
 */
package de.ixvoza.mobiletv.db;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTableConfig;

import de.ixvoza.mobiletv.model.Reminder;

import java.sql.SQLException;

public final class ReminderDao extends BaseDaoImpl<Reminder, Integer> {

    public ReminderDao(ConnectionSource connectionSource, DatabaseTableConfig<Reminder> tableConfig)
            throws SQLException {
        super(connectionSource, tableConfig);
    }
}
