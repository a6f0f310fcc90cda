/*
 * Typed ORMLite data-access object for ApiCacheObject rows, whose primary key is a String; every
 * query and update method is inherited from BaseDaoImpl.
 */
package de.ixvoza.mobiletv.db;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTableConfig;

import de.ixvoza.mobiletv.model.ApiCacheObject;

import java.sql.SQLException;

public final class ApiCacheObjectDao extends BaseDaoImpl<ApiCacheObject, String> {

    /**
     * Uses a table configuration supplied by the caller, such as one read from the raw config
     * file, so no annotation scanning is needed.
     */
    public ApiCacheObjectDao(ConnectionSource connectionSource, DatabaseTableConfig<ApiCacheObject> tableConfig)
            throws SQLException {
        super(connectionSource, tableConfig);
    }

    /**
     * Lets BaseDaoImpl build the table configuration from the annotations on the given class.
     */
    public ApiCacheObjectDao(ConnectionSource connectionSource, Class<ApiCacheObject> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }
}
