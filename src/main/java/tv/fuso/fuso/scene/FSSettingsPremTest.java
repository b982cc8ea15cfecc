/*
 * A settings fragment with one button that tests premium playback against a test item. A tap opens
 * or reuses a progress popup, clears the server task queue and queues a refresh of the test item.
 * On success StartWVM runs, and the license URL it requests is handed to setLicense, which either
 * reports a known error reply or passes the URL and the item's first media URL to FSWidevine.
 * Every server callback checks currentActivity and then moves its UI work onto the UI thread with
 * runOnUiThread.
 */
package tv.fuso.fuso.scene;

import android.drm.DrmManagerClient;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import tv.fuso.fuso.FusoMainActivity;
import tv.fuso.fuso.R;
import tv.fuso.fuso.popup.FSInfoPopup;
import tv.fuso.fuso.util.FSThread;
import tv.fuso.fuso.util.FSWidevine;

public class FSSettingsPremTest extends Fragment {
    /**
     * Host scene that every callback reads; newInstance sets it, and onCreate fills it from
     * getActivity only if it is still null.
     */
    FSBaseScene currentActivity;
    View currentView;
    Button bSettingsPremTest = null;
    /**
     * Created lazily on the first StartWVM call that finds a Widevine engine, then reused by later
     * taps; setLicense calls acquireRights on this same instance.
     */
    FSWidevine widevine = null;

    public FSBaseScene getCurrentActivity() {
        return currentActivity;
    }

    public void setCurrentActivity(FSBaseScene pCurrentActivity) {
        currentActivity = pCurrentActivity;
    }

