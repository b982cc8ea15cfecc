/*
 * Hosts the settings area: a child container that shows one of three settings pages, and a side
 * menu whose rows switch between them. onActivityCreated registers the scene with the activity and
 * loads either the page the activity last recorded or defConent. It then inflates the menu into
 * the activity's context-menu layout with the matching row highlighted. Page ids 7, 8 and 9 map to
 * menu rows 0, 1 and 2. onDestroyView clears that layout, so the next view creation builds the
 * menu again.
 */
package tv.fuso.fuso.scene;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import tv.fuso.fuso.FusoMainActivity;
import tv.fuso.fuso.R;

public class FSSettingsScene extends Fragment {
	
	FSBaseScene	currentActivity;
	View		currentView;
	Fragment	content;
	View 		settingsMenu		=	null;
	ListView 	settingsMenuList	=	null;
	/**
	 * Only its getter and setter touch this flag; the value passed to setCurrentScene is
	 * isNewScene below.
	 */
	boolean		newScene			=	false;
	
	/**
	 * Page loaded when the activity has no recorded settings page; 7 is the page that menu row 0
	 * loads.
	 */
	int			defConent			=	7;

	public boolean isNewScene() {
		return newScene;
	}

	public void setNewScene(boolean pNewScene) {
		this.newScene = pNewScene;
	}	
	
	/**
	 * Set by newInstance and passed to setCurrentScene in onActivityCreated.
	 */
	private boolean isNewScene			=	true;
																
	public FSBaseScene getCurrentActivity() {
		return currentActivity;
	}

	public void setCurrentActivity(FSBaseScene pCurrentActivity) {
		this.currentActivity = pCurrentActivity;
	}	

	public static FSSettingsScene newInstance(FSBaseScene pActivity, boolean pNew, Object ... params)
	{
    	Log.i("fuso","FSSettingsScene.newInstance()");

		FSSettingsScene returnThis=new FSSettingsScene();
		returnThis.isNewScene = pNew;
		returnThis.setCurrentActivity(pActivity);
		// An optional first argument overrides defConent and must be an Integer or the cast throws
		// ClassCastException; a null or missing argument keeps 7.
		if (params!=null && params.length>0 && params[0]!=null)
			returnThis.defConent	=	(Integer) params[0]; 
		
		return returnThis;
	}
	
	@Override
	public void onResume() {
		
    	Log.i("fuso","FSSettingsScene.onResume");
    	
		// Drawer, action and icon state are set on every resume, not only when the fragment is
		// first created.
		super.onResume();
		// menu
		((FusoMainActivity)currentActivity).setDrawerAndActionVisibility(false,true,false,false, false,true,false);
		
		((FusoMainActivity)currentActivity).setColorIconsEnabled(false,false,false,false);
		
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
    	Log.i("fuso","FSSettingsScene.onCreate");
    	
		// Same fallback to the hosting activity as in the other scenes when newInstance did not
		// set it.
		if (currentActivity==null)
			currentActivity = (FSBaseScene)getActivity();
		super.onCreate(savedInstanceState);

	}
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	
		Log.i("fuso","FSSettingsScene.onCreateView");
    	
