/*
 * Supplies the ORMLite DAOs for teams, reminders and cached API responses; each getter may throw
 * SQLException when its DAO cannot be created.
 */
package de.ixvoza.mobiletv.di.service;

import de.ixvoza.mobiletv.db.ApiCacheObjectDao;
import de.ixvoza.mobiletv.db.ReminderDao;
import de.ixvoza.mobiletv.db.TeamDao;

import java.sql.SQLException;

public interface DatabaseService {
    TeamDao getTeamDao() throws SQLException;

    ReminderDao getReminderDao() throws SQLException;

    ApiCacheObjectDao getApiCacheObjectDao() throws SQLException;
}
