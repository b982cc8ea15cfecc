/*
 * Builds a folder tile from an FSItem inside the view that the base class inflates. The
 * constructor looks up the child views and wires the menu button to a colour-icon popup. Draw
 * fills in the thumbnail, the title, the last-update line and a new-items badge from the item,
 * while Focus resizes the frame. The static Save method asks the server for the opposite bookmark
 * state and passes two callbacks. Each callback posts its work to the UI thread: on success it may
 * refresh the current column, and on failure it shows a toast.
 */
package tv.fuso.fuso.item;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import tv.fuso.fuso.FusoMainActivity;
import tv.fuso.fuso.R;
import tv.fuso.fuso.popup.FSColorIconsMenu;
import tv.fuso.fuso.scene.FSBaseScene;

public class FSItemFolder extends FSItemBase{
	FrameLayout itemLayout = null;
	ImageView bgImage = null;
	ImageView thumbImage = null;
	RelativeLayout newTabLayout = null;
	TextView newTabText = null;
	TextView titleText = null;
	TextView pubDateText = null;
	ImageButton itemMenuBtn = null;
	
	public FSItemFolder(ViewGroup tParentView, FSBaseScene pActivity, int pResourceId, FSItem tItem) {
		super(tParentView, pActivity, pResourceId, tItem);
		
		bgImage = (ImageView)currentView.findViewById(R.id.bg);
		thumbImage = (ImageView)currentView.findViewById(R.id.thumb);
		newTabLayout = (RelativeLayout) currentView.findViewById(R.id.newTab);
		newTabText = (TextView) currentView.findViewById(R.id.newTabText);
		titleText = (TextView)currentView.findViewById(R.id.title);
		// Selecting the TextView lets a marquee-ellipsized title scroll; an unselected TextView
		// keeps its marquee still.
		titleText.setSelected(true);
		pubDateText = (TextView)currentView.findViewById(R.id.pubdate);
		itemLayout = (FrameLayout)currentView.findViewById(R.id.griditemframe);
		itemMenuBtn = (ImageButton)currentView.findViewById(R.id.itemMenu);
		itemMenuBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A new popup is built on each click for the current item; it passes true only for
				// the first of the four flags, while the news tile passes true only for the last.
				new FSColorIconsMenu(currentActivity, item, itemMenuBtn).showColorIcons(true, false, false, false);
			}
		});
	}
	
	@Override
	public void Focus(boolean tFocus){
		// The base focus handling runs first; only the frame height is changed here.
		super.Focus(tFocus);
		// Focused frames are 200 tall and unfocused ones 150.
		ViewGroup.LayoutParams prevParams = itemLayout.getLayoutParams();
		if(tFocus){
			prevParams.height = 200;
		}else{
			prevParams.height = 150;
		}
		// Setting the params again makes the view lay itself out with the new height; changing the
		// height field alone does not.
		itemLayout.setLayoutParams(prevParams);
	}
	
	@Override
	public void Draw(){
		super.Draw();
		//background image
		if (thumbImage != null && item.getImage() != null) {
			// A null or empty URL only hides the background view, and LoadImage is still called
			// with that same URL.
			if(((item.getImage().getUrl()==null)||item.getImage().getUrl().isEmpty())){
				bgImage.setVisibility(View.GONE);
			}
			currentActivity.getFSImageLoader().LoadImage(thumbImage, item.getImage().getUrl());
		}
		
		//title
		if(titleText != null && item.isShowTitle()){
			String tmpTitle=item.getTitle();
			if(tmpTitle!=null&&!tmpTitle.isEmpty()){
				titleText.setText(tmpTitle);
				titleText.setVisibility(View.VISIBLE);
			}else{
				titleText.setVisibility(View.INVISIBLE);
			}
		}else{
			titleText.setVisibility(View.INVISIBLE);
		}
		// The text is the last_update string, a space, then the formatted time; if there is no
		// date, the earlier text stays.
		if (pubDateText != null && item.getFormatedPubDate() != null) {
			pubDateText.setText(currentActivity.getString(R.string.last_update) +
					" " + item.getFormatedPubDate().getFormatedTime(false));
		}
		if (newTabLayout != null) {
			int tmpCount = item.getNewItemCount();
			// A count of zero or less hides the badge; a count of 3 shows the text "3".
			if (tmpCount <= 0) {
				newTabLayout.setVisibility(View.INVISIBLE);
			} else {
				// new item
				if (newTabText != null) {
					newTabText.setText("" + tmpCount);
					newTabText.setVisibility(View.VISIBLE);
				}
				newTabLayout.setVisibility(View.VISIBLE);
			}
		}
	}
	
	/**
	 * Toggles the bookmark: a bookmarked item sends false and an unbookmarked one sends true.
	 */
	public static void Save(final Activity pActivity, final FSItem pItem) {
		Runnable tDone = new Runnable() {
			@Override
			public void run() {
				FusoMainActivity currentActivity = (FusoMainActivity) pActivity;
				if (currentActivity == null) {
					Log.d("fuso", "currentActivity == null --> return");
				} else {
					Log.d("fuso", "currentActivity != null --> continue");
					// The refresh touches views, so it is posted to the UI thread instead of
					// running on whatever thread invokes tDone.
					currentActivity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// refresh when the current column shows saved items
							if(((FusoMainActivity) pActivity).getCurrentColumn() != null&&
									((FusoMainActivity) pActivity).getCurrentColumn().getSubMethodType()==6){
								((FusoMainActivity) pActivity).RefreshColumn();
							}
						}
					});
				}
			}
		};
		Runnable tFail = new Runnable() {
			@Override
			public void run() {
				FusoMainActivity currentActivity = (FusoMainActivity) pActivity;
				if (currentActivity == null) {
					Log.d("fuso", "currentActivity == null --> return");
				} else {
					Log.d("fuso", "currentActivity != null --> continue");
					currentActivity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							((FusoMainActivity) pActivity).getSafeToast().show(R.string.def_service_fail);
						}
					});
				}
			}
		};
		((FusoMainActivity) pActivity).getFsServer().AddModifyBookmark(pItem, !pItem.isBookmarked(),tDone,tFail);
	}
}
