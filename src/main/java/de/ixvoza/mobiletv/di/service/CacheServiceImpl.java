/*
 * Persists cache entries through the ApiCacheObject DAO, stamping each with the current
 * TimeService time as an ISO string. storeStream drains a stream into bytes and passes them to
 * storeBytes. load returns an entry's data only while it is younger than its expiry and deletes it
 * otherwise. All three methods log failures instead of rethrowing.
 */
package de.ixvoza.mobiletv.di.service;

import de.ixvoza.mobiletv.Log;
import de.ixvoza.mobiletv.db.ApiCacheObjectDao;
import de.ixvoza.mobiletv.model.ApiCacheObject;
import de.ixvoza.mobiletv.util.DateUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import javax.inject.Inject;

import org.joda.time.Seconds;

public final class CacheServiceImpl implements CacheService {

	@Inject
	TimeService timeService;

	protected final static String logTag = CacheServiceImpl.class.getSimpleName();

	private ApiCacheObjectDao apiCacheObjectDao;

	@Inject
	public CacheServiceImpl(final DatabaseService databaseService) {
		try {
			apiCacheObjectDao = databaseService.getApiCacheObjectDao();
		} catch (final Exception e) {
			Log.log(logTag, "", e);
		}
	}

	@Override
	public void storeBytes(String key, byte[] data, int expiry) {
		try {
			ApiCacheObject apiCacheObject = new ApiCacheObject(key, data,
					DateUtils.formatIsoDateTime(timeService.currentTime()),
					expiry);
			// createOrUpdate replaces an existing row with the same key, which also resets its
			// timestamp.
			apiCacheObjectDao.createOrUpdate(apiCacheObject);
		} catch (final Exception e) {
			Log.log(logTag, "", e);
		}
	}

	@Override
	public void storeStream(String key, InputStream inputStream, int expiry) {
		try {
			ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
			byte[] buffer = new byte[16 * 1024];
			int bytesRead;
			// Copies in 16 KB chunks until read returns -1; this method does not close the input
			// stream.
			while ((bytesRead = inputStream.read(buffer, 0, buffer.length)) != -1) {
				byteArrayOutputStream.write(buffer, 0, bytesRead);
			}
			byteArrayOutputStream.flush();

			storeBytes(key, byteArrayOutputStream.toByteArray(), expiry);
		} catch (final Exception e) {
			Log.log(logTag, "", e);
		}
	}

	@Override
	public byte[] load(String key) {
		try {
			ApiCacheObject apiCacheObject = apiCacheObjectDao
					.queryForId(key);
			if (apiCacheObject != null) {
				Seconds elapsedTime = Seconds.secondsBetween(
						DateUtils.parseIsoDateTime(apiCacheObject.timestamp),
						timeService.currentTime());
				// Expiry is in seconds. An entry stored with expiry 60 is still returned after 59
				// seconds, but at 60 the test fails and the row is deleted. An expiry of 0 or less
				// is never returned.
				if (elapsedTime.getSeconds() < apiCacheObject.expiry) {
					return apiCacheObject.data;
				} else {
					apiCacheObjectDao.delete(apiCacheObject);
				}
			}
		} catch (final Exception e) {
			Log.log(logTag, "", e);
		}
		return null;
	}
}
