package tv.fuso.fuso;

import android.drm.DrmManagerClient;
import android.drm.DrmSupportInfo;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the device's DRM service (the native part behind android.drm.DrmManagerClient): not a real DRM
 * framework. Robolectric has none (its native answer is null), so this answers as a device without DRM plug-ins.
 * Registered for every run in robolectric.properties.
 */
@Implements(DrmManagerClient.class)
public class FSNoDrmEngines {
	@Implementation
	protected DrmSupportInfo[] _getAllSupportInfo(int uniqueId) {
		return new DrmSupportInfo[0];
	}
}
