/*
 * Shows the detail page for one EPG program, which is the activity's current EPG item: it displays
 * the channel and title, the date and time span, a cover image and the description, with links to
 * the previous and next program, an alarm button and two similar-content buttons. The layout holds
 * a portrait subtree and a landscape subtree. onCreateView binds every field and click handler to
 * the visible one, `selectedView`, and refreshUnSelectedView copies its state into the other
 * subtree, whose clicks are forwarded back. onActivityCreated then calls LoadCurrentEpgItem, which
 * fills the views and works out the previous and next items. When there is no next item and the
 * column has more pages, a server load is requested and the next link is rebuilt once it finishes.
 */
package tv.fuso.fuso.scene.epg;

import android.annotation.SuppressLint;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import tv.fuso.fuso.FusoMainActivity;
import tv.fuso.fuso.R;
import tv.fuso.fuso.item.epg.FSEPGItem;
import tv.fuso.fuso.scene.FSBaseScene;
import tv.fuso.fuso.type.FSParameters;
import tv.fuso.fuso.util.FSMetrics;
import tv.fuso.fuso.util.FSTime;

public class FSEPGProgramLanding extends FSEPGGridColumnScene {
	
	/**
	 * Holds the description TextViews of the selected subtree; refreshUnSelectedView rebuilds the
	 * other subtree's content from its children.
	 */
	LinearLayout contentLayout;

	/**
	 * Whichever of portraitView or landscapeView was chosen in onCreateView; all bound fields
	 * point into it, and it stays fixed when changeOrientation swaps visibility.
	 */
	View selectedView;
	TextView currentTitle;
	TextView currentSubTitle;
	ImageView coverImg;
	TextView prevVideoTitle;
	TextView nextVideoTitle;
	View nextVideoArrow;
	View prevVideoArrow;
	RelativeLayout nextVideoLayout;
	RelativeLayout prevVideoLayout;
	ImageButton bAlarm;
	FrameLayout similarVideo;
	FrameLayout similarEpg;
	RelativeLayout loadingLayout;
	LinearLayout prevNextLayout;
	View portraitView;
	View landscapeView;
	/**
	 * Item-type filter passed to getPrev and getNext, so prev/next navigation only steps to
	 * entries of type "program".
	 */
	ArrayList<String> filter = null;
	
	/**
	 * Marks whether the scene is new, attaches the hosting activity and passes the layout resource
	 * id as the "lri" argument; the varargs parameters are not read here.
	 */
	static public FSEPGProgramLanding newInstance( FSBaseScene pActivity, boolean pNew, Object ... pParams ) {
		
		Log.i("fuso","FSEPGProgramLanding.newInstance()");
		FSEPGProgramLanding returnThis = new FSEPGProgramLanding();
		returnThis.isNewScene = pNew;
		returnThis.setCurrentActivity(pActivity);

		Bundle args = new Bundle();
		args.putInt( "lri", R.layout.epgprogramlanding );
		returnThis.setArguments(args);
		return returnThis;
	}
	
	public FSEPGProgramLanding(){
		super();
		filter = new ArrayList<String>();
		filter.add("program");
	}
	
	@Override
	public void onCreate( Bundle savedInstanceState ) {
		Log.i( "fuso", "FSEPGProgramLanding.onCreate()");
		super.onCreate( savedInstanceState );
	}

	/**
	 * Runs after the base resume and sets the drawer, action bar and colour-icon flags this scene
	 * needs; it requires the activity to be a FusoMainActivity.
	 */
	public void onResume (){
		Log.i("fuso","FSEPGProgramLanding.onResume()" );
		super.onResume();
		((FusoMainActivity)currentActivity).setDrawerAndActionVisibility(true, false, true,false, true, true, true);
		((FusoMainActivity)currentActivity).setColorIconsEnabled( true, true, true, false );
	}

