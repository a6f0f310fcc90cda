/*
 * Creates DAOs on demand from the connection source of the single injected
 * OrmLiteSqliteOpenHelper. Only the helper is stored, so each getter calls DaoManager.createDao on
 * every call.
 */
package de.ixvoza.mobiletv.di.service;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.DaoManager;

import de.ixvoza.mobiletv.db.ApiCacheObjectDao;
import de.ixvoza.mobiletv.db.ReminderDao;
import de.ixvoza.mobiletv.db.TeamDao;
import de.ixvoza.mobiletv.model.ApiCacheObject;
import de.ixvoza.mobiletv.model.Reminder;
import de.ixvoza.mobiletv.model.Team;

import java.sql.SQLException;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public final class DatabaseServiceImpl implements DatabaseService {
    private final OrmLiteSqliteOpenHelper openHelper;

    @Inject
    public DatabaseServiceImpl(final OrmLiteSqliteOpenHelper openHelper) {
        this.openHelper = openHelper;
    }

    @Override
    public TeamDao getTeamDao() throws SQLException {
        // The generic result is assigned to TeamDao, so the DAO DaoManager builds for Team must be
        // a TeamDao or a ClassCastException follows; the same holds for the other two getters.
        return DaoManager.createDao(openHelper.getConnectionSource(), Team.class);
    }

    @Override
    public ReminderDao getReminderDao() throws SQLException {
        return DaoManager.createDao(openHelper.getConnectionSource(), Reminder.class);
    }

    @Override
    public ApiCacheObjectDao getApiCacheObjectDao() throws SQLException {
        return DaoManager.createDao(openHelper.getConnectionSource(), ApiCacheObject.class);
    }
}
