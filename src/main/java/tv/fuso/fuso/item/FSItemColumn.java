/*
 * Shows one column of items from an FSColumnData as a list, fetching pages through the scene's
 * server and switching between spinner, empty-text and "loading more" indicators. onCreateView
 * inflates layoutResourceId and finds the indicator views and the swipe container. onViewCreated
 * installs the scroll listener, which calls Loading near the list end and hides or shows the
 * action bar by scroll direction. onActivityCreated attaches the optional header and the adapter.
 * Start either triggers the first Loading or restores the saved scroll position. Update redraws
 * the adapter and calls Loading again while fewer than a page of items exist, at most ten times
 * before asking the user.
 */
package tv.fuso.fuso.item;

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
import tv.fuso.fuso.type.FSColumnData;

public class FSItemColumn extends ListFragment {

	/**
	 * The hosting scene, filled from getActivity() in onCreate unless set earlier; several paths
	 * cast it to FusoMainActivity, so they need that subclass.
	 */
	FSBaseScene currentActivity = null;
	
	View currentView = null;
	
	/**
	 * Only reset to false by Update.
	 */
	protected boolean scrollEnd = false;

	boolean isTitleVisible = false;

	/**
	 * While true, the next Start calls Loading instead of restoring the scroll position; Start
	 * clears it after the first load.
	 */
	boolean startLoad = true;
	/**
	 * Set by Loading only when the list already has items; the scroll listeners skip Loading while
	 * it is true, and Update, the failure callback and the no-more-pages branch clear it.
	 */
	boolean loadMoreItem = false;

	RelativeLayout loadingMore = null;
	TextView loadingMoreText = null;
	
	/**
	 * Holds the items, paging state and the saved first-visible position and offset; Start,
	 * Loading, Update and the state setters dereference it without a null check, so it must be set
	 * first.
	 */
	FSColumnData columnData = null;
	/**
	 * Portrait and landscape adapters are read only by SwitchAdapter, which does nothing unless
	 * both are set.
	 */
	FSItemAdapter currentPortraitAdapter = null;
	FSItemAdapter currentLandscapeAdapter = null;
	FSItemAdapter currentAdapter = null;
	View headerView = null;
	View emptyView = null;
	
	/**
	 * Counts consecutive Update calls that found fewer than a page of items; reset to 0 whenever a
	 * full page exists or loading stops.
	 */
	int updateTryCount = 0;
	
	ProgressBar gridcolumnProgress = null;
	TextView gridcolumnProgressText = null;
	TextView swipeDownText = null;
	
	/**
	 * Layout inflated by onCreateView; it must contain swipe_container, which is used without a
	 * null check.
	 */
	int layoutResourceId;

	public boolean isLoadMoreItem() {
		return loadMoreItem;
	}

	public void setLoadMoreItem(boolean loadMoreItem) {
		this.loadMoreItem = loadMoreItem;
	}

	public FSBaseScene getCurrentActivity() {
		return currentActivity;
	}

	public void setCurrentActivity(FSBaseScene pActivity) {
		this.currentActivity = pActivity;
	}

	public ProgressBar getGridcolumnProgress() {
		return gridcolumnProgress;
	}

	public TextView getGridcolumnProgressText() {
		return gridcolumnProgressText;
	}

	/**
	 * Before onCreateView finds the row this does nothing; a null pText keeps the previous text on
	 * screen.
	 */
	public void setLoadingMoreState(boolean pVisible, String pText) {

		if (loadingMore != null) {
			if (pVisible) {
				loadingMore.setVisibility(View.VISIBLE);
				if (pText != null) {
					loadingMoreText.setText(pText);
				}
			} else {
				loadingMore.setVisibility(View.GONE);
			}
		}
	}
	
	//class extends FSItemColumn can override this method to show header item
	public boolean hasHeaderItem(){
		// When true, onActivityCreated adds an FSItemHeader as list position 0 and onListItemClick
		// ignores clicks on it.
		return false;
	}

