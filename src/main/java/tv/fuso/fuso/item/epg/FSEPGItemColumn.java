/*
 * Shows one EPG column as a list fragment whose rows come from an FSEPGColumnData and are fetched
 * page by page from the server. onActivityCreated takes the column data from the main activity or
 * creates a blank one, installs the adapter and calls Start. Start either calls Loading or
 * restores the saved scroll position. Loading queues a server request with a failure callback, and
 * Update refreshes the adapter and keeps loading while less than a page of items exists. The
 * scroll listeners store the first visible position and offset back into the column data and hide
 * or show the action bar in scenes 1 and 16; the casts to FusoMainActivity require the host to be
 * that activity.
 */
package tv.fuso.fuso.item.epg;

import android.support.v7.app.ActionBar;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ListFragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import tv.fuso.fuso.FusoMainActivity;
import tv.fuso.fuso.R;
import tv.fuso.fuso.popup.FSInfoPopup;
import tv.fuso.fuso.scene.FSBaseScene;
import tv.fuso.fuso.type.epg.FSEPGColumnData;

public class FSEPGItemColumn extends ListFragment	{
	FSBaseScene		currentActivity;

	View			currentView;
	View 			emptyView;
	RelativeLayout 	loadingMore;
	TextView 		loadingMoreText;

    ProgressBar 	gridcolumnProgress;
    TextView 		gridcolumnProgressText;

	protected boolean	scrollEnd = false;
	
	boolean			isTitleVisible = false;	

	/**
	 * When true, Start calls Loading once and then clears it; onActivityCreated sets it according
	 * to whether the reused column data already holds items.
	 */
	boolean			startLoad = true;
	/**
	 * Keeps the scroll listeners from queueing another page while one is pending; Loading sets it
	 * only when items already exist, and it is cleared on failure, when no pages remain, or when
	 * Update sees a full page.
	 */
	boolean			loadMoreItem = false;
	/**
	 * A negative value makes onCreateView fall back to the default column layout.
	 */
	int				layoutResourceId = -1;
	
	FSEPGColumnData	columnData = null;
	
	/**
	 * SwitchAdapter does nothing unless both the portrait and the landscape adapter are set;
	 * currentAdapter is whichever one is installed on the list.
	 */
	FSEPGItemAdapter	currentPortraitAdapter = null;
	FSEPGItemAdapter 	currentLandscapeAdapter = null;
	FSEPGItemAdapter	currentAdapter = null;
	/**
	 * Runs at most once, in onActivityCreated just before Start, and is then cleared.
	 */
	Runnable 			newColumnRunnable;
	
	View 	headerView = null;

    private SwipeRefreshLayout mSwipeRefreshLayout;
    
    private TextView	errorText;
    
    TextView swipeDownText;
    
    public boolean isLoadMoreItem() { return this.loadMoreItem; }
    public void setLoadMoreItem(boolean loadMoreItem) { this.loadMoreItem = loadMoreItem; }
    
	public FSBaseScene getCurrentActivity() { return currentActivity; }
	public void setCurrentActivity(FSBaseScene pActivity) { this.currentActivity = pActivity; }

	public ProgressBar getGridcolumnProgress() { return gridcolumnProgress; }
	public TextView getGridcolumnProgressText() { return gridcolumnProgressText; }

	/**
	 * Does nothing until onCreateView has found the footer view; a null text keeps the previous
	 * text.
	 */
	public void setLoadingMoreState(boolean pVisible, String pText)	{ 
		if( this.loadingMore != null )	{
			if( pVisible )	{ 
				this.loadingMore.setVisibility(View.VISIBLE); 
				if( pText != null )	{
					this.loadingMoreText.setText(pText);
				}
			} else this.loadingMore.setVisibility(View.GONE); 
		}
	}

	public boolean hasHeaderItem()	{ return false; }
	
	/**
	 * The activity given here is kept; onCreate falls back to getActivity() only when the fragment
	 * is built some other way, such as by the framework's no-argument constructor.
	 */
	public static FSEPGItemColumn newInstance(FSBaseScene pActivity, Runnable pNewColumnRunnable)	{
		Log.i("fuso", "FSEPGItemColumn.newInstance");
		final FSEPGItemColumn returnColumn = new FSEPGItemColumn();
		returnColumn.newColumnRunnable = pNewColumnRunnable;
		returnColumn.setCurrentActivity(pActivity);
		return returnColumn;
    }
	
