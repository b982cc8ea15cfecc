/*
 * Shows one column of a grid as a pageable list of FSItem entries that the activity's server
 * object loads. onCreate reads the arguments into index, position and weightSum, passes the column
 * to the server's AddLoadColumn and builds an FSItemAdapter over the shared data list.
 * onViewCreated installs a scroll listener that queues another load when the list stops at its
 * last row. Server results arrive through AddFromJSON, which updates columnData, appends items,
 * inserts ad entries and a trailing "loading_more" placeholder, and clears scrollEnd. Pending
 * server tasks live in tasks; setCurrentActivity rebinds or detaches them, and removeTask hands
 * control back to the server queue through StartNextTask.
 */
package tv.fuso.fuso.grid;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.ListFragment;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Space;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tv.fuso.fuso.FusoMainActivity;
import tv.fuso.fuso.R;
import tv.fuso.fuso.item.FSItem;
import tv.fuso.fuso.item.FSItemAdapter;
import tv.fuso.fuso.type.FSColumnData;
import tv.fuso.fuso.util.FSAsyncTask;
import tv.fuso.fuso.util.server.FSADView;
import tv.fuso.fuso.util.server.FSClearPodcast;
import tv.fuso.fuso.util.server.FSCreateDeleteBookmark;
import tv.fuso.fuso.util.server.FSFeedView;
import tv.fuso.fuso.util.server.FSGetBookmark;
import tv.fuso.fuso.util.server.FSGetPodcast;
import tv.fuso.fuso.util.server.FSGetPodcastItem;
import tv.fuso.fuso.util.server.FSGetPodcastToAudio;
import tv.fuso.fuso.util.server.FSSearchPodcast;
import tv.fuso.fuso.util.server.FSSimilarPodcast;
import tv.fuso.fuso.util.server.FSViewEnd;

public class FSGridColumn extends ListFragment {

	FusoMainActivity		currentActivity;
	LayoutInflater			currentInflater;
	View					currentView;

	/**
	 * Set when a bottom-of-list load has been queued, and cleared by AddFromJSON only when a
	 * non-empty page arrives, so repeated idle-scroll events at the bottom queue a single load.
	 */
	protected boolean		scrollEnd	= false;

	boolean					isTitleVisible = false;
	public				int	index = 0;
	/**
	 * position becomes the layout weight of the left spacer and weightSum the weight of the column
	 * itself; both are set in onCreate from index.
	 */
	float					position = 0.f;
	float					weightSum = 0.f;
	String					title = "";

	private TextView		errorText;
	/**
	 * Method, type, id, paging and ad settings for this column; it is set only through
	 * setColumnData and must be non-null before onCreate, AddFromJSON and ClearList run.
	 */
	private FSColumnData	columnData	= null;
	FSItemAdapter			currentAdapter	= null;
	/**
	 * Backing list handed to currentAdapter in onCreate; AddFromJSON appends to it and ClearList
	 * empties it. setData replaces this field only and does not touch currentAdapter.
	 */
	ArrayList<FSItem>		data = new ArrayList<FSItem>();

	FSGridColumn			thisColumn = null;
	AsyncTask				task = null;
	/**
	 * Server tasks bound to this column, each wrapper carrying a numeric type that decides which
	 * task class the casts below expect.
	 */
	private Vector<FSAsyncTask>	tasks = new Vector<FSAsyncTask>();

