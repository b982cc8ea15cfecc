// Stand-in for mediarouter-v7's MediaRouter (not served here): one cast device on this machine;
// not the real library. The router offers that device's route; selecting it reports onRouteSelected,
// selecting the default route again reports onRouteUnselected.
package android.support.v7.media;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public class MediaRouter {
	public static final int CALLBACK_FLAG_PERFORM_ACTIVE_SCAN = 1;

	private static MediaRouter instance = null;

	private final RouteInfo defaultRoute = new RouteInfo("This phone", new Bundle());
	private final RouteInfo castRoute;
	private RouteInfo selectedRoute = defaultRoute;
	private final ArrayList<Callback> callbacks = new ArrayList<Callback>();

	private MediaRouter() {
		Bundle tExtras = new Bundle();
		// The key CastDevice.getFromBundle reads.
		tExtras.putString("castDeviceId", "cast-1");
		castRoute = new RouteInfo("Cast device (this machine)", tExtras);
	}

	public static MediaRouter getInstance(Context pContext) {
		if (instance == null)
			instance = new MediaRouter();
		return instance;
	}

	/**
	 * The selector and flags are ignored, so every callback hears every route change. In the
	 * library, a callback gets events only for routes matching its selector, and
	 * CALLBACK_FLAG_PERFORM_ACTIVE_SCAN starts discovery.
	 */
	public void addCallback(MediaRouteSelector pSelector, Callback pCallback, int pFlags) {
		if (!callbacks.contains(pCallback))
			callbacks.add(pCallback);
	}

	public void removeCallback(Callback pCallback) {
		callbacks.remove(pCallback);
	}

	public RouteInfo getDefaultRoute() {
		return defaultRoute;
	}

	public RouteInfo getSelectedRoute() {
		return selectedRoute;
	}

	/** The default route and the one cast route. */
	public List<RouteInfo> getRoutes() {
		ArrayList<RouteInfo> tRoutes = new ArrayList<RouteInfo>();
		tRoutes.add(defaultRoute);
		tRoutes.add(castRoute);
		return tRoutes;
	}

	public void selectRoute(RouteInfo pRoute) {
		if (pRoute == selectedRoute)
			return;
		RouteInfo tOld = selectedRoute;
		selectedRoute = pRoute;
		for (Callback tCallback : new ArrayList<Callback>(callbacks)) {
			if (tOld != defaultRoute)
				tCallback.onRouteUnselected(this, tOld);
			if (pRoute != defaultRoute)
				tCallback.onRouteSelected(this, pRoute);
		}
	}

	public static class RouteInfo {
		private final String name;
		private final Bundle extras;

		RouteInfo(String pName, Bundle pExtras) {
			name = pName;
			extras = pExtras;
		}

		public String getName() {
			return name;
		}

		public Bundle getExtras() {
			return extras;
		}

		@Override
		public String toString() {
			return name;
		}
	}

	public static abstract class Callback {
		public void onRouteSelected(MediaRouter pRouter, RouteInfo pRoute) {}
		public void onRouteUnselected(MediaRouter pRouter, RouteInfo pRoute) {}
		public void onRouteAdded(MediaRouter pRouter, RouteInfo pRoute) {}
		public void onRouteRemoved(MediaRouter pRouter, RouteInfo pRoute) {}
		public void onRouteChanged(MediaRouter pRouter, RouteInfo pRoute) {}
		public void onRouteVolumeChanged(MediaRouter pRouter, RouteInfo pRoute) {}
		public void onRoutePresentationDisplayChanged(MediaRouter pRouter, RouteInfo pRoute) {}
	}
}
