/*
 * Binds one video item to its grid cell and offers static actions on an item. The constructor
 * looks up the cell's child views once from the inflated view and wires the per-item menu button.
 * Draw() then fills those views from the item's fields. Save toggles the item's bookmark through
 * the server, and its callbacks hop to the UI thread. Similar opens a "similar" column in the main
 * scene, or a title search in the EPG scene, changing scene first when needed. Share sends the
 * item's link through the system share chooser.
 */
package tv.fuso.fuso.item;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import tv.fuso.fuso.FusoMainActivity;
import tv.fuso.fuso.R;
import tv.fuso.fuso.popup.FSColorIconsMenu;
import tv.fuso.fuso.scene.FSBaseScene;
import tv.fuso.fuso.scene.FSMainScene;
import tv.fuso.fuso.scene.epg.FSEPGMainScene;
import tv.fuso.fuso.type.FSColumnData;
import tv.fuso.fuso.type.epg.FSEPGColumnData;

public class FSItemVideo extends FSItemBase {	
	FrameLayout itemLayout = null;
	
	ImageView premiumTypeImage = null;
	ImageView bgImage = null;
	
	ImageView thumbImage = null;
	
	ImageView viewedImage = null;	
	ImageView qualityImage = null;
	ImageView parentalAgeImage = null;
	ImageView statusImage = null;
	TextView durationText = null;	
	TextView titleText = null;
	TextView siteText = null;
	ProgressBar viewedProgress = null;
	ImageButton itemMenuBtn = null;
	
	/**
	 * The base constructor runs first because the lookups below read currentView from it. Views
	 * missing from the layout come back null, and Draw() checks most of them for null. The title,
	 * sitename and itemMenu ids must be present, because they are used here without a check.
	 */
	public FSItemVideo(ViewGroup tParentView,	FSBaseScene pActivity, int pResourceId, FSItem tItem) {
		super(tParentView,pActivity,pResourceId,tItem);
		
		premiumTypeImage = (ImageView)currentView.findViewById(R.id.premiumtype);
		bgImage = (ImageView)currentView.findViewById(R.id.bg);
		thumbImage = (ImageView)currentView.findViewById(R.id.thumb);
		viewedImage = (ImageView)currentView.findViewById(R.id.viewedimg);
		qualityImage = (ImageView)currentView.findViewById(R.id.qualityimg);
		parentalAgeImage = (ImageView)currentView.findViewById(R.id.parentalageimg);
		statusImage = (ImageView)currentView.findViewById(R.id.statusimg);
		durationText = (TextView)currentView.findViewById(R.id.duration);		
		titleText = (TextView)currentView.findViewById(R.id.title);
		// A TextView only runs a marquee ellipsize while it is selected, so selecting it lets long
		// titles and site names scroll.
		titleText.setSelected(true);
		
		siteText = (TextView)currentView.findViewById(R.id.sitename);
		siteText.setSelected(true);
		
		itemLayout = (FrameLayout)currentView.findViewById(R.id.griditemframe);
		viewedProgress = (ProgressBar)currentView.findViewById(R.id.viewedprogress);

		itemMenuBtn = (ImageButton)currentView.findViewById(R.id.itemMenu);
		itemMenuBtn.setOnClickListener(new View.OnClickListener() {
	        @Override
	        public void onClick(View v) {	        		
	        	// The menu is built on every click from the item the cell holds at that moment,
	        	// anchored to this button.
	        	FSColorIconsMenu tColorIcons = new FSColorIconsMenu(currentActivity, item, itemMenuBtn);
	        	tColorIcons.showColorIcons(true, true, false, true);

	        }
	    });
		
	}
	
