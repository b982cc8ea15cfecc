// Stand-in for Google Play services' ConnectionResult (not served here): only the SUCCESS code;
// not the real library.
package com.google.android.gms.common;

public class ConnectionResult {
	public static final int SUCCESS = 0;
}