	/**
	 * Shows the subtree that suits the current screen and hides the other, but does not rebind the
	 * fields, so selectedView may now be the hidden one.
	 */
	public void changeOrientation(  ) {
		if ( ((FusoMainActivity)currentActivity).isScreenNormalOrSmallAndPortrait() ){
			this.portraitView.setVisibility(View.VISIBLE);
			this.landscapeView.setVisibility(View.GONE);
		}else{
			this.portraitView.setVisibility(View.GONE);
			this.landscapeView.setVisibility(View.VISIBLE);
		}
		// When the bound subtree has just been hidden, the now-visible mirror is refreshed so it
		// shows the current texts, arrows and content.
		if ( this.selectedView.getVisibility() == View.GONE ){
			this.refreshUnSelectedView();
		}
	}
	
	
	@SuppressLint("NewApi")
	private void refreshUnSelectedView(  ){
		View tUnselected;
		if ( selectedView.equals( this.portraitView ) ){
			tUnselected = this.landscapeView;
		}else{
			tUnselected = this.portraitView;
		}
		
		TextView tCurrentTitle = (TextView) tUnselected.findViewById(R.id.epgprogramtitle);
		tCurrentTitle.setSelected(true);
		TextView tCurrentSubTitle = (TextView) tUnselected.findViewById(R.id.epgprogramsubtitle);
		tCurrentSubTitle.setSelected(true);
		final LinearLayout tContentLayout = (LinearLayout) tUnselected.findViewById(R.id.epgprogramcontent);
		TextView tPrevVideoTitle = (TextView) tUnselected.findViewById(R.id.prevepgprogramtitle);
		tPrevVideoTitle.setSelected(true);
		TextView tNextVideoTitle = (TextView) tUnselected.findViewById(R.id.nextepgprogramtitle);
		tNextVideoTitle.setSelected(true);
		ImageView tCoverImg = (ImageView) tUnselected.findViewById(R.id.epgprogramlandingcover);
		View tPrevVideoArrow = (ImageView) tUnselected.findViewById(R.id.prevepgprogramarrow);
		View tNextVideoArrow = (ImageView) tUnselected.findViewById(R.id.nextepgprogramarrow);
		LinearLayout layout = (LinearLayout) tUnselected.findViewById(R.id.epgprogramprevnext);

		RelativeLayout tPrevVideoLayout = (RelativeLayout) tUnselected.findViewById(R.id.epgprogramprev);
		// Copying clickability makes the mirror's prev link inert whenever CreatePrevNextVideo
		// disabled the real one.
		tPrevVideoLayout.setClickable( prevVideoLayout.isClickable() );
		// Forwarding to the bound layout's performClick keeps the navigation logic in one handler,
		// so both subtrees step to the same prevItem.
		tPrevVideoLayout.setOnClickListener( new OnClickListener(){
			@Override
			public void onClick(View v) {
				prevVideoLayout.performClick();
			}} );
		
		RelativeLayout tNextVideoLayout = (RelativeLayout) tUnselected.findViewById(R.id.epgprogramnext);
		tNextVideoLayout.setClickable( nextVideoLayout.isClickable() );
		tNextVideoLayout.setOnClickListener( new OnClickListener(){
			@Override
			public void onClick(View v) {
				nextVideoLayout.performClick();
			}} );
		
		ImageButton tAlarm = (ImageButton) tUnselected.findViewById(R.id.epgprogramlandingalarm);
		tAlarm.setOnClickListener( new OnClickListener(){
			@Override
			public void onClick(View v) {
				bAlarm.performClick();
			}} );
		
		FrameLayout tSimilarVideo = (FrameLayout) tUnselected.findViewById(R.id.epgprogramlandingsimilarvideo);
		tSimilarVideo.setOnClickListener( new OnClickListener(){
			@Override
			public void onClick(View v) {
				similarVideo.performClick();
			}} );
		
		FrameLayout tSimilarEpg = (FrameLayout) tUnselected.findViewById(R.id.epgprogramlandingsimilarepg);
		tSimilarEpg.setOnClickListener( new OnClickListener(){
			@Override
			public void onClick(View v) {
				similarEpg.performClick();
			}} );
		

		
		// Arrow and title visibility are copied as they are, so INVISIBLE placeholders keep the
		// same layout space in both subtrees.
		tPrevVideoArrow.setVisibility( prevVideoArrow.getVisibility() );
		tNextVideoArrow.setVisibility( nextVideoArrow.getVisibility() );
		
		tPrevVideoTitle.setVisibility( prevVideoTitle.getVisibility() );
		tPrevVideoTitle.setText( prevVideoTitle.getText() );
		
		tNextVideoTitle.setVisibility( nextVideoTitle.getVisibility() );
		tNextVideoTitle.setText( nextVideoTitle.getText() );
		
		tCurrentTitle.setText( this.currentTitle.getText() );
		tCurrentSubTitle.setText( this.currentSubTitle.getText() );
		tContentLayout.setVisibility( this.contentLayout.getVisibility() );
		// Clearing first keeps repeated refreshes from stacking duplicate description views.
		tContentLayout.removeAllViews();
	  
		// Each child of the bound content layout is cast to TextView and rebuilt with the same
		// size, line spacing, padding and colour as in LoadCurrentEpgItem, which adds exactly one
		// such child.
		for ( int i = 0; i < this.contentLayout.getChildCount(); i++ ){

			RelativeLayout.LayoutParams tLayoutparams = new RelativeLayout.LayoutParams( RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT );
	    	TextView tTextView = new TextView( currentActivity );
	    	tTextView.setLayoutParams( tLayoutparams );
	    	tTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, FSParameters.getLandingTextSize());
	    	tTextView.setLineSpacing( 0,(float) currentActivity.getResources().getInteger( R.integer.landing_content_text_linespace )/ 100 );
			int tTop;
			int tLeft;
			// Portrait puts the first-line offset as top padding, landscape as left padding, and
			// both use the same dimension.
			if ( tUnselected.equals(this.portraitView) ){
				tTop = (int) FSMetrics.convertDpToPixelMultiple((float) (currentActivity.getResources().getDimension(R.dimen.videolanding_content_first_pl)), currentActivity);
				tLeft = 0;		
			}else{
				tTop = 0;
				tLeft = (int) FSMetrics.convertDpToPixelMultiple((float) (currentActivity.getResources().getDimension(R.dimen.videolanding_content_first_pl)), currentActivity);
			}
	 		  
			tTextView.setPadding(tLeft, tTop, 0, 0);
		  	tTextView.setTextColor( currentActivity.getResources().getColor( R.color.text_dark ) );
		  	
		  	tTextView.setText( ((TextView)contentLayout.getChildAt(i)).getText() );
			tContentLayout.addView( tTextView );
			
		}

