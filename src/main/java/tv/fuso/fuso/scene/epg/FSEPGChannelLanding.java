/*
 * The channel landing page of the programme guide: one channel's programmes for a single day, a
 * strip of three day tabs, and links to the previous and next channel. It uses fields from its
 * superclass chain (currentView, itemColumn, prevItem, nextItem, isNewScene). It shares the
 * current EPG item, column and sub column with the host FusoMainActivity. onActivityCreated either
 * adds a child FSEPGItemColumn, whose done callback does the first load, or reloads at once when
 * that child already exists. Each load goes through LoadCurrentEpgItem, which recomputes the days,
 * builds or reuses a one-day column for the channel, and refreshes the channel links.
 */
package tv.fuso.fuso.scene.epg;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import tv.fuso.fuso.FusoMainActivity;
import tv.fuso.fuso.R;
import tv.fuso.fuso.item.epg.FSEPGItem;
import tv.fuso.fuso.item.epg.FSEPGItemColumn;
import tv.fuso.fuso.scene.FSBaseScene;
import tv.fuso.fuso.type.epg.FSEPGColumnData;
import tv.fuso.fuso.util.FSTime;

public class FSEPGChannelLanding extends FSEPGGridColumnScene {
	
	TextView channelTitle;
	RelativeLayout contentLayout;
	
	ImageView coverImage;

	View menuBackView;
	FrameLayout prevChannelLayout;
	TextView prevChannelTitle;
	View prevChannelArrow;
	FrameLayout nextChannelLayout;
	TextView nextChannelTitle;
	View nextChannelArrow;
	
	/**
	 * Holds the single key "channel", passed to getPrev and getNext when looking for neighbouring
	 * channels. It is filled per instance in the constructor.
	 */
	ArrayList<String> filter = null;
	
	public FSEPGChannelLanding() {
		filter = new ArrayList<String>();
		filter.add("channel");
	}
	
	/**
	 * currentDay is the day shown in the middle tab. prevDay and nextDay are the midnights on
	 * either side, and all three are recomputed by setProgramDates on every load.
	 */
	FSTime currentDay = null;
	FSTime prevDay = null;
	FSTime nextDay = null;
	
	TextView channelPrevDay;
	TextView channelCurrentDay ;
	TextView channelNextDay ;
	
	FrameLayout channelPrevDayLayout;
	FrameLayout channelCurrentDayLayout;
	FrameLayout channelNextDayLayout;

	/**
	 * The layout id goes into the arguments under "lri". pNew marks a page opened anew rather than
	 * returned to, and onActivityCreated uses it to decide whether to drop the host's existing sub
	 * column.
	 */
	public static FSEPGChannelLanding newInstance(FSBaseScene pActivity, boolean pNew, Object ... pParams) {
    	Log.i("fuso", "FSEPGChannelLanding.newInstance()");
    	
    	FSEPGChannelLanding returnThis = new FSEPGChannelLanding();
    	returnThis.isNewScene = pNew;
        returnThis.setCurrentActivity(pActivity);
        Bundle args = new Bundle();
        args.putInt("lri", R.layout.epgchannellanding);
        returnThis.setArguments(args);
        return returnThis;
    }
    
