/*
 * Shows a dialog of seven filter checkboxes for the main activity's current column and writes the
 * choice back to that column's filter. The constructor opens the dialog at once. showPopup
 * inflates R.layout.columnfilter, takes the FSColumnFilter from the current column, sets each box
 * from the matching use getter and wires the filter button. The button handler validates the
 * combination. It then either shows a warning toast and leaves the dialog open, or stores the
 * flags with setFilters, asks the column to re-check its content with checkWithFilter(true) and
 * dismisses the dialog.
 */
package tv.fuso.fuso.popup;

import android.app.Dialog;
import android.graphics.Rect;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ScrollView;
import android.widget.TextView;

import tv.fuso.fuso.FusoMainActivity;
import tv.fuso.fuso.R;
import tv.fuso.fuso.scene.FSBaseScene;
import tv.fuso.fuso.util.FSColumnFilter;

public class FSColumnFilterPopup {
	
	private FSBaseScene currentActivity = null;
	private Dialog dialog = null;
	ScrollView svFilter = null;
	
	CheckBox cbPremium = null;
	CheckBox cbVideo = null;
	CheckBox cbHD = null;
	CheckBox cbSD = null;
	CheckBox cbNotWatched = null;
	CheckBox cbInProgress = null;
	CheckBox cbNews = null;
	
	Button bFilter = null;
	
	/**
	 * Taken from the current column when the dialog opens; a successful filter tap writes the new
	 * flags into it.
	 */
	FSColumnFilter currentColumnFilter = null;
	
	public FSColumnFilterPopup(FSBaseScene pActivity){
		currentActivity = pActivity;
		showPopup();
	}
	
