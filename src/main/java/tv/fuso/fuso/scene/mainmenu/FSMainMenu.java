/*
 * Shows the top-level menu as a list fragment beside a separate Fuso tab, and keeps the shared
 * grid and a submenu fragment in step with what is selected. CreateFromJSON fills mainMenuPoints
 * from a menu array and sets the entry with Id 102 aside as the Fuso tab. If nothing is selected
 * yet, it then clicks the Fuso button. selectedPosition is the shared state, and -1 means the Fuso
 * tab is active. A list click sets it, marks that point selected, swaps in an FSSubMenu holding
 * the point's children and loads the point's columns into the grid. The Fuso button clears it,
 * hides the submenu and loads the Fuso point's columns.
 */
package tv.fuso.fuso.scene.mainmenu;

import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.app.ListFragment;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tv.fuso.fuso.FusoMainActivity;
import tv.fuso.fuso.R;
import tv.fuso.fuso.grid.FSGrid;
import tv.fuso.fuso.util.FSServer;
import tv.fuso.fuso.view.FSClippedImageView;
import tv.fuso.fuso.view.FSExtendedImageView;

public class FSMainMenu extends ListFragment {
	
	/**
	 * Contract the host activity must fulfil; onAttach enforces it by casting the activity and
	 * rethrows a ClassCastException with a message if the cast fails.
	 */
	public interface FSMainMenuInterface
	{
		public void CreateMenu();
		public void OpenMenu();		
	}
	
	/**
	 * Set in onCreate so the anonymous Fuso click listener can reach this fragment's list view.
	 */
	FSMainMenu currentThis;
	FusoMainActivity currentActivity;
	FSMainMenuInterface fsInterface;
	/**
	 * Entry with Id 102 from CreateFromJSON; it is not in mainMenuPoints and is shown through the
	 * Fuso tab instead. Both button listeners read it, so they expect CreateFromJSON to have run.
	 */
	FSMainMenuPoint fusoMenuPoint;
	
	private FSClippedImageView fusoTabBGFocus;
	private FSExtendedImageView fusoTabIcon;
	private ImageView fusoLogo;
	Button fusoButton;
	Button searchButton;
	Button fusoIconButton;
	
	private FSSubMenu currentSubMenu;
	FSGrid grid;
		
	/**
	 * Adapter position of the selected row, used as an index into mainMenuPoints, or -1 while the
	 * Fuso tab is the active entry.
	 */
	int selectedPosition = -1;
	
	FSMainMenuAdapter currentAdapter = null;
	
	/**
	 * Passed by reference to currentAdapter in onCreate, so rows appended by CreateFromJSON reach
	 * the list after notifyDataSetChanged. setMainMenuPoints after onCreate does not reach the
	 * adapter, which keeps the list it was given.
	 */
	ArrayList<FSMainMenuPoint> mainMenuPoints = new ArrayList<FSMainMenuPoint>();
	
	public ArrayList<FSMainMenuPoint> getMainMenuPoints() {
		return mainMenuPoints;
	}
	
	public void setMainMenuPoints(ArrayList<FSMainMenuPoint> tMainMenuPoints) {
		mainMenuPoints = tMainMenuPoints;
	}

	@Override
	public void onAttach(Activity activity) {
	    super.onAttach(activity);
	    
	    try {
	    	fsInterface = (FSMainMenuInterface) activity;
	    } catch (ClassCastException e) {
	        throw new ClassCastException(activity.toString()
	                + " must implement FSMainMenuInterface");
	    }
	}	

