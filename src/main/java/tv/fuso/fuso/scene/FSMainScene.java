/*
 * Main-screen fragment that hosts a child FSMainItemColumn in R.id.mainitemcolumn. newInstance
 * stores the host activity, a new-scene flag and an optional runnable for the column.
 * onActivityCreated registers this fragment with the activity through setCurrentScene. It creates
 * the column only when no child tagged "mainItemColumn" exists, so a column restored by the
 * fragment manager is reused. onResume sets up the FusoMainActivity drawer, action and icon state.
 * UpdateTitle copies the current column's title into the activity title.
 */
package tv.fuso.fuso.scene;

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
import tv.fuso.fuso.item.FSMainItemColumn;

public class FSMainScene extends Fragment {

    FSMainItemColumn itemColumn = null;
    View currentView;
    View vCloseMenu = null;
    HorizontalScrollView pathScrollLayout = null;
    LinearLayout pathLayout = null;
    FSBaseScene currentActivity;
    /**
     * Handed to the column the one time it is created, then cleared.
     */
    private Runnable newColumnRunnable;
    /**
     * Passed to setCurrentScene; keeps its default of true when the system recreates the fragment
     * without newInstance.
     */
    private boolean isNewScene = true;

    public FSMainItemColumn getItemColumn() { return itemColumn; }

    public FSBaseScene getCurrentActivity() {  return currentActivity;  }

    public void setCurrentActivity( FSBaseScene pCurrentActivity ) {  currentActivity = pCurrentActivity;   }

    /**
     * Only the first extra parameter is used, and it must be a Runnable or the cast throws; more
     * are ignored, and a null array is tolerated. None of these values is saved in a Bundle, so a
     * system-recreated instance starts with defaults.
     */
    public static FSMainScene newInstance(final FSBaseScene pActivity, boolean pNew, Object... params){
        Log.i("fuso", "FSMainScene.newInstance()");
        FSMainScene returnThis = new FSMainScene();
        returnThis.isNewScene = pNew;
        if (params != null) {
            if (params.length > 0) {
                returnThis.newColumnRunnable = (Runnable) params[0];
            }
        }
        returnThis.setCurrentActivity(pActivity);
        return returnThis;
    }

    @Override
    public void onCreate( Bundle savedInstanceState ) {
        Log.i("fuso", "FSMainScene.onCreate");
        // Recovers the host when the fragment was recreated without newInstance.
        if (currentActivity == null) currentActivity = (FSBaseScene) getActivity();
        super.onCreate( savedInstanceState );
    }

    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.i("fuso", "FSMainScene.onCreateView");
        super.onCreateView( inflater, container, savedInstanceState );
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        currentView = inflater.inflate( R.layout.mainscene, container, false );
        return currentView;
    }

    @Override
    public void onViewCreated( View view, Bundle savedInstanceState ) {
        Log.i("fuso", "FSMainScene.onViewCreated");
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onActivityCreated( Bundle savedInstanceState ) {
        Log.i("fuso", "FSMainScene.onActivityCreated");
        super.onActivityCreated( savedInstanceState );
        // Needs currentActivity, which onCreate guarantees.
        currentActivity.setCurrentScene( this, isNewScene );
        // Looking the column up by tag first avoids adding a second column when the child fragment
        // was restored.
        itemColumn = (FSMainItemColumn) getChildFragmentManager().findFragmentByTag("mainItemColumn");
        if (itemColumn == null) {
            itemColumn = FSMainItemColumn.newInstance(currentActivity, newColumnRunnable);
            FragmentTransaction ft = getChildFragmentManager().beginTransaction();
            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            ft.replace(R.id.mainitemcolumn, itemColumn, "mainItemColumn");
            ft.commit();
            newColumnRunnable = null;
        }
    }

    @Override
    public void onStart() {
        Log.i("fuso", "FSMainScene.onStart");
        super.onStart();
    }

    @Override
    public void onResume() {
        Log.i("fuso", "FSMainScene.onResume");
        super.onResume();

        ( (FusoMainActivity) currentActivity ).setDrawerAndActionVisibility( true, true, true, true, true, true, false );
        ( (FusoMainActivity) currentActivity ).setColorIconsEnabled( false, false, false, false );
    }

    @Override
    public void onPause() {
        Log.i("fuso", "FSMainScene.onPause");
        super.onPause();
    }

    @Override
    public void onStop() {
        Log.i("fuso", "FSMainScene.onStop");
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        Log.i("fuso", "FSMainScene.onDestroyView()");
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        Log.i("fuso", "FSMainScene.onDestroy()");
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        Log.i("fuso", "FSMainScene.onSaveInstanceState()");
        super.onSaveInstanceState(outState);
    }

    public void UpdateTitle() {
        String tTitle = ( (FusoMainActivity) currentActivity ).getCurrentColumn().getTitle( false );
        // A null or empty column title falls back to the column_unknown string.
        if( tTitle == null || tTitle.length() == 0 )
            tTitle = currentActivity.getString( R.string.column_unknown );
        currentActivity.setTitle( tTitle );
    }
}
