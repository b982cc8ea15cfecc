// Stand-in for Google Play services' GoogleApiClient (not served here): not the real library.
// connect() connects at once to the stand-in cast device of this machine and reports onConnected
// to the ConnectionCallbacks; it never fails.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.HashMap;

import com.google.android.gms.common.ConnectionResult;

public class GoogleApiClient {
	private final HashMap<Api<?>, Object> apiOptions = new HashMap<Api<?>, Object>();
	private final ArrayList<ConnectionCallbacks> connectionCallbacks = new ArrayList<ConnectionCallbacks>();
	private boolean connected = false;

	public interface ConnectionCallbacks {
		void onConnected(Bundle pConnectionHint);
		void onConnectionSuspended(int pCause);
	}

	public interface OnConnectionFailedListener {
		void onConnectionFailed(ConnectionResult pResult);
	}

	public static class Builder {
		private final GoogleApiClient client = new GoogleApiClient();

		public Builder(Context pContext) {}

		public <O> Builder addApi(Api<O> pApi, O pOptions) {
			client.apiOptions.put(pApi, pOptions);
			return this;
		}

		public Builder addConnectionCallbacks(ConnectionCallbacks pCallbacks) {
			client.connectionCallbacks.add(pCallbacks);
			return this;
		}

		public Builder addOnConnectionFailedListener(OnConnectionFailedListener pListener) {
			return this;
		}

		public GoogleApiClient build() {
			return client;
		}
	}

	/** The options given with addApi, or null. */
	@SuppressWarnings("unchecked")
	public <O> O getApiOptions(Api<O> pApi) {
		return (O) apiOptions.get(pApi);
	}

	public void connect() {
		connected = true;
		for (ConnectionCallbacks tCallbacks : connectionCallbacks)
			tCallbacks.onConnected(null);
	}

	public void disconnect() {
		connected = false;
	}

	public boolean isConnected() {
		return connected;
	}
}