	public FSItemColumn() {
		super();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.i("fuso", "FSItemColumn.onCreate");
		// Keeps a scene injected through setCurrentActivity; otherwise the host activity is used,
		// which must be an FSBaseScene or the cast throws.
		if (this.currentActivity == null) {
			this.currentActivity = (FSBaseScene) getActivity();
		}
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.i("fuso", "FSItemColumn.onCreateView");
       
		// attachToRoot is false because the fragment framework adds the returned view to container
		// itself.
		currentView = inflater.inflate(layoutResourceId, container, false);
		
		loadingMore = (RelativeLayout) currentView.findViewById(R.id.gridcolumnmore);

		loadingMoreText = (TextView) currentView
				.findViewById(R.id.gridcolumnmoreprogresstext);

		emptyView = currentView.findViewById(R.id.gridcolumnempty);

		gridcolumnProgress = (ProgressBar) currentView
				.findViewById(R.id.gridcolumnprogress);
		gridcolumnProgressText = (TextView) currentView
				.findViewById(R.id.gridcolumnprogresstext);
				
		swipeDownText = (TextView) currentView 
				.findViewById(R.id.mainitemcolumn_swipedowntext);
			mSwipeRefreshLayout = (SwipeRefreshLayout) currentView.findViewById(R.id.swipe_container);
	        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
	            @Override
	            public void onRefresh() {
	            	
	                ((FusoMainActivity) currentActivity).RefreshColumn();
	                // The spinner is stopped on a fixed 2000 ms timer, not when the refresh
	                // finishes, and the action bar hidden during the pull is brought back then.
	                new Handler().postDelayed(new Runnable(){
	            		@Override
	            		public void run(){
	            			mSwipeRefreshLayout.setRefreshing(false);
	            			
	        				if (currentActivity != null && currentActivity.getSupportActionBar() != null && swipeDownText != null && !currentActivity.getSupportActionBar().isShowing()) {
	        					
	        					currentActivity.getSupportActionBar().show();
	        					swipeDownText.setVisibility(View.GONE);
	        				}
	        					        				
	            		}
	            	},2000);
	            }
	        });

	        mSwipeRefreshLayout.setColorScheme(R.color.defpopup_header, R.color.defmenupoint_f,R.color.settings_slidingbar,
	        	R.color.ccc);
		// A move hides the action bar and shows the swipe-down hint; any other action such as
		// down, up or cancel restores both. Returning false leaves the gesture to the
		// SwipeRefreshLayout.
		mSwipeRefreshLayout.setOnTouchListener(new View.OnTouchListener(){

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				Log.i("fuso", "FSItemColumn.mSwipeRefreshLayout.onTouch");
				
				if (currentActivity != null && currentActivity.getSupportActionBar() != null && swipeDownText != null){
					
					if (event.getAction() == MotionEvent.ACTION_MOVE){
						
						swipeDownText.setVisibility(View.VISIBLE);
						currentActivity.getSupportActionBar().hide();
					} else if (!currentActivity.getSupportActionBar().isShowing())
					{
					
						currentActivity.getSupportActionBar().show();
						swipeDownText.setVisibility(View.GONE);
					}
				}
				return false;
			}					
		});

		return currentView;
	}
	

	 @Override
	 public void onViewCreated(View view, Bundle savedInstanceState ) {
		
		 Log.i("fuso", "FSItemColumn.onViewCreated");		
	     
	     super.onViewCreated(view, savedInstanceState);

	   
	     getListView().setChoiceMode(ListView.CHOICE_MODE_SINGLE);
	     
	     getListView().setOnScrollListener(new AbsListView.OnScrollListener() {
	    	 public void onScroll (AbsListView view, int firstVisibleItem,
	                 int visibleItemCount, int totalItemCount) {
	    		 
	    		 Log.d("fuso", "FSItemColumn.onScroll() - firstVisibleItem == " + firstVisibleItem + " - visibleItemCount == " + visibleItemCount + " - totalItemCount == " + totalItemCount);

					// onScroll fires often, so this is the early load trigger;
					// onScrollStateChanged repeats the checks once scrolling stops.
					if (getListAdapter() != null && getListView() != null && columnData != null) {
						
						FSItemColumn tItemColumn = ((FSItemAdapter) getListAdapter())
								.getThisColumn();
						// The end test uses equality, so it fires only when exactly five rows
						// remain below the last visible one. Example: 40 rows and last visible
						// position 34 give 35 == 35 and call Loading; a fling that skips that spot
						// is caught by the idle check at the true end.
						if (getListView().getFirstVisiblePosition() == 0) {
							
							Log.v("fuso", "List on Top");
							
						} else if (getListView().getLastVisiblePosition() + 1 == getListView().getCount() - 5) {
							
							Log.v("fuso", "List Ended");

							if (!isLoadMoreItem()) {
								
								tItemColumn.Loading();
							}
						}
						
						View tView = getListView().getChildAt(0);

						// Only a change of the first visible row counts: a larger index than the
						// saved one means scrolling down and hides the bar, a smaller one shows
						// it, so scrolling within a row never toggles it.
						if (currentActivity.getSupportActionBar() != null && columnData.getFirstVisiblePos() != getListView().getFirstVisiblePosition()) {
							
							if (columnData.getFirstVisiblePos() < getListView().getFirstVisiblePosition()) {
								if (currentActivity.getSupportActionBar().isShowing()) {
									currentActivity.getSupportActionBar().hide();
								}
							}
							else {
								if (!currentActivity.getSupportActionBar().isShowing()) {
									currentActivity.getSupportActionBar().show();
								}
							}
						}
						
						// Saves the row and its pixel top (0 when the list has no children) for
						// Start and SwitchAdapter to restore.
						columnData.setFirstVisiblePos(getListView().getFirstVisiblePosition());
						columnData.setFirstVisibleOffset(tView==null?0:tView.getTop());
					}
	    	 }
	    	 
	    	 public void onScrollStateChanged(AbsListView view, int scrollState) { 
	    		 Log.d("fuso", "FSItemColumn.onScrollStateChanged() - scrollState == " + scrollState);
	    		 	
	    		 if (getListAdapter() != null) {
							
							FSItemColumn tItemColumn = ((FSItemAdapter) getListAdapter())
									.getThisColumn();
							
							// Same checks as onScroll, but the end test here requires the very
							// last row to be visible.
							if (scrollState == 0) { //SCROLL_STATE_IDLE = 0;
								
								if (getListView() != null && columnData != null) {
									
									Log.i("fuso", "getListView().getLastVisiblePosition() == " + getListView().getLastVisiblePosition() + " - getListView().getCount() == " + getListView().getCount());
									if (getListView().getFirstVisiblePosition() == 0) {
										
										Log.v("fuso", "List on Top");
										
									} else if (getListView().getLastVisiblePosition() + 1 == getListView().getCount()) {
										
										Log.v("fuso", "List Ended");

										if (!isLoadMoreItem()) {
											
											tItemColumn.Loading();
										}
									}
									
									View tView = getListView().getChildAt(0);

									if (currentActivity.getSupportActionBar() != null && columnData.getFirstVisiblePos() != getListView().getFirstVisiblePosition()) {
										
										if (columnData.getFirstVisiblePos() < getListView().getFirstVisiblePosition()) {
											if (currentActivity.getSupportActionBar().isShowing()) {
												currentActivity.getSupportActionBar().hide();
											}
										}
										else {
											if (!currentActivity.getSupportActionBar().isShowing()) {
												currentActivity.getSupportActionBar().show();
											}
										}
									}
									
									columnData.setFirstVisiblePos(getListView().getFirstVisiblePosition());
									columnData.setFirstVisibleOffset(tView==null?0:tView.getTop());
								}
							}
				        } 
	    		 }
		 });
	 }

	 private SwipeRefreshLayout mSwipeRefreshLayout;
	 
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		Log.i("fuso", "FSItemColumn.onActivityCreated");		
	     
	     super.onActivityCreated(savedInstanceState);

	     if (emptyView != null) {
	    	 // Set here because the list view exists only after the view is created.
	    	 getListView().setEmptyView(emptyView);
	     }

	     // Add header view to the list
	     if(hasHeaderItem()){	    	 

	    	 // The header uses the same holder layout and ItemViewHolder tag as regular rows and
	    	 // is drawn at once; it is added before setListAdapter below, which older ListView
	    	 // versions require.
	    	 headerView = currentActivity.getLayoutInflater().inflate(
					R.layout.griditemholder, null);
	    	 
	    	 FSItemAdapter.ItemViewHolder holder = new FSItemAdapter.ItemViewHolder();
	    	 holder.holderClass = new FSItemHeader( (ViewGroup ) headerView, currentActivity, R.layout.griditemheader, null, this);
	    	 headerView.setTag(holder);
	    	 
	    	 getListView().addHeaderView(headerView, null, true);
	    	 holder.holderClass.Draw();
	     }
	        
	     // On first creation no adapter exists, because setColumnData builds one only when
	     // currentAdapter is already set; on later view recreation the existing adapter is
	     // reattached.
	     if (currentAdapter == null) {	
	    	 currentAdapter = new FSItemAdapter(currentActivity, R.layout.griditemholder, this, false);
	     }
	     setListAdapter(currentAdapter);
	 }

	 @Override
		public void onStart() {
			Log.i("fuso", "FSItemColumn.onStart()");
	
			super.onStart();
		}
		
		@Override
		public void onResume() {
			Log.i("fuso", "FSItemColumn.onResume()");

			super.onResume();
		}

		@Override
		public void onPause() {
			Log.i("fuso", "FSItemColumn.onPause()");

			super.onPause();
		}
		@Override
		public void onStop() {
			Log.i("fuso", "FSItemColumn.onStop()");

			super.onStop();
		}

		@Override
		public void onDestroyView() {
			Log.i("fuso", "FSItemColumn.onDestroyView()");

			super.onDestroyView();
		}

		@Override
		public void onDestroy() {
			Log.i("fuso", "FSItemColumn.onDestroy()");

			super.onDestroy();
		}
		
		@Override
		public void onSaveInstanceState(Bundle outState) {
			Log.i("fuso", "FSItemColumn.onSaveInstanceState");

			super.onSaveInstanceState(outState);
		}
		
		@Override
		public void onListItemClick(ListView l, View v, int position, long id) {
			super.onListItemClick(l, v, position, id);

			// ListView positions count the header, so position 0 is skipped only when a header was
			// added; every adapter item must be an FSItem for this cast.
			if (hasHeaderItem() == false || position != 0 ) {
				
				FSItem tItem = (FSItem) l.getItemAtPosition(position);

				if (tItem != null) {
					tItem.Open();
				}
			}
		}

	 //------------------------------------------------------------------------------------
	
		public void setStartLoad(boolean pStartLoad) {
			this.startLoad = pStartLoad;
		}

		public FSColumnData getColumnData() {
			return columnData;
		}

		public void setColumnData(FSColumnData pColumnData) {
			
			setColumnData(pColumnData, false);
		}

		/**
		 * With pLink the data also gets a reference back to this column. If an adapter already
		 * exists, ChangeAdapter replaces it so the new data is shown; before onActivityCreated the
		 * data is only stored.
		 */
		public void setColumnData(FSColumnData pColumnData, boolean pLink) {
			Log.i("fuso", "FSItemColumn.setColumnData()");
			this.columnData = pColumnData;
			if (this.columnData != null)
			{
				if (pLink) {
					this.columnData.setItemColumn(this);
				}

				if (currentAdapter != null) {

					ChangeAdapter();
				}
			}
		}

		TextView errorText = null;

		public TextView getErrorText() {
			return errorText;
		}
	
		public void setErrorText(TextView pErrorText) {
			errorText = pErrorText;
		}
		
		/**
		 * Later calls restore the saved row, pushing it below the action bar when there is one.
		 * Example: saved offset -20 and bar height 56 put the row's top at 36 px. An empty column
		 * with lastPage 0 and maxPage other than 1 then gets the empty state.
		 */
		public void Start() {
			
			((FusoMainActivity) currentActivity).UpdateTitle();
			if (startLoad) {

				Loading();
				startLoad = false;
			} else {
				if (getListView() != null && getListView().getCount() > 0) {

					if (currentActivity.getSupportActionBar() != null) {
						getListView().setSelectionFromTop(columnData.getFirstVisiblePos(), columnData.getFirstVisibleOffset() + currentActivity.getSupportActionBar().getHeight());
					}
					else {
						getListView().setSelectionFromTop(columnData.getFirstVisiblePos(), columnData.getFirstVisibleOffset());
					}

				}
				if (columnData.getItems() == null || columnData.getItems().size() == 0) {
					Log.e("fuso", "FSItemColumn.Start() - columnData.getItems() == 0");
					if (columnData.getLastPage() == 0 && columnData.getMaxPage() != 1 && getListView() != null) {
						setEmptyState();
						setLoadingMoreState(false, null);
					}
				}
			}
		}
		
		public void Loading() {

			// Without more pages, loading ends at once: the counter and flag reset and the
			// indicators switch to the empty state.
			if (columnData.isMorePage()) {

				// Disabled while a request is pending; setEmptyState turns it back on.
				columnData.setFilterEnbaled(false);
				
				if( columnData.getItems() != null && columnData.getItems().size() > 0){
					setLoadMoreItem(true);
				}
				
				// Progress is (lastPage + 2) / maxPage as a rounded percentage. Example: lastPage
				// 0 and maxPage 4 give 2/4, shown as "50%". A negative lastPage shows the loading
				// string instead.
				if (columnData.getLastPage() > -1) {

					double tDiv = (columnData.getLastPage() + 2d)
							/ columnData.getMaxPage();
					long percent = Math.round(tDiv * 100);
					setLoadingMoreState(true, String.valueOf(percent) + "%");
				} else {
					setLoadingMoreState(true, currentActivity.getString(R.string.loading));
				}

				// Returns if the scene is gone, otherwise moves to the UI thread with
				// runOnUiThread before touching views, toasts the failure and shows the empty
				// state.
				Runnable tFail = new Runnable() {
					public void run() {
						
						if (currentActivity == null) {
							Log.d("fuso", "currentActivity == null --> return");
							return;
						}
						else{
							Log.d("fuso", "currentActivity != null --> continue");
						}
						
						currentActivity.runOnUiThread(new Runnable() {
							public void run() {
								
								setLoadingMoreState(false, null);
								setLoadMoreItem(false);
								currentActivity.getSafeToast().show(R.string.def_service_fail);
								setEmptyState();
							}
						});
					}
				};

				// No success callback is passed here; only the failure runnable is supplied.
				currentActivity.getFsServer().AddLoadColumn(columnData, null, tFail, false);

			} else {
				updateTryCount = 0;
				setLoadMoreItem(false);
				setEmptyState();
				setLoadingMoreState(false, null);
			}
		}

		/**
		 * Redraws the list with the current data, then decides whether another page is needed to
		 * fill the screen.
		 */
		public void Update() {

			((FusoMainActivity) currentActivity).UpdateTitle();
			
			scrollEnd = false;
			columnData.getLastPage();
			
			if (isLoadMoreItem()) {
				currentAdapter.setLoadMoreItemState(true);
			} else {
				currentAdapter.setLoadMoreItemState(false);
			}

			currentAdapter.notifyDataSetChanged();
			
			// Applied again in a runnable posted to the list view, so it runs after the UI-thread
			// work queued by notifyDataSetChanged.
			getListView().post(new Runnable() {
				public void run() {
					
					if (isLoadMoreItem()) {
						currentAdapter.setLoadMoreItemState(true);
					} else {
						currentAdapter.setLoadMoreItemState(false);
					}
				}
			});

			setLoadingMoreState(false, null);

			
			// Example: with 20 items per page and 12 items, Loading runs again. The counter climbs
			// from 0 to 10 over ten retries, and the eleventh short Update shows the popup
			// instead.
			if (columnData.getItems().size()<currentActivity.getFsUser().getItemPerPage()) {

				if (updateTryCount == -1 || updateTryCount < 10) {
					
					updateTryCount++;
					Loading();
					
				} else {
					// Confirming resets the counter and keeps loading, giving another ten
					// automatic retries.
					Runnable tDone = new Runnable() {
						public void run() {

							Log.d("FSItem", "tDone Run");
							
							if (currentActivity == null) {
								Log.d("fuso", "currentActivity == null --> return");
								return;
							}
							else{
								Log.d("fuso", "currentActivity != null --> continue");
							}
							
							currentActivity.runOnUiThread(new Runnable() {
								public void run() {
									updateTryCount = 0;
									Loading();
								};
							});
					}};

					// Cancelling resets the counter and stops loading with the empty state.
					Runnable tCancel = new Runnable() {
						public void run() {

							Log.d("FSItem", "tDone Run");
							
							if (currentActivity == null) {
								Log.d("fuso", "currentActivity == null --> return");
								return;
							}
							else{
								Log.d("fuso", "currentActivity != null --> continue");
							}
							
							currentActivity.runOnUiThread(new Runnable() {
								public void run() {
									updateTryCount = 0;
									
									setEmptyState();
									setLoadingMoreState(false, null);
									setLoadMoreItem(false);
								};
							});
					}};
					
					FSInfoPopup tPopup = currentActivity.getNewInfoPopup();

					tPopup.setDoneBtnText(currentActivity.getString(R.string.content_filter_warn_ok));
					tPopup.setDone(tDone);

					tPopup.setCancelBtnText(currentActivity.getString(R.string.content_filter_warn_cancel));
					tPopup.setCancel(tCancel);
					

					tPopup.setTitleText(currentActivity.getString(R.string.content_filter_warn_title));
					tPopup.setMsgText(currentActivity.getString(R.string.content_filter_warn_msg));
					
					tPopup.showPopup(true, false, true, true);
				}
			}
			else {
				updateTryCount = 0;
				setLoadMoreItem(false);				
			}

		}

		/**
		 * Builds a fresh adapter each time, dropping the old one, and switches the indicator to
		 * the spinner.
		 */
		public void ChangeAdapter() {
			Log.i("fuso", "FSItemColumn.ChangeAdapter()");
			// Setup the ListView
			currentAdapter = new FSItemAdapter(currentActivity, R.layout.griditemholder, this, false);
			setListAdapter(currentAdapter);
			
			setLoadingState();
		}
	
		/**
		 * Acts only on normal or small screens: picks the adapter for the current orientation,
		 * drops the saved pixel offset and restores the saved row below the action bar when there
		 * is one.
		 */
		public void SwitchAdapter() {
			if (currentLandscapeAdapter != null && currentPortraitAdapter != null){
				
				if (((FusoMainActivity)currentActivity).isScreenNormalOrSmall()) {

					if (((FusoMainActivity)currentActivity).isScreenNormalOrSmallAndPortrait()) {
						currentAdapter = currentPortraitAdapter;
						setListAdapter(currentAdapter);
					} else {
						currentAdapter = currentLandscapeAdapter;
						setListAdapter(currentAdapter);
					}
					
					currentAdapter.notifyDataSetChanged();
				
					if (getListView() != null) {
						
						columnData.setFirstVisibleOffset(0);
						
						if (currentActivity.getSupportActionBar() != null) {
			
							getListView().setSelectionFromTop(columnData.getFirstVisiblePos(), currentActivity.getSupportActionBar().getHeight());
						}
						else  {
							
							getListView().setSelectionFromTop(columnData.getFirstVisiblePos(), 0);
						}
					}				
				}
			}
		}

		/**
		 * Hides the spinner and shows its text; the getters return null until onCreateView has
		 * run.
		 */
		public void setEmptyState() {
			columnData.setFilterEnbaled(true);
			getGridcolumnProgress().setVisibility(View.GONE);
			getGridcolumnProgressText().setVisibility(View.VISIBLE);
			setLoadingMoreState(false, null);
	}
		/**
		 * Reverse of setEmptyState's indicator change; the filter state is left untouched.
		 */
		public void setLoadingState() {
			getGridcolumnProgress().setVisibility(View.VISIBLE);
			getGridcolumnProgressText().setVisibility(View.GONE);
		}
}