	public FusoMainActivity getCurrentActivity() {
		return currentActivity;
	}
	/**
	 * Stores the activity and passes it to the adapter, so currentAdapter must already exist,
	 * meaning onCreate has run. It then points every task of type 1, 3, 4, 5 or 6 at this column,
	 * or at null when the activity is null; tasks of other types are left as they are.
	 */
	public void setCurrentActivity( FusoMainActivity tActivity ) {
		currentActivity = tActivity;
		currentAdapter.setCurrentActivity( currentActivity );
		FSGridColumn tmpColumn = this;
        if (currentActivity == null) {
            tmpColumn = null;
        }
		for (FSAsyncTask tmpTask : tasks) {
			// Each case casts to the class that matches its type number; a wrapper whose type and
			// task class disagree throws ClassCastException here.
			switch (tmpTask.type) {
				case 1:
                    FSClearPodcast tmpT1 = (FSClearPodcast)tmpTask.task;
                    tmpT1.setGridColumn(tmpColumn);
					break;

				case 3:
                    FSGetPodcast tmpT3 = (FSGetPodcast)tmpTask.task;
                    tmpT3.setGridColumn(tmpColumn);
					break;

				case 4:
                    FSSearchPodcast tmpT4 = (FSSearchPodcast)tmpTask.task;
                    tmpT4.setGridColumn(tmpColumn);
					break;

				case 5:
                    FSSimilarPodcast tmpT5 = (FSSimilarPodcast)tmpTask.task;
                    tmpT5.setGridColumn(tmpColumn);
					break;

				case 6:
                    FSGetBookmark tmpT6 = (FSGetBookmark)tmpTask.task;
                    tmpT6.setGridColumn(tmpColumn);
					break;

				default:
					break;
			}
		}
	}