    @Override
    public void onResume() {
    	super.onResume();
    	
    	((FusoMainActivity)currentActivity).setDrawerAndActionVisibility(true, false, true, false, true, true, true);
        ((FusoMainActivity)currentActivity).setColorIconsEnabled(false, false, false, false);
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	Log.i("fuso", "FSEPGChannelLanding.onCreateView");
    	// currentView, read by every lookup below, is expected to be set by this superclass call,
    	// so it must come first.
    	super.onCreateView(inflater, container, savedInstanceState);
    	
    	if(currentActivity != null) {
    		currentActivity.setTitle(((FusoMainActivity) currentActivity).getCurrentEpgColumn().getTitle(true));
    	}
    	
    	prevChannelTitle = (TextView) currentView.findViewById(R.id.prevchanneltitle);
    	nextChannelTitle = (TextView) currentView.findViewById(R.id.nextchanneltitle);
    	prevChannelArrow = (ImageView) currentView.findViewById(R.id.prevchannelarrow);
    	nextChannelArrow = (ImageView) currentView.findViewById(R.id.nextchannelarrow);
    	contentLayout = (RelativeLayout) currentView.findViewById(R.id.channelcontent);
    	channelTitle = (TextView) currentView.findViewById(R.id.channeltitle);
    	channelTitle.setSelected(true);
    	channelTitle.setText(currentActivity.getCurrentEpgItem().getSearchItem().getChannel().getName());
    	
    	channelPrevDay = (TextView) currentView.findViewById(R.id.channelPrevDay);
    	channelCurrentDay = (TextView) currentView.findViewById(R.id.channelCurrentDay);
    	channelNextDay = (TextView) currentView.findViewById(R.id.channelNextDay);
    	
    	channelPrevDayLayout = (FrameLayout) currentView.findViewById(R.id.channelPrevDayLayout);
    	channelPrevDayLayout.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
            	// Shows the opposite tab again, then reloads with direction -1. That moves
            	// currentDay back one calendar day and builds a new one-day column with pStart
            	// true.
            	channelNextDayLayout.setVisibility(View.VISIBLE);
            	LoadCurrentEpgItem(-1, true, true);
            }
        });
    	channelNextDayLayout = (FrameLayout) currentView.findViewById(R.id.channelNextDayLayout);
    	channelNextDayLayout.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
            	channelPrevDayLayout.setVisibility(View.VISIBLE);
            	LoadCurrentEpgItem(1, true, true);
            }
        });
    	channelCurrentDayLayout = (FrameLayout) currentView.findViewById(R.id.channelCurrentDayLayout);
    	channelCurrentDayLayout.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
            }
        });
    	
    	prevChannelLayout = (FrameLayout) currentView.findViewById(R.id.channelprev);
    	prevChannelLayout.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
            	// prevItem and nextItem are refreshed by CreatePrevNextChannel after each load.
            	// When either is null its layout is also made unclickable, and this check covers
            	// any click that still arrives.
            	if(prevItem != null) {
            		LoadCurrentEpgItem(prevItem);
            	}
            }
        });
    	nextChannelLayout = (FrameLayout) currentView.findViewById(R.id.channelnext);
    	nextChannelLayout.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
            	if(nextItem != null) {
            		LoadCurrentEpgItem(nextItem);
            	}
            }
        });
    	
    	 
    	coverImage = (ImageView) currentView.findViewById(R.id.coverImage);
    	
    	return currentView;
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
    	Log.i("fuso", "FSEPGChannelLanding.onActivityCreated");
    	super.onActivityCreated(savedInstanceState);
    	
    	// An item the superclass kept through getLastItem becomes the current EPG item once. It is
    	// then cleared, so later re-creations do not restore it again.
    	if(getLastItem() != null) {
    		currentActivity.setCurrentEpgItem(getLastItem());
    		setLastItem(null);
    	}
    	
    	// Finding the child by its tag tells whether the item column survived, for example when
    	// returning by Back. A new one is created only when it is absent.
    	itemColumn = (FSEPGItemColumn)getChildFragmentManager().findFragmentByTag("channelLandingItemColumn");
        if( itemColumn == null ) {
        	// A page opened anew (not by Back) drops the sub column a page left by the drawer or a
        	// colour key kept, as SceneBack does, so it lists its own channel and day.
        	if( isNewScene )
        		((FusoMainActivity)currentActivity).setCurrentEpgSubColumn(null);
        	// Runs when the new item column is ready, and loads only if this landing page is still
        	// the host's current scene. A non-blank sub column is reused (pCreateColumn false);
        	// otherwise a new one-day column is built with pStart false.
        	final Runnable tDone = new Runnable() {
				public void run() {
                	if(currentActivity != null && currentActivity.getCurrentScene() instanceof FSEPGChannelLanding) {
                		if(((FusoMainActivity)currentActivity).getCurrentEpgSubColumn() != null && !((FusoMainActivity)currentActivity).getCurrentEpgSubColumn().isBlank()) {
                			LoadCurrentEpgItem(0, false, false);
                		} else {
                			LoadCurrentEpgItem(0, false, true);
                		}
                	}
            	}
			};
        	itemColumn = FSEPGItemColumn.newInstance(currentActivity, tDone);
        	FragmentTransaction ft = getChildFragmentManager().beginTransaction();
    		ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
    		// The tag must match the findFragmentByTag lookup above, or every re-creation would
    		// add a fresh child column.
    		ft.replace(R.id.channelcontent, itemColumn, "channelLandingItemColumn");
        	ft.commit();
        } else {
        	// The child column already exists, so the load runs at once with pStart true. A null
        	// sub column forces a new column to be built; otherwise the existing one is reused.
        	if( ((FusoMainActivity)currentActivity).getCurrentEpgSubColumn() == null) {
        		LoadCurrentEpgItem(0, true, true);
        	} else {
        		LoadCurrentEpgItem(0, true, false);
        	}
        }
    }
    
    
    /**
     * Reloads the page for the current EPG item. pDirection is -1, 0 or 1 days, pStart is passed
     * on to setCurrentEpgSubColumn when a column is built, and pCreateColumn chooses a new one-day
     * column over the host's current sub column. setProgramDates must run before the day labels
     * and the time range are computed, and CreatePrevNextChannel runs last because it reads the
     * current item.
     */
    public void LoadCurrentEpgItem(int pDirection, boolean pStart, boolean pCreateColumn) {
    	Log.i("fuso", "FSEPGChannelLanding.LoadCurrentEpgItem()");
    	
    	// Scrolls the item's parent column to that item with zero offset. If the item is not found
    	// (index below 0), the column is scrolled to the top instead.
    	int tIdx = currentActivity.getCurrentEpgItem().getColumnParent().getItemIndex(currentActivity.getCurrentEpgItem());
		if( tIdx >= 0 ){
			currentActivity.getCurrentEpgItem().getColumnParent().setFirstVisibleOffset( 0 );
			currentActivity.getCurrentEpgItem().getColumnParent().setFirstVisiblePos( tIdx );
		} else {
			currentActivity.getCurrentEpgItem().getColumnParent().setFirstVisibleOffset( 0 );
			currentActivity.getCurrentEpgItem().getColumnParent().setFirstVisiblePos( 0 );
		}
		
    	// The bare channel name is set first because the prefix below is added to the text read
    	// back from the view. Without this reset, each reload would stack another prefix.
    	channelTitle.setText(currentActivity.getCurrentEpgItem().getSearchItem().getChannel().getName());
    	
    	setProgramDates(pDirection);
    	
    	channelTitle.setText(currentActivity.getString(R.string.epgchannellanding_title_prefix) + " " + channelTitle.getText());

    	channelPrevDay.setText(FSTime.getFormatedDateOnly(prevDay.getpDate()) + "\n" + FSTime.gatDayString(currentActivity, prevDay.getpDate()));
    	channelCurrentDay.setText(FSTime.getFormatedDateOnly(currentDay.getpDate()) + "\n" + FSTime.gatDayString(currentActivity, currentDay.getpDate()));
    	channelNextDay.setText(FSTime.getFormatedDateOnly(nextDay.getpDate()) + "\n" + FSTime.gatDayString(currentActivity, nextDay.getpDate()));
    	
    	// Whichever of the three tabs falls on today gets the highlight colour; the others get the
    	// header colour.
    	if(FSTime.isTodayTime(prevDay.getpDate())){
        	channelPrevDayLayout.setBackgroundColor(currentActivity.getResources().getColor(R.color.defmenupoint_f));
        } else {
        	channelPrevDayLayout.setBackgroundColor(currentActivity.getResources().getColor(R.color.defpopup_header));
        }
    	if(FSTime.isTodayTime(currentDay.getpDate())){
        	channelCurrentDayLayout.setBackgroundColor(currentActivity.getResources().getColor(R.color.defmenupoint_f));
        } else {
        	channelCurrentDayLayout.setBackgroundColor(currentActivity.getResources().getColor(R.color.defpopup_header));
        }
    	if(FSTime.isTodayTime(nextDay.getpDate())){
        	channelNextDayLayout.setBackgroundColor(currentActivity.getResources().getColor(R.color.defmenupoint_f));
        } else {
        	channelNextDayLayout.setBackgroundColor(currentActivity.getResources().getColor(R.color.defpopup_header));
        }
    	
    	// The column covers 00:00:00.000 to 23:59:59.999 in local time on currentDay's date. For
    	// example, a currentDay at 14:30 on a given day spans that day's midnight to its last
    	// millisecond.
    	Calendar tStart = Calendar.getInstance();
    	tStart.setTime(currentDay.getpDate());
    	tStart.set(Calendar.HOUR_OF_DAY, 0);
    	tStart.set(Calendar.MINUTE, 0);
    	tStart.set(Calendar.SECOND, 0);
    	tStart.set(Calendar.MILLISECOND, 0);
    	
    	Calendar tStop = Calendar.getInstance();
    	tStop.setTime(currentDay.getpDate());
    	tStop.set(Calendar.HOUR_OF_DAY, 23);
    	tStop.set(Calendar.MINUTE, 59);
    	tStop.set(Calendar.SECOND, 59);
    	tStop.set(Calendar.MILLISECOND, 999);
    	
    	// The cover URL is the column's channel image URL with the channel id appended. Loading is
    	// skipped when the column or its URL is null.
    	if( ((FusoMainActivity)currentActivity).getCurrentEpgColumn() != null && ((FusoMainActivity)currentActivity).getCurrentEpgColumn().getChannelImageUrl() != null ) {
    		currentActivity.getFSImageLoader().LoadImage(coverImage, ((FusoMainActivity)currentActivity).getCurrentEpgColumn().getChannelImageUrl() 
        			+ currentActivity.getCurrentEpgItem().getSearchItem().getChannel().getId());
    	}
    	
    	if(pCreateColumn) {
    		// The server's pending tasks are cleared only when a non-blank sub column is being
    		// replaced.
    		if( ((FusoMainActivity)currentActivity).getCurrentEpgSubColumn() != null && !((FusoMainActivity)currentActivity).getCurrentEpgSubColumn().isBlank()){
    			currentActivity.getFsServer().ClearTasks();
    		}
    		
    		FSEPGColumnData tColumnData = new FSEPGColumnData(currentActivity, "SearchGuide", currentActivity.getCurrentEpgItem().getSearchItem().getChannel().getId(), tStart.getTimeInMillis(), tStop.getTimeInMillis());
    		tColumnData.setLimitLess(true);
        	((FusoMainActivity)currentActivity).setCurrentEpgSubColumn(tColumnData, true, pStart, true);
    	} else {
    		((FusoMainActivity)currentActivity).setCurrentEpgSubColumn(((FusoMainActivity)currentActivity).getCurrentEpgSubColumn(), false, true, true );
    	}
    	
    	CreatePrevNextChannel();
    }
    
    /**
     * This sets currentDay, then steps it by pDirection (-1 or 1; any other value keeps the day).
     * prevDay and nextDay are set one calendar day either side of that day's midnight. For example, a
     * current time of 14:30 gives prevDay at 00:00 of the day before and nextDay at 00:00 of the
     * day after.
     */
    public void setProgramDates(int pDirection) {
    	// With a sub column, currentDay follows its start time, or now if it has none, so a -1 or
    	// 1 step is taken from the day that column shows. Without a sub column, the previous
    	// currentDay is kept, or now is used on first use.
    	if( ((FusoMainActivity)currentActivity).getCurrentEpgSubColumn() != null){
    		if(((FusoMainActivity)currentActivity).getCurrentEpgSubColumn().getStartTime() != null){
    			currentDay = ((FusoMainActivity)currentActivity).getCurrentEpgSubColumn().getStartTime();
    		} else {
    			currentDay = new FSTime(currentActivity, new Date());
    		}
    	} else {
    		if(currentDay == null){
    			currentDay = new FSTime(currentActivity, new Date());
    		}
    	}
    	
    	// Step one day back or forward
    	switch(pDirection){
    	case -1:
    	case 1:
    		// A calendar day, not 24 hours: days of a clock change last 23 or 25 hours.
    		Calendar tDay = Calendar.getInstance();
    		tDay.setTime(currentDay.getpDate());
    		tDay.add(Calendar.DATE, pDirection);
    		currentDay = new FSTime(currentActivity, tDay.getTime());
    		break;
    	}
    	
    	
    	Calendar tStart = Calendar.getInstance();
    	tStart.setTime(currentDay.getpDate());
    	tStart.set(Calendar.HOUR_OF_DAY, 0);
    	tStart.set(Calendar.MINUTE, 0);
    	tStart.set(Calendar.SECOND, 0);
    	tStart.set(Calendar.MILLISECOND, 0);
    	
    	// The same Calendar is reused, so the later +2 is counted from the day before and lands on
    	// the day after.
    	tStart.add(Calendar.DATE, -1);
    	prevDay = new FSTime(currentActivity, tStart.getTime());
    	tStart.add(Calendar.DATE, 2);
    	nextDay = new FSTime(currentActivity, tStart.getTime());
    }
    
    /**
     * Switches to another channel's item and rebuilds its column with direction 0. Because
     * setProgramDates takes the day from the current sub column, the new channel opens on the day
     * being viewed.
     */
    public void LoadCurrentEpgItem(FSEPGItem pItem) {
    	Log.i("fuso", "FSNewsReader.LoadCurrentItem( FSItem pItem )");
    	
    	if( pItem != null) {
    		currentActivity.setCurrentEpgItem(pItem);
    		
    		LoadCurrentEpgItem(0, true, true);
    	}
    }
    
    
    protected void CreatePrevNextChannel() {
		// The previous channel is looked up from the current item each time. Its title, arrow and
		// click are shown or hidden together.
		prevItem = currentActivity.getCurrentEpgItem().getPrev(filter);
		if(prevItem != null) {
	    	prevChannelTitle.setText(prevItem.getSearchItem().getChannel().getName());
	    	prevChannelTitle.setVisibility(View.VISIBLE);
	    	prevChannelArrow.setVisibility(View.VISIBLE);
	    	prevChannelLayout.setClickable(true);
		} else {
			prevChannelTitle.setVisibility(View.INVISIBLE);
			prevChannelArrow.setVisibility(View.INVISIBLE);
			prevChannelLayout.setClickable(false);
		}
		CreateNextChannel();
    }
    
    /**
     * Also called again from the load-more callback once another page has arrived. It is reached
     * through the host's current scene, so it acts on whichever landing page is shown then.
     */
    protected void CreateNextChannel() {
		nextItem = currentActivity.getCurrentEpgItem().getNext(filter);
		
		if(nextItem == null) {
			nextChannelArrow.setVisibility(View.INVISIBLE);
			nextChannelLayout.setClickable(false);
			
			// Load the next page of channels, then retry
			if(((FusoMainActivity)currentActivity).getCurrentEpgColumn().isMorePage()) {
				nextChannelTitle.setText(currentActivity.getString(R.string.loading_more));
				nextChannelTitle.setVisibility(View.VISIBLE);
				
				Runnable tDone = new Runnable() {
		            public void run() {
		            	if(currentActivity == null){
		            		Log.d("fuso", "currentActivity == null --> return");
		            	} else {
		            		Log.d("fuso", "currentActivity != null --> continue");
		            		// The callbacks post their view work to the host's UI thread.
		            		currentActivity.runOnUiThread(new Runnable() { 
		            			public void run() {
					            	// Only a landing page that is current when the page arrives is
					            	// refreshed; if another scene is showing, nothing happens.
					            	if(currentActivity.getCurrentScene() instanceof FSEPGChannelLanding) {
					            		((FSEPGChannelLanding) currentActivity.getCurrentScene()).CreateNextChannel();
					            	}
					            }
		            		});
		            	}
		            }
		        };
		        
		        Runnable tFail = new Runnable() {
		        	public void run() {
		            	if(currentActivity == null){
		            		Log.d("fuso", "currentActivity == null --> return");
		            	} else {
		            		Log.d("fuso", "currentActivity != null --> continue");
		            		currentActivity.runOnUiThread(new Runnable() { 
		            			public void run() {
		            				currentActivity.getSafeToast().show( R.string.def_service_fail );
		            			}
		            		});
		            	}
		            }
		        };
		        currentActivity.getFsServer().AddLoadEpgColumn(((FusoMainActivity)currentActivity).getCurrentEpgColumn(), tDone, tFail);
			} else {
				// With no more pages to load, the next-channel slot is hidden entirely.
				nextChannelTitle.setVisibility(View.INVISIBLE);
			}
		} else {
			nextChannelTitle.setText(nextItem.getSearchItem().getChannel().getName());
			nextChannelTitle.setVisibility(View.VISIBLE);
			nextChannelArrow.setVisibility(View.VISIBLE);
			nextChannelLayout.setClickable(true);
		}
    }
    
}
