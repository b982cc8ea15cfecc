/*
 * Shows a popup menu of four colour actions for one FSItem, anchored to a view. The constructor
 * creates the popup, inflates R.menu.coloricons into it and registers this object as the click
 * listener, so it must run before showColorIcons. showColorIcons looks up the four entries,
 * applies the caller's visibility flags, sets the red entry's icon and title, and shows the popup.
 * A tap then comes back through onMenuItemClick, which forwards it to the matching method on the
 * same item.
 */
package tv.fuso.fuso.popup;

import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

import tv.fuso.fuso.R;
import tv.fuso.fuso.item.FSItem;
import tv.fuso.fuso.scene.FSBaseScene;

public class FSColorIconsMenu implements PopupMenu.OnMenuItemClickListener{
	
	FSBaseScene currentActivity = null;
	View anchor = null;
	PopupMenu popup = null;
	
	FSItem item = null;
	
	/**
	 * Looked up again on every showColorIcons call, so these stay null until the first call.
	 */
	MenuItem red = null;
	MenuItem greenVideo = null;
	MenuItem greenEpg = null;
	MenuItem blue = null;
	

	public FSColorIconsMenu(FSBaseScene pActivity, FSItem pItem, View pAnchor){
		currentActivity = pActivity;
		item = pItem;
		anchor = pAnchor;
		
		popup = new PopupMenu(currentActivity, anchor);  
		popup.setOnMenuItemClickListener(this);
      MenuInflater inflater = popup.getMenuInflater();  
      inflater.inflate(R.menu.coloricons, popup.getMenu());  
	}
	
	public void showColorIcons(boolean pRedEnable, boolean pGreenVideoEnable, boolean pGreenEpgEnable, boolean pBlueEnable){
		red = popup.getMenu().findItem(R.id.cired);
		greenVideo = popup.getMenu().findItem(R.id.cigreen_video);
		greenEpg = popup.getMenu().findItem(R.id.cigreen_epg);
		blue = popup.getMenu().findItem(R.id.ciblue);
		
		red.setVisible(pRedEnable);
		if(popup != null && red != null && red.isVisible()){
			// Red reflects bookmark state: a bookmarked item gets the delete icon and title, any
			// other item the save ones, while both dispatch to item.Save().
			if(item.isBookmarked()){
				red.setIcon(R.drawable.coloricon_red_delete_states);
				red.setTitle(currentActivity.getString(R.string.cired_delete_text));
			}else{
				red.setIcon(R.drawable.coloricon_red_states);
				red.setTitle(currentActivity.getString(R.string.cired_save_text));
			}
		}
		greenVideo.setVisible(pGreenVideoEnable);
		greenEpg.setVisible(pGreenEpgEnable);
		blue.setVisible(pBlueEnable);
		popup.show();
		
	}
	

	@Override
	public boolean onMenuItemClick(MenuItem menuItem) {
		// Ids other than the four colour entries return false, leaving the click unhandled by this
		// listener.
		boolean tRet = true;
		switch(menuItem.getItemId()){
			case R.id.cired:
				item.Save();	
			break;
			
			case R.id.cigreen_video:
				item.Similar(true);
			break;
			
			case R.id.cigreen_epg:
				item.Similar(false);
			break;
			
			case R.id.ciblue:
				item.Share();
			break;
			
			default:
				tRet = false;
			break;
		}
		
		return tRet;
	}

}