    @Override
    public void onCreate(Bundle savedInstanceState)	{
		Log.i("fuso", "FSEPGItemColumn.onCreate");
    	if( this.currentActivity == null )	{ this.currentActivity = (FSBaseScene) getActivity(); }
    	super.onCreate(savedInstanceState);
    }
    
    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)	{
		Log.i("fuso", "FSEPGItemColumn.onCreateView");
    	if( this.layoutResourceId < 0 )	{ this.layoutResourceId = R.layout.epgitemcolumn; }
		currentView = inflater.inflate(layoutResourceId, container, false);
		
		loadingMore = (RelativeLayout) currentView.findViewById(R.id.gridcolumnmore);
		loadingMoreText = (TextView) currentView.findViewById(R.id.gridcolumnmoreprogresstext);
		
    	emptyView = (View) currentView.findViewById(R.id.gridcolumnempty);
    	gridcolumnProgress = (ProgressBar) currentView.findViewById(R.id.gridcolumnprogress);
    	gridcolumnProgressText = (TextView) currentView.findViewById(R.id.gridcolumnprogresstext);
    	
    	swipeDownText = (TextView) currentView.findViewById(R.id.mainitemcolumn_swipedowntext);
    	
        mSwipeRefreshLayout = (SwipeRefreshLayout) currentView.findViewById(R.id.swipe_container);
        if( this.mSwipeRefreshLayout != null )	{
            // Asks the main activity to refresh, then after 2000 ms stops the spinner and brings
            // back an action bar that a drag had hidden, together with hiding the swipe hint.
            mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                	((FusoMainActivity)currentActivity).RefreshColumn();

                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mSwipeRefreshLayout.setRefreshing(false);
                            if( currentActivity != null && currentActivity.getSupportActionBar() != null )	{
                    	    	if( swipeDownText != null )	{
                    				if( !currentActivity.getSupportActionBar().isShowing() )	{
                    					currentActivity.getSupportActionBar().show();
                    					swipeDownText.setVisibility(View.GONE);
            	    				}
                    	    	}
                            }
                        }
                    }, 2000 );
                }
            });
            
            mSwipeRefreshLayout.setColorScheme(R.color.defpopup_header, R.color.defmenupoint_f, R.color.settings_slidingbar, R.color.ccc);
            // While a drag moves (ACTION_MOVE) the action bar is hidden and the swipe hint shown;
            // any other action restores both. Returning false lets the refresh layout still handle
            // the touch.
            mSwipeRefreshLayout.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
            		Log.i("fuso", "FSEPGItemColumn.mSwipeRefreshLayout.onTouch");
                    ActionBar tBar = null;

    		    	if( currentActivity != null )	{
    		    		tBar = currentActivity.getSupportActionBar();
    		    		if( swipeDownText != null )	{
    			    		if( tBar != null )	{
        		    			if( event.getAction() == MotionEvent.ACTION_MOVE )	{
        		    				swipeDownText.setVisibility(View.VISIBLE);
        		    				currentActivity.getSupportActionBar().hide();
        		    			} else	{
            	    				if( !currentActivity.getSupportActionBar().isShowing() )	{
            	    					currentActivity.getSupportActionBar().show();
            	    					swipeDownText.setVisibility(View.GONE);
                	    			}
        		    			}
        		    		}
    		    		}
    		    	}

                    return false;
                }
            });
            
        }
        
        return currentView;
    }
    
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)	{
    	Log.i("fuso", "FSEPGItemColumn.onViewCreated");
        super.onViewCreated(view, savedInstanceState);

    	getListView().setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        getListView().setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            	Log.d("fuso", "FSEPGItemColumn.onScrollStateChanged() - scrollState == " + scrollState);
            	// getThisColumn is reached through a cast, so the installed adapter must be an
            	// FSEPGItemAdapter.
            	if( getListAdapter() != null )	{
            		FSEPGItemAdapter		tItemAdapter 	= ((FSEPGItemAdapter) getListAdapter());
                    FSEPGItemColumn 		tItemColumn 	= tItemAdapter.getThisColumn();
    		    	View 					tView 			= null;

    				switch (scrollState) {
    				case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
    					break;
    				
    				case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
    					break;
    				
    				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
    					if( (getListView() != null) && (columnData != null) )	{
    	        			Log.i("fuso", "getListView().getLastVisiblePosition() == " + getListView().getLastVisiblePosition() + " - getListView().getCount() == " + getListView().getCount());
    						// The top test is checked first, so a short list that is fully visible
    						// from position 0 never triggers a load here. Otherwise, with 30 rows,
    						// the bottom is reached when the last visible index is 29.
    						if(getListView().getFirstVisiblePosition() == 0) {
								Log.v("fuso", "List on Top");
    	        			}	else if (getListView().getLastVisiblePosition() + 1 == getListView().getCount()) {
								Log.v("fuso", "List Ended");
    						
								if( !isLoadMoreItem() )	{ tItemColumn.Loading(); }
    	        			}

						    tView = getListView().getChildAt(0);
					        // The action bar auto-hides only in scenes 1 and 16: a stored first
					        // position of 3 against a current one of 5 means the user scrolled
					        // down, so the bar hides; scrolling back up shows it again.
					        if( ((currentActivity.getSupportActionBar() != null) && ((currentActivity.getCurrentSceneId() == 1) || (currentActivity.getCurrentSceneId() == 16) ) ) )	{
					    		if( columnData.getFirstVisiblePos() != getListView().getFirstVisiblePosition() )	{
					    			if( columnData.getFirstVisiblePos() < getListView().getFirstVisiblePosition() )	{
					    				if( currentActivity.getSupportActionBar().isShowing() == true )	{ currentActivity.getSupportActionBar().hide(); }
					    			} else	{
					    				if( currentActivity.getSupportActionBar().isShowing() == false )	{ currentActivity.getSupportActionBar().show(); }
					    			}
					    		}
					        }

						    // The saved position and the first child's top pixel offset are what
						    // Start and SwitchAdapter later use to restore the list.
						    columnData.setFirstVisiblePos(getListView().getFirstVisiblePosition());
						    columnData.setFirstVisibleOffset((tView == null) ? 0 : tView.getTop());
    					}
    					
    					break;
    					
    				default:
    					break;
    				}
            	}
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,	int visibleItemCount, int totalItemCount) {
            	Log.d("fuso", "FSEPGItemColumn.onScroll() - firstVisibleItem == " + firstVisibleItem + " - visibleItemCount == " + visibleItemCount + " - totalItemCount == " + totalItemCount);
            	if( (getListAdapter() != null) && (getListView() != null) && (columnData != null) )	{
            		FSEPGItemColumn			tItemColumn 	= ((FSEPGItemAdapter) getListAdapter()).getThisColumn();
			    	View					tView 			= null;
	        			
	        		if( getListView().getFirstVisiblePosition() == 0) {
						Log.v("fuso", "List on Top");
	        		}	else if (getListView().getLastVisiblePosition() + 1 == getListView().getCount() - 5) {
						Log.v("fuso", "List Ended");
				    	//əlavə data yüklənmə əmrini verin
						if( !isLoadMoreItem() )	{ tItemColumn.Loading(); }
	        		}

			    	tView = getListView().getChildAt(0);

			        if( ((currentActivity.getSupportActionBar() != null) && ((currentActivity.getCurrentSceneId() == 1) || (currentActivity.getCurrentSceneId() == 16) ) ) )	{
			    		if( columnData.getFirstVisiblePos() != getListView().getFirstVisiblePosition() )	{
			    			if( columnData.getFirstVisiblePos() < getListView().getFirstVisiblePosition() )	{
			    				if( currentActivity.getSupportActionBar().isShowing() == true )	{ currentActivity.getSupportActionBar().hide(); }
			    			} else	{
			    				if( currentActivity.getSupportActionBar().isShowing() == false )	{ currentActivity.getSupportActionBar().show(); }
			    			}
			    		}
			        }

			        columnData.setFirstVisiblePos(getListView().getFirstVisiblePosition());
			        columnData.setFirstVisibleOffset((tView == null) ? 0 : tView.getTop());
            	}

            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)	{
		Log.i("fuso", "FSEPGItemColumn.onActivityCreated");
        super.onActivityCreated(savedInstanceState);
		if( emptyView != null ) getListView().setEmptyView(emptyView);
		boolean	doStart = false;

		// In scene 16 the column data setup and the Start call are both skipped, so columnData
		// stays whatever was set before.
		if( currentActivity.getCurrentSceneId() != 16 )	{
			// Reuses the activity's current sub-column. If it already has items no load is
			// started; otherwise its last page is set to -1, which makes Loading show the plain
			// loading text instead of a percentage.
			if( ((FusoMainActivity)currentActivity).getCurrentEpgSubColumn() != null ) {
				setColumnData(((FusoMainActivity)currentActivity).getCurrentEpgSubColumn(), true);
				if( (((FusoMainActivity)currentActivity).getCurrentEpgSubColumn().getItemsAll() != null) && (((FusoMainActivity)currentActivity).getCurrentEpgSubColumn().getItemsAll().size() != 0) ) {
					startLoad = false;
				} else	{
					((FusoMainActivity)currentActivity).getCurrentEpgSubColumn().setLastPage(-1);
					startLoad = true;
				}

				doStart = true;
			} else	{
				// With no current sub-column, a blank one is created, linked to this fragment and
				// stored on the activity, and no load is started.
				FSEPGColumnData tData = new FSEPGColumnData(currentActivity);
				tData.setBlank(true);
				setColumnData(tData, true);
				((FusoMainActivity)currentActivity).setCurrentEpgSubColumn(columnData);
				startLoad = false;
			}
		}

		// On the first pass setColumnData above ran before any adapter existed, so ChangeAdapter
		// was skipped there and the adapter is built here instead.
		if( currentAdapter == null ) {
			currentAdapter = new FSEPGItemAdapter(currentActivity, R.layout.griditemholder, this, false);
		}

		setListAdapter(currentAdapter);
		if( currentActivity.getCurrentSceneId() != 16 )	{
			// Start runs when reused data was found, or when a new-column callback is pending and
			// the data is blank.
			if( doStart || ((newColumnRunnable != null) && (columnData.isBlank() == true)) )	{
				if( newColumnRunnable != null )	{
					newColumnRunnable.run();
					newColumnRunnable = null;
				}
				Start();
			}
		}
    }

    @Override
    public void onStart()	{ 
		Log.i("fuso", "FSEPGItemColumn.onStart()");
		super.onStart(); 
	}

    @Override
    public void onResume()	{ 
		Log.i("fuso", "FSEPGItemColumn.onResume()");
		super.onResume(); 
	}

    @Override
    public void onPause()	{ 
		Log.i("fuso", "FSEPGItemColumn.onPause()");
		super.onPause(); 
	}
    
    @Override
    public void onStop()	{ 
		Log.i("fuso", "FSEPGItemColumn.onStop()");
		super.onStop(); 
	}

    @Override
    public void onDestroyView()	{ 
		Log.i("fuso", "FSEPGItemColumn.onDestroyView()");
		super.onDestroyView(); 
	}
    
    @Override
    public void onDestroy() { 
		Log.i("fuso", "FSEPGItemColumn.onDestroy()");
		super.onDestroy(); 
	}
    
    @Override
    public void onSaveInstanceState(Bundle outState) {
		Log.i("fuso", "FSEPGItemColumn.onSaveInstanceState");
        super.onSaveInstanceState(outState);
    }
    
	@Override
	public void onListItemClick(ListView l, View v, int position, long id)	{
		super.onListItemClick(l, v, position, id);
		// Because hasHeaderItem returns false here, every click opens its item; an override
		// returning true makes position 0 ignore clicks.
		if( hasHeaderItem() && (position == 0) )	{ 
		} else {
			FSEPGItem tItem	= (FSEPGItem) l.getItemAtPosition(position);
			if( tItem != null )	{ tItem.Open(); }
		}
	}

	public void setStartLoad(boolean pStartLoad) { this.startLoad = pStartLoad; }
	
	public FSEPGColumnData getColumnData() { return columnData; }
	public void setColumnData(FSEPGColumnData pColumnData) { setColumnData(pColumnData, false); }
	/**
	 * pLink registers this fragment on the data object. Once an adapter exists, replacing the data
	 * also rebuilds the adapter through ChangeAdapter.
	 */
	public void setColumnData(FSEPGColumnData pColumnData, boolean pLink)	{
		Log.i("fuso", "FSEPGItemColumn.setColumnData()");
		this.columnData = pColumnData;
		if( columnData != null )	{
			if( pLink )	{ columnData.setItemColumn(this); }
			if( currentAdapter != null )	{ ChangeAdapter(); }
		}
	}


	
	public TextView getErrorText() { return errorText; }
	public void setErrorText(TextView pErrorText) { this.errorText = pErrorText; }


	
	public void Start()	{
		((FusoMainActivity)currentActivity).UpdateTitle();

		if( startLoad ) {
			Loading();
			startLoad = false;
		} else	{
			// In scenes 1 and 16 the offset is raised by the action bar height so the row is not
			// hidden behind it; for example, an offset of -12 with a 56 px bar gives 44.
			if( (getListView() != null) && (getListView().getCount() > 0) )	{
				if( (currentActivity.getSupportActionBar() != null) && ((currentActivity.getCurrentSceneId() == 1) || (currentActivity.getCurrentSceneId() == 16)) )	{
					getListView().setSelectionFromTop(columnData.getFirstVisiblePos(), columnData.getFirstVisibleOffset() + currentActivity.getSupportActionBar().getHeight());
				} else	{
				    getListView().setSelectionFromTop(columnData.getFirstVisiblePos(), columnData.getFirstVisibleOffset());
				}
			}

			if( (columnData.getItems() == null) || (columnData.getItems().size() == 0) )	{
				Log.e("fuso", "FSEPGItemColumn.Start() - columnData.getItems() == 0");
				// The empty state is shown only when the last page is 0 and the maximum page is
				// not 1.
				if( (columnData.getLastPage() == 0) && (columnData.getMaxPage() != 1) ) {
	        		if( getListView() != null )	{
	        			setEmptyState();
	        			setLoadingMoreState(false, null);
	        		}
				}
			}
		}
    }

	/**
	 * When no pages remain, no request is sent; instead the retry counter and the load-more flag
	 * are reset and the empty state is shown.
	 */
	public void Loading()	{
		if( columnData.isMorePage() )	{
			// Filtering stays off while a request is in flight; setEmptyState turns it back on.
			columnData.setFilterEnbaled(false);

			if( (columnData.getItems() != null) && (columnData.getItems().size() > 0) )	{
		    	setLoadMoreItem(true);
			}

			if( columnData.getLastPage() > -1 )	{
				// Example: last page 2 and max page 10 give (2 + 2) / 10 = 0.4, which is shown as
				// "40%".
				double tDiv = ((double) (columnData.getLastPage() + 2)) / (double) columnData.getMaxPage();
				long percent = Math.round(tDiv * 100);
				setLoadingMoreState(true, String.valueOf(percent) + "%");
			} else	{
				setLoadingMoreState(true, currentActivity.getString(R.string.loading));
			}

			// The callback can run off the UI thread, so it hops onto it before resetting the
			// flags, showing the failure toast and the empty state.
			Runnable tFail = new Runnable()	{
				@Override
				public void run() {
					if( currentActivity == null )	{ 
						Log.d("fuso", "currentActivity == null --> return");
					} else	{
						Log.d("fuso", "currentActivity != null --> continue");
						currentActivity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
							    setLoadingMoreState(false, null);
							    setLoadMoreItem(false);
	        					currentActivity.getSafeToast().show(R.string.def_service_fail);
								setEmptyState();
							}
						});
					}
				}
			};

			// Only the column data and the failure callback are passed; the success argument is
			// null.
			currentActivity.getFsServer().AddLoadEpgColumn(columnData, null, tFail);
		} else	{
			updateTryCount		= 0;
			setLoadMoreItem(false);
			setEmptyState();
			setLoadingMoreState(false, null);
		}
    }
	
    /**
     * Refreshes the title and the adapter after the column data changes, then decides whether to
     * load more. Both currentAdapter and the list view must exist.
     */
    public void Update()	{
		((FusoMainActivity)currentActivity).UpdateTitle();
		
		scrollEnd = false;
		int tLastPage = columnData.getLastPage();
		
		// The load-more state is pushed to the adapter now and again in a posted runnable, so it
		// is applied once more after the pending layout pass that notifyDataSetChanged triggers.
		if( isLoadMoreItem() )
		{
			currentAdapter.setLoadMoreItemState(true);
		} else {
			currentAdapter.setLoadMoreItemState(false);
		}
		
		currentAdapter.notifyDataSetChanged();

		getListView().post(new Runnable() {
			@Override
			public void run() {
				if( isLoadMoreItem() )
				{
					currentAdapter.setLoadMoreItemState(true);
				} else {
					currentAdapter.setLoadMoreItemState(false);
				}
			}
		});

	    setLoadingMoreState(false, null);

    	// While fewer items than one page exist, loads repeat automatically: the counter allows 10
    	// tries (values 0 to 9). At 10 a popup asks the user whether to go on; Done resets the
    	// counter and loads again, and Cancel resets it and shows the empty state.
    	if( (columnData.getItems().size() < currentActivity.getFsUser().getItemPerPage()) )	{
    		if( (updateTryCount == -1) || (updateTryCount < 10) ) {
    			updateTryCount++;
    			Loading();
    		} else	{
    			Runnable tDone = new Runnable() {
    				@Override
    				public void run() {
			    		Log.d("FSEPGItem", "tDone Run");
						if( currentActivity == null )	{ 
							Log.d("fuso", "currentActivity == null --> return");
						} else	{
							Log.d("fuso", "currentActivity != null --> continue");
			    			currentActivity.runOnUiThread(new Runnable() {
			    				@Override
			    				public void run() {
									updateTryCount		= 0;
									Loading();
			    				}
			    			});
						}
    				}
    			};

    			Runnable tCancel = new Runnable() {
    				@Override
    				public void run() {
			    		Log.d("FSEPGItem", "tDone Run");
						if( currentActivity == null )	{ 
							Log.d("fuso", "currentActivity == null --> return");
						} else	{
							Log.d("fuso", "currentActivity != null --> continue");
			    			currentActivity.runOnUiThread(new Runnable() {
			    				@Override
			    				public void run() {
									updateTryCount		= 0;
			    					setEmptyState();
				        			setLoadingMoreState(false, null);
									setLoadMoreItem(false);
			    				}
			    			});
						}
    				}
    			};

    			FSInfoPopup tPopup = currentActivity.getNewInfoPopup();
    			tPopup.setDoneBtnText( currentActivity.getString(R.string.content_filter_warn_ok) );
    			tPopup.setDone(tDone);
    			tPopup.setCancelBtnText( currentActivity.getString(R.string.content_filter_warn_cancel) );
    			tPopup.setCancel(tCancel);
    			tPopup.setTitleText( currentActivity.getString(R.string.content_filter_warn_title) );
				tPopup.setMsgText( currentActivity.getString(R.string.content_filter_warn_msg) );
    			tPopup.showPopup(true, false, true, true);
    		}
    	} else	{
			// A full page resets the retry count for the next short result.
			updateTryCount		= 0;
			setLoadMoreItem(false);
		}

    }
	
	/**
	 * Counts consecutive automatic loads in Update; it is reset by a full page, by running out of
	 * pages, or by either popup button.
	 */
	int		updateTryCount		= 0;
	/**
	 * Builds a fresh adapter each time so the list binds to the current column data, then shows
	 * the loading spinner until data arrives.
	 */
	public void ChangeAdapter()	{
		Log.i("fuso", "FSEPGItemColumn.ChangeAdapter()");
		currentAdapter = new FSEPGItemAdapter(currentActivity, R.layout.griditemholder, this, false);
		setListAdapter(currentAdapter);
		setLoadingState();
	}

    /**
     * On normal or small screens, picks the portrait or landscape adapter to match the
     * orientation. It then resets the saved offset to 0 and jumps back to the saved first
     * position, below the action bar in scenes 1 and 16.
     */
    public void SwitchAdapter()	{
    	if( (this.currentLandscapeAdapter != null) && (currentPortraitAdapter != null) )	{
	    	if( ((FusoMainActivity)currentActivity).isScreenNormalOrSmall() )	{
	        	if( ((FusoMainActivity)currentActivity).isScreenNormalOrSmallAndPortrait() )	{
	    			currentAdapter = currentPortraitAdapter;
	    			setListAdapter(currentAdapter);
	    	    } else	{
	    	    	currentAdapter = currentLandscapeAdapter;
	    			setListAdapter(currentAdapter);
	    	    }

	        	currentAdapter.notifyDataSetChanged();
	    	    if( getListView() != null )	{
	    		    columnData.setFirstVisibleOffset(0);
	    	    	if( (currentActivity.getSupportActionBar() != null) && ((currentActivity.getCurrentSceneId() == 1) || (currentActivity.getCurrentSceneId() == 16)) )	{
	    		    	getListView().setSelectionFromTop(columnData.getFirstVisiblePos(), currentActivity.getSupportActionBar().getHeight());
	    	    	} else	{
	    		    	getListView().setSelectionFromTop(columnData.getFirstVisiblePos(), 0);
	    	    	}
	    	    }
	    	}
    	}
    }

	/**
	 * Hides the spinner and shows the progress text in its place, turns filtering back on and
	 * hides the footer; it needs the views from onCreateView.
	 */
	public void setEmptyState()	{
		columnData.setFilterEnbaled(true);
		getGridcolumnProgress().setVisibility(View.GONE);
		getGridcolumnProgressText().setVisibility(View.VISIBLE);
		
		setLoadingMoreState(false, null);
	}
	
	public void setLoadingState()	{
		getGridcolumnProgress().setVisibility(View.VISIBLE);
		getGridcolumnProgressText().setVisibility(View.GONE);
	}
}
