/*
 * Compares dotted numeric version strings such as "1.10.2" segment by segment as integers. Each
 * result is logged verbosely through explain before it is returned.
 */
package com.norbetro.artistapp.i149833.utils;

import android.util.Log;

import com.google.common.base.Preconditions;
import com.google.common.base.Splitter;
import com.google.common.base.Strings;

import java.util.Iterator;

public class VersionString {
	private static final String TAG = "VersionString";
	String version;

	public VersionString(String version) {
		Preconditions.checkArgument(!Strings.isNullOrEmpty(version));
		this.version = version;
	}

	/**
	 * Returns -1, 0 or 1; "1.10" against "1.9" gives 1 because 10 > 9 numerically; a non-numeric
	 * segment makes parseInt throw NumberFormatException.
	 */
	public int compareTo(String rhs) {
		Preconditions.checkArgument(!Strings.isNullOrEmpty(rhs));

		Iterator<String> iter = Splitter.on('.').split(version).iterator();
		Iterator<String> rhsIter = Splitter.on('.').split(rhs).iterator();

		while (iter.hasNext()) {
			// Example: "1.2.0" against "1.2" returns 1.
			if (!rhsIter.hasNext()) {
				// we have a longer version and everything is equal so far
				explain("greater than", rhs);
				return 1;
			}

			int myVersion = Integer.parseInt(iter.next());
			int rhsVersion = Integer.parseInt(rhsIter.next());

			if (myVersion < rhsVersion) {
				explain("smaller than", rhs);
				return -1;
			} else if (myVersion > rhsVersion) {
				explain("greater than", rhs);
				return 1;
			}
		}

		// All our segments matched; an extra rhs segment makes us smaller, so "1.2" against
		// "1.2.0" gives -1.
		Log.v(TAG, "Either less or equal depending on rhs length");
		boolean isSmaller = rhsIter.hasNext();
		explain(isSmaller ? "smaller than" : "equal to", rhs);
		return isSmaller ? -1 : 0;
	}

	private void explain(String comparedTo, String rhs) {
		Log.v(TAG, "Version " + version + " is " + comparedTo + " " + rhs);
	}
}
