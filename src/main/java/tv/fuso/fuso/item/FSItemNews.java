/*
 * Draws a news tile from an FSItem: its title, publication time, site name and thumbnail. The
 * constructor looks up the views, makes the title and site name marquee-selectable, and wires the
 * menu to a colour-icon popup. The static Share method sends the item's link through the system
 * share chooser. If the item has no link, it shows a toast instead.
 */
package tv.fuso.fuso.item;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import tv.fuso.fuso.R;
import tv.fuso.fuso.popup.FSColorIconsMenu;
import tv.fuso.fuso.scene.FSBaseScene;

public class FSItemNews extends FSItemBase {
	ImageView bgImage = null;
	ImageView thumbImage = null;
	TextView titleText = null;
	TextView pubDateText = null;
	TextView siteText = null;
	ImageButton itemMenuBtn = null;

	public FSItemNews(ViewGroup tParentView, FSBaseScene pActivity,
			int pResourceId, FSItem tItem) {
		super(tParentView, pActivity, pResourceId, tItem);
		bgImage = (ImageView) currentView.findViewById(R.id.bg);
		thumbImage = (ImageView) currentView.findViewById(R.id.thumb);
		titleText = (TextView) currentView.findViewById(R.id.title);
		titleText.setSelected(true);
		pubDateText = (TextView) currentView.findViewById(R.id.pubdate);
		siteText = (TextView) currentView.findViewById(R.id.sitename);
		siteText.setSelected(true);
		itemMenuBtn = (ImageButton)currentView.findViewById(R.id.itemMenu);
		itemMenuBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only the last of the four flags is true here, the reverse of the folder tile.
				new FSColorIconsMenu(currentActivity, item, itemMenuBtn).showColorIcons(false, false, false, true);
			}
		});
	}

	@Override
	public void Draw() {
		super.Draw();
		// title
		if (titleText != null) {
			// Unlike the folder tile, the title is written without checking isShowTitle or
			// emptiness.
			titleText.setText(item.getTitle());
		}
		// date
		if (pubDateText != null && item.getFormatedPubDate() != null) {
			// Only the formatted time is shown, without the last-update label used by folder
			// tiles.
			pubDateText.setText(item.getFormatedPubDate().getFormatedTime(false));
		}
		// source
		if (siteText != null) {
			siteText.setText(item.getSiteName());
		}
		// background image
		if (thumbImage != null && item.getImage() != null) {
			// As in the folder tile, an empty URL hides the background but LoadImage still runs.
			if(((item.getImage().getUrl()==null)||item.getImage().getUrl().isEmpty())){
				bgImage.setVisibility(View.GONE);
			}
			currentActivity.getFSImageLoader().LoadImage(thumbImage, item.getImage().getUrl());
		}
	}
	
	public static void Share(Activity pActivity, FSItem pItem){
		// A null or empty link shows a toast and builds no intent; pActivity must then be an
		// FSBaseScene.
		if(pItem.getFusoLink()==null||pItem.getFusoLink().isEmpty()){
			((FSBaseScene)pActivity).getSafeToast().show(R.string.cant_share_msg);
		}else{
			Intent share = new Intent(Intent.ACTION_SEND);
			share.setType("text/plain");
			// When the task is reset from the launcher, the chosen app's activity is cleared from
			// this task.
			share.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
			share.putExtra(Intent.EXTRA_SUBJECT,
					pActivity.getString(R.string.share_subject_news));
			share.putExtra(Intent.EXTRA_TEXT, pItem.getFusoLink());
			// The chooser asks the user each time rather than going to a default app.
			pActivity.startActivity(Intent.createChooser(share,
					pActivity.getString(R.string.share_title)));
		}
	}
}