    /**
     * Stores the scene directly instead of in an arguments bundle, so a fragment the framework
     * recreates starts with a null currentActivity until onCreate runs.
     */
    public static FSSettingsPremTest newInstance(FSBaseScene pActivity) {
        Log.i("fuso", "FSSettingsPremTest.newInstance()");

        FSSettingsPremTest returnThis = new FSSettingsPremTest();
        returnThis.setCurrentActivity(pActivity);

        return returnThis;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Fallback for instances not built through newInstance; the cast requires the host
        // activity to be an FSBaseScene.
        if (currentActivity == null) {
            currentActivity = (FSBaseScene)getActivity();
        }

        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.i("fuso", "FSSettingsPremTest.onCreateView");

        // attachToRoot is false because the framework adds the returned view to the container
        // itself.
        currentView = inflater.inflate(R.layout.settingspremtest, container, false);

        bSettingsPremTest = (Button)currentView.findViewById(R.id.bSettingsPremTest);

        // Each tap builds new tDone and tFail callbacks, so a later tap never reuses the callbacks
        // of an earlier request.
        bSettingsPremTest.setOnClickListener(
            new View.OnClickListener() {
                public void onClick(View v) {
                    // Success callback for the refresh; it checks currentActivity and then posts
                    // the player and DRM steps with runOnUiThread, so StartWVM runs on the UI
                    // thread whichever thread invokes tDone.
                    Runnable tDone = new Runnable() {
                        public void run() {
                            Log.d("FSItem", "tDone Run");

                            if (currentActivity == null) {
                                Log.d("fuso", "currentActivity == null --> return");
                            } else {
                                Log.d("fuso", "currentActivity != null --> continue");

                                currentActivity.runOnUiThread(new Runnable() {
                                    public void run() {
                                        // Sets the test item's view position to 0 before the DRM
                                        // check begins.
                                        FSVideoPlayer.getTestItem(currentActivity).setViewPos(0);
                                        StartWVM();
                                    }
                                });
                            }
                        }
                    };

                    // Failure callback for the refresh: it puts the fail text on the open progress
                    // popup, or opens a non-cancelable progress popup showing it, then hides the
                    // popup from an FSThread.
                    Runnable tFail = new Runnable() {
                        public void run() {
                            if (currentActivity == null) {
                                Log.d("fuso", "currentActivity == null --> return");
                            } else {
                                Log.d("fuso", "currentActivity != null --> continue");

                                currentActivity.runOnUiThread(new Runnable() {
                                    public void run() {
                                        if (currentActivity.getProgressPopup() != null) {
                                            currentActivity.getProgressPopup().changeTitleText(getString(R.string.setuppremtest_check_testvideo_fail));
                                        } else {
                                            FSInfoPopup tPopup = currentActivity.getNewInfoPopup();
                                            tPopup.setIsCancelable(false);
                                            tPopup.setShowProgress(true);
                                            tPopup.setHideUI(true);
                                            tPopup.setTitleText(getString(R.string.setuppremtest_check_testvideo_fail));
                                            tPopup.showPopup(false, false, false, false);
                                        }

                                        // The popup is hidden from an FSThread started with 1000
                                        // rather than at once, so the fail text can be read before
                                        // it closes.
                                        new FSThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                currentActivity.hideProgressPopup();
                                            }
                                        }, 1000).start();
                                    }
                                });
                            }
                        }
                    };

                    // Reuse-or-create pattern: an open progress popup only gets a new title;
                    // otherwise a non-cancelable progress popup with hidden UI is opened. The same
                    // pattern recurs below.
                    if (currentActivity.getProgressPopup() != null) {
                        currentActivity.getProgressPopup().changeTitleText(currentActivity.getString(R.string.setuppremtest_check_testvideo));
                    } else {
                        FSInfoPopup tPopup = currentActivity.getNewInfoPopup();
                        tPopup.setIsCancelable(false);
                        tPopup.setShowProgress(true);
                        tPopup.setHideUI(true);
                        tPopup.setTitleText(currentActivity.getString(R.string.setuppremtest_check_testvideo));
                        tPopup.showPopup(false, false, false, false);
                    }

                    // Queued server tasks are cleared before the refresh is added; tDone or tFail
                    // then drives the rest of the test.
                    currentActivity.getFsServer().ClearTasks();
                    currentActivity.getFsServer().AddRefreshPodcastItem(FSVideoPlayer.getTestItem(currentActivity), tDone, tFail, false);
                }
            }
        );

        return currentView;
    }

    @Override
    public void onActivityCreated (Bundle savedInstanceState) {
        Log.i("fuso", "FSSettingsPremTest.onActivityCreated");
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Runs on the UI thread, posted from the refresh callback. Without a Widevine engine it hides the
     * progress, shows an info popup and stops. Otherwise it shows progress, registers the portal and queues
     * the license URL request, whose reply reaches setLicense.
     */
    public void StartWVM() {
        boolean tHasWidevine = false;

        // The client is needed only to list the engine names; it is released right after the
        // query, before the loop, since only the returned array is used.
        DrmManagerClient tDrmManagerClient = new DrmManagerClient(currentActivity);

        String[] engines = tDrmManagerClient.getAvailableDrmEngines();
        tDrmManagerClient.release();

        for (String engine: engines) {
            Log.d("DRM Engine", engine);

            // Case-insensitive substring match: an engine reported as "Widevine DRM plug-in"
            // lowercases to text containing "widevine", sets the flag and ends the loop.
            if ( engine.toLowerCase().contains("widevine")) {
                tHasWidevine = true;
                break;
            }
        }

        // With no matching engine the progress popup is closed, an info popup with a title and
        // message opens using different showPopup flags, and no license request is made.
        if (!tHasWidevine) {
            currentActivity.hideProgressPopup();
            FSInfoPopup tPopup = currentActivity.getNewInfoPopup();
            tPopup.setTitleText(currentActivity.getString(R.string.widevine_check_title));
            tPopup.setMsgText(currentActivity.getString(R.string.widevine_check_msg_none));
            tPopup.showPopup(true, false, true, false);
        } else {
            if (currentActivity.getProgressPopup() != null) {
                currentActivity.getProgressPopup().changeTitleText(currentActivity.getString(R.string.content_check_title));
            } else {
                FSInfoPopup tPopup = currentActivity.getNewInfoPopup();
                tPopup.setIsCancelable(false);
                tPopup.setShowProgress(true);
                tPopup.setHideUI(true);
                tPopup.setTitleText(currentActivity.getString(R.string.content_check_title));
                tPopup.showPopup(false, false, false, false);
            }

            // Built only once per fragment, so later runs keep the test item passed at creation.
            if (widevine == null)
                widevine = new FSWidevine(currentActivity, "YOUR_PORTAL_ID", FSVideoPlayer.getTestItem(currentActivity));

            // The portal is registered before the license URL request is queued, so setLicense
            // later acts on a registered instance.
            widevine.registerPortal();

            // An FSParamTask rather than a plain Runnable, so the server reply can be read with
            // getParamString and passed on to setLicense.
            FSInfoPopup.FSParamTask tDone = new FSInfoPopup.FSParamTask() {
                @Override
                public void run() {
                    if (currentActivity == null) {
                        Log.d("fuso", "currentActivity == null --> return");
                    } else {
                        Log.d("fuso", "currentActivity != null --> continue");

                        currentActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // only continue while the premium settings content (8) is still shown
                                if (((FusoMainActivity) currentActivity).getCurrentScene() instanceof FSSettingsScene && ((FusoMainActivity) currentActivity).getCurrentSettingsContent() == 8)
                                    setLicense(getParamString());
                            }
                        });
                    }
                }
            };

            // License URL request failed: close the progress popup and show the generic service
            // failure toast.
            Runnable tFail = new Runnable() {
                @Override
                public void run() {
                    if (currentActivity == null) {
                        Log.d("fuso", "currentActivity == null --> return");
                    } else {
                        Log.d("fuso", "currentActivity != null --> continue");

                        currentActivity.runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                currentActivity.hideProgressPopup();
                                currentActivity.getSafeToast().show(R.string.def_service_fail);
                            }
                        });
                    }
                }
            };

            // Unlike the button tap, no ClearTasks happens here; the request is added behind
            // whatever is already queued.
            currentActivity.getFsServer().AddGetWidevineLicenseUrl(FSVideoPlayer.getTestItem(currentActivity), tDone, tFail);
        }
    }

    /**
     * Three exact, case-sensitive reply strings count as errors. Each one closes the progress
     * popup, shows the service failure toast and returns before widevine is used. Any other
     * string, for example a normal URL, is taken as the license URL. pLicense must be non-null.
     */
    public void setLicense(String pLicense) {
        if (pLicense.equals("Invalid subscription")) {
            Log.e("fuso", "FSVideoLandingPage.setLicense() - Invalid subscription");

            currentActivity.hideProgressPopup();
            currentActivity.getSafeToast().show(R.string.def_service_fail);

            return;
        } else if (pLicense.equals("license_url missing")) {
            Log.e("fuso", "FSVideoLandingPage.setLicense() - license_url missing");

            currentActivity.hideProgressPopup();
            currentActivity.getSafeToast().show(R.string.def_service_fail);

            return;
        } else if (pLicense.equals("Invalid item id")) {
            Log.e("fuso", "FSVideoLandingPage.setLicense() - Invalid item id");

            currentActivity.hideProgressPopup();
            currentActivity.getSafeToast().show(R.string.def_service_fail);

            return;
        }

        // Uses the first media entry, so the test item needs at least one media entry with a URL.
        widevine.acquireRights(FSVideoPlayer.getTestItem(currentActivity).getMedia()[0].getUrl(), pLicense);

        Log.i("fuso", "FSVideoLandingPage.setLicense() - OK");
    }
}
