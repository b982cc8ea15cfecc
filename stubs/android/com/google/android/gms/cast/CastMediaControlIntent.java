// Stand-in for Google Play services' CastMediaControlIntent (not served here): not the real library.
package com.google.android.gms.cast;

public class CastMediaControlIntent {
	/** The control category for a cast receiver app id; the stand-in router offers its route for any category. */
	public static String categoryForCast(String pApplicationId) {
		return "cast:" + pApplicationId;
	}
}
