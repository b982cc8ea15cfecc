/*
 * Fragment that inflates a grid-column layout and asks the host activity's server to refresh
 * podcast items. newInstance stores the layout id in the arguments, and onCreate reads it back,
 * falling back to R.layout.gridcolumn. Once the activity is created, the fragment registers itself
 * as the activity's current scene. On resume it sets which drawer and action items
 * FusoMainActivity shows. The LoadCurrentItem overloads either change the activity's current item
 * or keep it, then queue a refresh. Their default failure task posts a toast to the UI thread.
 */
package tv.fuso.fuso.scene;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import tv.fuso.fuso.FusoMainActivity;
import tv.fuso.fuso.R;
import tv.fuso.fuso.item.FSItem;
import tv.fuso.fuso.item.FSItemColumn;

public class FSGridColumnScene extends Fragment {

	FSBaseScene currentActivity;
	View currentView;
	int layoutResourceId;

	FragmentTransaction fragmentTransaction = null;
	private FSItem lastItem = null;

	public FSItem getLastItem() {
		return lastItem;
	}

	public void setLastItem(FSItem pLastItem) {
		this.lastItem = pLastItem;
	}

	FSItem prevItem;
	FSItem nextItem;
	FSItemColumn itemColumn = null;

	/**
	 * Passed to setCurrentScene; when false, the previous scene's id is not pushed onto the back
	 * stack.
	 */
	protected boolean isNewScene = true;

	public FSBaseScene getCurrentActivity() {
		return currentActivity;
	}

	public void setCurrentActivity(FSBaseScene pCurrentActivity) {
		this.currentActivity = pCurrentActivity;
	}

	/**
	 * The layout id goes into the arguments bundle, which survives fragment recreation. The
	 * activity reference is a plain field and does not survive, so onCreate restores it.
	 */
	public static FSGridColumnScene newInstance(FSBaseScene pActivity, boolean pNew, int pLayoutResourceId) {

		Log.i("fuso", "FSGridColumnScene.newInstance()");



		FSGridColumnScene returnThis = new FSGridColumnScene();
		returnThis.isNewScene = pNew;
		returnThis.setCurrentActivity(pActivity);

		Bundle args = new Bundle();
		args.putInt("lri", pLayoutResourceId);

		returnThis.setArguments(args);

		return returnThis;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		Log.i("fuso", "FSGridColumnScene.onCreate");
        Bundle args = getArguments();

        if( args != null )
            this.layoutResourceId = args.getInt( "lri", R.layout.gridcolumn );
        else{

            this.layoutResourceId = R.layout.gridcolumn;
        }

		// After system recreation only the no-argument constructor runs, so the host is taken from
		// getActivity().
		if (currentActivity == null)
			currentActivity = (FSBaseScene) this.getActivity();

		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		Log.i("fuso", "FSGridColumnScene.onCreateView");


		currentView = inflater.inflate(layoutResourceId, container, false);

		return currentView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		Log.i("fuso", "FSGridColumnScene.onActivityCreated");

		super.onActivityCreated(savedInstanceState);


		// Runs after the host activity exists, so the activity's scene tracking sees this
		// fragment.
		this.currentActivity.setCurrentScene(this, isNewScene);
	}

	@Override
	public void onStart() {
		Log.i("fuso", "FSGridColumnScene.onStart");

		super.onStart();
	}

	@Override
	public void onResume() {

		Log.i("fuso", "FSGridColumnScene.onResume");

		super.onResume();

		((FusoMainActivity) currentActivity).setDrawerAndActionVisibility(
				true, false, false, false, false, false, false);


		((FusoMainActivity) currentActivity).setColorIconsEnabled(false, false, false, false);
	}

	@Override
	public void onPause() {
		Log.i("fuso", "FSGridColumnScene.onPause");

		super.onPause();
	}

	@Override
	public void onStop() {
		Log.i("fuso", "FSGridColumnScene.onStop");

		super.onStop();
	}

	@Override
	public void onDestroyView() {
		Log.i("fuso", "FSGridColumnScene.onDestroyView()");
		super.onDestroyView();
	}
	@Override
	public void onDestroy() {
		Log.i("fuso", "FSGridColumnScene.onDestroy()");
		super.onDestroy();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		Log.i("fuso", "FSGridColumnScene.onSaveInstanceState()");

		super.onSaveInstanceState(outState);
	}

	public void LoadCurrentItem() {
		Log.i("fuso", "FSGridColumnScene.LoadCurrentItem()");


		// The failure task may run off the UI thread, so it posts the toast through runOnUiThread.
		// It skips the toast if the activity reference is null.
		Runnable tFail = new Runnable() {
			@Override
			public void run() {
				if (currentActivity == null)
					Log.d("fuso", "currentActivity == null --> return");
				else {

					Log.d("fuso", "currentActivity != null --> continue");

					currentActivity.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							currentActivity.getSafeToast().show(R.string.def_service_fail);
						}

					});
				}

			}
		};

		LoadCurrentItem(null, tFail);
	}

	public void LoadCurrentItem(Runnable pDone, Runnable pFaild) {
		Log.i("fuso", "FSGridColumnScene.LoadCurrentItem( Runnable pDone, Runnable pFaild )");
		// Refreshes whatever item the activity currently holds; the passed done and fail tasks go
		// straight to the server call.
		currentActivity.getFsServer().AddRefreshPodcastItem(currentActivity.getCurrentItem(), pDone, pFaild, true);

	}

	public void LoadCurrentItem(Runnable pDone, Runnable pFaild, FSItem pItem) {
		Log.i("fuso", "FSGridColumnScene.LoadCurrentItem( Runnable pDone, Runnable pFaild, FSItem pItem )");

		// A null item leaves the current item unchanged and queues nothing.
		if (pItem != null) {
			currentActivity.setCurrentItem(pItem);
			LoadCurrentItem(pDone, pFaild);
		}
	}

	public void LoadCurrentItem(FSItem pItem) {
		Log.i("fuso", "FSGridColumnScene.LoadCurrentItem( FSItem pItem )");

		// Sets the activity's current item and then refreshes it, with no done task and the
		// default toast-on-failure task.
		if (pItem != null) {
			currentActivity.setCurrentItem(pItem);

			Runnable tFail = new Runnable() {
				@Override
				public void run() {
					if (currentActivity == null)
						Log.d("fuso", "currentActivity == null --> return");
					else {

						Log.d("fuso", "currentActivity != null --> continue");

						currentActivity.runOnUiThread(new Runnable() {

							@Override
							public void run() {

								currentActivity.getSafeToast().show(R.string.def_service_fail);
							}

						});
					}

				}
			};

			LoadCurrentItem(null, tFail);
		}
	}



	/**
	 * Refreshes the given item without making it the activity's current item; a null item is
	 * ignored.
	 */
	public void LoadItem(FSItem pItem) {
		Log.i("fuso", "FSGridColumnScene.Loaditem()");

		if (pItem != null) {

			Runnable tFail = new Runnable() {
				@Override
				public void run() {
					if (currentActivity == null)
						Log.d("fuso", "currentActivity == null --> return");
					else {

						Log.d("fuso", "currentActivity != null --> continue");

						currentActivity.runOnUiThread(new Runnable() {

							@Override
							public void run() {

								currentActivity.getSafeToast().show(R.string.def_service_fail);
							}

						});
					}

				}
			};

			currentActivity.getFsServer().AddRefreshPodcastItem(pItem, null, tFail, true);
		}
	}


}
