// Stand-in for Google Play services' Cast API (not served here): not the real library.
// Status requests answer from the state of the stand-in cast device (CastDevice) of this machine.
package com.google.android.gms.cast;

import java.io.IOException;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;

public final class Cast {
	public static final Api<CastOptions> API = new Api<CastOptions>("Cast.API");

	public static final class CastApi {
		/** The device's status, e.g. "PLAYING <title>", "PAUSED <title>" or "IDLE". */
		public static String getApplicationStatus(GoogleApiClient pClient) {
			return pClient.getApiOptions(API).device.getStatus();
		}

		/** Reports the device's status to the client's Cast.Listener. */
		public static void requestStatus(GoogleApiClient pClient) throws IOException {
			pClient.getApiOptions(API).listener.onApplicationStatusChanged();
		}
	}

	public static final class CastOptions {
		final CastDevice device;
		final Listener listener;

		CastOptions(CastDevice pDevice, Listener pListener) {
			device = pDevice;
			listener = pListener;
		}

		public static Builder builder(CastDevice pDevice, Listener pListener) {
			return new Builder(pDevice, pListener);
		}

		public static final class Builder {
			private final CastDevice device;
			private final Listener listener;

			Builder(CastDevice pDevice, Listener pListener) {
				device = pDevice;
				listener = pListener;
			}

			public Builder setVerboseLoggingEnabled(boolean pEnabled) {
				return this;
			}

			public CastOptions build() {
				return new CastOptions(device, listener);
			}
		}
	}

	public static abstract class Listener {
		public void onApplicationDisconnected(int pStatusCode) {}
		public void onApplicationStatusChanged() {}
		public void onVolumeChanged() {}
	}
}
