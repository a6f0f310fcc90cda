/*
 * Wraps one Serializable in a new Bundle, keyed by its runtime class name.
 */
package de.ixvoza.mobiletv.util;

import android.os.Bundle;

import java.io.Serializable;

public final class BundleUtils {

	public static Bundle toBundle(Serializable obj) {
		Bundle bundle = new Bundle();
		bundle.putSerializable(obj.getClass().getName(), obj);
		return bundle;
	}

}
