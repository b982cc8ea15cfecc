/*
 * A profile settings page that loads data before it shows its pages. onActivityCreated opens or
 * reuses a progress popup and starts GetUserInfoTask. That task's success queues
 * GetFusoCreditTask, whose success sets a three-page FSSetupPager (content ids 10, 11 and 12) on
 * the ViewPager and hides the popup shortly afterwards. A failure in either step hides the
 * progress popup, shows a toast and leaves the pager without an adapter. The two requests always
 * run in order, user info first, chained through the done callbacks.
 */
package tv.fuso.fuso.scene;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import tv.fuso.fuso.FusoMainActivity;
import tv.fuso.fuso.R;
import tv.fuso.fuso.popup.FSInfoPopup;
import tv.fuso.fuso.util.FSSetupPager;
import tv.fuso.fuso.util.FSThread;

public class FSSettingsProfile extends Fragment {
    /**
     * Host scene, read by every callback; set by newInstance or taken from getActivity in onCreate
     * when still null.
     */
    FSBaseScene currentActivity;
    ViewPager currentView;

    public FSBaseScene getCurrentActivity() {
        return currentActivity;
    }

    public void setCurrentActivity(FSBaseScene pCurrentActivity) {
        currentActivity = pCurrentActivity;
    }

    /**
     * params is accepted but not read.
     */
    public static FSSettingsProfile newInstance(FSBaseScene pActivity, Object... params) {
        Log.i("fuso", "FSSettingsProfile.newInstance()");

        FSSettingsProfile returnThis = new FSSettingsProfile();
        returnThis.setCurrentActivity(pActivity);

        return returnThis;
    }

    @Override
    public void onResume() {
        Log.i("fuso", "FSSettingsProfile.onResume");
        super.onResume();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.i("fuso", "FSSettingsProfile.onCreate");

        if (currentActivity == null) {
            currentActivity = (FSBaseScene)getActivity();
        }

        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.i("fuso", "FSSettingsProfile.onCreateView");

        // settings content id of the profile page
        ((FusoMainActivity)currentActivity).setCurrentSettingsContent(7);

        // Title is set on every view creation, together with settings content 7.
        currentActivity.setTitle(R.string.settings_profile);

        // the pager adapter is set once the user info has been loaded
        currentView = (ViewPager)inflater.inflate(R.layout.settingsprofile, container, false);

        return currentView;
    }

    @Override
    public void onActivityCreated (Bundle savedInstanceState) {
        Log.i("fuso", "FSSettingsProfile.onActivityCreated");
        super.onActivityCreated(savedInstanceState);

        // The popup title depends on whether the current user is a guest; the popup is reused if
        // one is open, otherwise a non-cancelable progress popup is created.
        if (currentActivity.getProgressPopup() != null) {
            currentActivity.getProgressPopup().changeTitleText(currentActivity.getString(currentActivity.getFsUser().isGuest() ? R.string.setupuserdata_guest_query_start : R.string.setupuserdata_query_start));
        } else {
            FSInfoPopup tPopup = currentActivity.getNewInfoPopup();
            tPopup.setIsCancelable(false);
            tPopup.setShowProgress(true);
            tPopup.setHideUI(true);
            tPopup.setTitleText(currentActivity.getString(currentActivity.getFsUser().isGuest() ? R.string.setupuserdata_guest_query_start : R.string.setupuserdata_query_start));
            tPopup.showPopup(false, false, false, false);
        }

        // run is called directly rather than on a new thread; it only adds the request to the
        // server queue, and the chain continues in the callbacks.
        new GetUserInfoTask().run();
    }

    /**
     * First step of the chain. Its callbacks are fields, so each new task instance gets its own
     * pair.
     */
    class GetUserInfoTask implements Runnable {
        Runnable tDone = new Runnable() {
            public void run() {
                Log.d("GetUserInfoTask", "tDone Run");

                if (currentActivity == null) {
                    Log.d("fuso", "currentActivity == null --> return");
                } else {
                    Log.d("fuso", "currentActivity != null --> continue");

                    // The next step is started from the UI thread, whichever thread invoked tDone.
                    currentActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Log.d("GetUserInfoTask", "tDone runOnUiThread Run");
                            // Credit is requested only after the user info request succeeded.
                            new GetFusoCreditTask().run();
                        }
                    });
                }
            }
        };

        /**
         * User info failed: the chain stops here, so the credit request is never made and no pages
         * are shown.
         */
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

        public void run() {
            currentActivity.getFsServer().AddGetUserInfo(tDone, tFail);
        }
    }

    /**
     * Second step of the chain; on success it fills the pager.
     */
    class GetFusoCreditTask implements Runnable {
        Runnable tDone = new Runnable() {
            public void run() {
                Log.d("GetFusoCreditTask", "tDone Run");

                if (currentActivity == null) {
                    Log.d("fuso", "currentActivity == null --> return");
                } else {
                    Log.d("fuso", "currentActivity != null --> continue");

                    currentActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Log.d("GetFusoCreditTask", "tDone runOnUiThread Run");

                            // Success title on the open popup, or a new progress popup showing it.
                            if (currentActivity.getProgressPopup() != null) {
                                currentActivity.getProgressPopup().changeTitleText(currentActivity.getString(R.string.setupuserdata_query_success));
                            } else {
                                FSInfoPopup tPopup = currentActivity.getNewInfoPopup();
                                tPopup.setIsCancelable(false);
                                tPopup.setShowProgress(true);
                                tPopup.setHideUI(true);
                                tPopup.setTitleText(currentActivity.getString(R.string.setupuserdata_query_success));
                                tPopup.showPopup(false, false, false, false);
                            }

                            // pages: user data (10), password (11), parental control (12)
                            currentView.setAdapter(
                                new FSSetupPager(
                                    currentActivity,
                                    getChildFragmentManager(),
                                    new int[]{
                                        R.string.profilemenu_userdata,
                                        R.string.profilemenu_pwd,
                                        R.string.profilemenu_pc
                                    },
                                    new int[]{
                                        10,
                                        11,
                                        12
                                    }
                                )
                            );

                            // The popup closes from an FSThread started with 500, leaving the
                            // success title visible briefly after the pages appear.
                            new FSThread(new Runnable() {
                                @Override
                                public void run() {
                                    currentActivity.hideProgressPopup();
                                }
                            }, 500).start();
                        }
                    });
                }
            }
        };

        /**
         * Credit request failed: close the progress popup and show the service failure toast, with
         * the pager left without an adapter.
         */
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

        public void run() {
            currentActivity.getFsServer().AddGetFusoCredit(tDone, tFail);
        }
    }

    /**
     * This and the remaining lifecycle overrides only log before calling super.
     */
    @Override
    public void onStart() {
        Log.i("fuso", "FSSettingsProfile.onStart");
        super.onStart();
    }

    @Override
    public void onPause() {
        Log.i("fuso", "FSSettingsProfile.onPause");
        super.onPause();
    }

    @Override
    public void onStop() {
        Log.i("fuso", "FSSettingsProfile.onStop");
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        Log.i("fuso", "FSSettingsProfile.onDestroyView()");
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        Log.i("fuso", "FSSettingsProfile.onDestroy()");
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        Log.i("fuso", "FSSettingsProfile.onSaveInstanceState()");
        super.onSaveInstanceState(outState);
    }
}