		//set title
		currentActivity.setTitle(R.string.setupscene_name);
    	currentView = inflater.inflate(R.layout.settingsscene,container,false);
		return currentView;
    	
	}
	
	@Override
    public void onActivityCreated(Bundle savedInstanceState) {
    	
		Log.i("fuso","FSSettingsScene.onActivityCreated");
    	super.onActivityCreated(savedInstanceState);

    	// Registers this fragment with the activity before any page is loaded into it.
    	currentActivity.setCurrentScene(this,isNewScene);
    	
    	// A page is loaded only while content is null, so a recreated view reuses the fragment
    	// already chosen.
    	if (content == null)
    	{
    		
    	   	Log.i("fuso","FSSettingsScene.onActivityCreated - content == null");
    	   	
    	   	// A recorded page (any value but -1) takes priority over defConent, so returning to
    	   	// settings shows the page the activity last recorded.
    	   	if (((FusoMainActivity)currentActivity).getCurrentSettingsContent()!=-1)
    		{
	    	   	// need to reload previous
	        	content = ((FusoMainActivity)currentActivity).LoadFragment(this.getChildFragmentManager(), 
	        			((FusoMainActivity)currentActivity).getCurrentSettingsContent(), 
	        			R.id.settingsscene, 
	        			false);    	   	
    		}
    	   	else
    	   	{
	        	content = ((FusoMainActivity)currentActivity).LoadFragment(this.getChildFragmentManager(), 
	        			defConent, 
	        			R.id.settingsscene, 
	        			false);
    	   	}
    	}

    	// settingsMenu is reset in onDestroyView, so the menu is rebuilt for each new view.
    	if (settingsMenu == null)
    	{
    		Log.i("fuso","FSSettignsProfile.onActivityCreated - settingsMenu == null");
    		
    		if (((FusoMainActivity)currentActivity).getMainMenu()!= null)
    		{
    			((FusoMainActivity)currentActivity).hideMainMenu();
    		}
    		
        	// Inflating with a non-null root attaches the menu to the context menu layout
        	// directly.
        	settingsMenu = currentActivity.getLayoutInflater().inflate(R.layout.settingsmenu, ((FusoMainActivity)currentActivity).getContextMenuLayout());

            settingsMenuList = (ListView)settingsMenu.findViewById(R.id.settignsmenulist);
            
            Integer[] values = new Integer[] { R.string.settings_profile, 
            		R.string.settings_premium, R.string.settings_local };
            
            // Maps the page id to the highlighted row (7 to 0, 8 to 1, 9 to 2); any other id
            // leaves -1 and no row is highlighted. For example, defConent 8 with no recorded page
            // highlights the premium row.
            int tCheckedPod		=	-1;
            if (((FusoMainActivity)currentActivity).getCurrentSettingsContent()!=-1)
            {
	            if (((FusoMainActivity)currentActivity).getCurrentSettingsContent()==7)
	            {
	            	tCheckedPod	=	0;
	            }
	            else if (((FusoMainActivity)currentActivity).getCurrentSettingsContent()==8)
	            {
	            	tCheckedPod	=	1;
	            }
	            else if (((FusoMainActivity)currentActivity).getCurrentSettingsContent()==9)
	            {
	            	tCheckedPod	=	2;
	            }
            }
            else
            {
	            if (defConent==7)
	            {
	            	tCheckedPod	=	0;
	            }
	            else if (defConent==8)
	            {
	            	tCheckedPod	=	1;
	            }
	            else if (defConent==9)
	            {
	            	tCheckedPod	=	2;
	            }
            	
            }
            
            SettingsMenuAdapter adapter = new SettingsMenuAdapter(currentActivity, values, tCheckedPod);
            settingsMenuList.setAdapter(adapter);

    	}
	}
	
	@Override
	public void onStart() {
    	Log.i("fuso","FSSettingsScene.onStart");
		super.onStart();
	}
	
	@Override
	public void onPause() {
		
    	Log.i("fuso","FSSettingsScene.onPause");
    	
		super.onPause();
	}
	
	@Override
	public void onStop() {

    	Log.i("fuso","FSSettingsScene.onStop");
    	
		super.onStop();
	}
	
	@Override
	public void onDestroyView()
	{
    	Log.i("fuso","FSSettingsScene.onDestroyView()");
    	// Removes every view from the shared context menu layout, not only this menu, and resets
    	// the field so onActivityCreated builds it again.
    	if (settingsMenu != null)
    	{
    		((FusoMainActivity)currentActivity).getContextMenuLayout().removeAllViews();
    		settingsMenu = null;
    	}
    	super.onDestroyView();
	}
	
	@Override
	public void onDestroy()
	{
    	Log.i("fuso","FSSettingsScene.onDestroy()");

    	super.onDestroy();
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
    	Log.i("fuso","FSSettingsScene.onSaveInstanceState()");
	    super.onSaveInstanceState(outState);
	}
	
    /**
     * Adapter over string resource ids; checkedPos marks the highlighted row and is changed by the
     * row buttons' own click listener.
     */
    private class SettingsMenuAdapter extends ArrayAdapter<Integer> {
    	  private final FSBaseScene currentActivity;
    	  private final Integer[] values;
    	  private int checkedPos;

    	  public SettingsMenuAdapter(FSBaseScene currentActivity, Integer[] values, int pCheckedPos) {
    	    super(currentActivity, R.layout.settingsmenupoint, values);
    	    this.currentActivity = currentActivity;
    	    this.values = values;
    	    this.checkedPos = pCheckedPos;
    	    
    	  }

    	  @Override
    	  public View getView(int position, View convertView, ViewGroup parent) {
    		  
    	    // A fresh row is inflated on every call and convertView is not reused, so each row
    	    // gets its own listener and tag.
    	    LayoutInflater inflater = (LayoutInflater) currentActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    	    View rowView = inflater.inflate(R.layout.settingsmenupoint, parent, false);
    	    Button tBtn 	= (Button) rowView.findViewById(R.id.settingsmenu_radiobtn);
    	    tBtn.setText( currentActivity.getString(values[position]));
    	    // The tag stores the row index, so the click listener knows which button was pressed.
    	    tBtn.setTag(position);
    	    tBtn.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					// Invalidating makes the list redraw every row, so the highlight moves to the
					// new checkedPos before the page is swapped.
					checkedPos	=	(Integer) v.getTag();
	    	    	notifyDataSetInvalidated();
					
					switch (checkedPos)
					{
						// Each case closes the drawer's main menu layout and loads page 7, 8 or 9
						// into the child container.
						case 0:
						{
			    	    	((FusoMainActivity)currentActivity).getDrawerLayout().closeDrawer(((FusoMainActivity)currentActivity).getMainMenuLayout());
			    	    	// swap profile fragment
			    	    	((FusoMainActivity)currentActivity).LoadFragment(getChildFragmentManager(), 
			    	    			7, 
			    	    			R.id.settingsscene, 
			    	    			false);
			    	    	break;
						}
						case 1:
						{
			    	    	((FusoMainActivity)currentActivity).getDrawerLayout().closeDrawer(((FusoMainActivity)currentActivity).getMainMenuLayout());
			    	    	// swap premium fragment
			    	    	((FusoMainActivity)currentActivity).LoadFragment(getChildFragmentManager(), 
			    	    			8, 
			    	    			R.id.settingsscene, 
			    	    			false);
			    	    	break;
						}
						case 2:
						{
			    	    	((FusoMainActivity)currentActivity).getDrawerLayout().closeDrawer(((FusoMainActivity)currentActivity).getMainMenuLayout());
			    	    	// swap local fragment
			    	    	((FusoMainActivity)currentActivity).LoadFragment(getChildFragmentManager(), 
			    	    			9, 
			    	    			R.id.settingsscene, 
			    	    			false);
			    	    	break;
						}
					}
					
				}
			});
    	    
 	    
    	    // The focused color state list marks the checked row; all other rows use the default
    	    // one.
    	    if (position==checkedPos)
    	    	tBtn.setTextColor(currentActivity.getResources().getColorStateList(R.drawable.defmenu_focused_buttontextstates));
    	    else
    	    	tBtn.setTextColor(currentActivity.getResources().getColorStateList(R.drawable.defmenu_buttontextstates));
    	    
    	    return rowView;
    	  }
    }	
	

}
