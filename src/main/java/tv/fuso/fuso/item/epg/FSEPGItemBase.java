/*
 * Base row holder for EPG items: the constructor inflates a layout into the parent view and keeps
 * the item. Focus and Draw are empty here, and the adapter calls Draw after binding.
 */
package tv.fuso.fuso.item.epg;

import android.view.View;
import android.view.ViewGroup;

import tv.fuso.fuso.scene.FSBaseScene;

public class FSEPGItemBase
{
	ViewGroup			parentView		= null;
	FSEPGItem			item;
	FSBaseScene		currentActivity;
	View				currentView;
	
	public void Focus( boolean tFocus )
	{
	}
	
	public void Draw()
	{
	}
	
	public FSEPGItemBase( ViewGroup tParentView, FSBaseScene pActivity, int pResourceId, FSEPGItem tItem )
	{
		this.item = tItem;
		this.parentView = tParentView;
		this.currentActivity = pActivity;
		// With a non-null root, LayoutInflater attaches the layout to parentView and returns
		// parentView itself, so currentView is the parent row.
		currentView = this.currentActivity.getLayoutInflater().inflate( pResourceId, this.parentView );
	}
}
