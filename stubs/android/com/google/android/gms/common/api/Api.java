// Stand-in for Google Play services' Api (not served here): a key for an API added to a
// GoogleApiClient, typed by its options; not the real library.
package com.google.android.gms.common.api;

public final class Api<O> {
	private final String name;

	public Api(String pName) {
		name = pName;
	}

	@Override
	public String toString() {
		return name;
	}
}
