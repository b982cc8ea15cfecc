package tv.fuso.fuso;

import android.drm.DrmInfo;
import android.drm.DrmInfoRequest;
import android.drm.DrmInfoStatus;
import android.drm.DrmManagerClient;
import android.drm.DrmSupportInfo;

import java.util.Iterator;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import tv.fuso.stubserver.FusoServer;

/**
 * Stand-in for the phone's DRM service (the native part behind android.drm.DrmManagerClient), not a real DRM
 * framework: a phone with one Widevine plug-in, for "video/wvm". It answers the registration request (status 0) and
 * the rights-acquisition request; processing the rights succeeds only when the licence server URL the app passes
 * (WVDRMServerKey) is the one the replacement server gives for the asset's item. DrmManagerClient's own Java code
 * posts the processing to its event thread and calls the app's listeners from there. Registered in
 * robolectric.properties.
 */
@Implements(DrmManagerClient.class)
public class FSWidevineEngine {
	static final String MIME = "video/wvm";

	@Implementation
	protected DrmSupportInfo[] _getAllSupportInfo(int uniqueId) {
		DrmSupportInfo info = new DrmSupportInfo();
		info.addMimeType(MIME);
		info.addFileSuffix(".wvm");
		info.setDescription("Widevine DRM plug-in");
		return new DrmSupportInfo[] { info };
	}

	/** The request's own keys come back, to be processed; a registration also gets its status, 0 (provisioned). */
	@Implementation
	protected DrmInfo _acquireDrmInfo(int uniqueId, DrmInfoRequest request) {
		if (!MIME.equals(request.getMimeType())) return null;
		DrmInfo info = new DrmInfo(request.getInfoType(), MIME.getBytes(), MIME);
		for (Iterator<String> k = request.keyIterator(); k.hasNext();) {
			String key = k.next();
			info.put(key, request.get(key));
		}
		if (request.getInfoType() == DrmInfoRequest.TYPE_REGISTRATION_INFO) info.put("WVDrmInfoRequestStatusKey", "0");
		return info;
	}

	@Implementation
	protected DrmInfoStatus _processDrmInfo(int uniqueId, DrmInfo info) {
		boolean ok = info.getInfoType() != DrmInfoRequest.TYPE_RIGHTS_ACQUISITION_INFO
				|| FusoServer.licenceUrl((String) info.get("WVAssetURIKey")).equals(info.get("WVDRMServerKey"));
		return new DrmInfoStatus(ok ? DrmInfoStatus.STATUS_OK : DrmInfoStatus.STATUS_ERROR, info.getInfoType(), null, MIME);
	}
}
