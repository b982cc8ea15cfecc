/*
 * Shows the children of the selected main-menu point as a second list. A click replaces the grid's
 * first column with the clicked child. FSMainMenu creates it through newInstance and hands it its
 * points before it is attached; onCreate wraps that list in an FSSubMenuAdapter and onCreateView
 * looks up the grid. A click also plays an animator set whose child animators each drive one
 * colour channel of the clicked title, and the channels are combined into the text colour.
 */
package tv.fuso.fuso.scene.mainmenu;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.app.ListFragment;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import java.util.ArrayList;

import tv.fuso.fuso.R;
import tv.fuso.fuso.grid.FSGrid;
import tv.fuso.fuso.type.FSColumnData;

public class FSSubMenu extends ListFragment {

	FSGrid grid;
	
	/**
	 * Read from the "index" argument in onCreate; FSMainMenu passes the point's id. It stays 0 if
	 * no arguments were set.
	 */
	public int index = 0;
	
	FSSubMenuAdapter currentAdapter = null;
	
	ArrayList<FSMainMenuPoint> subMenuPoints = new ArrayList<FSMainMenuPoint>();
	
	/**
	 * Putting the value in the arguments bundle lets it come back through getArguments when the
	 * framework recreates the fragment.
	 */
	public static FSSubMenu newInstance(int tIndex)
	{
		FSSubMenu returnMenu = new FSSubMenu();
		
		Bundle args = new Bundle();
		args.putInt("index", tIndex);
		returnMenu.setArguments(args);

		return returnMenu;
	}	

	public ArrayList<FSMainMenuPoint> getSubMenuPoints() {
		return subMenuPoints;
	}

	/**
	 * Must be called before onCreate, which gives the current list to the adapter; a later call
	 * does not reach the adapter.
	 */
	public void setSubMenuPoints(ArrayList<FSMainMenuPoint> tSubMenuPoints) {
		subMenuPoints = tSubMenuPoints;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {        
		super.onCreate(savedInstanceState);	

    	Bundle args = this.getArguments();
    	
    	if (args != null) {
    		
    		index = args.getInt("index", index);
		}				
		
		currentAdapter = new FSSubMenuAdapter(getActivity(), R.layout.fssubmenupoint, subMenuPoints);
		setListAdapter(currentAdapter);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	    
		View currentView = inflater.inflate(R.layout.fssubmenu, container, false);

		grid = (FSGrid) getActivity().getFragmentManager().findFragmentById(R.id.mainGrid);
		
	    return currentView;
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) 
	{
		Log.v("FUSO - FSSubMenu", "onListItemClick() - " + position);		
		
		super.onListItemClick(l, v, position, id);
		
	    FSMainMenuPoint tmpPoint = currentAdapter.getItem(position);
	    
	    // Column index 0: the grid's first column takes the clicked child's Method, Type, Title
	    // and Id.
	    grid.RefreshColumnAt(new FSColumnData(tmpPoint.method, tmpPoint.type, tmpPoint.title, tmpPoint.id, null), 0);
	    
	    // The clicked row is position minus first visible position: position 9 with first visible
	    // 6 is child 3.
	    FSSubMenuAdapter.ViewHolder holder = (FSSubMenuAdapter.ViewHolder) l.getChildAt(position - l.getFirstVisiblePosition()).getTag();
		
		AnimatorSet set = (AnimatorSet) AnimatorInflater.loadAnimator(getActivity(), R.anim.submenu_click);
		
		set.setTarget(holder.title);
		
		ArrayList<Animator> tmpAnimations = set.getChildAnimations(); 
				
		Log.v("FUSO - FSSubMenu", "onListItemClick() - tmpAnimations.size() == " + tmpAnimations.size());		
		
		// The title's tag holds a ColorHolder whose channel fields the listeners below overwrite
		// as the animators run.
		final FSSubMenuAdapter.ColorHolder colorHolder = (FSSubMenuAdapter.ColorHolder) holder.title.getTag();
		
		int numberOfAnim = tmpAnimations.size();

		// Az animátorok sorban az a, r, g, b színösszetevőt animálják
		for (int aIndex = 0; aIndex < numberOfAnim; aIndex++)
		{
			final ValueAnimator tmpValueAnimatror = (ValueAnimator)tmpAnimations.get(aIndex);
			
			// The index modulo 4 picks the channel, so the pattern repeats: index 4 drives a again
			// and index 5 drives r.
			byte tmpType = (byte)(aIndex%4);
			
			switch (tmpType)
			{
				case 0:
					tmpValueAnimatror.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
						
					 	public void onAnimationUpdate(ValueAnimator animation) {
					 		colorHolder.a = (Integer) animation.getAnimatedValue();					 	
						}
					});					
					break;				
	
				case 1:
					tmpValueAnimatror.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
						
					 	public void onAnimationUpdate(ValueAnimator animation) {
					 		colorHolder.r = (Integer) animation.getAnimatedValue();					 	
						}
					});					
					break;				
					
				case 2:
					tmpValueAnimatror.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
						
					 	public void onAnimationUpdate(ValueAnimator animation) {
					 		colorHolder.g = (Integer) animation.getAnimatedValue();
						}
					});					
					break;				
					
				case 3:
					tmpValueAnimatror.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
						
					 	public void onAnimationUpdate(ValueAnimator animation) {
					 		colorHolder.b = (Integer) animation.getAnimatedValue();					 	

							// Only the b listener writes the text colour, combining the latest
							// values of all four channels. A set with fewer than four child
							// animators never changes the colour.
							holder.title.setTextColor(
									Color.argb(colorHolder.a, colorHolder.r, colorHolder.g, colorHolder.b)
									);				
						}
					});					
					break;				
			}
		}
		
		set.start();
	}
	
}