	@SuppressWarnings("deprecation")
	@Override
	public void Draw() {
		// The base Draw() runs first, then the video-specific fields are filled in.
		super.Draw();
			
		//thumb
		if (thumbImage!=null && item.getImage()!=null){
			// A missing or empty image URL hides the background image. The loader is still called
			// with that URL.
			if (item.getImage().getUrl()==null || item.getImage().getUrl().isEmpty()) bgImage.setVisibility(View.GONE);
			currentActivity.getFSImageLoader().LoadImage(thumbImage, item.getImage().getUrl());
		}
		
		//premium type
		Log.d("fuso", "FSItemVideo.Draw() - vodTypeId == "+item.getVodTypeId());
		if (premiumTypeImage!=null) {
			
			int tVisible = View.VISIBLE;
			// vodTypeId picks the badge: 1 and 4 give item_free, 2 gives item_premium and 3 gives
			// item_kiemelt. Any other value, for example 5, leaves the badge INVISIBLE, so it
			// still takes up its layout space.
			switch (item.getVodTypeId()){

				case 1:
				case 4:
					premiumTypeImage.setImageResource(R.drawable.item_free);
					break;
				
				case 2:
					premiumTypeImage.setImageResource(R.drawable.item_premium);
					break;
				
				case 3:
					premiumTypeImage.setImageResource(R.drawable.item_kiemelt);
					break;

				default:
					tVisible = View.INVISIBLE;
					break;
			}
			
			premiumTypeImage.setVisibility(tVisible);
				
		}
		
		///title
		if (titleText!=null){
			String tmpTitle = item.getTitle();
			// A null or empty title hides the text but keeps its space, so the cell layout does
			// not shift.
			if (tmpTitle!=null && !tmpTitle.isEmpty()) {
				titleText.setText(tmpTitle);
				titleText.setVisibility(View.VISIBLE);

			} else {
				titleText.setVisibility(View.INVISIBLE);				
			}
		}
		
		//duration text
		if (durationText!=null){
			// Live items show the localized live label in place of the duration.
			if (item.isLive()) {
				durationText.setText(currentActivity.getString(R.string.maingriditemvideo_live));
			} else {
				String tPubDate = null;
				// Types 2 and 3 (premium and item_kiemelt badges), and items without a publication
				// date, show only the duration. For other types, getFormatedPubDate() is read and a
				// non-null result is appended after " - ".
				if (item.getVodTypeId()!=2 && item.getVodTypeId()!=3 && item.getFormatedPubDate() != null) {
					tPubDate = item.getFormatedPubDate().getFormatedTime(false);
				}
				if (tPubDate!=null){
					// With duration text D and a formatted date T, the cell reads "D - T".
					durationText.setText(item.getDurationText()+" - "+tPubDate);
				} else {
					durationText.setText(item.getDurationText());
				}
			}
		}
		
		//sitename
		if (siteText!=null)	siteText.setText(item.getSiteName());
		
		//eye image
		if (viewedImage!=null){
			Log.i("fuso", "item.isViewed() == "+item.isViewed());
			
			if (item.isViewed()) {
				viewedImage.setImageResource(R.drawable.ii_eye_viewed);
			} else {
				viewedImage.setImageResource(R.drawable.ii_eye_def);					
			}

		}
		
		//quality image
		if (qualityImage!=null){
			// getMedia() is read here without a null check. An empty array falls back to the SD
			// quality icon.
			if (item.getMedia().length>0){
				qualityImage.setImageResource(item.getMedia()[0].getQualityResourceId());
			} else {
				qualityImage.setImageResource(R.drawable.ii_sd);
			}
		}
		
		//parental age image
		if (parentalAgeImage != null ) {					
			parentalAgeImage.setImageResource(item.getParentalAgeResourceId());
		} 
		
		//viewed progress
		if (viewedProgress != null ) {
			// Live items hide the bar. Otherwise the first media's duration is the maximum and the
			// view position is the progress, so duration 600 and position 150 fill a quarter. With
			// no media, a zero duration or no position, the bar resets to 0 of 100.
			if (item.isLive()){
				viewedProgress.setVisibility(View.INVISIBLE);
			} else if (item.getMedia()!=null && item.getMedia().length > 0 && item.getMedia()[0].getDuration() > 0 && item.getViewPos() > 0) {
				viewedProgress.setMax(item.getMedia()[0].getDuration());
				viewedProgress.setProgress(item.getViewPos());
			} else {
				viewedProgress.setMax(100);
				viewedProgress.setProgress(0);
			}
		}

	}
	
	
	/**
	 * Sends the opposite of the current bookmark flag, so a bookmarked item is removed and an
	 * unbookmarked one is added. pActivity must be a FusoMainActivity, because of the cast on the
	 * last line.
	 */
	public static void Save(final Activity pActivity, FSItem pItem){
		Runnable tDone = new Runnable(){
			@Override
			public void run() {
				final FusoMainActivity currentActivity = ((FusoMainActivity)pActivity);
				// Casting null gives null, so this check catches a null pActivity. The callbacks
				// may run off the UI thread, which is why both of them post their view work
				// through runOnUiThread.
				if (currentActivity==null) {
					Log.d("fuso", "currentActivity == null --> return");
					return;
				}
				Log.d("fuso", "currentActivity != null --> continue");
				
				currentActivity.runOnUiThread(new Runnable() 
				{						
					@Override
					public void run() {
						//menu == saved
						if (currentActivity.getCurrentColumn()!=null && currentActivity.getCurrentColumn().getSubMethodType()==6){
							currentActivity.RefreshColumn();
						}
					}					
				
				});			
			}};

		Runnable tFail = new Runnable() {
			@Override
			public void run() {				
				
				final FusoMainActivity currentActivity = ((FusoMainActivity)pActivity);
				if (currentActivity==null) {
					Log.d("fuso", "currentActivity == null --> return");
					return;
				}
				Log.d("fuso", "currentActivity != null --> continue");
				
				currentActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Failure only shows a service-failure toast. The item's bookmark state is
						// not touched here.
						currentActivity.getSafeToast().show(R.string.def_service_fail);				
					}
				});
			}};
		
		((FusoMainActivity)pActivity).getFsServer().AddModifyBookmark(pItem, !pItem.isBookmarked(), tDone, tFail);
		
	}
	
	
	/**
	 * pSearchVideo true opens a similar column keyed by the item's fuso id. false opens an EPG
	 * search keyed by its title. If the target scene is already current, the column is set at
	 * once. Otherwise the scenes are cleared, the scene is changed, and tDone sets the column
	 * afterwards.
	 */
	public static void Similar(final FSBaseScene pActivity, final FSItem pItem, boolean pSearchVideo){

		Log.i("fuso", "FSItemVideo.Similar()");
		
		if (pSearchVideo) {
			
			if (((FusoMainActivity)pActivity).getCurrentScene() instanceof FSMainScene) {

				((FusoMainActivity)pActivity).setCurrentColumn(new FSColumnData(pActivity, "SimilarPodcast", pItem.getType(), pActivity.getResources().getString(R.string.similar)+": "+pItem.getTitle(), ""+pItem.getFusoId(), null), false, true, true);
			
			} else {
				Runnable tDone = new Runnable() {
					@Override
					public void run() {
						
						// The scene type is checked again inside the callback, so the column is
						// set only if the main scene really is current when the change completes.
						if (((FusoMainActivity)pActivity).getCurrentScene() instanceof FSMainScene) {
							((FusoMainActivity)pActivity).setCurrentColumn(new FSColumnData(pActivity, "SimilarPodcast", pItem.getType(), pActivity.getResources().getString(R.string.similar)+": "+pItem.getTitle(), ""+pItem.getFusoId(), null), false, false, true);
						}
						
					}};
				((FusoMainActivity)pActivity).ClearScenes(true);
				((FusoMainActivity)pActivity).SceneChange(1, true, tDone);


			} 

		} else {

			if (((FusoMainActivity)pActivity).getCurrentScene() instanceof FSEPGMainScene) {

				((FusoMainActivity)pActivity).setCurrentEpgColumn(new FSEPGColumnData(((FusoMainActivity)pActivity), "SearchGuide", null, pActivity.getResources().getString(R.string.cigreen_epg)+": "+pItem.getTitle(), pItem.getTitle()), false, true, true);
			
			} else {
				Runnable tDone = new Runnable() {
					@Override
					public void run() {
						
						if (((FusoMainActivity)pActivity).getCurrentScene() instanceof FSEPGMainScene) {
							((FusoMainActivity)pActivity).setCurrentEpgColumn(new FSEPGColumnData(((FusoMainActivity)pActivity), "SearchGuide", null, pActivity.getResources().getString(R.string.cigreen_epg)+": "+pItem.getTitle(), pItem.getTitle()), true, false, true);
						}
						
					}};
				((FusoMainActivity)pActivity).setCurrentEpgColumn(null);
				((FusoMainActivity)pActivity).ClearScenes(true);
				((FusoMainActivity)pActivity).SceneChange(16, true, tDone);


			} 

		}
		
	}
	

	
	/**
	 * A null or empty link shows a toast and returns without starting anything. pActivity must be
	 * an FSBaseScene for that toast.
	 */
	public static void Share(Activity pActivity, FSItem pItem){
		if (pItem.getFusoLink()==null || pItem.getFusoLink().isEmpty()) {
			((FSBaseScene)pActivity).getSafeToast().show(R.string.cant_share_msg);
			return;
		}
			
	    final Intent share = new Intent(Intent.ACTION_SEND);
	    share.setType("text/plain");
	    // This flag removes the chosen share activity from the task when the task is reset, for
	    // example when it is relaunched from the home screen.
	    share.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);

	    share.putExtra(Intent.EXTRA_SUBJECT, pActivity.getString(R.string.share_subject_video));
	    share.putExtra(Intent.EXTRA_TEXT, pItem.getFusoLink());

	    pActivity.startActivity(Intent.createChooser(share, pActivity.getString(R.string.share_title)));

	}
	


}