		// The cover is loaded only when the column parent and its channel image URL are non-null;
		// the request URL is the column's program image URL with the program id appended.
		if ( currentActivity.getCurrentEpgProgramItem().getColumnParent() != null ) {
			if ( currentActivity.getCurrentEpgProgramItem().getColumnParent().getChannelImageUrl() != null ) {
				currentActivity.getFSImageLoader().LoadImage( 
						tCoverImg,
						currentActivity.getCurrentEpgProgramItem().getColumnParent().getProgramImageUrl()+currentActivity.getCurrentEpgProgramItem().getSearchItem().getProgram().getId() );
			}
		}
		
	}
	
	/**
	 * Binds the views after the base class has inflated `currentView`, so it must run before any
	 * LoadCurrentEpgItem or refresh call.
	 */
	@Override
	public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState ) {
		Log.i( "fuso", "FSEPGProgramLanding.onCreateView");
  	
		super.onCreateView(inflater, container, savedInstanceState );

		if ( currentActivity != null ) {
			currentActivity.setTitle ( ((FusoMainActivity)currentActivity).getCurrentEpgColumn().getTitle(true) );
		}

		portraitView = (View) currentView.findViewById(R.id.epgprogramlanding_portrait);
		landscapeView = (View) currentView.findViewById(R.id.epgprogramlanding_landscape);
		
		loadingLayout = (RelativeLayout) currentView.findViewById( R.id.epgprogramloading );
    	// The empty listener makes the loading overlay consume taps, so nothing beneath it reacts
    	// while it is shown.
    	loadingLayout.setOnClickListener( new OnClickListener(){
			@Override
			public void onClick(View v) {
			}} );
    	
    	// The following test always reassigns selectedView, so that test decides which subtree is
    	// finally used.
    	if (currentActivity.getScreenOrientation() == Configuration.ORIENTATION_LANDSCAPE){
    		portraitView.setVisibility(View.GONE);
			selectedView = landscapeView;
		}
	    	    
		if ( ((FusoMainActivity)currentActivity).isScreenNormalOrSmallAndPortrait() ){
			landscapeView.setVisibility(View.GONE);
			selectedView = portraitView;
		}else{
			portraitView.setVisibility(View.GONE);
			selectedView = landscapeView;
		}			
		
		// Forces the chosen subtree visible in case the layout starts with it hidden.
		selectedView.setVisibility(View.VISIBLE);

		currentTitle = (TextView) selectedView.findViewById(R.id.epgprogramtitle);
		// The selected state is what lets a marquee-ellipsized TextView scroll its text.
		currentTitle.setSelected(true);
		currentSubTitle = (TextView) selectedView.findViewById(R.id.epgprogramsubtitle);
		currentSubTitle.setSelected(true);
		contentLayout = (LinearLayout) selectedView.findViewById(R.id.epgprogramcontent);
		prevVideoTitle = (TextView) selectedView.findViewById(R.id.prevepgprogramtitle);
		prevVideoTitle.setSelected(true);
		nextVideoTitle = (TextView) selectedView.findViewById(R.id.nextepgprogramtitle);
		nextVideoTitle.setSelected(true);
		coverImg = (ImageView) selectedView.findViewById(R.id.epgprogramlandingcover);
		prevVideoArrow = (ImageView) selectedView.findViewById(R.id.prevepgprogramarrow);
		nextVideoArrow = (ImageView) selectedView.findViewById(R.id.nextepgprogramarrow);
		prevNextLayout = (LinearLayout) selectedView.findViewById(R.id.epgprogramprevnext);
		prevVideoLayout = (RelativeLayout) selectedView.findViewById(R.id.epgprogramprev);
		// prevItem is set by CreatePrevNextVideo; while it is null, the tap does nothing.
		prevVideoLayout.setOnClickListener( new OnClickListener(){
			@Override
			public void onClick(View v) {
				//go to previous
				if ( prevItem != null ){
					LoadCurrentEpgItem( prevItem );
				}
			}} );
		
		nextVideoLayout = (RelativeLayout) selectedView.findViewById(R.id.epgprogramnext);
		nextVideoLayout.setOnClickListener( new OnClickListener(){
			@Override
			public void onClick(View v) {
				//go to next
				if ( nextItem != null ){
					LoadCurrentEpgItem( nextItem );
				}
			}} );
		
		bAlarm = (ImageButton) selectedView.findViewById(R.id.epgprogramlandingalarm);
		// Triggers the alarm action of the current program, and does nothing if there is no
		// activity or no current item.
		bAlarm.setOnClickListener( new OnClickListener(){
			@Override
			public void onClick(View v) {
				if ( currentActivity != null ){
					if ( currentActivity.getCurrentEpgProgramItem() != null){
						currentActivity.getCurrentEpgProgramItem().Alarm();
					}
				}
				
			}} );

		similarVideo = (FrameLayout) selectedView.findViewById(R.id.epgprogramlandingsimilarvideo);
		// The similar-video and similar-EPG buttons both call Similar on the current item, with
		// true and false respectively.
		similarVideo.setOnClickListener( new OnClickListener(){
			@Override
			public void onClick(View v) {
				if ( currentActivity != null ){
					if ( currentActivity.getCurrentEpgProgramItem() != null){
						currentActivity.getCurrentEpgProgramItem().Similar(true);
					}
				}
			}} );

		similarEpg = (FrameLayout) selectedView.findViewById(R.id.epgprogramlandingsimilarepg);
		similarEpg.setOnClickListener( new OnClickListener(){
			@Override
			public void onClick(View v) {
				if ( currentActivity != null ){
					if ( currentActivity.getCurrentEpgProgramItem() != null){
						currentActivity.getCurrentEpgProgramItem().Similar(false);
					}
				}
			}} );

		return currentView;
	}
	
	/**
	 * A pending last item, if set, becomes the activity's current program and is then cleared so
	 * it is applied only once; after that the page is filled.
	 */
	@Override
	public void onActivityCreated( Bundle savedInstanceState ) {
		Log.i( "fuso", "FSEPGProgramLanding.onActivityCreated");
  	super.onActivityCreated(savedInstanceState);

  	if ( this.getLastItem() != null ){
	  	currentActivity.setCurrentEpgProgramItem( this.getLastItem() );
	  	this.setLastItem( null );
  	}
  	
  	LoadCurrentEpgItem(  );
	}

	public void onDestroyView() {
		Log.i("fuso","FSEPGProgramLanding.onDestroyView()");
		super.onDestroyView();
	}

	
	public void onDestroy() {
		Log.i("fuso","FSEPGProgramLanding.onDestroy()");
		super.onDestroy();
	}
	
	@Override
	public void onSaveInstanceState( Bundle outState ) {
		Log.i( "fuso", "FSEPGProgramLanding.onSaveInstanceState()");

		super.onSaveInstanceState( outState );
	}

	
	/**
	 * INVISIBLE hides the content but keeps its layout space.
	 */
	public void hideConent(){
		selectedView.setVisibility(View.INVISIBLE);
	}

	/**
	 * Fills the bound views from the activity's current EPG item, which must be non-null with a
	 * column parent. It rebuilds the prev/next links and then updates the mirror subtree.
	 */
	public void LoadCurrentEpgItem(  ) {

	  Log.i("fuso","FSEPGProgramLanding.LoadCurrentEpgItem");

		FSEPGItem tItem = currentActivity.getCurrentEpgProgramItem();
	  
		// Moves the parent column's first visible position to this item with zero offset; an item
		// not found in the column (negative index) resets the column to its top.
		int tIdx = tItem.getColumnParent().getItemIndex( tItem);

	  	if ( tIdx >= 0 ) {
	    	tItem.getColumnParent().setFirstVisibleOffset( 0 );
	    	tItem.getColumnParent().setFirstVisiblePos( tIdx );
		  } else {
		    tItem.getColumnParent().setFirstVisibleOffset( 0 );
		    tItem.getColumnParent().setFirstVisiblePos( 0 );
		  }
	  
	  // Every field defaults to "?", so missing data still gives readable text; for example, with
	  // no channel name and a title "News" the heading is "?, News".
	  String tTitle = "?";
	  String tChanneName = "?";
	  String tDate = "?";
	  String tStart = "?";
	  String tStop = "?";
	  String tDesc = "?";

      // An empty title counts as missing and leaves the "?" default.
      if ( tItem.getSearchItem().getProgram().getTitle() != null ){
      	if ( !tItem.getSearchItem().getProgram().getTitle().isEmpty() ) {
      		tTitle = tItem.getSearchItem().getProgram().getTitle();
      	}
      }
      
      if ( tItem.getSearchItem().getChannel().getName() != null ){
      	if ( !tItem.getSearchItem().getChannel().getName().isEmpty() ) {
      		tChanneName = tItem.getSearchItem().getChannel().getName();
      	}
      }
      
      // The date and start time both come from the start date, so when it is null the subtitle
      // reads "?, ? - " followed by the stop time.
      if ( tItem.getSearchItem().getProgram().getStartDate() != null ){
      	tDate = FSTime.getFormatedMonthAndDay( currentActivity, tItem.getSearchItem().getProgram().getStartDate() );
      }

      if ( tItem.getSearchItem().getProgram().getStartDate() != null ){
      	tStart = FSTime.getFormatedTimeOnly( tItem.getSearchItem().getProgram().getStartDate() );
      }
      
      if ( tItem.getSearchItem().getProgram().getStopDate() != null ){
      	tStop = FSTime.getFormatedTimeOnly( tItem.getSearchItem().getProgram().getStopDate() );
      }
      
      // A null or empty description is replaced by the localized no-description text rather than
      // "?".
      if ( tItem.getSearchItem().getProgram().getDescription() != null ){
      	if ( !tItem.getSearchItem().getProgram().getDescription().isEmpty() ) {
      		tDesc = tItem.getSearchItem().getProgram().getDescription();
      	}else{
      		tDesc = this.getString( R.string.epgalarm_activity_nodesc );
      	}
      }else{
    		tDesc = this.getString( R.string.epgalarm_activity_nodesc );
      }
      
      
      // Any positive repeat count appends the localized repeat marker after the title.
      if(tItem.getSearchItem().getProgram().getIsRepeat()>0){
      	currentTitle.setText( tChanneName+", "+tTitle + " " + currentActivity.getString(R.string.epgprogram_repeat)  );
      }else{
      	currentTitle.setText( tChanneName+", "+tTitle );
      }
      
      currentSubTitle.setText( tDate+", "+tStart+" - "+tStop );
      
      if ( tItem.getColumnParent() != null ) {
      	if ( tItem.getColumnParent().getChannelImageUrl() != null ) {
      		currentActivity.getFSImageLoader().LoadImage( 
      				coverImg,
      				tItem.getColumnParent().getProgramImageUrl()+tItem.getSearchItem().getProgram().getId() );
      	}
      }
			
      contentLayout.removeAllViews();
	  
	  	// Builds the single description view that refreshUnSelectedView later mirrors, using the
	  	// same styling.
	  	RelativeLayout.LayoutParams tLayoutparams = new RelativeLayout.LayoutParams( RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT );
	  	TextView tTextView = new TextView( currentActivity );
	  	tTextView.setLayoutParams( tLayoutparams );
	  	tTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, FSParameters.getLandingTextSize());
	  	// The integer resource is in hundredths, and the cast happens before the division, so a
	  	// value of 120 gives a multiplier of 1.2.
	  	tTextView.setLineSpacing( 0,(float) currentActivity.getResources().getInteger( R.integer.landing_content_text_linespace ) / 100 );

	  	int tTop;
	  	int tLeft;
	  	if ( selectedView.equals(this.portraitView) ){
	  		tTop = (int) FSMetrics.convertDpToPixelMultiple( ((float) (currentActivity.getResources().getDimension(R.dimen.videolanding_content_first_pl))), currentActivity );
	  		tLeft = 0;		
	  	}else{
	  		tTop = 0;
	  		tLeft = (int) FSMetrics.convertDpToPixelMultiple( ((float) (currentActivity.getResources().getDimension(R.dimen.videolanding_content_first_pl))), currentActivity );
	  	}
	  			
	  	tTextView.setPadding(tLeft, tTop, 0, 0);
	  	tTextView.setTextColor( currentActivity.getResources().getColor( R.color.text_dark ) );

	  	tTextView.setText( tDesc );
	  	contentLayout.addView( tTextView );
	  
	  	// Prev/next must be worked out before the mirror refresh so the copied arrows, titles and
	  	// clickability match.
	  	CreatePrevNextVideo();
	  	
	  	refreshUnSelectedView();
			
	}

	/**
	 * Ignores a null item; otherwise it makes the item current and reloads the whole page from it.
	 */
	public void LoadCurrentEpgItem( FSEPGItem pItem ) {
		Log.i("fuso","FSNewsReader.LoadCurrentEpgItem( FSItem pItem )");
	
		if ( pItem != null ) {
	  		currentActivity.setCurrentEpgProgramItem( pItem );
	  		
	  		LoadCurrentEpgItem(  );
	  	
	  	}

	}

	/**
	 * Looks up the previous program with the filter; when there is none, the title and arrow
	 * become INVISIBLE and the link stops taking clicks.
	 */
	protected void CreatePrevNextVideo(  ) {
		prevItem = currentActivity.getCurrentEpgProgramItem().getPrev(filter);

		if ( prevItem != null ) {


			prevVideoTitle.setText( prevItem.getSearchItem().getProgram().getTitle() );
			prevVideoTitle.setVisibility(View.VISIBLE);
			this.prevVideoArrow.setVisibility(View.VISIBLE);
			this.prevVideoLayout.setClickable(true);
	
		}else{
			prevVideoTitle.setVisibility(View.INVISIBLE);
			this.prevVideoArrow.setVisibility(View.INVISIBLE);
			this.prevVideoLayout.setClickable(false);
		}

		// The next link is handled separately because it can be rebuilt later by the asynchronous
		// column load.
		CreateNextVideo();
		
	}

	/**
	 * Sets nextItem and the next link. When nothing follows but the column reports more pages, it
	 * shows a loading title and asks the server to load the column; the completion callback calls
	 * this method again so the newly loaded item can be found.
	 */
	protected void CreateNextVideo(  ) {
	
		nextItem = currentActivity.getCurrentEpgProgramItem().getNext(filter);

		if ( nextItem == null ) {
			nextVideoArrow.setVisibility( View.INVISIBLE );
    	nextVideoLayout.setClickable( false );

    	if ( currentActivity.getCurrentEpgProgramItem().getColumnParent().isMorePage() ) {

    		nextVideoTitle.setText( currentActivity.getString( R.string.loading_more ) );
    		nextVideoTitle.setVisibility( View.VISIBLE );

    		// The completion callback re-enters through the activity's current scene on the UI
    		// thread, so it updates whichever landing page is showing at that moment, and does
    		// nothing if the user has moved to another scene.
    		Runnable tDone = new Runnable() {
					
					@Override
					public void run() {
						
						if ( currentActivity == null ) {
							Log.d( "tDone", "currentActivity == null");
						} else {
							Log.d( "tDone", "currentActivity != null");
							currentActivity.runOnUiThread( new Runnable() {
								@Override
								public void run() {
									
									if ( currentActivity.getCurrentScene() instanceof FSEPGProgramLanding ){
										( (FSEPGProgramLanding)currentActivity.getCurrentScene() ).CreateNextVideo();
									}

								}
							} );
						}

					}
				};

    		// On failure it shows a toast on the UI thread and refreshes the mirror;
    		// nextVideoTitle keeps the loading text it was given.
    		Runnable tFail = new Runnable() {
				
    			@Override
					public void run() {
						if ( currentActivity == null ) {
							Log.d( "fuso", "currentActivity == null --> return");
						} else {
							Log.d( "fuso", "currentActivity != null --> continue");
							currentActivity.runOnUiThread( new Runnable() {
								@Override
								public void run() {
									currentActivity.getSafeToast().show(R.string.def_service_fail);
									
									FSEPGProgramLanding.this.refreshUnSelectedView();
								}
							} );
						}
					}
				};

    		// Passes the parent column with both callbacks; the link stays disabled until tDone
    		// leads to a rerun that finds a next item.
    		currentActivity.getFsServer().AddLoadEpgColumn(
    				currentActivity.getCurrentEpgProgramItem().getColumnParent(),
    				tDone,
    				tFail );

    	} else {
    		nextVideoTitle.setVisibility( View.INVISIBLE );
    	}

		} else {
  		nextVideoTitle.setText( nextItem.getSearchItem().getProgram().getTitle() );
  		nextVideoTitle.setVisibility( View.VISIBLE );
  		nextVideoArrow.setVisibility( View.VISIBLE );
  		nextVideoLayout.setClickable( true );
  	}
		
		// Each run, including ones triggered after a load, copies the result into the other
		// orientation's subtree.
		this.refreshUnSelectedView();
		
	}

}
