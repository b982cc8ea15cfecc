/*
 * Hosts the main EPG screen: a fragment that inflates the main scene layout and places a
 * FSEPGMainItemColumn child fragment into it. newInstance accepts an optional Runnable as its
 * first extra parameter and keeps it until onActivityCreated hands it to the child column. That
 * column is created only when the child fragment manager holds none under the "mainEpgItemColumn"
 * tag. onResume turns on every drawer and action element of the FusoMainActivity host, and
 * UpdateTitle copies the current EPG column's title to the host.
 */
package tv.fuso.fuso.scene.epg;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import tv.fuso.fuso.FusoMainActivity;
import tv.fuso.fuso.R;
import tv.fuso.fuso.item.epg.FSEPGMainItemColumn;
import tv.fuso.fuso.scene.FSBaseScene;

public class FSEPGMainScene extends android.support.v4.app.Fragment {

    FSBaseScene currentActivity;
    View currentView;
    /**
     * Set from the first newInstance parameter and cleared once it has been handed to a newly
     * created child column.
     */
    private Runnable newColumnRunnable;
    FSEPGMainItemColumn itemColumn = null;

    View vCloseMenu = null;

    HorizontalScrollView pathScrollLayout = null;
    LinearLayout pathLayout = null;


    public FSEPGMainItemColumn getEpgItemColumn() {
        return itemColumn;
    }

    public FSBaseScene getCurrentActivity() {
        return currentActivity;
    }

    public void setCurrentActivity(FSBaseScene pCurrentActivity) {
        this.currentActivity = pCurrentActivity;
    }

    private boolean isNewScene = true;


    /**
     * Only params[0] is read, and it must be a Runnable or the cast throws; a null or empty params
     * leaves newColumnRunnable null. Nothing goes into the arguments, so the host, the flag and
     * the runnable are held in fields only.
     */
    public static FSEPGMainScene newInstance(FSBaseScene pActivity, boolean pNew, Object... params) {
        Log.i("fuso", "FSEPGMainScene.newInstance()");


        FSEPGMainScene returnThis = new FSEPGMainScene();
        returnThis.isNewScene = pNew;

        if (params != null && params.length > 0) {
            returnThis.newColumnRunnable = (Runnable) params[0];
        }


        returnThis.setCurrentActivity(pActivity);
        return returnThis;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.i("fuso", "FSEPGMainScene.onCreate");


        if (currentActivity == null) {
            currentActivity = (FSBaseScene) getActivity();
        }
        super.onCreate(savedInstanceState);
    }


    /**
     * onCreateView
     * <p>
     * Inflates the main scene layout.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        Log.i("fuso", "FSEPGMainScene.onCreateView");
        super.onCreateView(inflater, container, savedInstanceState);
        currentView = inflater.inflate(R.layout.mainscene, container, false);
        return currentView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        Log.i("fuso", "FSEPGMainScene.onViewCreated");
        super.onViewCreated(view, savedInstanceState);


    }


    /**
     * onActivityCreated
     * <p>
     * Reuses an existing item column child fragment, or creates and adds a new one.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        Log.i("fuso", "FSEPGMainScene.onActivityCreated");

        super.onActivityCreated(savedInstanceState);

        currentActivity.setCurrentScene(this, isNewScene);

        // A column restored by the child fragment manager is found here and reused instead of
        // being replaced by a new one.
        itemColumn = (FSEPGMainItemColumn) getChildFragmentManager().findFragmentByTag("mainEpgItemColumn");

        if (itemColumn == null) {

            itemColumn = FSEPGMainItemColumn.newInstance_2(currentActivity, newColumnRunnable);
            FragmentTransaction ft;
            ft = getChildFragmentManager().beginTransaction();
            // replace removes any fragment already in R.id.mainitemcolumn before adding the column
            // under the tag that the lookup above uses.
            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            ft.replace(R.id.mainitemcolumn, itemColumn, "mainEpgItemColumn");
            ft.commit();

            // Dropped after the hand-off, so a later pass through this branch gives the new column
            // null rather than the same runnable.
            newColumnRunnable = null;
        }

    }


    @Override
    public void onStart() {
        Log.i("fuso", "FSEPGMainScene.onStart");


        super.onStart();
    }

    @Override
    public void onResume() {
        Log.i("fuso", "FSEPGMainScene.onResume");


        // All seven visibility flags are true on this scene, unlike the grid column scene, while
        // the four color icons stay disabled.
        super.onResume();
        ((FusoMainActivity) currentActivity).setDrawerAndActionVisibility(true, true, true, true, true, true, true);
        ((FusoMainActivity) currentActivity).setColorIconsEnabled(false, false, false, false);

    }


    @Override
    public void onPause() {
        Log.i("fuso", "FSEPGMainScene.onPause");

        super.onPause();
    }


    @Override
    public void onStop() {
        Log.i("fuso", "FSEPGMainScene.onStop");

        super.onStop();
    }


    @Override
    public void onDestroyView() {
        Log.i("fuso", "FSEPGMainScene.onDestroyView()");


        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        Log.i("fuso", "FSEPGMainScene.onDestroy()");


        super.onDestroy();
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        Log.i("fuso", "FSEPGMainScene.onSaveInstanceState()");

        super.onSaveInstanceState(outState);
    }


    /**
     * Requires the host to be a FusoMainActivity with a current EPG column. A null or zero-length
     * title is replaced by the column_unknown string before it is set.
     */
    public void UpdateTitle() {


        String tTitle = ((FusoMainActivity) currentActivity).getCurrentEpgColumn().getTitle(true);
        if (tTitle == null || tTitle.length() == 0) {
            tTitle = currentActivity.getString(R.string.column_unknown);
        }

        currentActivity.setTitle(tTitle);
    }


}