	public void showPopup(){
		Rect displayRectangle = new Rect ();
		Window window = currentActivity.getWindow ();
		window.getDecorView ().getWindowVisibleDisplayFrame (displayRectangle);
		
		dialog = new Dialog(currentActivity, R.style.FusoDialogTheme);
		dialog.setContentView(R.layout.columnfilter);
		dialog.show();
		
		TextView tTitle = (TextView)dialog.findViewById(R.id.popuptitle);
		// Selecting the title view is what lets it scroll as a marquee if the layout gives it
		// marquee ellipsizing.
		tTitle.setSelected(true);

		
		svFilter = (ScrollView)dialog.findViewById(R.id.filterscroll);
		
		// The cast requires the scene to be a FusoMainActivity; any other FSBaseScene throws
		// ClassCastException here.
		currentColumnFilter = ((FusoMainActivity)currentActivity).getCurrentColumn().getColumnFilter();
		
		
		cbPremium = (CheckBox)dialog.findViewById(R.id.cbpremium);
		cbPremium.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				
			}
			
		});
		
		cbVideo = (CheckBox)dialog.findViewById(R.id.cbvideo);
		cbVideo.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				
			}
			
		});
		
		cbHD = (CheckBox)dialog.findViewById(R.id.cbhd);
		cbHD.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				
			}
			
		});
		
		cbSD = (CheckBox)dialog.findViewById(R.id.cbsd);
		cbSD.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				
			}
			
		});
		
		
		cbNotWatched = (CheckBox)dialog.findViewById(R.id.cbnotwatched);
		cbNotWatched.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				
			}
			
		});
		
		cbInProgress = (CheckBox)dialog.findViewById(R.id.cbinprogress);
		cbInProgress.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				
			}
			
		});
		
		cbNews = (CheckBox)dialog.findViewById(R.id.cbnews);
		cbNews.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				
			}
			
		});
		
		
		// Each box mirrors the filter's stored flag, so the dialog opens showing the current
		// setting.
		if(currentColumnFilter.usePremium()){
			cbPremium.setChecked(true);
		}else{
			cbPremium.setChecked(false);
		}
		if(currentColumnFilter.useVideo()){
			cbVideo.setChecked(true);
		}else{
			cbVideo.setChecked(false);
		}
		if(currentColumnFilter.useHD()){
			cbHD.setChecked(true);
		}else{
			cbHD.setChecked(false);
		}
		if(currentColumnFilter.useSD()){
			cbSD.setChecked(true);
		}else{
			cbSD.setChecked(false);
		}
		if(currentColumnFilter.useNotWatched()){
			cbNotWatched.setChecked(true);
		}else{
			cbNotWatched.setChecked(false);
		}
		if(currentColumnFilter.useInProgress()){
			cbInProgress.setChecked(true);
		}else{
			cbInProgress.setChecked(false);
		}
		if(currentColumnFilter.useNews()){
			cbNews.setChecked(true);
		}else{
			cbNews.setChecked(false);
		}
		
		bFilter = (Button)dialog.findViewById(R.id.bfilter);
		bFilter.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// All seven boxes are read once at tap time, and both validation and saving use
				// these values.
				boolean tPremium = cbPremium.isChecked();
				boolean tVideo = cbVideo.isChecked();
				boolean tHD = cbHD.isChecked();
				boolean tSD = cbSD.isChecked();
				boolean tNotWatched = cbNotWatched.isChecked();
				boolean tInProgress = cbInProgress.isChecked();
				boolean tNews = cbNews.isChecked();
				
				// With nothing checked, the empty-filter toast is shown and the filter is left
				// unchanged.
				if(tPremium || tVideo || tHD || tSD || tNotWatched || tInProgress || tNews){					
					// No type (premium or video) is checked. If there is also no quality and no
					// state, only News can be on, and that case falls through and is saved.
					if(!tPremium && !tVideo){
						if(!tHD && !tSD){
							// Reached with no type and no quality, so the first branch always
							// fires. For example, NotWatched alone warns about both type and
							// quality.
							if(tNotWatched || tInProgress){
								if(!tPremium && !tVideo && !tHD && !tSD){
									currentActivity.getSafeToast().show(currentActivity.getString(R.string.contentfilter_warn_videotype) + "\n" + currentActivity.getString(R.string.contentfilter_warn_videoquality));
									return;
								}
								else if((tPremium || tVideo) && !tHD && !tSD){
									currentActivity.getSafeToast().show(currentActivity.getString(R.string.contentfilter_warn_videoquality));
									return;
								}
								else if(!tPremium && !tVideo && (tHD || tSD)){
									currentActivity.getSafeToast().show(currentActivity.getString(R.string.contentfilter_warn_videotype));
									return;
								}
							}
						}else{
							// Some quality but no type: every sub-case returns. For example, HD
							// alone warns about type and state, and HD with InProgress warns about
							// type only.
							if(!tPremium && !tVideo && !tNotWatched && !tInProgress){
								currentActivity.getSafeToast().show(currentActivity.getString(R.string.contentfilter_warn_videotype) + "\n" + currentActivity.getString(R.string.contentfilter_warn_videostate));
								return;
							}
							else if((tPremium || tVideo) && !tNotWatched && !tInProgress){
								currentActivity.getSafeToast().show(currentActivity.getString(R.string.contentfilter_warn_videostate));
								return;
							}
							else if(!tPremium && !tVideo && (tNotWatched || tInProgress)){
								currentActivity.getSafeToast().show(currentActivity.getString(R.string.contentfilter_warn_videotype));
								return;
							}
						}
					}else{
						// A type is checked, so quality and state each need at least one box. For
						// example, Premium+SD warns about state, Video+InProgress warns about
						// quality, and Premium+HD+NotWatched goes on to saving.
						if(!tHD && !tSD && !tNotWatched && !tInProgress){
							currentActivity.getSafeToast().show(currentActivity.getString(R.string.contentfilter_warn_videoquality) + "\n" + currentActivity.getString(R.string.contentfilter_warn_videostate));
							return;
						}
						else if((tHD || tSD) && !tNotWatched && !tInProgress){
							currentActivity.getSafeToast().show(currentActivity.getString(R.string.contentfilter_warn_videostate));
							return;
						}
						else if(!tHD && !tSD && (tNotWatched || tInProgress)){
							currentActivity.getSafeToast().show(currentActivity.getString(R.string.contentfilter_warn_videoquality));
							return;
						}
					}
					
					// Only reached for News alone or for at least one type, one quality and one
					// state; News never blocks saving and is never required.
					currentColumnFilter.setFilters(tPremium, tVideo, tHD, tSD, tNotWatched, tInProgress, tNews);
					((FusoMainActivity)currentActivity).getCurrentColumn().checkWithFilter(true);
					// Dismissed only after a successful save; every warning path returns with the
					// dialog still open.
					dialog.dismiss();
				}
				else{
					currentActivity.getSafeToast().show(currentActivity.getString(R.string.contentfilter_empty));
				}
			}

		});
	}

}
