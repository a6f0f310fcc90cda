/*
 * Declares the HTTP layer that ApiServiceImpl uses: typed get, post and cached-get calls that
 * parse into a given class, plus raw executePost and executeGet that return the HttpResponse.
 */
package de.ixvoza.mobiletv.di.service;

import com.google.api.client.http.HttpResponse;
import com.google.api.client.http.HttpResponseException;

public interface NetworkService {
	<T> T getCached(final String url, final Class<T> cls, int cacheSeconds, boolean showLoading, boolean tryParsingOnError);

	<T> T get(final String url, final Class<T> cls, boolean showLoading);

	/**
	 * Both raw calls declare HttpResponseException, whose status code ApiServiceImpl returns when
	 * the call fails.
	 */
	HttpResponse executePost(final String postUrl, byte[] body) throws HttpResponseException;

	HttpResponse executeGet(final String getUrl) throws HttpResponseException;

	<T> T postChecked(final String postUrl, final byte[] postBody, final Class<T> cls, boolean showLoading);

	<T> T post(final String postUrl, final byte[] postBody, final Class<T> cls);
}
