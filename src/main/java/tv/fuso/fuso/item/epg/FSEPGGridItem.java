/*
 * Binds one EPG search result, either a channel (type id 1) or a program (type id 2), into a grid
 * cell. The constructor looks up the cell's child views in currentView, which the base class
 * supplies, and wires the menu button. Draw then fills those views from the item's search data:
 * the thumbnail, the channel name, the date, the time range, the title and a progress bar. On the
 * channel landing scene, Draw also recolors the cell according to where the current time falls
 * relative to the program's start and stop.
 */
package tv.fuso.fuso.item.epg;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.Date;

import tv.fuso.fuso.R;
import tv.fuso.fuso.item.FSItem;
import tv.fuso.fuso.popup.epg.FSEPGItemMenu;
import tv.fuso.fuso.scene.FSBaseScene;
import tv.fuso.fuso.scene.epg.FSEPGChannelLanding;
import tv.fuso.fuso.util.FSTime;

/**
 * Keeps the looked-up child views so Draw can refill them without searching the layout again; Draw
 * null-checks some of them, such as thumb and programTitle, but uses itemLayout and focusLayout
 * directly.
 */
public class FSEPGGridItem extends FSEPGItemBase {
	FrameLayout itemLayout = null;
	ImageView thumb = null;
	TextView channelName = null;
	TextView programDate = null;
	TextView programTime = null;
	TextView programTitle = null;
	ImageButton itemMenuBtn = null;
	FrameLayout focusLayout = null;
	ProgressBar programProgress = null;




