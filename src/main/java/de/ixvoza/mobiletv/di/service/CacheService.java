/*
 * Byte cache keyed by string, with each entry stored alongside an expiry that load checks.
 */
package de.ixvoza.mobiletv.di.service;

import java.io.InputStream;

public interface CacheService {
	void storeStream(String key, InputStream inputStream, int expiry);

	void storeBytes(String key, byte[] data, int expiry);

	byte[] load(String key);
}
