/*
 * Wraps an Android DrmManagerClient for the DRM plugin that handles the video/wvm MIME type, tied
 * to one scene and one item. The constructor builds a device ID and registers three listeners.
 * When DRM info is processed, the app moves on from the landing page or from one settings view.
 * Any DRM error shows a failure popup that can back out of the video player. registerPortal
 * records the provisioning status that isProvisionedDevice reads, and acquireRights stores the
 * server key that getDrmInfoRequest puts into every rights request, which removeRights also
 * reuses.
 */
package tv.fuso.fuso.util;

import android.content.ContentValues;
import android.content.Intent;
import android.drm.DrmErrorEvent;
import android.drm.DrmEvent;
import android.drm.DrmInfo;
import android.drm.DrmInfoEvent;
import android.drm.DrmInfoRequest;
import android.drm.DrmManagerClient;
import android.net.Uri;
import android.util.Log;

import java.util.Set;

import tv.fuso.fuso.FusoMainActivity;
import tv.fuso.fuso.R;
import tv.fuso.fuso.item.FSItem;
import tv.fuso.fuso.popup.FSInfoPopup;
import tv.fuso.fuso.scene.FSBaseScene;
import tv.fuso.fuso.scene.FSSettingsScene;
import tv.fuso.fuso.scene.FSVideoLandingPage;
import tv.fuso.fuso.scene.FSVideoPlayer;

public class FSWidevine {
	
	// třídy
	private DrmManagerClient drmManager;
	// actual item
	FSItem currentItem = null;
	/**
	 * Scene that hosts popups and scene changes; the processed-info handler casts it to
	 * FusoMainActivity, so it must be one by the time DRM info is processed.
	 */
	private FSBaseScene currentActivity;

