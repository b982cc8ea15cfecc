/*
 * A premium settings page: creating its view records settings content 8 on the main activity, sets
 * the title and fills its ViewPager with an FSSetupPager of one page, the premium test with
 * content id 13. The content id 8 is what the premium test's license callback checks before it
 * continues. The remaining lifecycle overrides only log and call super.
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
import tv.fuso.fuso.util.FSSetupPager;

public class FSSettingsPremium extends Fragment {
    /**
     * Host scene, set by newInstance or taken from getActivity in onCreate when still null.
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
     * params is accepted but not read; only the scene is stored.
     */
    public static FSSettingsPremium newInstance(FSBaseScene pActivity, Object... params) {
        Log.i("fuso", "FSSettingsPremium.newInstance()");

        FSSettingsPremium returnThis = new FSSettingsPremium();
        returnThis.setCurrentActivity(pActivity);

        return returnThis;
    }

    @Override
    public void onResume() {
        Log.i("fuso", "FSSettingsPremium.onResume");
        super.onResume();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.i("fuso", "FSSettingsPremium.onCreate");

        // Fallback for recreated instances; the host activity must be an FSBaseScene.
        if (currentActivity == null) {
            currentActivity = (FSBaseScene)getActivity();
        }

        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.i("fuso", "FSSettingsPremium.onCreateView");

        // settings content id of the premium page
        ((FusoMainActivity)currentActivity).setCurrentSettingsContent(8);

        // The title is set each time the view is created.
        currentActivity.setTitle(R.string.settings_premium);

        // The layout root must be a ViewPager, or this cast throws.
        currentView = (ViewPager)inflater.inflate(R.layout.settingspremium, container, false);

        // one page: the premium test (content id 13)
        currentView.setAdapter(
            new FSSetupPager(
                currentActivity,
                getChildFragmentManager(),
                new int[]{
                    R.string.premiummenu_test
                },
                new int[]{
                        13
                }
            )
        );

        return currentView;
    }

    @Override
    public void onActivityCreated (Bundle savedInstanceState) {
        Log.i("fuso", "FSSettingsPremium.onActivityCreated");
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onStart() {
        Log.i("fuso", "FSSettingsPremium.onStart");
        super.onStart();
    }

    @Override
    public void onPause() {
        Log.i("fuso", "FSSettingsPremium.onPause");
        super.onPause();
    }

    @Override
    public void onStop() {
        Log.i("fuso", "FSSettingsPremium.onStop");
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        Log.i("fuso", "FSSettingsPremium.onDestroyView()");
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        Log.i("fuso", "FSSettingsPremium.onDestroy()");
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        Log.i("fuso", "FSSettingsPremium.onSaveInstanceState()");
        super.onSaveInstanceState(outState);
    }
}