	public FSEPGGridItem (ViewGroup tParentView, FSBaseScene pActivity, int pResourceId, FSEPGItem tItem) {
		// The base constructor must run first, because currentView, which every lookup below
		// reads, comes from it.
		super(tParentView, pActivity, pResourceId, tItem);

		this.thumb = (ImageView) this.currentView.findViewById(R.id.thumb);
		this.channelName = (TextView) this.currentView.findViewById(R.id.channelName);
		this.programDate = (TextView) this.currentView.findViewById(R.id.programDate);
		this.programTime = (TextView) this.currentView.findViewById(R.id.programTime);
		this.programTitle = (TextView) this.currentView.findViewById(R.id.programTitle);
		// Selecting the title lets a marquee ellipsize scroll without the view holding focus, if
		// the layout enables marquee.
		this.programTitle.setSelected(true);

		this.itemLayout = (FrameLayout) this.currentView.findViewById(R.id.epggriditemframe);
		this.focusLayout = (FrameLayout) this.currentView.findViewById(R.id.focusLayout);

		this.programProgress = (ProgressBar) this.currentView.findViewById(R.id.programProgress);

		this.itemMenuBtn = (ImageButton) this.currentView.findViewById(R.id.itemMenu);

		this.itemMenuBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A new menu is built on each click, and the first showColorIcons flag is false
				// only when no program is attached, so a channel-only entry gets one fewer colored
				// option.
				if(item.getSearchItem().getProgram() == null ) {
					FSEPGItemMenu tMenu = new FSEPGItemMenu(currentActivity, item, itemMenuBtn);
					tMenu.showColorIcons(false, true, true, false);
				} else {
					FSEPGItemMenu tMenu = new FSEPGItemMenu(currentActivity, item, itemMenuBtn);
					tMenu.showColorIcons(true, true, true, false);
				}
			}
		});
	}




	@Override
	@SuppressLint("NewApi")
	public void Draw() {
		// The base drawing runs before the child views are filled here.
		super.Draw();
		if(this.thumb != null) {
			// Both keep their defaults when the type is neither 1 nor 2, or when the parent's base
			// URL is null or empty or the id is not positive.
			String tUrl = "";
			int tLocalDrawableId = 0;

			if(this.item.getSearchItem().getTypeId() == 1) {
				if(this.item.getColumnParent().getChannelImageUrl() != null && !this.item.getColumnParent().getChannelImageUrl().isEmpty() && this.item.getSearchItem().getChannel().getId() > 0) {
					// The id is appended directly to the base URL, so a channel id of 42 yields
					// the base URL followed by "42", and the bundled drawable looked up is
					// channel_ic_42; getIdentifier returns 0 when no such drawable exists.
					tUrl = this.item.getColumnParent().getChannelImageUrl() + this.item.getSearchItem().getChannel().getId();
					tLocalDrawableId = currentActivity.getResources().getIdentifier("channel_ic_" + this.item.getSearchItem().getChannel().getId(), "drawable", currentActivity.getPackageName());
				}
			} else if(this.item.getSearchItem().getTypeId() == 2) {
				if(this.item.getColumnParent().getProgramImageUrl() != null && !this.item.getColumnParent().getProgramImageUrl().isEmpty() && this.item.getSearchItem().getProgram().getId() > 0) {
					tUrl = this.item.getColumnParent().getProgramImageUrl() + this.item.getSearchItem().getProgram().getId();
					tLocalDrawableId = currentActivity.getResources().getIdentifier("program_ic_" + this.item.getSearchItem().getProgram().getId(), "drawable", currentActivity.getPackageName());
				}
			}

			// A bundled drawable wins whenever one exists, and the remote URL is only used as a
			// fallback.
			if(tLocalDrawableId != 0) {
				currentActivity.getFSImageLoader().LoadImage(this.thumb, tLocalDrawableId);
			} else {
				currentActivity.getFSImageLoader().LoadImage(this.thumb, tUrl);
			}
		}

		// A program attached to the entry drives the date, time, title and progress fields;
		// without one, the cell only shows a channel name.
		if(this.item.getSearchItem().getProgram() != null) {

			if(this.programDate != null) {
				String tDate = "?";
				if(this.item.getSearchItem().getProgram().getStartDate() != null) {
					tDate = FSTime.getFormatedMonthAndDay(currentActivity,this.item.getSearchItem().getProgram().getStartDate());
				}
				// For program entries, the channel name is written with a trailing ", " so that it
				// can precede the date text; this happens only when programDate exists.
				if(this.item.getSearchItem().getTypeId() == 2) {
					String tChanneName = "?";
					if(this.item.getSearchItem().getChannel().getName() != null && !this.item.getSearchItem().getChannel().getName().isEmpty()) {
						tChanneName = this.item.getSearchItem().getChannel().getName();
					}
					if(channelName != null) {
						channelName.setText(tChanneName + ", ");
					}
				}
				this.programDate.setText(tDate);
			}


			if(this.programTime != null) {
				String tStart = "?";
				String tStop = "?";

				// Each missing end is shown as "?", so a program with no stop date renders as its
				// start time followed by " - ?".
				if(this.item.getSearchItem().getProgram().getStartDate() != null) {
					tStart = FSTime.getFormatedTimeOnly(this.item.getSearchItem().getProgram().getStartDate());
				}

				if(this.item.getSearchItem().getProgram().getStopDate() != null) {
					tStop = FSTime.getFormatedTimeOnly(this.item.getSearchItem().getProgram().getStopDate());
				}

				this.programTime.setText(tStart + " - " + tStop);
			}


			if(this.programTitle != null) {
				String tTitle = "?";
				if(this.item.getSearchItem().getProgram().getTitle() != null && !this.item.getSearchItem().getProgram().getTitle().isEmpty()) {
					tTitle = this.item.getSearchItem().getProgram().getTitle();
				}
				// Any positive repeat flag appends the localized repeat label after the title,
				// separated by a space.
				if( this.item.getSearchItem().getProgram().getIsRepeat() > 0 ) {
					this.programTitle.setText(tTitle + " " + currentActivity.getString(R.string.epgprogram_repeat));
				} else {
					this.programTitle.setText(tTitle);
				}


			}


			if(this.programProgress != null) {
				if(this.item.getSearchItem().getProgram().getStartDate() != null && this.item.getSearchItem().getProgram().getStopDate() != null) {
					Date tStart = this.item.getSearchItem().getProgram().getStartDate();
					Date tStop = this.item.getSearchItem().getProgram().getStopDate();
					Date tNow = new Date();
					// A result of 0 means now lies inside the program; 1 fills the bar, and any
					// other value empties it.
					int tCheck = FSTime.checkDateIsInInterval(tStart, tStop, tNow);
					if(tCheck == 0) {
						// progress is measured in seconds
						int tMax = Math.round((tStop.getTime() - tStart.getTime())/1000);
						int tProgress = Math.round((tNow.getTime() - tStart.getTime())/1000);
						this.programProgress.setMax(tMax);
						this.programProgress.setProgress(tProgress);
					} else {
						if(tCheck == 1) {
							this.programProgress.setMax(100);
							this.programProgress.setProgress(100);
						} else {
							this.programProgress.setMax(100);
							this.programProgress.setProgress(0);
						}
					}
				} else {
					// Without both dates no interval can be computed, so the bar is hidden instead
					// of being shown with stale values.
					this.programProgress.setVisibility(View.GONE);
				}

			}


		} else  {

			// A channel-only entry reuses the title view to show the channel's name, with "?"
			// shown when the name is null or empty.
			if(this.item.getSearchItem().getTypeId() == 1) {
				String tChanneName = "?";
				if(this.item.getSearchItem().getChannel().getName() != null && !this.item.getSearchItem().getChannel().getName().isEmpty()) {
					tChanneName = this.item.getSearchItem().getChannel().getName();
				}
				if(this.programTitle != null) {
					this.programTitle.setText(tChanneName);
				}
			}
			this.programProgress.setVisibility(View.GONE);
		}




		// The state-based coloring applies only on the channel landing scene, and only when a
		// program, the time view and the title view are all present.
		if(currentActivity.getCurrentScene() instanceof FSEPGChannelLanding) {
			if(this.item.getSearchItem().getProgram() != null && this.programTime != null && this.programTitle != null) {
				// -1 stays the state when either date is missing, so such programs get the same
				// styling as the -1 result from checkDateIsInInterval.
				int tProgramState = -1;

				Date tStart = this.item.getSearchItem().getProgram().getStartDate();
				Date tStop = this.item.getSearchItem().getProgram().getStopDate();

				if(tStart != null && tStop != null) {
					Date tNow = new Date();
					tProgramState = FSTime.checkDateIsInInterval(tStart, tStop, tNow);
				}
				// View.setBackground exists only from API 16 (Jelly Bean), so older devices take
				// the setBackgroundDrawable branch below.
				int tSdk = Build.VERSION.SDK_INT;

				// State 1, the same value that fills the progress bar, gets a black cell, a
				// highlighted time and the default text color.
				if(tProgramState == 1) {

					this.itemLayout.setBackgroundColor(currentActivity.getResources().getColor(R.color.black));
					this.programTime.setTextColor(currentActivity.getResources().getColor(R.color.text_menu_highlight));
					this.programTitle.setTextColor(currentActivity.getResources().getColor(R.color.deftext));
					this.channelName.setTextColor(currentActivity.getResources().getColor(R.color.deftext));
					this.programDate.setTextColor(currentActivity.getResources().getColor(R.color.deftext));

					if (tSdk < Build.VERSION_CODES.JELLY_BEAN){
						focusLayout.setBackgroundDrawable(currentActivity.getResources().getDrawable(R.drawable.epggriditemprogram_selector));
					} else {
						focusLayout.setBackground(currentActivity.getResources().getDrawable(R.drawable.epggriditemprogram_selector));
					}


				} else if(tProgramState == 0) {

					this.itemLayout.setBackgroundColor(currentActivity.getResources().getColor(R.color.defmenupoint_f));
					this.programTime.setTextColor(currentActivity.getResources().getColor(R.color.white));
					this.programTitle.setTextColor(currentActivity.getResources().getColor(R.color.white));
					this.channelName.setTextColor(currentActivity.getResources().getColor(R.color.white));
					this.programDate.setTextColor(currentActivity.getResources().getColor(R.color.white));

					if (tSdk < Build.VERSION_CODES.JELLY_BEAN){
						focusLayout.setBackgroundDrawable(currentActivity.getResources().getDrawable(R.drawable.epggriditemprogram_selector_invers));
					} else {
						focusLayout.setBackground(currentActivity.getResources().getDrawable(R.drawable.epggriditemprogram_selector_invers));
					}


				} else if(tProgramState == -1) {

					if (tSdk < Build.VERSION_CODES.JELLY_BEAN){
						itemLayout.setBackgroundDrawable(currentActivity.getResources().getDrawable(R.drawable.epggriditemprogram_gradient_bg));
					} else {
						itemLayout.setBackground(currentActivity.getResources().getDrawable(R.drawable.epggriditemprogram_gradient_bg));
					}

					this.programTime.setTextColor(currentActivity.getResources().getColor(R.color.white));
					this.programTitle.setTextColor(currentActivity.getResources().getColor(R.color.white));
					this.channelName.setTextColor(currentActivity.getResources().getColor(R.color.white));
					this.programDate.setTextColor(currentActivity.getResources().getColor(R.color.white));

					if (tSdk < Build.VERSION_CODES.JELLY_BEAN){
						focusLayout.setBackgroundDrawable(currentActivity.getResources().getDrawable(R.drawable.epggriditemprogram_selector));
					} else {
						focusLayout.setBackground(currentActivity.getResources().getDrawable(R.drawable.epggriditemprogram_selector));
					}

				}
			}
		}
	}
	public static void Save(Activity pActivity, FSItem pItem) {

	}
}