	// drm info
	private final static long DEVICE_IS_PROVISIONED = 0;
	private final static long DEVICE_IS_NOT_PROVISIONED = 1;
	private final static long DEVICE_IS_PROVISIONED_SD_ONLY = 2;
	/**
	 * Last parsed registration status; it starts at 0, so isProvisionedDevice reports true until
	 * registerPortal parses a different value.
	 */
	private long drmInfoRequestStatusKey = 0;
	/**
	 * Replaced by acquireRights before each request is built, and reused as it stands by
	 * removeRights.
	 */
	private String serverKey = "";
	private String portal = "";
	private String userData = "";
	private String deviceId = "";
	
	
	public FSWidevine(FSBaseScene pActivity, String pPortal, FSItem pItem) {
		currentActivity = pActivity;
		currentItem = pItem;
		portal = pPortal;
		
		// ID generálás
		String tSerial = android.os.Build.SERIAL.trim();
		// Falls back to the MAC address from the scene's getFsServer() when the serial is empty or
		// reads unknown in any letter case.
		if(tSerial == null || tSerial.isEmpty() || tSerial.toLowerCase().equals("unknown")) { tSerial = currentActivity.getFsServer().getMacAddress(); }
		// Brand, model and serial are joined with underscores, then every whitespace character is
		// stripped, e.g. brand Acme, model TV Box 2 and serial AB 12 give Acme_TVBox2_AB12.
		deviceId = android.os.Build.BRAND.trim() + "_" + android.os.Build.MODEL.trim() + "_" + tSerial;
		deviceId = deviceId.replaceAll("\\s", "");

		
		// DRM
		drmManager = new DrmManagerClient(currentActivity);
		
		
		
		// Only logs; installed rights trigger no further action here.
		drmManager.setOnInfoListener(new DrmManagerClient.OnInfoListener() {
		    @Override
		    public void onInfo(DrmManagerClient client, DrmInfoEvent event) {
		        Log.i("DrmManagerClient.OnInfoListener", "DrmInfoEvent == " + event.getType() + " - " + event.getMessage());

		        switch (event.getType())
		        {
		            case DrmInfoEvent.TYPE_RIGHTS_INSTALLED:
		                Log.i("DrmManagerClient.OnInfoListener", "DrmInfoEvent.TYPE_RIGHTS_INSTALLED");
		                break;
		        }
		    }
		});
		
		

		
		
		
		drmManager.setOnEventListener(new DrmManagerClient.OnEventListener() {
		    @Override
		    public void onEvent(DrmManagerClient client, DrmEvent event) {
		        Log.d("DrmManagerClient.OnEventListener", "DrmEvent == " + event.getType() + " - " + event.getMessage());

		        switch (event.getType())
		        {
		            case DrmEvent.TYPE_ALL_RIGHTS_REMOVED:
		                Log.d("DrmManagerClient.OnEventListener", "DrmEvent.TYPE_ALL_RIGHTS_REMOVED");
		                break;

		            case DrmEvent.TYPE_DRM_INFO_PROCESSED:
		                Log.d("DrmManagerClient.OnEventListener", "DrmEvent.TYPE_DRM_INFO_PROCESSED");
		                if(currentActivity == null) {
		                    Log.d("drmManager.setOnEventListener", "tFaild == null");
		                    return;
		                }
		                Log.d("drmManager.setOnEventListener", "tFaild != null");
		                // Scene and popup changes are posted to the UI thread rather than made
		                // inside the listener callback.
		                currentActivity.runOnUiThread(new Runnable() { public void run() {
		                	
		        			// Only two situations advance: the landing page, whose content is
		        			// hidden first, and the settings scene when its current content is 8;
		        			// both close the progress popup and change to scene 4, and any other
		        			// scene gets no reaction.
		        			if(((FusoMainActivity)currentActivity).getCurrentScene() instanceof FSVideoLandingPage) {
		        				currentActivity.hideProgressPopup();
		        				FSVideoLandingPage tLandingPage = ((FSVideoLandingPage)((FusoMainActivity)currentActivity).getCurrentScene());
		        				tLandingPage.hideConent();
		        				((FusoMainActivity)currentActivity).SceneChange(4, true);
		        			} else if(((FusoMainActivity)currentActivity).getCurrentScene() instanceof FSSettingsScene) {
		        				if(((FusoMainActivity)currentActivity).getCurrentSettingsContent() == 8) {
		        					currentActivity.hideProgressPopup();
		        					((FusoMainActivity)currentActivity).SceneChange(4, true);
		        				}
		        			}
		        			
		        			
		                }});
		                
		                
		                
		                break;
		        }
		    }
		});
		
		

		
		
		drmManager.setOnErrorListener(new DrmManagerClient.OnErrorListener() {
		    @Override
		    public void onError(DrmManagerClient client, DrmErrorEvent event)
		    {
		        Log.e("DrmManagerClient.OnErrorListener", "DrmErrorEvent == " + event.getType() + " - " + event.getMessage());

		        switch (event.getType())
		        {
		            case DrmErrorEvent.TYPE_NO_INTERNET_CONNECTION:
		                Log.e("DrmManagerClient.OnErrorListener", "DrmErrorEvent.TYPE_NO_INTERNET_CONNECTION");
		                break;

		            case DrmErrorEvent.TYPE_OUT_OF_MEMORY:
		                Log.e("DrmManagerClient.OnErrorListener", "DrmErrorEvent.TYPE_OUT_OF_MEMORY");
		                break;

		            case DrmErrorEvent.TYPE_PROCESS_DRM_INFO_FAILED:
		                Log.e("DrmManagerClient.OnErrorListener", "DrmErrorEvent.TYPE_PROCESS_DRM_INFO_FAILED");
		                break;

		            case DrmErrorEvent.TYPE_REMOVE_ALL_RIGHTS_FAILED:
		                Log.e("DrmManagerClient.OnErrorListener", "DrmErrorEvent.TYPE_REMOVE_ALL_RIGHTS_FAILED");
		                break;

		            case DrmErrorEvent.TYPE_RIGHTS_NOT_INSTALLED:
		                Log.e("DrmManagerClient.OnErrorListener", "DrmErrorEvent.TYPE_RIGHTS_NOT_INSTALLED");
		                break;

		            case DrmErrorEvent.TYPE_RIGHTS_RENEWAL_NOT_ALLOWED:
		                Log.e("DrmManagerClient.OnErrorListener", "DrmErrorEvent.TYPE_RIGHTS_RENEWAL_NOT_ALLOWED");
		                break;

		            case DrmErrorEvent.TYPE_NOT_SUPPORTED:
		                Log.e("DrmManagerClient.OnErrorListener", "DrmErrorEvent.TYPE_NOT_SUPPORTED");
		                break;
		        }
		        
		        // The switch above only logs; the popup below is shown for every error type
		        // whenever a scene is attached.
		        if(currentActivity == null) {

		        } else {
            		// Runs when the popup's done action fires; it leaves the video player by
            		// simulating back, and does nothing on other scenes.
            		final Runnable tOk = new Runnable() { public void run() {
            			if(currentActivity == null) {
            				Log.d("fuso", "currentActivity == null --> return");
            			} else {
            				Log.d("fuso", "currentActivity != null --> continue");
            				if(currentActivity.getCurrentScene() instanceof FSVideoPlayer) {
            					currentActivity.onBackPressed();
            				}
            			}
            		}};
            		// Copied into a final local so the UI-thread runnable can append it to the
            		// message as the failure code.
            		final int tType = event.getType();
            		currentActivity.runOnUiThread(new Runnable() { public void run() {
            		currentActivity.hideProgressPopup();
            		FSInfoPopup tPopup = currentActivity.getNewInfoPopup();
            		tPopup.setDone(tOk);
					tPopup.setTitleText(currentActivity.getResources().getString(R.string.videoplayer_play_fail_title));
					tPopup.setMsgText(currentActivity.getResources().getString(R.string.videoplayer_play_fail_msg) + "\n\n" + currentActivity.getResources().getString(R.string.videoplayer_play_fail_code) + " " + tType);
					tPopup.showPopup(true, false, true, false);
            		}});
		        }
		        
		    }
		});
		
		
		
	}
	
	
	
	
	
	
	
	
	
	
	
	
	


