/*
 * Builds the main EPG column, an item column with no header item that takes its data from the main
 * activity's shared EPG column. The factory stores the scene and an optional runnable, and
 * onCreate falls back to the hosting activity when no scene was given. onActivityCreated reuses or
 * creates the column data, builds portrait and landscape adapters and picks one by screen size and
 * orientation, then may call Start. Start runs the stored runnable at most once before handing
 * over to the superclass.
 */
package tv.fuso.fuso.item.epg;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import tv.fuso.fuso.FusoMainActivity;
import tv.fuso.fuso.R;
import tv.fuso.fuso.scene.FSBaseScene;
import tv.fuso.fuso.type.epg.FSEPGColumnData;

public class FSEPGMainItemColumn extends FSEPGItemColumn
{
	FSBaseScene currentActivity;

	public static FSEPGItemColumn newInstance(FSBaseScene pActivity, Runnable pNewColumnRunnable)
	{
		// Delegates to newInstance_2, so callers get the main variant typed as its base class.
		return newInstance_2(pActivity, pNewColumnRunnable);
	}

	@Override
	public boolean hasHeaderItem()
	{
		return false;
	}
	
	@Override
	public FSBaseScene getCurrentActivity() {
		return currentActivity;
	}

	@Override
	public void setCurrentActivity(FSBaseScene pCurrentActivity) {
		this.currentActivity = pCurrentActivity;
	}
	
	public static FSEPGMainItemColumn newInstance_2(FSBaseScene pActivity, Runnable pNewColumnRunnable)
	{
		FSEPGMainItemColumn returnColumn = new FSEPGMainItemColumn();
		// Sets the field inherited from the base column directly; Start runs it and then clears
		// it.
		returnColumn.newColumnRunnable = pNewColumnRunnable;
		returnColumn.setCurrentActivity(pActivity);
		return returnColumn;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		layoutResourceId = R.layout.mainitemcolumn;
	    return super.onCreateView(inflater, container, savedInstanceState);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		Log.i("fuso", "FSEPGMainItemColumn.onCreate");
		if (currentActivity == null)
		{
			// A column recreated by the system has no injected scene, so the hosting activity is
			// used; onActivityCreated then casts it to FusoMainActivity, so it must be one.
			currentActivity = (FSBaseScene) getActivity();
		}
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
	
		Log.i("fuso", "FSEPGMainItemColumn.onActivityCreated");
		
		boolean doStart = false;
		
		// An existing shared column is reused; if it holds no items, its last page is reset to -1
		// and startLoad is set so loading starts again, otherwise the items it already holds are
		// shown.
		if (((FusoMainActivity) currentActivity).getCurrentEpgColumn() != null)
		{
			setColumnData(((FusoMainActivity) currentActivity).getCurrentEpgColumn(), true);
			if (((FusoMainActivity) currentActivity).getCurrentEpgColumn().getItemsAll() == null ||
					((FusoMainActivity) currentActivity).getCurrentEpgColumn().getItemsAll().size() == 0)
			{
				((FusoMainActivity) currentActivity).getCurrentEpgColumn().setLastPage(-1);
				startLoad = true;
			}
			else
			{
				startLoad = false;
			}
			doStart = true;
		}
		else
		{
			// With no shared column, a blank placeholder is created and registered on the
			// activity, so later readers see the same object.
			FSEPGColumnData tData = new FSEPGColumnData(currentActivity);
			tData.setBlank(true);
			setColumnData(tData, true);
			((FusoMainActivity) currentActivity).setCurrentEpgColumn(columnData); 
			startLoad = false;
		}
		
		currentLandscapeAdapter = new FSEPGMainItemAdapter(currentActivity, R.layout.griditemholder, this, false);
		currentPortraitAdapter = new FSEPGMainItemAdapter(currentActivity, R.layout.griditemholder, this, true);
		
		if (((FusoMainActivity) currentActivity).isScreenNormalOrSmallAndPortrait())
		{
			currentAdapter  = currentPortraitAdapter;
		}
		else
		{
			currentAdapter = currentLandscapeAdapter;
		}
		
		super.onActivityCreated(savedInstanceState);
	
		// Start runs for a reused column, or for a blank placeholder only while a pending runnable
		// exists.
		if (doStart || (newColumnRunnable != null && columnData.isBlank()))
		{
			Start();
		}
	}
	
	@Override
	public void ChangeAdapter()
	{
		Log.i("fuso", "FSEPGMainItemColumn.ChangeAdapter()");
		
		// Both adapters are rebuilt rather than reused, then attached again with the loading state
		// restored.
		currentLandscapeAdapter = new FSEPGMainItemAdapter(currentActivity, R.layout.griditemholder, this, false);
		currentPortraitAdapter = new FSEPGMainItemAdapter(currentActivity, R.layout.griditemholder, this, true);
		
		if (((FusoMainActivity) currentActivity).isScreenNormalOrSmallAndPortrait())
		{
			currentAdapter  = currentPortraitAdapter;
		}
		else
		{
			currentAdapter = currentLandscapeAdapter;
		}
		setListAdapter(currentAdapter);	
		setLoadingState();		
	}
	
	@Override
	public void Start()
	{
		if (newColumnRunnable != null)
		{
			newColumnRunnable.run();
			// Cleared after one run, so repeated Start calls do not run it again.
			newColumnRunnable = null;
		}
		// Calls the base setter directly, because this class overrides setCurrentActivity to store
		// only its own field.
		super.setCurrentActivity(currentActivity);
		super.Start();
	}
}
