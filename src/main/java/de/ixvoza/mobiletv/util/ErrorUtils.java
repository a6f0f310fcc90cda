/*
 * Maps status codes to error message string resources; 300 and 353 share the try-again text, and
 * any other code yields -1.
 */
package de.ixvoza.mobiletv.util;

import de.ixvoza.mobiletv.R;

public class ErrorUtils {

	public static int getErrorMessageId(int statuscode) {
		switch (statuscode) {
			case 300:
				return R.string.error_tryagain;
			case 351:
				return R.string.error_user_logged_out;
			case 308:
				return R.string.error_no_credentials;
			case 353:
				return R.string.error_tryagain;
			case 301:
				return R.string.error_stream_full;
			case 306:
				return R.string.error_authentication_failed;
			case 155:
				return R.string.error_api_down;
			default:
				return -1;
		}
	}
}