	// Hét elején inicializálandó dolgok
	@Override
	public void onCreate(Bundle savedInstanceState) {        
		super.onCreate(savedInstanceState);			
		
		currentThis = this;

		// The host must be a FusoMainActivity; its image loader is used in onDestroyView.
		currentActivity = (FusoMainActivity) getActivity();
		
		// Fuso gombra a listener: a kijelölt menüpontot törli és a Fuso menüpont oszlopait tölti be
		fusoOnClickListener = new View.OnClickListener() {
			
	         public void onClick(View v) {	        	
	             // With nothing selected, only the tab styling and grid refresh at the end run.
	             if (selectedPosition != -1)
	             {            
	            	 ListView l = currentThis.getListView();

	            	 if (currentSubMenu != null)
	            	 {
	             	     // Hides the submenu rather than removing it; the next list click replaces
	             	     // whatever is in subMenuLayout.
	             	     FragmentTransaction ft = getFragmentManager().beginTransaction();
	                     ft.setCustomAnimations(R.anim.submenu_left_in_delay, R.anim.submenu_right_out);
		                 ft.hide(currentSubMenu);
		                 ft.commit();
		                 currentSubMenu = null;
	            	 }
	            	 
					// Clearing the flag and rebinding the visible row redraws it unselected; a row
					// off screen picks up the flag when it is next bound.
					FSMainMenuPoint tmpPoint = (FSMainMenuPoint)l.getAdapter().getItem(selectedPosition);
					tmpPoint.setSelected(false);

					// Ha valóban látható mezőben kattintottunk...
					if (selectedPosition >= l.getFirstVisiblePosition() && selectedPosition <= l.getLastVisiblePosition()) {
						// Child views are counted from the first visible position: with
						// selectedPosition 7 and first visible 5, the row is child 2.
						View view = l.getChildAt(selectedPosition - l.getFirstVisiblePosition());
						// Basically redraw the row view
						ListAdapter adapter = l.getAdapter();
						// Passing the existing row as convertView makes the adapter rebind that
						// same view in place, so the returned view is not needed.
						adapter.getView(selectedPosition, view, l);
					}

					// Resets each visible row: hides its arrow, clears full so the adapter will
					// not show the arrow again, and slides the title back in with the delayed
					// animation.
					for (int rIndex = 0; rIndex < l.getChildCount(); rIndex++)
					{
						FSMainMenuAdapter.ViewHolder holder = (FSMainMenuAdapter.ViewHolder) l.getChildAt(rIndex).getTag();
						
						holder.arrow.setVisibility(View.INVISIBLE);
						holder.full = false;
						
						AnimatorSet set = (AnimatorSet) AnimatorInflater.loadAnimator(getActivity(), R.anim.mainmenu_right_in_delay);
						set.setTarget(holder.title);
						set.start();						
					}				
	             }					
				
				selectedPosition = -1;
				// Fuso state: the tab icon takes its focus colour, the focus background shows and
				// the logo switches to its coloured image.
				fusoTabIcon.setCurrentColor(fusoTabIcon.getFocusColor());
				fusoTabIcon.ReDrawColor();

				fusoTabBGFocus.setVisibility(View.VISIBLE);
				fusoLogo.setBackgroundResource(R.drawable.fusobutton);
			
				grid.RefreshColumn(fusoMenuPoint.getColumnData());
	          }
	      };			
		
		currentAdapter = new FSMainMenuAdapter(getActivity(), R.layout.fsmainmenupoint, mainMenuPoints);
		setListAdapter(currentAdapter);
	} 
	
	// Itt jön létre maga a view (listview etc etc)
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		View tmpView = inflater.inflate(R.layout.fsmainmenu, container, false);
		
		grid = (FSGrid) getActivity().getFragmentManager().findFragmentById(R.id.mainGrid);
		
		fusoLogo = (ImageView)tmpView.findViewById(R.id.mainMenuLogo);
		fusoTabBGFocus = (FSClippedImageView)tmpView.findViewById(R.id.mainMenuFusoTabBGFocus);
		
		fusoTabIcon = (FSExtendedImageView)tmpView.findViewById(R.id.mainMenuFusoTabIcon);

		fusoButton = (Button)tmpView.findViewById(R.id.mainMenuFusoButton);
		fusoButton.setOnClickListener(fusoOnClickListener);
		fusoIconButton = (Button)tmpView.findViewById(R.id.mainMenuFusoIconButton);
		fusoIconButton.setOnClickListener(fusoOnClickListener);		
		
		searchButton = (Button) tmpView.findViewById(R.id.mainMenuSearch);
		// Searches in the type of the selected point, or in the Fuso point's type when
		// selectedPosition is -1.
		searchButton.setOnClickListener(new View.OnClickListener() {
			
	         public void onClick(View v) {
	        	 
	        	 String tmpType = fusoMenuPoint.type;
	        	 
	             if (selectedPosition != -1)
	             {
	            	 FSMainMenuPoint tmpPoint = mainMenuPoints.get(selectedPosition);
	            	 
	            	 tmpType = tmpPoint.type;
	             }
	             
	             FusoMainActivity.fsMainActivity.LoadSearch(tmpType);
	          }
		  });				        
		
