/*
 * Shows the app's main menu as a list fragment inside the activity's drawer. The menu JSON is
 * cached on FusoMainActivity: LoadMenu parses the cached string or else asks the server for it,
 * and CreateFromJSON turns each entry into an FSMainMenuPoint, stores the string again and may
 * make the first open entry the current column. Clicking a row stores its index, closes the
 * drawer, and either swaps the column in the current scene or clears the scenes and changes scene
 * with a callback that sets the column once the scene is there. Start needs onActivityCreated to
 * have run, since CreateFromJSON uses the adapter and list view attached there.
 */
package tv.fuso.fuso.menu;

import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tv.fuso.fuso.FusoMainActivity;
import tv.fuso.fuso.R;
import tv.fuso.fuso.scene.FSBaseScene;
import tv.fuso.fuso.scene.FSMainScene;
import tv.fuso.fuso.scene.epg.FSEPGMainScene;
import tv.fuso.fuso.type.FSColumnData;
import tv.fuso.fuso.type.epg.FSEPGColumnData;

public class FSMainMenu extends ListFragment 
{
	FSBaseScene currentActivity;
	
	View currentView;
	View emptyView;
	ProgressBar mainmenuProgress;
	TextView mainmenuProgressText;
	/**
	 * Set by LoadMenu; only when true may CreateFromJSON make an open entry the current column.
	 */
	boolean setColumn = true;

	public void setCurrentJSONString(String pJSONString)
	{
		// Does nothing while no scene is attached; the JSON string and the index are kept on the
		// activity, where LoadMenu reads the JSON back.
		if(currentActivity != null) 
		{
			((FusoMainActivity) currentActivity).setCurrentMenuJSON(pJSONString);
		}
	}
	
	public void setCurrentIndex(int pIndex)
	{
		if(currentActivity != null) 
		{
			((FusoMainActivity) currentActivity).setCurrentMenuIndex(pIndex);
		}
	}

	private FSMainMenuAdapter currentAdapter = null;
	
	public FSMainMenuAdapter getCurrentAdapter() {
		return currentAdapter;
	}

	public void setCurrentAdapter(FSMainMenuAdapter currentAdapter) {
		this.currentAdapter = currentAdapter;
	}
	

	public FSBaseScene getCurrentActivity()
	{
		return currentActivity;
	}
	
	public void setCurrentActivity(FSBaseScene pCurrentActivity)
	{
		this.currentActivity = pCurrentActivity;
	}
	
	public static FSMainMenu newInstance(FSBaseScene pActivity)
	{
		Log.i("fuso", "FSMainMenu.newInstance");
		FSMainMenu returnThis = new FSMainMenu();
		returnThis.setCurrentActivity(pActivity);
		return returnThis;
	}
	
	/**
	 * Backing list shared with the adapter; CreateFromJSON only appends to it.
	 */
	ArrayList<FSMainMenuPoint> mainMenuPoints = new ArrayList<FSMainMenuPoint>();
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		Log.i("fuso", "FSMainMenu.onCreate");
		if(currentActivity == null) 
		{
			currentActivity = (FSBaseScene) getActivity();
		}
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		Log.i("fuso", "FSMainMenu.onCreateView");
		super.onCreateView(inflater, container, savedInstanceState);
	    
		currentView = inflater.inflate(R.layout.mainmenu, container, false);

        // The empty view holds the progress bar and text; the list shows it while the adapter has
        // no rows, starting as a visible spinner with no text.
        emptyView = (View) currentView.findViewById(R.id.mainmenuempty);
        mainmenuProgress = (ProgressBar) emptyView.findViewById(R.id.mainmenuprogress);
        mainmenuProgress.setVisibility(View.VISIBLE);
        mainmenuProgressText = (TextView) emptyView.findViewById(R.id.mainmenuemptytext);
        mainmenuProgressText.setText("");

		return currentView;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		Log.i("fuso", "FSMainMenu.onViewCreated");
		super.onViewCreated(view, savedInstanceState);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		Log.i("fuso", "FSMainMenu.onActivityCreated");
		super.onActivityCreated(savedInstanceState);
		
        // The list view exists only after the superclass call, so the empty view and adapter are
        // attached here.
        getListView().setEmptyView(emptyView);
        