	public boolean isProvisionedDevice() {
		boolean tResult = false;
		// Status 0 or 2 counts as provisioned; 1 or any other parsed value does not.
		if(drmInfoRequestStatusKey == DEVICE_IS_PROVISIONED || drmInfoRequestStatusKey == DEVICE_IS_PROVISIONED_SD_ONLY) {
			tResult = true;
		} else {
			tResult = false;
		}
		return tResult;
	}

	
	
	
	
	
	
	
	
	public void registerPortal() {
		// Asks the DRM plugin for registration info with the portal key; a null response leaves
		// the stored status unchanged.
		DrmInfoRequest request = new DrmInfoRequest(DrmInfoRequest.TYPE_REGISTRATION_INFO, "video/wvm");
		request.put("WVPortalKey", portal);
		DrmInfo response = drmManager.acquireDrmInfo(request);
		if (response == null) {
			return;
		}
		String sDrmInfoRequestStatusKey  = (String) response.get("WVDrmInfoRequestStatusKey");

		// A missing or empty status keeps the previous value; a non-numeric one makes
		// Long.parseLong throw NumberFormatException out of this method.
		if (sDrmInfoRequestStatusKey != null && !sDrmInfoRequestStatusKey.equals("")) {
			drmInfoRequestStatusKey = Long.parseLong(sDrmInfoRequestStatusKey);
		}
	}
	
	
	
	
	
	
	
	
	
	public DrmInfoRequest getDrmInfoRequest(String pUrl) {
		// Only builds the request and does not send it; it carries the server key from the last
		// acquireRights call, the asset URL, device ID, portal and user data.
		DrmInfoRequest rightsAcquisitionInfo = new DrmInfoRequest(DrmInfoRequest.TYPE_RIGHTS_ACQUISITION_INFO, "video/wvm");
		Log.v("fuso", "WVDRMServerKey == " + serverKey);
		Log.v("fuso", "WVAssetURIKey == " + pUrl);
		Log.v("fuso", "WVDeviceIDKey == " + deviceId);
		Log.v("fuso", "WVPortalKey == " + portal);
		Log.v("fuso", "WVCAUserDataKey == " + userData);
		rightsAcquisitionInfo.put("WVDRMServerKey", serverKey);
		rightsAcquisitionInfo.put("WVAssetURIKey", pUrl);
		rightsAcquisitionInfo.put("WVDeviceIDKey", deviceId);
		rightsAcquisitionInfo.put("WVPortalKey", portal);
		rightsAcquisitionInfo.put("WVCAUserDataKey", userData);
		return rightsAcquisitionInfo;
	}

	
	
	
	
	
	
	
	
	
	
	public int acquireRights(String pUrl, String pServerKey) {
		// Must be assigned before getDrmInfoRequest runs, because that method reads this field
		// rather than taking the key as a parameter.
		serverKey = pServerKey;
		int tReturn = drmManager.acquireRights(getDrmInfoRequest(pUrl));
		Log.e("DrmManagerClient.acquireRights", "return value == " + tReturn);
		
		
		// Only the -2000 result gets a popup here: its done button opens a help page in the
		// browser and its cancel button just closes it. Every result, -2000 included, is still
		// returned to the caller.
		if(tReturn == -2000) {
			final Runnable tHelp = new Runnable() { public void run() {
				if(currentActivity == null) {
					Log.d("fuso", "currentActivity == null --> return");
				} else {
					Log.d("fuso", "currentActivity != null --> continue");			        	
					Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://help.example/hc/hu"));
					currentActivity.startActivity(browserIntent);
				}
			}};
			currentActivity.hideProgressPopup();
			FSInfoPopup tPopup = currentActivity.getNewInfoPopup();
			tPopup.setDone(tHelp);
			tPopup.setDoneBtnText(currentActivity.getString(R.string.widevine_check_msg_btn_help));
			tPopup.setCancelBtnText(currentActivity.getString(R.string.defpopup_ok));
			tPopup.setTitleText(currentActivity.getString(R.string.videoplayer_play_fail_title));
			tPopup.setMsgText(currentActivity.getString(R.string.widevine_check_msg_unknown) + "\n\n" + currentActivity.getString(R.string.videoplayer_play_fail_code) + " " +tReturn);
			tPopup.showPopup(true, false, true, true);
		}


		return tReturn;
	}

	

	
	
	
	
	private void logContentValues(ContentValues values,String defaultMessage) {

		if (values != null) {

			Set<String> keys = values.keySet();

			for (String key : keys) {
				if(key.toLowerCase().contains("time")){

				}else if(key.toLowerCase().contains("licensetype")){

				}else if(key.toLowerCase().contains("licensedresolution")){

				}else{

				}

			}

		}

	}
	
	
	
	
	
	

	public int removeRights(String pUrl) {
		// Sends an info request for the same URL with the currently stored server key and discards
		// the reply before removing that URL's rights.
		drmManager.acquireDrmInfo(getDrmInfoRequest(pUrl));
		return drmManager.removeRights(pUrl);
	}

	
	
	
	
	
	
	public int removeAllRights() {
		// Returns the DrmManagerClient status code unchanged.
		return drmManager.removeAllRights();
	}
	
	
}