		return tmpView;
	}
	
	// MENU ELÉMRE KATTINTÁS ESEMÉNYE!!!
	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		Log.d("FUSO", "onListItemClick() - " + position);
		
		super.onListItemClick(l, v, position, id);		

		// First selection after the Fuso tab: slide every visible title out, hide arrows and grey
		// out the tab. Otherwise only the previously selected row is unmarked and redrawn.
		if (selectedPosition == -1) {			
			
			for (int rIndex = 0; rIndex < l.getChildCount(); rIndex++) {
				FSMainMenuAdapter.ViewHolder holder = (FSMainMenuAdapter.ViewHolder) l.getChildAt(rIndex).getTag();
				
				holder.arrow.setVisibility(View.INVISIBLE);
				holder.full = false;
				
				AnimatorSet set = (AnimatorSet) AnimatorInflater.loadAnimator(getActivity(), R.anim.mainmenu_left_out);
				set.setTarget(holder.title);
				set.start();

			}
			
			fusoTabIcon.setCurrentColor(fusoTabIcon.getDefColor());
			fusoTabIcon.ReDrawColor();
			
			fusoTabBGFocus.setVisibility(View.INVISIBLE);
			fusoLogo.setBackgroundResource(R.drawable.fusobuttongray);
			
		} else {
			((FSMainMenuPoint)l.getAdapter().getItem(selectedPosition)).setSelected(false);

            // Ha valóban látható mezőben kattintottunk...
			if (selectedPosition >= l.getFirstVisiblePosition() && selectedPosition <= l.getLastVisiblePosition()) {
				View view = l.getChildAt(selectedPosition - l.getFirstVisiblePosition());
			    // Basically redraw the row view
			    ListAdapter adapter = l.getAdapter();
			    adapter.getView(selectedPosition, view, l);
			}			
		}
		
		// The clicked row becomes the selection even if it already was, so clicking it again
		// rebuilds the submenu and refreshes the grid.
		selectedPosition = position;
		
		FSMainMenuPoint tmpPoint = (FSMainMenuPoint)l.getAdapter().getItem(selectedPosition);
		tmpPoint.setSelected(true);

        // Ha valóban látható mezőben kattintottunk...
		if (selectedPosition >= l.getFirstVisiblePosition() && selectedPosition <= l.getLastVisiblePosition()) {
			View view = l.getChildAt(selectedPosition - l.getFirstVisiblePosition());
		    // Basically redraw the row view
		    ListAdapter adapter = l.getAdapter();
		    adapter.getView(selectedPosition, view, l);
		}

		FragmentTransaction ft = getFragmentManager().beginTransaction();

		// A new FSSubMenu is made on each click. Its points are set before commit, so they are in
		// place when its onCreate builds the adapter.
		Fragment newFragment = FSSubMenu.newInstance(tmpPoint.getId());
		currentSubMenu = (FSSubMenu)newFragment;
		
		currentSubMenu.setSubMenuPoints(tmpPoint.getSubMenuData());

		ft.setCustomAnimations(R.anim.submenu_left_in_delay, R.anim.submenu_left_out);
		// replace drops any earlier submenu in subMenuLayout, including one the Fuso button only
		// hid.
		ft.replace(R.id.subMenuLayout, newFragment);
		ft.commit();
		
		FSMainMenuPoint item = (FSMainMenuPoint)l.getAdapter().getItem(selectedPosition);
		
		// Oszlopai kellenek a hozzá tartozónak
		FSMainMenuPoint tmpPoint1 = currentAdapter.getItem(position);
		
		grid.RefreshColumn(tmpPoint1.getColumnData());
	}

	public void Load(FSServer tServer) 
	{
        Log.i("FSMainMenu", "Load()");	
        
		tServer.LoadMenu(this);
	}
	
	/**
	 * Appends and never clears, so a second call adds duplicate rows. An element that throws
	 * JSONException (for example, one with no Id) is logged and skipped, and the rest still load.
	 */
	public void CreateFromJSON(JSONArray json)
	{
		// Tömb bejárása... (normál for ciklus...)
		for (int jIndex=0; jIndex < json.length(); jIndex++)
		{
			try {
					JSONObject tmpMenu = json.getJSONObject(jIndex);				

					int tmpId = tmpMenu.getInt("Id");
					Log.i("CreateFromJSON()", "" + tmpId);
					
					// This entry becomes the Fuso tab instead of a list row, with its icon fetched
					// by id. If several entries have this Id, the last one wins.
					if (tmpId == 102)
					{
						fusoMenuPoint = new FSMainMenuPoint((FusoMainActivity) getActivity(), tmpMenu);
						fusoTabIcon.setCurrentColor(fusoTabIcon.getDefColor());
						fusoTabIcon.setSrc("http://media.example/app/menu/" + fusoMenuPoint.id + ".png");
					}
					else
						mainMenuPoints.add(new FSMainMenuPoint((FusoMainActivity) getActivity(), tmpMenu));
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
		}
		
		currentAdapter.notifyDataSetChanged();
		// creat stays true only until the posted runnable runs, so only rows bound before then
		// slide in from below.
		currentAdapter.setCreat(true);
		
		getListView().getHandler().post(new Runnable() {
			
			  @Override
			  public void run() {
				  currentAdapter.setCreat(false);
			  }
			});
		
		// With no selection yet, a simulated Fuso click highlights the tab and loads its columns;
		// this relies on the Id 102 entry having been read.
		if (selectedPosition == -1)
			fusoButton.performClick();
	}
	
	View.OnClickListener fusoOnClickListener;

	@Override
	public void onDestroyView() 
	{
		Log.i("FUSO","FSMainMenu.onDestroyView() - Start - getListView().getChildCount() == " + getListView().getChildCount());

		// Each visible row's thumb view is removed as a loader target, then the loader frees its
		// images. Both happen before super.onDestroyView, while getListView still returns the
		// list.
		for (int cIndex=0; cIndex<getListView().getChildCount(); cIndex++)
		{
			ImageView tmpImg = (ImageView) getListView().getChildAt(cIndex).findViewById(R.id.thumb);
			
			currentActivity.getFSImageLoader().removeTarget(tmpImg);
		}		
				
		currentActivity.getFSImageLoader().FreeImages();
				
		super.onDestroyView();
		
		Log.i("FUSO","FSMainMenu.onDestroyView() - end");		
	}
	
}