		setCurrentAdapter(new FSMainMenuAdapter(currentActivity, R.layout.mainmenupoint, mainMenuPoints, this));
		setListAdapter(getCurrentAdapter());
    }
	
	public void Start()
	{
		// App state 1 or no usable column yet: let the menu pick the initial column
		if ((currentActivity.getAppState() == 1) || ((((FusoMainActivity) currentActivity).getCurrentColumn() == null 
				|| ((FusoMainActivity) currentActivity).getCurrentColumn().isBlank())
				&& (((FusoMainActivity) currentActivity).getCurrentSceneId() < 0
				|| ((FusoMainActivity) currentActivity).getCurrentSceneId() == 1)))
		{
			// Example: app state 0, a blank current column and scene id -1 give true, so the menu
			// may pick the column; the same blank column with scene id 16 gives false.
			LoadMenu(true);
		}
		else
		{
			LoadMenu(false);
		}
	}
	
	public void LoadMenu(boolean pSetColumn)
	{
		setColumn = pSetColumn;
		
		// With no cached JSON, the menu is requested from the server with this fragment as target,
		// and only a failure callback is supplied.
		if (((FusoMainActivity) currentActivity).getCurrentMenuJSON() == null)
		{
			Log.i("fuso", "FSMainMenu.LoadMenu - currentJSON == null");
			
			Runnable tFail = new Runnable() {
				
				@Override
				public void run()
				{
					// The failure may be reported off the UI thread, so the view changes are
					// posted with runOnUiThread once the scene is known to be set.
					if (currentActivity == null)
					{
						Log.d("fuso", "currentActivity == null --> return");
						return;
					}
					else
					{
						Log.d("fuso", "currentActivity != null --> continue");
					}
					
					currentActivity.runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							mainmenuProgress.setVisibility(View.GONE);
							mainmenuProgressText.setText(R.string.itemcolumn_noitem);
							currentActivity.getSafeToast().show(R.string.def_service_fail);
						}
					});
				}
			};
			
			currentActivity.getFsServer().AddGetPodcastMenu(FSMainMenu.this, null, tFail);
		}
		else
		{
			Log.i("fuso", "FSMainMenu.LoadMenu - currentJSON != null");
			
			try
			{
				// A parse error is only logged, so the menu stays empty with its spinner showing.
				CreateFromJSON(new JSONArray(((FusoMainActivity) currentActivity).getCurrentMenuJSON()));
			}
			catch(JSONException e)
			{
				Log.i("fuso", "FSMainMenu.LoadMenu - JSONException - " + e.toString());
			}
		}
	}
	
	@Override
	public void onStart() {
		Log.i("fuso", "FSMainMenu.onStart()");
		super.onStart();
	}

	@Override
	public void onResume() {
		Log.i("fuso", "FSMainMenu.onResume()");
		super.onResume();
	}

	@Override
	public void onPause() {
		Log.i("fuso", "FSMainMenu.onPause()");
		super.onPause();
	}

	@Override
	public void onStop() {
		Log.i("fuso", "FSMainMenu.onStop()");
		super.onStop();
	}

	@Override
	public void onDestroyView() {
		Log.i("fuso", "FSMainMenu.onDestroyView()");
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		Log.i("fuso", "FSMainMenu.onDestroy()");
		super.onDestroy();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) 
	{
		Log.i("fuso", "FSMainMenu.onSaveInstanceState");
		super.onSaveInstanceState(outState);
	}
	
 	@Override
    public void onListItemClick(ListView l, View v, final int position, long id) 
    {
     	Log.i("fuso", "FSMainMenu.onListItemClick - " + position + "\n" + l.getFirstVisiblePosition() + "\n" + l.getLastVisiblePosition());
    	super.onListItemClick(l, v, position, id);

    	// The index is stored on the activity before the row is checked and the drawer closes.
    	setCurrentIndex(position);
    	
    	l.setItemChecked(position, true);
    	l.setSelection(position);
    	
    	// getItemAtPosition reads through the adapter, so the point is the one drawn in the
    	// clicked row.
    	final FSMainMenuPoint tMenuPoint = (FSMainMenuPoint) l.getItemAtPosition(position);
    	currentActivity.setTitle(tMenuPoint.getTitle(false));
    	getCurrentAdapter().notifyDataSetChanged();

    	((FusoMainActivity) currentActivity).getDrawerLayout().closeDrawer(((FusoMainActivity) currentActivity).getMainMenuLayout());
    	
    	// Any service string containing epgapp goes to the EPG scene, and all others to the main
    	// scene; both branches first drop the pending podcast request.
    	if (tMenuPoint.getService().contains("epgapp"))
    	{
			((FusoMainActivity) currentActivity).getFsServer().ClearGetPodcastTask();
    		
    		if (((FusoMainActivity) currentActivity).getCurrentScene() instanceof FSEPGMainScene)
    			((FusoMainActivity) currentActivity).setCurrentEpgColumn(new FSEPGColumnData(currentActivity, tMenuPoint), true, true, true);
    		else
    		{
    			// When another scene is showing, the column is cleared, the scenes are cleared and
    			// scene 16 is requested; tDone sets the column only if the scene is then the EPG
    			// one, passing false as the third argument where the direct path passes true.
    			Runnable tDone = new Runnable(){
    				@Override
    				public void run()
    				{
    			    	if (((FusoMainActivity) currentActivity).getCurrentScene() instanceof FSEPGMainScene)
    			    		((FusoMainActivity) currentActivity).setCurrentEpgColumn(new FSEPGColumnData(currentActivity, tMenuPoint), true, false, true);
    				}
    			};

    	    	((FusoMainActivity) currentActivity).setCurrentEpgColumn(null);
    			((FusoMainActivity) currentActivity).ClearScenes(true);
    			((FusoMainActivity) currentActivity).SceneChange(16, true, tDone);
    		}
    	}
    	else
    	{
			((FusoMainActivity) currentActivity).getFsServer().ClearGetPodcastTask();
    		((FusoMainActivity) currentActivity).setCurrentItem(null);
    		
    		if (((FusoMainActivity) currentActivity).getCurrentScene() instanceof FSMainScene)
    			((FusoMainActivity) currentActivity).setCurrentColumn(new FSColumnData(currentActivity, tMenuPoint), true, true, true);
    		else
    		{
    			// Same pattern for scene 1: the column is set only if the scene is then an
    			// FSMainScene.
    			Runnable tDone = new Runnable(){
    				@Override
    				public void run()
    				{
    			    	if (((FusoMainActivity) currentActivity).getCurrentScene() instanceof FSMainScene)
    			    		((FusoMainActivity) currentActivity).setCurrentColumn(new FSColumnData(currentActivity, tMenuPoint), true, false, true);
    				}
    			};

    	    	((FusoMainActivity) currentActivity).setCurrentColumn(null);
    			((FusoMainActivity) currentActivity).ClearScenes(true);
    			((FusoMainActivity) currentActivity).SceneChange(1, true, tDone);
    		}
    	}
	}
	
	public void CreateFromJSON(JSONArray pJSON)
	{
		if(pJSON != null)
		{
			// The string is stored again even when it came from the cache, so the activity holds
			// the JSON that was last parsed.
			setCurrentJSONString(pJSON.toString());
			if(pJSON.length() != 0)
			{
				for(int jIndex = 0;jIndex < pJSON.length();jIndex ++)
				{
					try
					{
						JSONObject tMenuPoint = pJSON.getJSONObject(jIndex);
						
						FSMainMenuPoint tMainMenuPoint = new FSMainMenuPoint(currentActivity, tMenuPoint);
						mainMenuPoints.add(tMainMenuPoint);
						
						// Example: entry 0 closed, entries 2 and 4 open, menu index -1 and
						// setColumn true: entry 2 sets the index to 2 and becomes the current
						// column, and entry 4 is passed over because the index is no longer -1;
						// every open entry enables the action menu.
						if(tMainMenuPoint.isOpen())
						{
							if(setColumn && ((FusoMainActivity) currentActivity).getCurrentMenuIndex() == -1)
							{
								((FusoMainActivity) currentActivity).setCurrentMenuIndex(jIndex);
								((FusoMainActivity) currentActivity).setCurrentColumn(new FSColumnData(currentActivity, tMenuPoint), true, true, true);
							}
							((FusoMainActivity) currentActivity).setActionMenuEnabled(true);
						}
					}
					catch(JSONException e)
					{
						// A malformed entry is skipped and the loop goes on with the next one.
						e.printStackTrace();
					}
				}
				getCurrentAdapter().notifyDataSetChanged();
				// creat stays on while the new rows first draw, so getView animates them; the
				// posted runnable turns it off on a later pass of the UI thread, and rows drawn
				// after that are not animated.
				getCurrentAdapter().setCreat(true);
	        	getListView().post(new Runnable()
				{
		            @Override
		        	public void run()
		            {
		            	getCurrentAdapter().setCreat(false);
		            }
		        });
			}
			else
			{
				((TextView) emptyView.findViewById(R.id.mainmenuemptytext)).setText("HIBA");
				((ProgressBar) emptyView.findViewById(R.id.mainmenuprogress)).setVisibility(View.INVISIBLE);
			}
		}
		else
		{
			setCurrentJSONString(null);
		}
	}
	
	public void LoadFaild(int pError)
	{
		switch (pError)
		{
		// Only code 1 changes the view; any other code is ignored.
		case 1: // ERROR
			((TextView) emptyView.findViewById(R.id.mainmenuemptytext)).setText("LOGIN ERROR");
			((ProgressBar) emptyView.findViewById(R.id.mainmenuprogress)).setVisibility(View.INVISIBLE);
			break;
		}
	}
}
