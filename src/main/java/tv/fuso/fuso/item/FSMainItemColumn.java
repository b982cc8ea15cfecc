/*
 * A grid column of main items that the main activity hosts. newInstance stores the scene and an
 * optional runnable. When the activity is created, the column takes the activity's current column
 * data, or makes a blank one and stores it back. It then builds the portrait and landscape
 * adapters, picks one by screen shape and starts the grid. Start runs the stored runnable once
 * before the base start.
 */
package tv.fuso.fuso.item;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import tv.fuso.fuso.FusoMainActivity;
import tv.fuso.fuso.R;
import tv.fuso.fuso.scene.FSBaseScene;
import tv.fuso.fuso.type.FSColumnData;

public class FSMainItemColumn extends FSItemColumn {

	/**
	 * Set by newInstance, or taken from getActivity() in onCreate when still null.
	 */
	FSBaseScene currentActivity;
	/**
	 * Runs at most once: Start calls it and then clears it.
	 */
	private Runnable newColumnRunnable;
	
    @Override
	public boolean hasHeaderItem() {
		return false;
	}
    

	@Override
	public FSBaseScene getCurrentActivity() {
		return currentActivity;
	}
	
	@Override
	public void setCurrentActivity(FSBaseScene pCurrentActivity) {
		currentActivity = pCurrentActivity;
	}

	public static FSMainItemColumn newInstance(FSBaseScene pActivity, Runnable pNewColumnRunnable) {
		
		FSMainItemColumn returnColumn = new FSMainItemColumn();
		returnColumn.newColumnRunnable = pNewColumnRunnable;
		returnColumn.setCurrentActivity(pActivity);
		
		return returnColumn;
	}
	
	@Override  
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {  
		// Set before delegating, so the base call inflates this column's layout.
		layoutResourceId = R.layout.mainitemcolumn;
        return super.onCreateView(inflater, container, savedInstanceState);  
    } 

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
			
		Log.i("fuso","FSMainItemColumn.onCreate");
		if (currentActivity==null) {
			currentActivity = (FSBaseScene) getActivity();
		}
		
		super.onCreate(savedInstanceState);
	}

	@Override 
    public void onActivityCreated(Bundle savedInstanceState) {
	
		Log.i("fuso","FSMainItemColumn.onActivityCreated");
		
		boolean doStart = false;

		//existing column: load only when it has no items yet
		if (((FusoMainActivity)currentActivity).getCurrentColumn()!=null) {
			setColumnData(((FusoMainActivity)currentActivity).getCurrentColumn(), true);

			// A column with no items gets its last page reset to -1 and a load requested. A column
			// that already has items is shown without reloading.
			if (((FusoMainActivity)currentActivity).getCurrentColumn().getItemsAll()==null || ((FusoMainActivity)currentActivity).getCurrentColumn().getItemsAll().size()==0){
				((FusoMainActivity)currentActivity).getCurrentColumn().setLastPage(-1);
				startLoad = true;
			} else {
				startLoad = false;
			}
			doStart = true;
		} else {		
			// With no current column, a blank one is created and stored back, so later
			// getCurrentColumn() calls return it instead of null.
			FSColumnData tData = new FSColumnData(currentActivity);
			tData.setBlank(true);
			setColumnData(tData, true);
			((FusoMainActivity)currentActivity).setCurrentColumn(columnData);
			startLoad = false;
		}
		
		//prepare adapters
		currentLandscapeAdapter = new FSMainItemAdapter(currentActivity, R.layout.griditemholder, this, false);
		currentPortraitAdapter = new FSMainItemAdapter(currentActivity, R.layout.griditemholder, this, true);
		
		//set adapter, based on orientation
		if (((FusoMainActivity)currentActivity).isScreenNormalOrSmallAndPortrait()) {
			currentAdapter = currentPortraitAdapter;
		} else {
			currentAdapter = currentLandscapeAdapter;	
		}

		// The base setup runs after the adapters exist, so it sees the chosen currentAdapter.
		super.onActivityCreated(savedInstanceState);
	
		//start grid
		if (doStart || (newColumnRunnable!=null && columnData.isBlank())) Start(); 
		
	}  


	
	@Override
	public void ChangeAdapter() {

		Log.i("fuso", "FSMainItemColumn.ChangeAdapter()");
		
		//prepare adapters
		currentLandscapeAdapter = new FSMainItemAdapter(currentActivity, R.layout.griditemholder, this, false);
		currentPortraitAdapter = new FSMainItemAdapter(currentActivity, R.layout.griditemholder, this, true);
		
		//set adapter, based on orientation
		if (((FusoMainActivity)currentActivity).isScreenNormalOrSmallAndPortrait()) {
			currentAdapter = currentPortraitAdapter;
		} else {
			currentAdapter = currentLandscapeAdapter;	
		}
		
		//set listadapter
		setListAdapter(currentAdapter);
		
		//loading progress
		setLoadingState();
	
	}

	@Override
	public void Start(){
		
		// The runnable runs before the base Start and is then nulled, so a later Start does not
		// repeat it.
		if (newColumnRunnable!=null){
			newColumnRunnable.run();
			newColumnRunnable=null;
		}

		// Hands the held scene to the base class before it starts.
		super.setCurrentActivity(currentActivity);
		super.Start();
	}
	
	
}
