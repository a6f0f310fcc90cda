/*
 * ORMLite data-access object for Team rows keyed by Integer, constructed from a supplied table
 * configuration and inheriting every query and update method from BaseDaoImpl.
 */
package de.ixvoza.mobiletv.db;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTableConfig;

import de.ixvoza.mobiletv.model.Team;

import java.sql.SQLException;

public final class TeamDao extends BaseDaoImpl<Team, Integer> {

    public TeamDao(ConnectionSource connectionSource, DatabaseTableConfig<Team> tableConfig)
            throws SQLException {
        super(connectionSource, tableConfig);
    }
}
