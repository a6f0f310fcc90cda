/*
 * Sends a single GET request that reports an app download. The request is built from the stored
 * MSISDN preference and the query parameters the caller passes in. sendAppDownloadRequest returns
 * at once and does the work on a new thread. Before the request that thread asks the
 * ConnectivityManager for the mobile high-priority network feature, and a finally block releases
 * it afterwards. The response is discarded, and any failure is only printed.
 */
package de.ixvoza.mobiletv.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import de.ixvoza.mobiletv.BaseApplication;
import de.ixvoza.mobiletv.Constants;

import java.net.URLDecoder;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class RESTConnector
{
	/**
	 * Used only to look up the connectivity service on the worker thread.
	 */
	private Context context;

	public RESTConnector(Context	context)
	{
		this.context 	= context;
	}

	public void sendAppDownloadRequest(final String encodedQueryParams)
	{
		// Null or empty parameters send nothing and start no thread.
		if (TextUtils.isEmpty(encodedQueryParams))
		{
			return;
		}

		Runnable runnable = new Runnable()
		{
			@Override
			public void run()
			{
				ConnectivityManager connecitivyManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
				try
				{
					connecitivyManager.startUsingNetworkFeature(
		                    ConnectivityManager.TYPE_MOBILE,
		                    "enableHIPRI");
					HttpClient client = new DefaultHttpClient();

					String url = "http://downloads.example/motv/appDownload?launch=true&msisdn=";
					SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(BaseApplication.instance);
					url += prefs.getString(Constants.authMsisdnKey, null);
					url += "&";
					// The parameters arrive URL-encoded and are decoded before being appended
					// after the msisdn pair.
					url += URLDecoder.decode(encodedQueryParams, "UTF-8");

					HttpGet	get = new HttpGet(url);
					try
					{
						client.execute(get);
					}
					finally
					{
						// Shutting down the connection manager frees the client whether execute
						// succeeded or threw.
						client.getConnectionManager().shutdown();
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
				finally
				{
					try
					{
						connecitivyManager.stopUsingNetworkFeature(
				                ConnectivityManager.TYPE_MOBILE,
				                "enableHIPRI");
					}
					// failures while releasing the network feature are ignored
					catch(Exception e){}
				}
			}
		};

		new Thread (runnable).start();
	}
}