	/**
	 * Stores the index, a visible-title flag and an empty title in the arguments bundle that
	 * onCreate reads back. tColumnData is only logged and is not stored on the column, and a null
	 * value throws in the log call.
	 */
	static FSGridColumn newInstance(int tIndex, FSColumnData tColumnData) {
		FSGridColumn returnColumn = new FSGridColumn();

		Bundle args = new Bundle();
		args.putBoolean("isTitleVisible", true);
		args.putInt("index", tIndex);
		args.putString("title", "");

		returnColumn.setArguments(args);

		Log.e("FSGridColumn newInstance()", tColumnData.toString());

		return returnColumn;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		thisColumn = this;
        // The host activity must be a FusoMainActivity, or this cast throws.
        currentActivity = (FusoMainActivity)getActivity();

		Bundle args = getArguments();

		if (args != null) {
			Log.e("FSGridColumn onCreate()", "args != null");
			isTitleVisible	= args.getBoolean("isTitleVisible", true);
			index			= args.getInt("index", index);

			// Worked values: index 0 gives position 610 and weightSum 1222; any other index, say
			// 2, gives position 30 and weightSum 642. The 612 added here matches the 612
			// subtracted in onAnimationUpdate to recover the spacer weight.
			if (index == 0) {
				position = 610.f;
			} else {
				position = 30.f;
			}
			weightSum = position + 612.f;

			title = args.getString("title", "");
		}

		// columnData has to be set via setColumnData before the fragment is created; otherwise
		// this log call throws.
		Log.e("FSGridColumn onCreate()", columnData.toString());


		currentActivity.getFSServer().AddLoadColumn(this, null);



        // The adapter is built over the same data list that AddFromJSON later appends to, so
        // notifyDataSetChanged there shows new items.
        currentAdapter = new FSItemAdapter(getActivity(), R.layout.fsitemvideo, data, this);
		setListAdapter(currentAdapter);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		currentInflater = inflater;
		// attachToRoot is false because the fragment framework adds the returned view to its
		// container.
		currentView = inflater.inflate(R.layout.fsgridcolumn, container, false);

        Log.i( "FUSO", "index == " + index + " - v == " + currentView.isVerticalFadingEdgeEnabled() + " - h == " + currentView.isHorizontalFadingEdgeEnabled() );

		setErrorText( (TextView)currentView.findViewById(R.id.errorText) );
		// The error text stays hidden until AddFromJSON receives an empty first page.
		getErrorText().setVisibility( View.INVISIBLE );

		// An index of -1 skips both the weight animation and the title reset below.
		if (index != -1) {
			LinearLayout cLayout = (LinearLayout)currentView.findViewById(R.id.mother);

			// Slide the column from its current weight to the target one
			float cWeightSum = cLayout.getWeightSum();
			if (cWeightSum != weightSum) {
			    // Animates the LinearLayout's weightSum property from its layout value to the
			    // target over 250 ms; the listeners below mirror each step into layout params.
			    ObjectAnimator anim = ObjectAnimator.ofFloat( cLayout, "weightSum", cWeightSum, weightSum );
			    anim.setDuration( 250L );
			    anim.addListener(new Animator.AnimatorListener() {
                    @Override public void onAnimationStart(Animator animation)  {}
                    @Override public void onAnimationRepeat(Animator animation) {}
                    @Override public void onAnimationCancel(Animator animation) {}

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        LinearLayout cLayout = (LinearLayout)currentView.findViewById(R.id.mother);
                        Space cSpace = (Space)currentView.findViewById(R.id.leftSpace);
                        // On completion the spacer and column get their exact final weights,
                        // position and weightSum, so the last frame does not depend on the
                        // rounding of the final update.
                        cSpace.setLayoutParams( new LinearLayout.LayoutParams( 0, LinearLayout.LayoutParams.FILL_PARENT, position ) );
                        cLayout.setLayoutParams( new LinearLayout.LayoutParams( 0, LinearLayout.LayoutParams.FILL_PARENT, weightSum ) );
                        cLayout.requestLayout();
                    }
                });
                anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        LinearLayout cLayout = (LinearLayout)currentView.findViewById(R.id.mother);
                        Space cSpace = (Space)currentView.findViewById(R.id.leftSpace);

                        // The spacer weight is the layout's current weightSum minus the fixed 612
                        // column width; at the end value 1222 this gives 610, the same as position
                        // for index 0.
                        float newWeight = cLayout.getWeightSum() - 612.f;

                        Log.i( "onAnimationUpdate()", index + " - newWeight == " + newWeight );

                        cSpace.setLayoutParams( new LinearLayout.LayoutParams( 0, LinearLayout.LayoutParams.FILL_PARENT, newWeight ) );
                        // The column's own weight in its parent follows the animated value, while
                        // the spacer follows the layout's weightSum read above.
                        cLayout.setLayoutParams( new LinearLayout.LayoutParams( 0, LinearLayout.LayoutParams.FILL_PARENT, (Float)animation.getAnimatedValue() ) );

                        cLayout.requestLayout();
                    }
                });
			    anim.start();
			}

			// An empty title makes setTitle show the loading string; false keeps columnData's
			// title unchanged.
			setTitle( "", false );
		}

		return currentView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		getListView().setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				Log.d("FUSO GRIDCOLUMN", "onScroll() - firstVisibleItem == " + firstVisibleItem + " - visibleItemCount == " + visibleItemCount + " - totalItemCount == " + totalItemCount);
                Log.i("FUSO SCROLL", "OK");

			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				Log.d("FUSO", "onScrollStateChanged() - scrollState == " + scrollState);
				// Only idle events are examined, so the load check runs once the list settles
				// rather than on every scroll frame.
				if ((scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE)) {
					Log.i("FUSO", "getListView().getLastVisiblePosition() == " + getListView().getLastVisiblePosition() + " - getListView().getCount() == " + getListView().getCount());

					// The top check comes first, so when the first row is visible, as in a list
					// short enough to show every row, the bottom branch never runs.
					if (getListView().getFirstVisiblePosition() == 0) {
						Log.e("FUSO", "START");
						Log.e("FUSO", "START");
						Log.e("FUSO", "START");
						Log.e("FUSO", "START");
						Log.e("FUSO", "START");
					} else if (getListView().getLastVisiblePosition() + 1 == getListView().getCount()) {
						Log.e("FUSO", "END");
						Log.e("FUSO", "END");
						Log.e("FUSO", "END");
						Log.e("FUSO", "END");
						Log.e("FUSO", "END");

                        // These checks only log which object is missing; the code below runs
                        // whatever they find.
                        if (currentActivity == null) {
                            Log.i("FUSO LIST SCROLL", "currentActivity == null");
                        } else if (currentActivity.getFSServer() == null) {
                            Log.i("FUSO LIST SCROLL", "currentActivity.getFSServer() == null");
                        } else if (view.getAdapter() == null) {
                            Log.i("FUSO LIST SCROLL", "view.getAdapter() == null");
                        } else if (((FSItemAdapter) view.getAdapter()).getThisColumn() == null) {
                            Log.i("FUSO LIST SCROLL", "((FSItemAdapter) view.getAdapter()).getThisColumn() == null");
                        }

						// Reached the bottom: load the next page once
						FSGridColumn tmpGridColumn = ((FSItemAdapter)view.getAdapter()).getThisColumn();
						if (!tmpGridColumn.scrollEnd) {
							tmpGridColumn.scrollEnd = true;
                            currentActivity.getFSServer().AddLoadColumn(tmpGridColumn, null);
						}
					}
				}
			}
		});

		// Applied here because the header TextView is only found once currentView exists.
		setTitle( title, false );
	}

	@Override
	public void onDestroyView () {
		Log.i( "FUSO", "onDestroyView() - getListView().getChildCount() == " + getListView().getChildCount() );
		for ( int cIndex = 0; cIndex < getListView().getChildCount(); cIndex++ ) {
		}

		super.onDestroyView();

		Log.i( "FUSO", "onDestroyView()" );
	}

	@Override
	public void onDestroy () {
		super.onDestroy();
		Log.i( "FUSO", "onDestroy()" );
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);

		// position indexes data directly, so it counts ad and "loading_more" entries; a
		// "loading_more" row matches no type branch and only clears images.
		FSItem tmpItem = getData().get(position);
		if (tmpItem.isFolder()) {
			FSGrid tmpGrid = ((FSGrid)getActivity().getFragmentManager().findFragmentById(R.id.mainGrid));

			tmpGrid.RefreshColumnAt(new FSColumnData("GetPodcast", tmpItem.getType(), "", tmpItem.getFusoId(), null), 1);
		} else {
			if (tmpItem.getType().equals("vi")) {
				currentActivity.getFSServer().AddRefreshPodcastItem( tmpItem );
                currentActivity.getFSServer().AddSendFeedView( tmpItem );
                getFragmentManager().findFragmentById(R.id.mainScene).getView().setVisibility( View.INVISIBLE );
				FusoMainActivity.fsCustomMediaPlayer.Start(tmpItem, data, position);
            } else if (tmpItem.getType().equals("ri")) {
                FusoMainActivity.fsMainActivity.LoadNewsReader(tmpItem);
			} else if (tmpItem.getType().equals("aig") || tmpItem.getType().equals("ai")) {
				currentActivity.getFSServer().AddSendFeedView( tmpItem );
				FusoMainActivity.fsAudioPlayer.Start(tmpItem, this, position);
            } else if (tmpItem.getType().equals("ad")) {
                currentActivity.getFSServer().AddSendADView( tmpItem, "click", (byte)1, tmpItem.getColumnParent().getColumnData().getId() );
                currentActivity.LoadAD( tmpItem );
            }

			currentActivity.getFSImageLoader().ClearImages();
		}
	}

	public void setColumnData(FSColumnData tColumnData) {
		columnData = tColumnData;
	}
	public FSColumnData getColumnData() {
		return columnData;
	}

	public String getTitle() {
		return title;
	}
	/**
	 * tSaveTitle decides whether the title is copied into columnData. Before the view exists only
	 * the field changes, and onViewCreated applies it later. An empty title shows the titleLoading
	 * string, and isTitleVisible chooses between VISIBLE and INVISIBLE.
	 */
	public void setTitle( String tTitle, boolean tSaveTitle ) {
		title = tTitle;

		if( columnData != null && tSaveTitle ) {
			columnData.setTitle( title );
		}

		if( currentView != null ) {
			TextView tv1 = (TextView)currentView.findViewById(R.id.headerText);

			if( tv1 != null	) {
				tv1.setText( title.isEmpty() ? getResources().getString(R.string.titleLoading) : title );
				tv1.setVisibility( isTitleVisible ? View.VISIBLE : View.INVISIBLE );
			}
		}
	}

	public ArrayList<FSItem> getData() {
		return data;
	}
	public void setData(ArrayList<FSItem> data) {
		this.data = data;
	}

	public TextView getErrorText() {
		return errorText;
	}
	public void setErrorText(TextView errorText) {
		this.errorText = errorText;
	}

	public Vector<FSAsyncTask> getTasks() {
		return tasks;
	}
	public void addTask( FSAsyncTask tTask ) {
		tasks.add( tTask );
	}
	public void removeTask( FSAsyncTask tTask ) {
		tasks.remove( tTask );
	}
	/**
	 * Finds the wrapper whose task equals tTask by linear search and removes it. If none matches,
	 * aIndex ends equal to size, and the wrapper is reset to null because the loop left it on the
	 * last element; for example, 3 tasks and no match give aIndex 3. StartNextTask with null then
	 * advances the server queue unconditionally.
	 */
	public void removeTask( AsyncTask tTask ) {
		int aIndex = 0;
		FSAsyncTask tmpFSAsyncTask = null;
		for ( ; aIndex < tasks.size(); aIndex++ ) {
			tmpFSAsyncTask = tasks.get(aIndex);
			if ( tmpFSAsyncTask.task.equals( tTask ) ) {
                break;
            }
        }
		if ( aIndex < tasks.size() )
			tasks.remove( aIndex );
		else
			tmpFSAsyncTask = null;

		StartNextTask(tmpFSAsyncTask);
	}
	/**
	 * For a known type from 1 to 12, casts the task and advances the server queue unless its
	 * getFusoStatus() returns 9; unknown types advance nothing. A null wrapper always advances,
	 * and without an activity nothing happens. Types 8 and 9 both expect FSCreateDeleteBookmark.
	 */
	public void StartNextTask(FSAsyncTask tTask) {
		if (tTask != null) {
			if (currentActivity != null) {
				switch (tTask.type) {
					case 1:
                        FSClearPodcast tmpT1 = (FSClearPodcast)tTask.task;
						if (tmpT1.getFusoStatus() != 9) {
							currentActivity.getFSServer().StartNextTask();
						}
						break;

					case 2:
                        FSGetPodcastToAudio tmpT2 = (FSGetPodcastToAudio)tTask.task;
						if (tmpT2.getFusoStatus() != 9) {
							currentActivity.getFSServer().StartNextTask();
						}
						break;

					case 3:
                        FSGetPodcast tmpT3 = (FSGetPodcast)tTask.task;
						if (tmpT3.getFusoStatus() != 9) {
							currentActivity.getFSServer().StartNextTask();
						}
						break;

					case 4:
                        FSSearchPodcast tmpT4 = (FSSearchPodcast)tTask.task;
						if (tmpT4.getFusoStatus() != 9) {
							currentActivity.getFSServer().StartNextTask();
						}
						break;

					case 5:
                        FSSimilarPodcast tmpT5 = (FSSimilarPodcast)tTask.task;
						if (tmpT5.getFusoStatus() != 9) {
							currentActivity.getFSServer().StartNextTask();
						}
						break;

					case 6:
                        FSGetBookmark tmpT6 = (FSGetBookmark)tTask.task;
						if (tmpT6.getFusoStatus() != 9) {
							currentActivity.getFSServer().StartNextTask();
						}
						break;

                    case 7:
                        FSGetPodcastItem tmpT7 = (FSGetPodcastItem)tTask.task;
                        if (tmpT7.getFusoStatus() != 9) {
                            currentActivity.getFSServer().StartNextTask();
                        }
                        break;

                    case 8:
                        FSCreateDeleteBookmark tmpT8 = (FSCreateDeleteBookmark)tTask.task;
                        if (tmpT8.getFusoStatus() != 9) {
                            currentActivity.getFSServer().StartNextTask();
                        }
                        break;

                    case 9:
                        FSCreateDeleteBookmark tmpT9 = (FSCreateDeleteBookmark)tTask.task;
                        if (tmpT9.getFusoStatus() != 9) {
                            currentActivity.getFSServer().StartNextTask();
                        }
                        break;

                    case 10:
                        FSFeedView tmpT10 = (FSFeedView)tTask.task;
                        if (tmpT10.getFusoStatus() != 9) {
                            currentActivity.getFSServer().StartNextTask();
                        }
                        break;

                    case 11:
                        FSADView tmpT11 = (FSADView)tTask.task;
                        if (tmpT11.getFusoStatus() != 9) {
                            currentActivity.getFSServer().StartNextTask();
                        }
                        break;

                    case 12:
                        FSViewEnd tmpT12 = (FSViewEnd)tTask.task;
                        if (tmpT12.getFusoStatus() != 9) {
                            currentActivity.getFSServer().StartNextTask();
                        }
                        break;

					default:
						break;
				}
			}
		} else {
			if (currentActivity != null)
				currentActivity.getFSServer().StartNextTask();
		}
	}

	public void AddFromJSON(JSONObject tJSON) {
		try {
			// Each field sits in its own try, so a missing Title, Description, MaxPage or HasAd is
			// only logged; columnData keeps its previous value and the item array is still read.
			columnData.setTitle( tJSON.getString("Title") );
			// Passing true writes the title into columnData again and refreshes the header.
			setTitle( columnData.getTitle(), true );
		} catch (JSONException e) {
			Log.e("FSGridColumn.AddFromJSON()", "Title - ERROR: " + e.getMessage());
			e.printStackTrace();
		}

		try {
			columnData.setDescription( tJSON.getString("Description") );
		} catch (JSONException e) {
			Log.e("FSGridColumn.AddFromJSON()", "Description - ERROR: " + e.getMessage());
			e.printStackTrace();
		}

		try {
			columnData.setMaxPage( tJSON.getInt("MaxPage") );

			Log.i("FSGridColumn.AddFromJSON()", "this.columnData.getMaxPage() == " + columnData.getMaxPage());
		} catch (JSONException e) {
			Log.e("FSGridColumn.AddFromJSON()", "MaxPage - ERROR: " + e.getMessage());
			e.printStackTrace();
		}

		try {
			columnData.setHasAd( tJSON.getBoolean("HasAd") );
			Log.i( "FUSO", "hasad == " + columnData.isHasAd() );
		} catch (JSONException e) {
			Log.e("FSGridColumn.AddFromJSON()", "HasAd - ERROR: " + e.getMessage());
			e.printStackTrace();
		}

		try {
			JSONArray tmpItems = tJSON.getJSONArray("Item");

			// An empty page shows a message only when lastPage is 0 and maxPage is not 1. A later
			// empty page leaves data, the placeholder and scrollEnd as they were, so scrollEnd
			// stays set and further bottom loads are not queued.
			if (tmpItems.length() == 0) {
				if (columnData.getLastPage() == 0 && columnData.getMaxPage() != 1) {
					if (columnData.getMethod().equals("GetPodcast")) {
						Log.e( "FUSO GETPODCAST", " getTitle == " + columnData.getTitle() + " getId == " + columnData.getId() + " getType == " + columnData.getType() );
						// GetPodcast picks its message by the "recommended" type prefix, and
						// GetBookmark below picks it by a leading "a" or "v".
						if (columnData.getType().startsWith("recommended")) {
							getErrorText().setText( getResources().getString(R.string.text_Empty_Recommended) );
						} else {
							getErrorText().setText( getResources().getString(R.string.text_Empty_Folder) );
						}
					} else if (columnData.getMethod().equals("SearchPodcast")) {
						getErrorText().setText( getResources().getString(R.string.text_Empty_Search) );
					} else if (columnData.getMethod().equals("GetBookmark")) {
						if (columnData.getType().startsWith("a")) {
							getErrorText().setText( getResources().getString(R.string.text_Empty_MyContent_Audio) );
						} else if (columnData.getType().startsWith("v")) {
							getErrorText().setText( getResources().getString(R.string.text_Empty_MyContent_Video) );
						} else {
							getErrorText().setText( getResources().getString(R.string.text_Empty_MyContent_Def) );
						}
					} else {
						getErrorText().setText( getResources().getString(R.string.text_Empty_Folder) );
					}
					getErrorText().setVisibility( View.VISIBLE );
				}
			} else {
				getErrorText().setVisibility( View.INVISIBLE );

				// Drop the trailing "loading_more" placeholder before appending the new page
                int adIndex = data.size();

                if (adIndex > 0) {
                    adIndex--;
                    FSItem tmpLast = data.get(adIndex);
                    if (tmpLast.getType().equals("loading_more")) {
                        data.remove(adIndex);
                        adIndex--;
                    }
                }
				for ( int iIndex = 0; iIndex < tmpItems.length(); iIndex++ ) {
					FSItem tmpItem = new FSItem( ((FusoMainActivity)getActivity()), this );
					tmpItem.SetFromJSON( tmpItems.getJSONObject( iIndex) );
					getData().add( tmpItem );

                    adIndex++;
                    // Insert an ad item after every fifth entry
                    if ((adIndex % 5) == 0 && columnData.isHasAd()) {
                        FSItem tmpItem1 = new FSItem((FusoMainActivity) getActivity(), this);
                        tmpItem1.setType("ad");
                        tmpItem1.setUrl("");
                        getData().add(tmpItem1);
                    }
				}

				// Cleared only after a non-empty page, which allows the next bottom-of-list load.
				scrollEnd = false;

				// setCreat(true) is set only for the first page and cleared right after the first
				// notify, so the flag covers that single refresh.
				if (columnData.getLastPage() == 0) {
					currentAdapter.setCreat( true );
				}

				// A placeholder row is appended unless this is the final page: lastPage 0 with
				// maxPage 3 adds one, while lastPage 2 with maxPage 3 does not. lastPage itself is
				// not changed here.
				if (columnData.getLastPage()+1 != columnData.getMaxPage()) {
					FSItem tmpItem = new FSItem( ((FusoMainActivity)getActivity()), this );
					tmpItem.setType("loading_more");
					tmpItem.setUrl("");
					getData().add(tmpItem);
				}

				Log.i( "FSGridColumn.AddFromJSON()", "Prev notifyDataSetChanged()" );
				currentAdapter.notifyDataSetChanged();
				Log.i( "FSGridColumn.AddFromJSON()", "After notifyDataSetChanged()" );

				currentAdapter.setCreat(false);
				Log.i( "FSGridColumn.AddFromJSON()", "After setCreat( false )" );
			}
		} catch (JSONException e) {
			Log.e("FSGridColumn.AddFromJSON()", "Item - ERROR: " + e.getMessage());
			e.printStackTrace();
		}
	}

	/**
	 * The list view must exist, or getListView throws. Thumbnails of the rows on screen are
	 * detached from the image loader before lastPage is set to -1 and data is emptied, and
	 * notifyDataSetChanged makes the adapter show the empty list.
	 */
	public void ClearList() {
		for ( int cIndex = 0; cIndex < getListView().getChildCount(); cIndex++ ) {
			Log.v( "FUSO ClearList()", "cIndex == " + cIndex + " -  " + getTitle() );
			if (currentActivity != null) {
				currentActivity.getFSImageLoader().removeTarget( (ImageView) getListView().getChildAt( cIndex).findViewById( R.id.thumb ) );
			}
		}
		getColumnData().setLastPage( -1 );
		data.clear();
        currentAdapter.notifyDataSetChanged();
	}
}
