/*
 * Shows one EPG grid column as a support-library fragment whose layout is chosen when the fragment
 * is built. newInstance stores the layout id in the arguments bundle and keeps the host scene and
 * new-scene flag in fields. onCreate reads the id back, onCreateView inflates it, and
 * onActivityCreated registers the fragment with the host through setCurrentScene. On each resume
 * the host, which must be a FusoMainActivity, shows only the first drawer/action element and
 * disables the four color icons.
 */
package tv.fuso.fuso.scene.epg;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import tv.fuso.fuso.FusoMainActivity;
import tv.fuso.fuso.R;
import tv.fuso.fuso.item.epg.FSEPGItem;
import tv.fuso.fuso.item.epg.FSEPGItemColumn;
import tv.fuso.fuso.scene.FSBaseScene;

public class FSEPGGridColumnScene extends android.support.v4.app.Fragment {

    FragmentTransaction fragmentTransaction = null;

    FSBaseScene currentActivity;
    View currentView;
    int layoutResourceId;
    protected boolean isNewScene = true;

    FSEPGItem nextItem;
    FSEPGItem prevItem;
    private FSEPGItem lastItem = null;

    public FSEPGItem getLastItem() {
        return lastItem;
    }

    public void setLastItem(FSEPGItem pLastItem) {
        lastItem = pLastItem;
    }


    public FSBaseScene getCurrentActivity() {
        return currentActivity;
    }

    public void setCurrentActivity(FSBaseScene pCurrentActivity) {
        this.currentActivity = pCurrentActivity;
    }

    FSEPGItemColumn itemColumn = null;

    /**
     * Only the layout id goes into the arguments, so only it survives the system recreating the
     * fragment. The host reference and pNew live in fields, so a recreated instance starts with a
     * null host and the default true for isNewScene.
     */
    public static FSEPGGridColumnScene newInstance(FSBaseScene pActivity, boolean pNew, int pLayoutResourceId) {
        Log.i("fuso", "FSEPGGridColumnScene.newInstance()");
        FSEPGGridColumnScene returnThis = new FSEPGGridColumnScene();
        returnThis.isNewScene = pNew;
        returnThis.setCurrentActivity(pActivity);
        Bundle args = new Bundle();
        args.putInt("lri", pLayoutResourceId);
        returnThis.setArguments(args);
        return returnThis;
    }


    /**
     * onCreate
     *
     * When creating, retrieve the layout resource id from the arguments,
     * falling back to the default grid column layout.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.i("fuso", "FSEPGGridColumnScene.onCreate");

        Bundle args = getArguments();
        if (args != null) {
            // A bundle without the "lri" key yields R.layout.gridcolumn, the same fallback used
            // when there is no bundle at all.
            layoutResourceId = args.getInt("lri", R.layout.gridcolumn);
        } else {
            layoutResourceId = R.layout.gridcolumn;
        }
        // Fills in the host after recreation, when newInstance did not run; the cast requires the
        // activity to extend FSBaseScene.
        if (currentActivity == null) {
            currentActivity = (FSBaseScene) getActivity();
        }
        super.onCreate(savedInstanceState);
    }


    /**
     * onCreateView
     *
     * Inflates the layout given by the layout resource id.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Log.i("fuso", "FSEPGGridColumnScene.onCreateView");
        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself.
        currentView = inflater.inflate(layoutResourceId, container, false);


        return currentView;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        Log.i("fuso", "FSEPGGridColumnScene.onActivityCreated");
        super.onActivityCreated(savedInstanceState);

        // Runs after onCreate, so currentActivity is already set; isNewScene is passed on
        // unchanged, true unless newInstance was given false.
        currentActivity.setCurrentScene(this, isNewScene);
    }


    @Override
    public void onStart() {
        Log.i("fuso", "FSEPGGridColumnScene.onStart");

        super.onStart();
    }

    @Override
    public void onResume() {
        Log.i("fuso", "FSEPGGridColumnScene.onResume");
        // After the base resume, the host is cast to FusoMainActivity; only the first of the seven
        // visibility flags is true here, and all four color-icon flags are false.
        super.onResume();
        ((FusoMainActivity) currentActivity).setDrawerAndActionVisibility(true, false, false, false, false, false, false);
        ((FusoMainActivity) currentActivity).setColorIconsEnabled(false, false, false, false);
    }


    @Override
    public void onPause() {
        Log.i("fuso", "FSEPGGridColumnScene.onPause");
        super.onPause();
    }


    @Override
    public void onStop() {
        Log.i("fuso", "FSEPGGridColumnScene.onStop");
        super.onStop();
    }


    @Override
    public void onDestroyView() {
        Log.i("fuso", "FSEPGGridColumnScene.onDestroyView()");
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        Log.i("fuso", "FSEPGGridColumnScene.onDestroy()");
        super.onDestroy();
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        Log.i("fuso", "FSEPGGridColumnScene.onSaveInstanceState()");
        super.onSaveInstanceState(outState);
    }
}
