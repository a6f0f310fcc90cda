/*
 * ORMLite entity for the api_cache_object table, storing a byte payload under a unique string key
 * together with a timestamp string and an integer expiry. Reads and writes go through
 * ApiCacheObjectDao, and the empty constructor lets ORMLite create instances when it loads rows.
 */
package de.ixvoza.mobiletv.model;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import de.ixvoza.mobiletv.db.ApiCacheObjectDao;

@DatabaseTable(tableName = "api_cache_object", daoClass = ApiCacheObjectDao.class)
public final class ApiCacheObject {

    @DatabaseField(columnName = "key", id = true)
    public String key;

    @DatabaseField(columnName = "data", dataType = DataType.BYTE_ARRAY)
    public byte[] data;

    @DatabaseField(columnName = "timestamp")
    public String timestamp;

    @DatabaseField(columnName = "expiry")
    public int expiry;

    public ApiCacheObject(String key, byte[] data, String timestamp, int expiry) {
        this.timestamp = timestamp;
        this.key = key;
        this.data = data;
        this.expiry = expiry;
    }

    public ApiCacheObject() {

    }
}
