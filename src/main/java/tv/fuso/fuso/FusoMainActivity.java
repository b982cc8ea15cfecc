/*
 * Main Android activity that hosts the app's scene fragments, the navigation drawer menu and the
 * action-bar buttons, and links them to column data, EPG data and Chromecast. Scenes are swapped
 * by SceneChange and LoadFragment. setCurrentColumn and its EPG variants keep history stacks, and
 * back navigation unwinds them through ColumnBack. onSaveInstanceState writes scenes, columns,
 * selected items, user data and the cast route into the Bundle, and onCreate rebuilds them and
 * sets appState to 3 so onResume skips the first-start sequence. Lifecycle callbacks open and
 * close the EPG database, register the MediaRouter callback and manage the Cast GoogleApiClient
 * that setSelectedDevice builds.
 */
package tv.fuso.fuso;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.speech.RecognizerIntent;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.MediaRouteActionProvider;
import android.support.v7.media.MediaRouteSelector;
import android.support.v7.media.MediaRouter;
import android.util.Log;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.facebook.AppEventsLogger;
import com.google.android.gms.cast.Cast;
import com.google.android.gms.cast.CastDevice;
import com.google.android.gms.cast.CastMediaControlIntent;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.json.JSONException;

import tv.fuso.fuso.item.FSItem;
import tv.fuso.fuso.item.FSItemColumn;
import tv.fuso.fuso.item.epg.FSEPGItem;
import tv.fuso.fuso.item.epg.FSEPGItemColumn;
import tv.fuso.fuso.menu.FSMainMenu;
import tv.fuso.fuso.popup.FSColumnFilterPopup;
import tv.fuso.fuso.popup.FSInfoPopup;
import tv.fuso.fuso.popup.FSInfoPopup.FSParamTask;
import tv.fuso.fuso.popup.FSSearchPopup;
import tv.fuso.fuso.popup.FSVoiceSearchPopup;
import tv.fuso.fuso.popup.epg.FSEPGColumnFilterPopup;
import tv.fuso.fuso.popup.epg.FSEPGProgramAlarmPopup;
import tv.fuso.fuso.scene.FSBaseScene;
import tv.fuso.fuso.scene.FSMainScene;
import tv.fuso.fuso.scene.FSNewsReader;
import tv.fuso.fuso.scene.FSSettingsLocal;
import tv.fuso.fuso.scene.FSSettingsPremium;
import tv.fuso.fuso.scene.FSSettingsProfile;
import tv.fuso.fuso.scene.FSSettingsScene;
import tv.fuso.fuso.scene.FSVideoLandingPage;
import tv.fuso.fuso.scene.FSVideoPlayer;
import tv.fuso.fuso.scene.chromecast.SdkCastPlayerActivity;
import tv.fuso.fuso.scene.epg.FSEPGChannelLanding;
import tv.fuso.fuso.scene.epg.FSEPGMainScene;
import tv.fuso.fuso.scene.epg.FSEPGProgramLanding;
import tv.fuso.fuso.type.FSColumnData;
import tv.fuso.fuso.type.FSParameters;
import tv.fuso.fuso.type.epg.FSEPGColumnData;
import tv.fuso.fuso.type.epg.FSEPGSearchItem;
import tv.fuso.fuso.util.FSSettings;
import tv.fuso.fuso.util.FSThread;
import tv.fuso.fuso.util.epg.FSEpgDBSource;
import tv.fuso.fuso.view.FSTopAlignedImageView;

/**
 * Extends FSBaseScene, from which it inherits currentScene, currentSceneId, prevSceneIds,
 * appState, the current item fields and the server, user, toast and popup helpers used throughout,
 * since none of them is declared here.
 */
public class FusoMainActivity extends FSBaseScene{

	//level 1 screen
	public static final int MAINSCENE = 1; 
	public static final int NEWSREADER = 2; 
	public static final int VIDEOLANDINGPAGE = 3; 
	public static final int VIDEOPLAYER = 4; 
	/**
	 * LoadFragment builds no fragment for FULLAUDIO, so SceneChange with this id only resets the
	 * requested orientation and changes nothing else on screen.
	 */
	public static final int FULLAUDIO = 5; 
	
	//settings screen		
	public static final int SETTINGSSCENE = 6; 
	/**
	 * SETTINGSPROFILE, SETTINGSPREMIUM and SETTINGSLOCAL are settings sub-pages that LoadFragment
	 * tags "subScene" rather than "currentScene". The ids from SETTINGSUSERDATA to
	 * SETTINGSFONTSIZE have no fragment in LoadFragment.
	 */
	public static final int SETTINGSPROFILE = 7; 
	public static final int SETTINGSPREMIUM = 8;
	public static final int SETTINGSLOCAL = 9; 
	public static final int SETTINGSUSERDATA = 10; 
	public static final int SETTINGSPWD = 11; 
	public static final int SETTINGSPC = 12; 
	public static final int SETTINGSPREMTEST = 13; 
	public static final int SETTINGSCONTENTFILTER = 14; 
	public static final int SETTINGSFONTSIZE = 15;
	
	/**
	 * EPG scene ids. EPGMAINSCENE reveals the drawer menu like MAINSCENE, and the two landing
	 * scenes are where the EPG colour actions and the alarm popup work.
	 */
	public static final int EPGMAINSCENE = 16; 
	public static final int EPGCHANNELLANDING = 17; 
	public static final int EPGPROGRAMLANDING = 18; 
	
	// Request code for Voice Recognition and Chromecast scene selection
	private static final int VOICE_RECOG = 9999;
	/**
	 * CAST_REMOTE is the request code startCastRemote uses to open the cast remote.
	 * CAST_REMOTE_RESULT is the result code onActivityResult expects back before it reads the
	 * returned cast route bundle.
	 */
	public static final int CAST_REMOTE = 8000;
    public static final int CAST_REMOTE_RESULT = 8001;
	
	/**
	 * appTitle is put back on the action bar when the drawer closes, and drawerTitle is shown
	 * while it is open. onCreate sets both to the activity title, and only setTitle changes
	 * appTitle afterwards.
	 */
	private CharSequence appTitle;
	private CharSequence drawerTitle;
	
	/**
	 * Focus holders that this class only stores and returns through the getters and setters below;
	 * no method here reads them.
	 */
	private Object focused = null;
	private ListView focusedListView = null;
	private View focusedView = null;
	private View prevFocusedView = null;

	/**
	 * Created in onCreate. It handles the home button, is synced in onPostCreate and is told about
	 * configuration changes. Its open and close callbacks refresh the title and the options menu.
	 */
	private ActionBarDrawerToggle drawerToogle;
	private DrawerLayout drawerLayout;
	
	/**
	 * Switched between the portrait and landscape background drawables in onCreate and again in
	 * onConfigurationChanged.
	 */
	private FSTopAlignedImageView appBgImage = null;
	
	/**
	 * The drawer panel. onCreate looks it up and the main menu fragment is added into it; drawer
	 * open checks, closing and top padding all go through it.
	 */
	private FrameLayout mainMenuLayout = null;
	private LinearLayout contextMenuLayout = null;
	
	/**
	 * Visibility flags read by onPrepareOptionsMenu. When menuState is false every action item is
	 * hidden; the other flags control single buttons. All start true and are usually set together
	 * through setDrawerAndActionVisibility.
	 */
	private boolean menuState = true;
	private boolean menuRefreshState = true;
	private boolean menuUserState = true;
	private boolean menuSettingsState = true;
	private boolean menuFilterState = true;
	private boolean menuEpgAlarmState = true;
	
	/**
	 * Activities that can handle speech recognition, queried once in onCreate. An empty list makes
	 * the voice search button show a toast instead of launching recognition.
	 */
	private List<ResolveInfo> voiceActivitys = null;
	
	/**
	 * currentEpgColumn is the EPG main column with prevEpgColumns as its history.
	 * currentEpgSubColumn has no history and is cleared when leaving channel landing.
	 */
	private FSEPGColumnData currentEpgColumn = null;
	private FSEPGColumnData currentEpgSubColumn = null;
	
	private FSColumnData currentColumn = null;
	/**
	 * History stacks for column navigation. setCurrentColumn pushes the outgoing column and
	 * ColumnBack pops it. onSaveInstanceState and onCreate carry both stacks across recreation as
	 * three parallel JSON string lists each.
	 */
	private Vector<FSColumnData> prevColumns = new Vector<FSColumnData>();
	private Vector<FSEPGColumnData> prevEpgColumns = new Vector<FSEPGColumnData>();
	
	/**
	 * Colour key flags shown as action items. isRedOn only switches the red item between its save
	 * and delete icon, and only outside EPG program landing.
	 */
	private boolean isRedEnabled = false;
	private boolean isRedOn = false;
	private boolean isGreenVideoEnabled = false;
	private boolean isGreenEpgEnabled = false;
	private boolean isBlueEnabled = false;
	
	/**
	 * Gate for most action items: while it is false their handlers only show the app_not_loaded
	 * toast.
	 */
	private boolean isActionMenuEnabled = false;

	/**
	 * Created and opened in onCreate, reopened in onResume and closed in onPause.
	 */
	private FSEpgDBSource epgDataSource = null;
	
	//Chromecast
	private MediaRouteSelector mMediaRouteSelector;
    /**
     * True between onRouteSelected and onRouteUnselected. The exit action of the logout popup uses
     * it to select the default route before finishing.
     */
    private boolean mRouteSelected;
    
    private MediaRouter mMediaRouter;
    private MediaRouter.Callback mMediaRouterCallback;
    
    /**
     * Replaced by setSelectedDevice on every non-null device selection and null until the first
     * one, so callers check it before use.
     */
    private GoogleApiClient mApiClient;
    private CastListener mCastListener;
    private ConnectionCallbacks mConnectionCallbacks;
    private ConnectionFailedListener mConnectionFailedListener;
    /**
     * Created on the thread that runs onCreate. The connection callbacks post toasts through it,
     * and onPause discards anything still queued.
     */
    private Handler mHandler;
    private CastDevice mSelectedDevice;
	/**
	 * Extras of the selected route, from which CastDevice.getFromBundle rebuilds the device. It is
	 * saved in the instance state so onCreate can reconnect, and it is passed on to the cast
	 * remote activity.
	 */
	private Bundle currentCastRouteBundle;
	
	public Bundle getCurrentCastRouteBundle() {
		return currentCastRouteBundle;
	}
	
	public GoogleApiClient getmApiClient() {
		return mApiClient;
	}
	
	public boolean getMenuRefreshState(){
		return menuRefreshState;
	}
	
	public void setMenuRefreshState(boolean pState){
		menuRefreshState = pState;
	}

	public boolean getMenuUserState(){
		return menuUserState;
	}
	
	public void setMenuUserState(boolean pState){
		menuUserState = pState;
	}
	
	public boolean getMenuSettingsState(){
		return menuSettingsState;
	}
	
	public void setMenuSettingsState(boolean pState){
		menuSettingsState = pState;
	}
	
	public boolean getMenuFilterState(){
		return menuFilterState;
	}
	
	public void setMenuFilterState(boolean pState){
		menuFilterState = pState;
	}
	
	public boolean getMenuEpgAlarmState(){
		return menuEpgAlarmState;
	}
	
	public void setMenuEpgAlarmState(boolean pState){
		menuEpgAlarmState = pState;
	}
	
	public DrawerLayout getDrawerLayout(){
		return drawerLayout;
	}
	
	public void setDrawerLayout(DrawerLayout drawerLayout){
		this.drawerLayout = drawerLayout;
	}
	
	public FrameLayout getMainMenuLayout(){
		return mainMenuLayout;
	}
	
	public void setMainMenuLayout(FrameLayout pLayout) {
		mainMenuLayout = pLayout;
	}
	
	public LinearLayout getContextMenuLayout(){
		return contextMenuLayout;
	}
	
	public void setContextMenuLayout(LinearLayout pLayout){
		contextMenuLayout = pLayout;
	}
	
	public boolean isRedEnabled(){
		return isRedEnabled;
	}
	
	/**
	 * invalidateOptionsMenu makes onPrepareOptionsMenu run again, so the red item's icon and title
	 * follow the new value.
	 */
	public void setRedOn(boolean pRedOn){
		isRedOn = pRedOn;
		invalidateOptionsMenu();
	}
	
	public boolean getRedOn(){
		return isRedOn;
	}
	
	public boolean isGreenVideoEnabled(){
		return isGreenVideoEnabled;
	}
	
	public boolean isGreenEpgEnabled(){
		return isGreenEpgEnabled;
	}
	
	public boolean isBlueEnabled(){
		return isBlueEnabled;
	}
	
	/**
	 * All four flags are replaced at once, so a caller must pass the full set. The menu is then
	 * rebuilt to show or hide each colour item.
	 */
	public void setColorIconsEnabled(boolean pRedEnabled, boolean pGreenVideoEnabled, boolean pGreenEpgEnabled, boolean pBlueEnabled){
		isRedEnabled = pRedEnabled;
		isGreenVideoEnabled = pGreenVideoEnabled;
		isGreenEpgEnabled = pGreenEpgEnabled;
		isBlueEnabled = pBlueEnabled;
		invalidateOptionsMenu();
	}
	
	/**
	 * The menu is refreshed only when enabling. After disabling, the items stay visible and their
	 * handlers fall back to the app_not_loaded toast.
	 */
	public void setActionMenuEnabled(boolean pEnable){
		isActionMenuEnabled = pEnable;
		if(pEnable)
			invalidateOptionsMenu();
	}
	
	public boolean getActionMenuEnabled(){
		return isActionMenuEnabled;
	}

	public FSEpgDBSource getEpgDataSource() {
		return epgDataSource;
	}

	public void setEpgDataSource(FSEpgDBSource epgDataSource) {
		this.epgDataSource = epgDataSource;
	}

	/**
	 * Whatever pActionBarMenuVisibility is, the action bar is shown if hidden, the drawer is
	 * unlocked or locked closed according to pDrawerVisibility, and the six menu flags copy the
	 * arguments. pActionBarMenuVisibility becomes menuState, which onPrepareOptionsMenu uses to
	 * hide every item when it is false.
	 */
	@SuppressWarnings("deprecation")
	public void setDrawerAndActionVisibility(boolean pActionBarMenuVisibility, boolean pDrawerVisibility, boolean pMenuSettingsVisibility, boolean pMenuFilterVisibility, boolean pMenuRefreshVisibility, boolean pMenuUserVisibility, boolean pMenuEpgAlarmVisibility ){
		
		if(pActionBarMenuVisibility == false ){
			if(getSupportActionBar() != null && getSupportActionBar().isShowing() != true)
				getSupportActionBar().show();
			
			// LOCK_MODE_LOCKED_CLOSED keeps the drawer shut against swipes. onOptionsItemSelected
			// checks the same mode before letting the home button toggle it.
			if(pDrawerVisibility == true)
				getDrawerLayout().setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
			else
				getDrawerLayout().setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
			
			setMenuState(pActionBarMenuVisibility);
			setMenuSettingsState(pMenuSettingsVisibility);
			setMenuFilterState(pMenuFilterVisibility);
			setMenuEpgAlarmState(pMenuEpgAlarmVisibility);
			setMenuRefreshState(pMenuRefreshVisibility);
			setMenuUserState(pMenuUserVisibility);
		}
		else{
			if(getSupportActionBar() != null && getSupportActionBar().isShowing() != true)
				getSupportActionBar().show();

			if(pDrawerVisibility == true)
				getDrawerLayout().setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
			else
				getDrawerLayout().setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
			
			setMenuState(pActionBarMenuVisibility);
			setMenuSettingsState(pMenuSettingsVisibility);
			setMenuFilterState(pMenuFilterVisibility);
			setMenuEpgAlarmState(pMenuEpgAlarmVisibility);
			setMenuRefreshState(pMenuRefreshVisibility);
			setMenuUserState(pMenuUserVisibility);
			
			
		}

		// Rebuilds the action items from the flags just set.
		invalidateOptionsMenu();
	}
	
	/**
	 * Fragment shown in the drawer. It is tagged "mainMenu" so that onCreate reuses the instance
	 * the FragmentManager restores instead of adding a second one.
	 */
	FSMainMenu mainMenu = null;
	
	/**
	 * Menu JSON and index are saved only when mainMenu is non-null at save time. Otherwise the
	 * restore reads currentMenuIndex as 0, the Bundle default for a missing int.
	 */
	String currentMenuJSON = null;
	int currentMenuIndex = -1;
	
	/**
	 * Ids captured from the selected items and restored in onCreate. A missing key reads back as
	 * 0, which the greater-than-zero checks in onCreate treat as no selection.
	 */
	int currentItemId = -1;
	int currentViewPos = -1;
	int currentEpgChannelId = -1;
	int currentEpgItemProgramId = -1;
	String currentEpgItemType = null;
	
	int currentEpgProgramChannelId = -1;
	int currentEpgProgramItemProgramId = -1;
	String currentEpgProgramItemType = null;
	
	int currentSettingsContent = -1;

	public FSMainMenu getMainMenu() {
		return mainMenu;
	}

	public void setMainMenu(FSMainMenu mainMenu) {
		this.mainMenu = mainMenu;
	}

	/**
	 * Each call commits its own transaction. mainMenu must be non-null; LoadFragment checks this
	 * before it calls showMainMenu.
	 */
	public void hideMainMenu(){
    	FragmentManager fm = getSupportFragmentManager();
		fm.beginTransaction().hide(mainMenu).commit();
	}
	
	public void showMainMenu(){
    	FragmentManager fm = getSupportFragmentManager();
		fm.beginTransaction().show(mainMenu).commit();
	}
	
	public boolean getMenuState(){
		return menuState;
	}
	
	public void setMenuState(boolean pState){
		menuState = pState;
	}
	
	public Object getFocused(){
		return focused;
	}
	
	public void setFocused(Object tFocused){
	    focused = tFocused;
	}
	
	public ListView getFocusedListView(){
		return focusedListView;
	}
	
	public void setFocusedListView(ListView tFocusedListView){
	    focusedListView = tFocusedListView;
	}
	
	public View getFocusedView(){
		return focusedView;
	}
	
	public void setFocusedView(View tView){
		focusedView = tView;
	}

	public View getPrevFocusedView() {
		return prevFocusedView;
	}
	
	public void setPrevFocusedView(View tView){
		prevFocusedView = tView;
	}

	public void setCurrentColumn(FSColumnData pCurrentColumn) {
		currentColumn = pCurrentColumn;
	}

	public FSColumnData getCurrentColumn() {
		return currentColumn;
	}
	
	public FSEPGColumnData getCurrentEpgColumn() {
		return currentEpgColumn;
	}
	
	public FSEPGColumnData getCurrentEpgSubColumn() {
		return currentEpgSubColumn;
	}

	/**
	 * Makes pCurrentColumn current and moves the on-screen item column from the old data object to
	 * it, so the same list view shows the new data. pNew clears the history; otherwise the
	 * outgoing column is pushed unless it is blank or equal to the new one. Example: with A
	 * current, calling with B and pNew false pushes A and makes B current. Calling again with B
	 * pushes nothing, which is how RefreshColumn reloads in place.
	 */
	public void setCurrentColumn(FSColumnData pCurrentColumn, boolean pNew, boolean pStart, boolean pStartLoad) {
		Log.d("fuso", "FusoMainActivity.setCurrentColumn");
		// Captured before currentColumn is replaced, because the item column is held by the data
		// object being swapped out.
		FSItemColumn tItemColumn = null;
		if(currentColumn != null)
			tItemColumn = currentColumn.getItemColumn();
		
		if(pNew == true){
			prevColumns.clear();
		}
		else{
			if(currentColumn != null){
				Log.d("fuso", "FusoMainActivity - New Column");
				if( currentColumn.isBlank() != true && currentColumn.equals(pCurrentColumn) != true )
					prevColumns.add(currentColumn);
			}
		}
		
	    currentColumn = pCurrentColumn;
	    
	    // Runs only when a view already exists. The new data adopts it through setItemColumn(…,
	    // true), pStartLoad is passed on, and pStart decides whether it starts. With no previous
	    // column this method attaches nothing.
	    if(tItemColumn != null && currentColumn != null){
	    	currentColumn.setItemColumn(tItemColumn, true);
	    	tItemColumn.setStartLoad(pStartLoad);
	    	if(pStart == true){
		    	tItemColumn.Start();
	    	}
	    }
	}
	
	/**
	 * Plain setter with no history push and no item column transfer. onCreate uses it while
	 * restoring, before any view exists.
	 */
	public void setCurrentEpgColumn(FSEPGColumnData pCurrentEpgColumn) {
		currentEpgColumn = pCurrentEpgColumn;
	}
	
	/**
	 * EPG counterpart of setCurrentColumn, with prevEpgColumns as the history. It uses the same
	 * push rule and the same transfer of the item column to the new data.
	 */
	public void setCurrentEpgColumn(FSEPGColumnData pCurrentColumn, boolean pNew, boolean pStart, boolean pStartLoad) {
		Log.d("fuso", "FusoMainActivity.setCurrentColumn");
		FSEPGItemColumn tItemColumn = null;
		if(currentEpgColumn != null)
			tItemColumn = currentEpgColumn.getItemColumn();
		
		if(pNew == true){
			prevEpgColumns.clear();
		}
		else{
			if(currentEpgColumn != null){
				Log.d("fuso", "FusoMainActivity - New Column");
				if( currentEpgColumn.isBlank() != true && currentEpgColumn.equals(pCurrentColumn) != true )
					prevEpgColumns.add(currentEpgColumn);
			}
		}
		
	    currentEpgColumn = pCurrentColumn;
	    
	    if(tItemColumn != null && currentEpgColumn != null){
	    	currentEpgColumn.setItemColumn(tItemColumn, true);
	    	tItemColumn.setStartLoad(pStartLoad);
	    	if(pStart == true){
		    	tItemColumn.Start();
	    	}
	    }
	}
	
	public void setCurrentEpgSubColumn(FSEPGColumnData pCurrentEpgSubColumn) {
		currentEpgSubColumn = pCurrentEpgSubColumn;
	}
	
	/**
	 * Like setCurrentEpgColumn but with no history: the old sub column is replaced, and its item
	 * column, if any, moves to the new one. With null, only the field is cleared.
	 */
	public void setCurrentEpgSubColumn(FSEPGColumnData pCurrentColumn, boolean pNew, boolean pStart, boolean pStartLoad) {
		Log.d("fuso", "FusoMainActivity.setCurrentEpgSubColumn");
		FSEPGItemColumn tItemColumn = null;
		if(currentEpgSubColumn != null)
			tItemColumn = currentEpgSubColumn.getItemColumn();
		
		currentEpgSubColumn = pCurrentColumn;
	    
	    if(tItemColumn != null && currentEpgSubColumn != null){
	    	currentEpgSubColumn.setItemColumn(tItemColumn, true);
	    	tItemColumn.setStartLoad(pStartLoad);
	    	if(pStart == true){
		    	tItemColumn.Start();
	    	}
	    }
	}
	
	/**
	 * Rewinds the chosen history to pIndex. Entries above pIndex are dropped, and the entry at
	 * pIndex, now the last one, becomes current and is removed. Example: prevColumns [A,B,C] with
	 * pIndex 1 leaves [A] with B current. The current view then moves to the restored data and is
	 * started. pIndex must be a valid index of that history list.
	 */
	public void ColumnBack(int pIndex, boolean pEpgColumn){
		if(pEpgColumn == false){
			FSItemColumn tItemColumn = null;
			if(currentColumn != null)
				tItemColumn = currentColumn.getItemColumn();
			
			for(int cIndex = prevColumns.size()-1; cIndex > pIndex; cIndex--){
				prevColumns.remove(cIndex);
			}
			
			// lastElement is the entry at pIndex only because the loop above has already trimmed
			// the list down to it.
			currentColumn = prevColumns.lastElement();
			prevColumns.remove(pIndex);
			
			if(tItemColumn != null){
				currentColumn.setItemColumn(tItemColumn, true);
		    	// Unlike setCurrentColumn, no setStartLoad value is passed before Start here.
		    	tItemColumn.Start();
			}
		}
		else{
			FSEPGItemColumn tItemColumn = null;
			if(currentEpgColumn != null)
				tItemColumn = currentEpgColumn.getItemColumn();
			
			for(int cIndex = prevEpgColumns.size()-1; cIndex > pIndex; cIndex--){
				prevEpgColumns.remove(cIndex);
			}
			
			currentEpgColumn = prevEpgColumns.lastElement();
			prevEpgColumns.remove(pIndex);
			
			if(tItemColumn != null){
				currentEpgColumn.setItemColumn(tItemColumn, true);
		    	tItemColumn.Start();
			}
		}
	}

	/**
	 * Steps back one level in the main or EPG history. It returns false when that history is empty
	 * so onBackPressed can fall back to the logout popup. Otherwise it makes the action bar
	 * visible and restores the most recent entry.
	 */
	@SuppressWarnings("deprecation")
	public boolean ColumnBack(boolean pEpgColumn){
		boolean result = true;
		if(pEpgColumn == false){
			if(prevColumns.size() > 0){
				if(getSupportActionBar() != null && getSupportActionBar().isShowing() != true)
					getSupportActionBar().show();
				
				ColumnBack(prevColumns.size()-1, pEpgColumn);
			}
			else
				result = false;
		}
		else{
			if(prevEpgColumns.size() > 0){
				if(getSupportActionBar() != null && getSupportActionBar().isShowing() != true)
					getSupportActionBar().show();
				
				ColumnBack(prevEpgColumns.size()-1, pEpgColumn);
			}
			else
				result = false;
		}

		return result;
	}

	/**
	 * Returns a new task on each call. onResume calls run on it directly, on the calling thread.
	 */
	public GetUserInfoTask GetNewUserInfoTask(){
		return new GetUserInfoTask();
	}
	
	/**
	 * Raw lists read from the Bundle in onCreate, used only as intermediate values while the
	 * column histories are rebuilt.
	 */
	ArrayList<String> prevColumnsJSON = null;
	ArrayList<String> prevColumnsAdditionalDataJSON = null;
	ArrayList<String> prevColumnsMenuDataJSON = null;
	
	ArrayList<String> prevEpgColumnsJSON = null;
	ArrayList<String> prevEpgColumnsAdditionalDataJSON = null;
	ArrayList<String> prevEpgColumnsMenuDataJSON = null;
	
	/**
	 * Serialised form of the current columns, each split into column JSON, additional data and
	 * menu JSON. onCreate needs all three strings of a set to rebuild that column.
	 */
	String currentColumnJSON = null;
	String currentColumnAdditionalDataJSON = null;
	String currentColumnMenuDataJSON = null;

	String currentEpgColumnJSON = null;
	String currentEpgColumnAdditionalDataJSON = null;
	String currentEpgColumnMenuDataJSON = null;
	
	String currentEpgSubColumnJSON = null;
	String currentEpgSubColumnAdditionalDataJSON = null;
	String currentEpgSubColumnMenuDataJSON = null;
	
	/**
	 * Back handling in priority order. An open drawer closes first. On the root scene the column
	 * history unwinds, and once it is empty the logout popup appears instead of the activity
	 * finishing. With previous scenes, SceneBack pops one and SceneChange reloads whatever id
	 * currentSceneId then holds, with pNew false.
	 */
	@Override
	public void onBackPressed() {
		Log.i("fuso", "onBackPressed()");

	    if ( drawerLayout != null && mainMenuLayout != null && drawerLayout.isDrawerOpen(mainMenuLayout)) {
			drawerLayout.closeDrawer(mainMenuLayout);
		}
	    else if( prevSceneIds != null && prevSceneIds.size() == 0 ) {
	    	boolean tColumnCheck = false;
			// Only the main and EPG main scenes have column history. Any other root scene leaves
			// tColumnCheck false and goes straight to the logout popup.
			if( currentScene instanceof FSMainScene)
				tColumnCheck = ColumnBack(false);
			else if( currentScene instanceof FSEPGMainScene)
				tColumnCheck = ColumnBack(true);
	    	if(tColumnCheck == false){
	    		showLogoutPopup();
	    	}
	    }
	    else if( prevSceneIds.size() > 0 ) {
	    	SceneBack();
	    	SceneChange(currentSceneId, false);
	    }
	}

	/**
	 * Writes what onCreate needs to rebuild the UI: selected item ids, the scene stack, column
	 * histories and current columns as JSON strings, menu state, settings page, session time,
	 * playback state, user data and the cast route bundle. Every key must match the one read in
	 * onCreate. super is called last, after all values are in outState.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState){
		
		// Only ids are stored, not the items. onCreate finds the items again by searching the
		// restored columns.
		if(currentItem != null){
			outState.putInt("currentItemId", currentItem.getFusoId());
			outState.putInt("currentViewPos", currentItem.getViewPos());
		}
			
		if(currentEpgItem != null){
			outState.putInt("currentEpgChannelId", currentEpgItem.getSearchItem().getChannel().getId());
			// The program id is written only when there is a program, so a channel-only entry
			// restores it as 0.
			if( currentEpgItem.getSearchItem().getProgram() != null )
				outState.putInt("currentEpgItemProgramId", currentEpgItem.getSearchItem().getProgram().getId());
			outState.putString("currentEpgItemType", currentEpgItem.getSearchItem().getType());
		}
		
		if(currentEpgProgramItem != null){
			outState.putInt("currentEpgProgramChannelId", currentEpgProgramItem.getSearchItem().getChannel().getId());
			if( currentEpgProgramItem.getSearchItem().getProgram() != null )
				outState.putInt("currentEpgProgramItemProgramId", currentEpgProgramItem.getSearchItem().getProgram().getId());
			outState.putString("currentEpgProgramItemType", currentEpgProgramItem.getSearchItem().getType());
		}
		
		outState.putInt("currentSceneId", currentSceneId);
		outState.putIntegerArrayList("prevSceneIds", prevSceneIds);
		

		// Local lists that shadow the fields of the same name. The three lists are filled in the
		// same order, so index i of each describes the same column; onCreate relies on this when
		// it checks that their sizes match.
		ArrayList<String> prevColumnsJSON = new ArrayList<String>();
		for(int i = 0; i < prevColumns.size(); i++){
			prevColumnsJSON.add( prevColumns.get(i).getJSONStringColumnData() );
		}
		
		ArrayList<String> prevColumnsAdditionalDataJSON = new ArrayList<String>();
		for(int i = 0; i < prevColumns.size(); i++){
			prevColumnsAdditionalDataJSON.add( prevColumns.get(i).getAdditionalColumnData() );
		}

		ArrayList<String> prevColumnsMenuDataJSON = new ArrayList<String>();
		for(int i = 0; i < prevColumns.size(); i++){
			prevColumnsMenuDataJSON.add( prevColumns.get(i).getJSONStringMenuData() );
		}
		
		outState.putStringArrayList("prevColumnsJSON", prevColumnsJSON);
		outState.putStringArrayList("prevColumnsAdditionalDataJSON", prevColumnsAdditionalDataJSON);
		outState.putStringArrayList("prevColumnsMenuDataJSON", prevColumnsMenuDataJSON);

		
		ArrayList<String> prevEpgColumnsJSON = new ArrayList<String>();
		for(int i = 0; i < prevEpgColumns.size(); i++){
			prevEpgColumnsJSON.add( prevEpgColumns.get(i).getJSONStringColumnData() );
		}
		
		ArrayList<String> prevEpgColumnsAdditionalDataJSON = new ArrayList<String>();
		for(int i = 0; i < prevEpgColumns.size(); i++){
			prevEpgColumnsAdditionalDataJSON.add( prevEpgColumns.get(i).getAdditionalColumnData() );
		}

		ArrayList<String> prevEpgColumnsMenuDataJSON = new ArrayList<String>();
		for(int i = 0; i < prevEpgColumns.size(); i++){
			prevEpgColumnsMenuDataJSON.add( prevEpgColumns.get(i).getJSONStringMenuData() );
		}
		
		outState.putStringArrayList("prevEpgColumnsJSON", prevEpgColumnsJSON);
		outState.putStringArrayList("prevEpgColumnsAdditionalDataJSON", prevEpgColumnsAdditionalDataJSON);
		outState.putStringArrayList("prevEpgColumnsMenuDataJSON", prevEpgColumnsMenuDataJSON);
		
		if(currentColumn != null){
			outState.putString("currentColumnJSON", currentColumn.getJSONStringColumnData());
			outState.putString("currentColumnAdditionalDataJSON", currentColumn.getAdditionalColumnData());
			outState.putString("currentColumnMenuDataJSON", currentColumn.getJSONStringMenuData());
		}
		
		if(currentEpgColumn != null){
			outState.putString("currentEpgColumnJSON", currentEpgColumn.getJSONStringColumnData());
			outState.putString("currentEpgColumnAdditionalDataJSON", currentEpgColumn.getAdditionalColumnData());
			outState.putString("currentEpgColumnMenuDataJSON", currentEpgColumn.getJSONStringMenuData());
		}
		
		if(currentEpgSubColumn != null){
			outState.putString("currentEpgSubColumnJSON", currentEpgSubColumn.getJSONStringColumnData());
			outState.putString("currentEpgSubColumnAdditionalDataJSON", currentEpgSubColumn.getAdditionalColumnData());
			outState.putString("currentEpgSubColumnMenuDataJSON", currentEpgSubColumn.getJSONStringMenuData());
		}
		
		if( mainMenu != null ){
			outState.putString("currentMenuJSON", currentMenuJSON);
			outState.putInt("currentMenuIndex", currentMenuIndex);
		}
		
		outState.putInt("currentSettingsContent", currentSettingsContent);
		
		// The session action time is stored only when the server exists, and onCreate applies it
		// again only when the value is above zero.
		if( getFsServer() != null)
			outState.putLong("currentLastSessionAction", getFsServer().getLastSessionAction());
		
		outState.putBoolean("currentVideoPause", currentVideoPause);
		
		outState.putString("currentItemViewId", currentItemViewId);
		outState.putString("currentItemSubtitleLang", currentItemSubtitleLang);
		
		// User data is saved as JSON so onCreate can hand it back to the user object through
		// SetFromJSON.
		if( getFsUser() != null)
			outState.putString("currentUserData", getFsUser().getJsonUserDataString());
		
		if(currentCastRouteBundle != null)
			outState.putBundle("currentCastRouteBundle", currentCastRouteBundle);
		
		super.onSaveInstanceState(outState);
	}
	
	String currentUserData = null;
	
	public String getCurrentUserData() {
		return currentUserData;
	}

	public void setCurrentUserData(String currentUserData) {
		this.currentUserData = currentUserData;
	}

	String currentItemViewId = null;
	
	
	
	public String getCurrentItemViewId() {
		return currentItemViewId;
	}

	public void setCurrentItemViewId(String currentItemViewId) {
		this.currentItemViewId = currentItemViewId;
	}

	String currentItemSubtitleLang = null;
	
	
	public String getCurrentItemSubtitleLang() {
		return currentItemSubtitleLang;
	}

	public void setCurrentItemSubtitleLang(String currentItemSubtitleLang) {
		this.currentItemSubtitleLang = currentItemSubtitleLang;
	}
	
	boolean currentVideoPause = false;
	
	public boolean getCurrentVideoPause(){
		return currentVideoPause;
	}
	
	public void setCurrentVideoPause(boolean currentVideoPause){
		this.currentVideoPause = currentVideoPause;
	}

	long currentLastSessionAction = -1;
	
	public long getCurrentLastSessionAction() {
		return currentLastSessionAction;
	}

	public void setCurrentLastSessionAction(long currentLastSessionAction) {
		this.currentLastSessionAction = currentLastSessionAction;
	}

	public int getCurrentSettingsContent() {
		return currentSettingsContent;
	}

	public void setCurrentSettingsContent(int currentSettingsContent) {
		this.currentSettingsContent = currentSettingsContent;
	}

	public String getCurrentMenuJSON() {
		return currentMenuJSON;
	}

	public void setCurrentMenuJSON(String pMenuJSON) {
		this.currentMenuJSON = pMenuJSON;
	}

	public int getCurrentMenuIndex() {
		return currentMenuIndex;
	}

	public void setCurrentMenuIndex(int pMenuIndex) {
		this.currentMenuIndex = pMenuIndex;
	}

	/**
	 * VOICE_RECOG with RESULT_OK passes the recognizer's candidate phrases to FSVoiceSearchPopup.
	 * CAST_REMOTE with the custom CAST_REMOTE_RESULT code takes the route bundle the cast activity
	 * returns and reconnects through setSelectedDevice. Other codes get only the base class call.
	 */
	@SuppressWarnings("deprecation")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.i("fuso", "FusoMainActivity.onActivityResult() - Started - requestCode == "+requestCode+" - resultCode == "+resultCode );
		super.onActivityResult(requestCode, resultCode, data);
		
		if (requestCode == VOICE_RECOG && resultCode == RESULT_OK) {
			
			// The String values the recognition engine thought it heard
			ArrayList<String> tMatches = data.getStringArrayListExtra(
					RecognizerIntent.EXTRA_RESULTS);
			new FSVoiceSearchPopup(this, tMatches).showPopup();
			
		}
		else if (requestCode == CAST_REMOTE && resultCode == CAST_REMOTE_RESULT) {
			// This branch needs the result Intent to carry a "currentCastRouteBundle" bundle
			// extra.
			currentCastRouteBundle = data.getExtras().getBundle("currentCastRouteBundle");
			CastDevice device = CastDevice.getFromBundle(currentCastRouteBundle);
	        setSelectedDevice(device);
		}
	}

	/**
	 * Stores the title so that the drawer toggle can restore it on close, and shows it at once.
	 */
	@SuppressWarnings("deprecation")
	@Override
	public void setTitle(CharSequence title) {
	    appTitle = title;
	    getSupportActionBar().setTitle(title);
	}

	
	/**
	 * Inflates the action items and gives mMediaRouteSelector to the media route button so that it
	 * lists only matching cast devices. Visibility is decided later, in onPrepareOptionsMenu.
	 */
	@Override
    public boolean onCreateOptionsMenu(Menu menu) {

    	getMenuInflater().inflate(R.menu.main, menu);

        MenuItem mediaRouteMenuItem = menu.findItem(R.id.bcastmini);
        MediaRouteActionProvider mediaRouteActionProvider =
                (MediaRouteActionProvider) MenuItemCompat.getActionProvider(
                        mediaRouteMenuItem);
        // Set the MediaRouteActionProvider selector for device discovery.
        mediaRouteActionProvider.setRouteSelector(mMediaRouteSelector);
        
    	return true;
    }
	
	@SuppressWarnings("deprecation")
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
        switch (item.getItemId()) {
            case android.R.id.home:
                // The action bar home/up action should open or close the drawer.
                // ActionBarDrawerToggle will take care of this.
                if(getDrawerLayout().getDrawerLockMode(getMainMenuLayout()) != DrawerLayout.LOCK_MODE_LOCKED_CLOSED){
                	// The toggle gets the click only while the drawer is not locked closed, so
                	// scenes that lock it through setDrawerAndActionVisibility also disable the
                	// home button.
                	drawerToogle.onOptionsItemSelected(item);
                }
                handled = true;
                break;
            case R.id.bmodemini:
            	if (getActionMenuEnabled()) {
            		// Guests get the guest popup instead of the filter.
            		if( getFsUser().isGuest() ){
            			showGuestPopup();
            		}
            		else if( getMenuFilterState() == true && currentScene instanceof FSMainScene ){
            			FSItemColumn tColumn = ((FSMainScene) currentScene).getItemColumn();
            			// The filter popup opens only if the scene's item column exists and its
            			// data enables filtering. A missing column produces the column_not_loaded
            			// toast.
            			if(tColumn != null && tColumn.getColumnData().isFilterEnbaled())
            				new FSColumnFilterPopup(this);
            			else
            	    		getSafeToast().show(getResources().getString(R.string.column_not_loaded));
            		}
            		else if( getMenuFilterState() == true && currentScene instanceof FSEPGMainScene ){
            			FSEPGItemColumn tColumn = ((FSEPGMainScene) currentScene).getEpgItemColumn();
            			if(tColumn != null && tColumn.getColumnData().isFilterEnbaled())
            				new FSEPGColumnFilterPopup(this);
            			else
            	    		getSafeToast().show(getResources().getString(R.string.column_not_loaded));
            		}
            	}
            	else
    	    		getSafeToast().show(getResources().getString(R.string.app_not_loaded));
                handled = true;
                break;
            case R.id.bsettingsmini:
            	if (getActionMenuEnabled()) {
            		if( getMenuSettingsState() == true ){
            			SceneChange(SETTINGSSCENE, true, SETTINGSPROFILE);
            		}
            	}
            	else
    	    		getSafeToast().show(getResources().getString(R.string.app_not_loaded));
	            handled = true;
	            break;
	            
            case R.id.brefreshmini:
            	if (getActionMenuEnabled()) {
            		if( getMenuRefreshState() == true ){
            			RefreshColumn();
            		}
            	}
            	else
    	    		getSafeToast().show(getResources().getString(R.string.app_not_loaded));
	            handled = true;
	            break;
	            
            case R.id.bvoicesearchmini:
            	// The recognizer check comes before the action menu check, so with no recognizer
            	// the no-voice toast shows even before the app has loaded.
            	if(voiceActivitys.size() == 0) {
            		getSafeToast().show(getResources().getString(R.string.novoicerecognition));
            	}
            	else{
                	if (getActionMenuEnabled()) {
	            		if( getFsUser().isGuest() ){
	            			showGuestPopup();
	            		}
	            		else{
		            		Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
		            		intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
							    RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
		            		intent.putExtra(RecognizerIntent.EXTRA_PROMPT, getResources().getString(R.string.voicerecognition_prompt));
		            		
		            		// The results come back in onActivityResult under VOICE_RECOG.
		            		startActivityForResult(intent, VOICE_RECOG);
	            		}
                	}
                	else
        	    		getSafeToast().show(getResources().getString(R.string.app_not_loaded));
	            }
            	handled = true;
            	break;
            	
            case R.id.bsearchmini:
            	if (getActionMenuEnabled()) {
            		new FSSearchPopup(this);
            	}
            	else
    	    		getSafeToast().show(getResources().getString(R.string.app_not_loaded));
            	handled = true;
            	break;
            	
            case R.id.bepgalarm:
            	if (getActionMenuEnabled()) {
            		if( getFsUser().isGuest() ){
            			showGuestPopup();
            		}
            		else{
	            		// The alarm popup opens only with the alarm flag set and in the EPG main
	            		// scene or one of the two EPG landing scenes; anywhere else the click does
	            		// nothing.
	            		if( getMenuEpgAlarmState() == true && (currentScene instanceof FSEPGMainScene || currentScene instanceof FSEPGChannelLanding || currentScene instanceof FSEPGProgramLanding )){
	            			new FSEPGProgramAlarmPopup(this);
	            		}
            		}
            	}
            	else
    	    		getSafeToast().show(getResources().getString(R.string.app_not_loaded));
	            handled = true;
	            break;
            	
            case R.id.bcastremote:
            	if (getActionMenuEnabled()) {
            		
        			// Play services are checked first, and on failure their own error dialog is
        			// shown. The remote opens only with a connected client, so a device must first
        			// have been selected through the route button.
        			int errorCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        			if (errorCode!=ConnectionResult.SUCCESS) {
        				Dialog errorDialog = GooglePlayServicesUtil.getErrorDialog(errorCode, this, 0);
        				errorDialog.show();
        			}
        			else{
            			if(mApiClient != null && mApiClient.isConnected() == true){
            				// With pSendItem false the remote gets only the session and the route,
            				// not the current item.
            				startCastRemote(false);
            			}
            			else{
                    		getSafeToast().show(getResources().getString(R.string.not_connected_to_chromecast));
            			}
        			}

            	}
            	else
    	    		getSafeToast().show(getResources().getString(R.string.app_not_loaded));
                handled = true;
                break;

            case R.id.action_overflow:
            	if(getActionMenuEnabled()){
            		if(getMenuSettingsState() == true || getMenuFilterState() == true || getMenuRefreshState() == true ){
            		}
            	}
            	else
    	    		getSafeToast().show(getResources().getString(R.string.app_not_loaded));
                break;
                
            case R.id.buser:
            	if (getActionMenuEnabled()) {
		    		if(getMenuUserState() == true ){
		    			showLogoutPopup();
		    		}
            	}
            	else
    	    		getSafeToast().show(getResources().getString(R.string.app_not_loaded));
	            handled = true;
            	break;
            	
            case R.id.cigreen_video:
            	if (getActionMenuEnabled()) {
            		// Each colour action needs its flag, a current item and the matching landing
            		// scene. The video landing page acts on the current item, and EPG program
            		// landing acts on the current EPG program item. cigreen_video passes true and
            		// cigreen_epg passes false to the same Similar method.
            		if( isGreenVideoEnabled() == true && getCurrentItem() != null && currentScene instanceof FSVideoLandingPage ){
            			getCurrentItem().Similar(true);
            		}
            		else if( isGreenVideoEnabled() == true && getCurrentEpgProgramItem() != null && currentScene instanceof FSEPGProgramLanding ){
            			getCurrentEpgProgramItem().Similar(true);
            		}
            	}
            	else
    	    		getSafeToast().show(getResources().getString(R.string.app_not_loaded));
	            handled = true;
	            break;
            case R.id.cigreen_epg:
            	if (getActionMenuEnabled()) {
            		if( isGreenEpgEnabled() == true && getCurrentItem() != null && currentScene instanceof FSVideoLandingPage ){
            			getCurrentItem().Similar(false);
            		}
            		else if( isGreenEpgEnabled() == true && getCurrentEpgProgramItem() != null && currentScene instanceof FSEPGProgramLanding ){
            			getCurrentEpgProgramItem().Similar(false);
            		}
            	}
            	else
    	    		getSafeToast().show(getResources().getString(R.string.app_not_loaded));
	            handled = true;
	            break;
            case R.id.cired:
            	if (getActionMenuEnabled()) {
            		// On the video landing page red calls Save; on EPG program landing it calls
            		// Alarm. This matches the icon and title that onPrepareOptionsMenu picks for
            		// each scene.
            		if( isRedEnabled() == true && getCurrentItem() != null && currentScene instanceof FSVideoLandingPage ){
            			getCurrentItem().Save();
            		}
            		else if( isRedEnabled() == true && getCurrentEpgProgramItem() != null && currentScene instanceof FSEPGProgramLanding ){
            			getCurrentEpgProgramItem().Alarm();
            		}
            	}
            	else
    	    		getSafeToast().show(getResources().getString(R.string.app_not_loaded));
	            handled = true;
	            break;
            case R.id.ciblue:
            	if (getActionMenuEnabled()) {
            		// Blue needs only its flag and a current item; it has no scene check.
            		if( isBlueEnabled() == true && getCurrentItem() != null ){
            			getCurrentItem().Share();
            		}
            	}
            	else
    	    		getSafeToast().show(getResources().getString(R.string.app_not_loaded));
	            handled = true;
	            break;

                
            default:
                handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }
	
	/**
	 * Runs after each invalidateOptionsMenu and sets visibility, icons and titles from the flags.
	 * The user button reflects guest status in every case. With menuState false every item is
	 * hidden. With it true, an open drawer hides the main buttons and a closed drawer shows each
	 * one according to its flag.
	 */
	@Override
    public boolean onPrepareOptionsMenu(Menu menu) {

		MenuItem bvoicesearch = menu.findItem(R.id.bvoicesearchmini);
	    MenuItem bsearch = menu.findItem(R.id.bsearchmini);
	    MenuItem bco = menu.findItem(R.id.action_overflow);
	    MenuItem bsettings = menu.findItem(R.id.bsettingsmini);
	    MenuItem bmode = menu.findItem(R.id.bmodemini);
	    MenuItem bepgalarm = menu.findItem(R.id.bepgalarm);
	    MenuItem brefresh = menu.findItem(R.id.brefreshmini);
	    MenuItem buser = menu.findItem(R.id.buser);
	    
	    // getFsUser must be non-null whenever the menu is prepared.
	    if( getFsUser().isGuest() ){
	    	buser.setIcon(R.drawable.action_menu_guestuserbtn_states);
	    	buser.setTitle(getString(R.string.guest));
	    }
	    else{
	    	buser.setIcon(R.drawable.action_menu_userbtn_states);
	    	buser.setTitle(getFsUser().getName());
	    }
	    
	    MenuItem cired = menu.findItem(R.id.cired);
	    MenuItem cigreen_video = menu.findItem(R.id.cigreen_video);
	    MenuItem cigreen_epg = menu.findItem(R.id.cigreen_epg);
	    MenuItem ciblue = menu.findItem(R.id.ciblue);
	    
	    if(getMenuState() == true ){
	    	
	    	// The open state of mainMenuLayout inside drawerLayout decides between the two layouts
	    	// below.
	    	boolean drawerOpen = drawerLayout.isDrawerOpen(mainMenuLayout);
	    	
	    	if(drawerOpen == true){
			    bvoicesearch.setVisible(!drawerOpen);
			    bsearch.setVisible(!drawerOpen);
			    bco.setVisible(!drawerOpen);
				bsettings.setVisible(!drawerOpen);
			    bmode.setVisible(!drawerOpen);
				bepgalarm.setVisible(!drawerOpen);
			    brefresh.setVisible(!drawerOpen);
			    buser.setVisible(!drawerOpen);
	    	}
	    	else{
			    bvoicesearch.setVisible(!drawerOpen);
			    bsearch.setVisible(!drawerOpen);
			    
			    // The overflow is shown when at least one of the items that can move into it is
			    // enabled.
			    if(getMenuSettingsState() == true || getMenuFilterState() == true || getMenuEpgAlarmState() == true || getMenuRefreshState() == true || isRedEnabled() || isGreenVideoEnabled() || isGreenEpgEnabled() || isBlueEnabled()){
				    bco.setVisible(true);
			    }
			    else{
				    bco.setVisible(false);
			    }
			    
			    bsettings.setVisible(getMenuSettingsState());
			    bmode.setVisible(getMenuFilterState());
			    bepgalarm.setVisible(getMenuEpgAlarmState());
			    brefresh.setVisible(getMenuRefreshState());
			    buser.setVisible(getMenuUserState());
			    cired.setVisible(isRedEnabled());
			    // On EPG program landing the red item sets an alarm, so there it shows the
			    // non-delete icon with the EPG title whatever isRedOn holds.
			    if(getCurrentSceneId() == EPGPROGRAMLANDING){
			    	cired.setIcon(R.drawable.coloricon_red_states);
				    cired.setTitle(getString(R.string.epgprogram_cired));
			    }
			    else{
				    if(getRedOn() == true){
					    cired.setIcon(R.drawable.coloricon_red_delete_states);
					    cired.setTitle(getString(R.string.cired_delete_text));
				    }
				    else{
					    cired.setIcon(R.drawable.coloricon_red_states);
					    cired.setTitle(getString(R.string.cired_save_text));
				    }
			    }
			    cigreen_video.setVisible(isGreenVideoEnabled());
			    cigreen_epg.setVisible(isGreenEpgEnabled());
			    ciblue.setVisible(isBlueEnabled());
	    	}

	    }
	    else{
		    bvoicesearch.setVisible(false);
		    bsearch.setVisible(false);
			bsettings.setVisible(false);
		    bmode.setVisible(false);
			bepgalarm.setVisible(false);
		    brefresh.setVisible(false);
		    buser.setVisible(false);
		    cired.setVisible(false);
		    cigreen_video.setVisible(false);
		    cigreen_epg.setVisible(false);
		    ciblue.setVisible(false);
		    bco.setVisible(false);
	    }
	    
	    return super.onPrepareOptionsMenu(menu);
    }
	
	/**
	 * Builds the activity in a fixed order: EPG database and alarms, state restore from the
	 * Bundle, window features, layout, Cast objects, drawer, background, voice query, menu
	 * fragment and finally the first scene. The restore comes early so the scene loaded at the end
	 * sees the restored columns and items.
	 */
	@SuppressWarnings({ "deprecation", "unchecked" })
	@Override
	public void onCreate(Bundle savedInstanceState){
		Log.i("fuso", "FusoMainActivity.onCreate() - Started");
		super.onCreate(savedInstanceState);
		
		// Opens the EPG database and asks it for all stored program alarms. The callback recreates
		// an alarm for each returned program through FSEPGItem.crateAlarm.
		if(getEpgDataSource() == null){
			setEpgDataSource(new FSEpgDBSource(this));
			getEpgDataSource().open();
			final FusoMainActivity activity = this;
			FSParamTask tDone = new FSParamTask(){
				FSParamTask tThis = this;
				@Override
				public void run() {
					// The unchecked cast assumes that the task's parameter list holds
					// FSEPGSearchItem objects.
					List<FSEPGSearchItem> tList = (List<FSEPGSearchItem>) tThis.getParamObjectList();
					for(int i = 0; i < tList.size(); i++){
						FSEPGItem.crateAlarm(activity, tList.get(i).getProgram());
					}
				}
			};
			
			getEpgDataSource().getAllProgramAlarm(null, tDone);
		}
		
		if( savedInstanceState != null ) {
			// appState 3 marks a restore. onResume then only restarts the menu instead of running
			// the first-start sequence.
			appState = 3;
			// The restored fields are reset first so values from an earlier instance never mix
			// with this Bundle. Keys missing from it then read back as null, 0 or false, the
			// Bundle defaults.
			prevColumnsJSON = null;
			prevColumnsAdditionalDataJSON = null;
			prevColumnsMenuDataJSON = null;
			
			prevEpgColumnsJSON = null;
			prevEpgColumnsAdditionalDataJSON = null;
			prevEpgColumnsMenuDataJSON = null;
			
			currentColumnJSON = null;
			currentColumnAdditionalDataJSON = null;
			currentColumnMenuDataJSON = null;

			currentMenuJSON = null;
			currentMenuIndex = -1;
		
		
			currentSceneId = -1;
			prevSceneIds = new ArrayList<Integer>();

			currentItemId = -1;
			currentViewPos = -1;
			currentEpgChannelId = -1;
			currentEpgItemProgramId = -1;
			currentEpgItemType = null;
			
			currentEpgProgramChannelId = -1;
			currentEpgProgramItemProgramId = -1;
			currentEpgProgramItemType = null;
			
			currentSettingsContent = -1;
			currentLastSessionAction = -1;
			currentVideoPause = false;
			currentItemViewId = null;
			currentItemSubtitleLang = null;
			currentUserData = null;
			
			currentEpgColumnJSON = null;
			currentEpgColumnAdditionalDataJSON = null;
			currentEpgColumnMenuDataJSON = null;
			
			currentEpgSubColumnJSON = null;
			currentEpgSubColumnAdditionalDataJSON = null;
			currentEpgSubColumnMenuDataJSON = null;
			
			currentCastRouteBundle = null;
			
			prevColumnsJSON = savedInstanceState.getStringArrayList("prevColumnsJSON");
			prevColumnsAdditionalDataJSON = savedInstanceState.getStringArrayList("prevColumnsAdditionalDataJSON");
			prevColumnsMenuDataJSON = savedInstanceState.getStringArrayList("prevColumnsMenuDataJSON");
			
			prevEpgColumnsJSON = savedInstanceState.getStringArrayList("prevEpgColumnsJSON");
			prevEpgColumnsAdditionalDataJSON = savedInstanceState.getStringArrayList("prevEpgColumnsAdditionalDataJSON");
			prevEpgColumnsMenuDataJSON = savedInstanceState.getStringArrayList("prevEpgColumnsMenuDataJSON");
			
			currentColumnJSON = savedInstanceState.getString("currentColumnJSON");
			currentColumnAdditionalDataJSON = savedInstanceState.getString("currentColumnAdditionalDataJSON");
			currentColumnMenuDataJSON = savedInstanceState.getString("currentColumnMenuDataJSON");

			currentMenuJSON = savedInstanceState.getString("currentMenuJSON");
			currentMenuIndex = savedInstanceState.getInt("currentMenuIndex");
		
		
			currentSceneId = savedInstanceState.getInt("currentSceneId");
			prevSceneIds = savedInstanceState.getIntegerArrayList("prevSceneIds");
			
			currentItemId = savedInstanceState.getInt("currentItemId");
			currentViewPos = savedInstanceState.getInt("currentViewPos");
			currentEpgChannelId = savedInstanceState.getInt("currentEpgChannelId");
			currentEpgItemProgramId = savedInstanceState.getInt("currentEpgItemProgramId");
			currentEpgItemType = savedInstanceState.getString("currentEpgItemType");
			
			currentEpgProgramChannelId = savedInstanceState.getInt("currentEpgProgramChannelId");
			currentEpgProgramItemProgramId = savedInstanceState.getInt("currentEpgProgramItemProgramId");
			currentEpgProgramItemType = savedInstanceState.getString("currentEpgProgramItemType");
			
			currentSettingsContent = savedInstanceState.getInt("currentSettingsContent");
			currentLastSessionAction = savedInstanceState.getLong("currentLastSessionAction");
			currentVideoPause = savedInstanceState.getBoolean("currentVideoPause");
			currentItemViewId = savedInstanceState.getString("currentItemViewId");
			currentItemSubtitleLang = savedInstanceState.getString("currentItemSubtitleLang");
			currentUserData = savedInstanceState.getString("currentUserData");
			
			currentEpgColumnJSON = savedInstanceState.getString("currentEpgColumnJSON");
			currentEpgColumnAdditionalDataJSON = savedInstanceState.getString("currentEpgColumnAdditionalDataJSON");
			currentEpgColumnMenuDataJSON = savedInstanceState.getString("currentEpgColumnMenuDataJSON");
			
			currentEpgSubColumnJSON = savedInstanceState.getString("currentEpgSubColumnJSON");
			currentEpgSubColumnAdditionalDataJSON = savedInstanceState.getString("currentEpgSubColumnAdditionalDataJSON");
			currentEpgSubColumnMenuDataJSON = savedInstanceState.getString("currentEpgSubColumnMenuDataJSON");
			
			currentCastRouteBundle = savedInstanceState.getBundle("currentCastRouteBundle");
			
			prevColumns = new Vector<FSColumnData>();
			
			// The history is rebuilt only when all three lists exist, are non-empty and have equal
			// length, since entry i of each describes the same column. Each column is built from
			// its menu JSON, then filled from its column JSON and additional data. On a
			// JSONException the loop stops, and the columns added before it stay.
			if( prevColumnsJSON != null && prevColumnsAdditionalDataJSON != null && prevColumnsMenuDataJSON != null 
				&& prevColumnsJSON.size() > 0 && prevColumnsJSON.size() == prevColumnsAdditionalDataJSON.size() && prevColumnsJSON.size() == prevColumnsMenuDataJSON.size()){

				try{
					for(int index = 0; index < prevColumnsMenuDataJSON.size(); index++){			
						FSColumnData tColumnData = new FSColumnData(this, prevColumnsMenuDataJSON.get(index));
						tColumnData.LoadFromJSON(prevColumnsJSON.get(index));
						tColumnData.loadAdditionalColumnData(prevColumnsAdditionalDataJSON.get(index));
						prevColumns.add(tColumnData);
						Log.d("fuso", "FusoMainActivity.onCreate() - prevColumns retrieved --> "+(index+1));
					}
				}
				catch(JSONException e){
					Log.d("fuso", "FusoMainActivity.onCreate() - prevColumns not retrieved");
				}
				
			}
			
			prevEpgColumns = new Vector<FSEPGColumnData>();
			if( prevEpgColumnsJSON != null && prevEpgColumnsAdditionalDataJSON != null && prevEpgColumnsMenuDataJSON != null 
				&& prevEpgColumnsJSON.size() > 0 && prevEpgColumnsJSON.size() == prevEpgColumnsAdditionalDataJSON.size() && prevEpgColumnsJSON.size() == prevEpgColumnsMenuDataJSON.size()){

				try{
					for(int index = 0; index < prevEpgColumnsMenuDataJSON.size(); index++){			
						FSEPGColumnData tColumnData = new FSEPGColumnData(this, prevEpgColumnsMenuDataJSON.get(index));
						tColumnData.LoadFromJSON(prevEpgColumnsJSON.get(index));
						tColumnData.loadAdditionalColumnData(prevEpgColumnsAdditionalDataJSON.get(index));
						prevEpgColumns.add(tColumnData);
						Log.d("fuso", "FusoMainActivity.onCreate() - prevEpgColumns retrieved --> "+(index+1));
					}
				}
				catch(JSONException e){
					Log.d("fuso", "FusoMainActivity.onCreate() - prevEpgColumns not retrieved");
				}
				
			}

			// The current columns are rebuilt the same way and set with the plain setters, because
			// no item column view exists yet to transfer.
			currentColumn = null;
			
			FSColumnData tColumnData = null;
			if( currentColumnJSON != null && currentColumnAdditionalDataJSON != null && currentColumnMenuDataJSON != null ){			

				try{
					tColumnData = new FSColumnData(this, currentColumnMenuDataJSON);
					tColumnData.LoadFromJSON(currentColumnJSON);
					tColumnData.loadAdditionalColumnData(currentColumnAdditionalDataJSON);
					Log.d("fuso", "FusoMainActivity.onCreate() - currentColumn retrieved");
				}
				catch(JSONException e){
					tColumnData = null;
					Log.d("fuso", "FusoMainActivity.onCreate() - currentColumn not retrieved");
				}
			}

			if( tColumnData != null ){			
				setCurrentColumn(tColumnData);
			}
			
			currentEpgColumn = null;
			
			FSEPGColumnData tEpgColumnData = null;
			if( currentEpgColumnJSON != null && currentEpgColumnAdditionalDataJSON != null && currentEpgColumnMenuDataJSON != null ){			

				try{
					tEpgColumnData = new FSEPGColumnData(this, currentEpgColumnMenuDataJSON);
					tEpgColumnData.LoadFromJSON(currentEpgColumnJSON);
					tEpgColumnData.loadAdditionalColumnData(currentEpgColumnAdditionalDataJSON);
					Log.d("fuso", "FusoMainActivity.onCreate() - currentEpgColumn retrieved");
				}
				catch(JSONException e){
					tEpgColumnData = null;
					Log.d("fuso", "FusoMainActivity.onCreate() - currentEpgColumn not retrieved");
				}
			}

			if( tEpgColumnData != null ){			
				setCurrentEpgColumn(tEpgColumnData);
			}
			
			currentEpgSubColumn = null;
			
			FSEPGColumnData tEpgSubColumnData = null;
			if( currentEpgSubColumnJSON != null && currentEpgSubColumnAdditionalDataJSON != null && currentEpgSubColumnMenuDataJSON != null ){			

				try{
					tEpgSubColumnData = new FSEPGColumnData(this, currentEpgSubColumnMenuDataJSON);
					tEpgSubColumnData.LoadFromJSON(currentEpgSubColumnJSON);
					tEpgSubColumnData.loadAdditionalColumnData(currentEpgSubColumnAdditionalDataJSON);
					Log.d("fuso", "FusoMainActivity.onCreate() - currentEpgSubColumn retrieved");
				}
				catch(JSONException e){
					tEpgSubColumnData = null;
					Log.d("fuso", "FusoMainActivity.onCreate() - currentEpgSubColumn not retrieved");
				}
			}

			if( tEpgSubColumnData != null ){			
				setCurrentEpgSubColumn(tEpgSubColumnData);
			}
			
			// Finds the saved current item by id among the restored column's items; a stored id of
			// 0 or -1 skips the search. The view position and view id are applied again only when
			// positive or non-empty.
			if(currentItemId > 0 && getCurrentColumn() != null){
				ArrayList<FSItem> tItems = getCurrentColumn().getItemsAll();
				if( tItems != null && tItems.size() > 0){
					for (FSItem tItem : tItems) {
						if(currentItemId == tItem.getFusoId()){
							Log.e("FusoMainActivity.onCreate", "currentItemId == tItem.getFusoId()");
							currentItem = tItem;
							if(currentViewPos > 0){
								currentItem.setViewPos(currentViewPos);
							}
							if(currentItemViewId != null && currentItemViewId.length() > 0){
								currentItem.setViewId(currentItemViewId);
							}
							break;
						}
					}
				}
			}
			
			// The EPG item is searched for when a channel id is stored and either a program id is
			// stored or the type is "channel". Channel entries match on channel id and type among
			// items without a program. Program entries must match channel id, program id and type.
			if( currentEpgChannelId > 0 && currentEpgItemType != null && getCurrentEpgColumn() != null && (currentEpgItemProgramId > 0 || currentEpgItemType.equals("channel")) ){
				ArrayList<FSEPGItem> tItems = getCurrentEpgColumn().getItemsAll();
				if( tItems != null && tItems.size() > 0){
					for (FSEPGItem tItem : tItems) {
						if(currentEpgItemType.equals("channel") && tItem.getSearchItem().getProgram() == null){
							if(currentEpgChannelId == tItem.getSearchItem().getChannel().getId() && tItem.getSearchItem().getType().equals(currentEpgItemType) ){
								Log.e("FusoMainActivity.onCreate", "currentEpgChannelId == tItem.getId()");
								currentEpgItem = tItem;
								break;	
							}
						}
						else if(tItem.getSearchItem().getProgram() != null && currentEpgChannelId == tItem.getSearchItem().getChannel().getId() && currentEpgItemProgramId == tItem.getSearchItem().getProgram().getId() && tItem.getSearchItem().getType().equals(currentEpgItemType) ){
							Log.e("FusoMainActivity.onCreate", "currentEpgChannelId == tItem.getId()");
							currentEpgItem = tItem;
							break;	
						}
					}

				}
			}
			
			// The EPG program item is looked for first in the main EPG column and, if not found
			// there, in the sub column, with the same matching rules as above.
			if( currentEpgProgramChannelId > 0 && currentEpgProgramItemType != null && ( getCurrentEpgColumn() != null || getCurrentEpgSubColumn() != null ) && (currentEpgProgramItemProgramId > 0 || currentEpgProgramItemType.equals("channel")) ){
				ArrayList<FSEPGItem> tItems = null;
				ArrayList<FSEPGItem> tSubItems = null;
				if( getCurrentEpgColumn() != null )
					tItems = getCurrentEpgColumn().getItemsAll();
				if( getCurrentEpgSubColumn() != null )
					tSubItems = getCurrentEpgSubColumn().getItemsAll();
				
				if(currentEpgProgramItem == null && tItems != null && tItems.size() > 0){
					for (FSEPGItem tItem : tItems) {
						if(currentEpgProgramItemType.equals("channel") && tItem.getSearchItem().getProgram() == null){
							if(currentEpgProgramChannelId == tItem.getSearchItem().getChannel().getId() && tItem.getSearchItem().getType().equals(currentEpgProgramItemType) ){
								Log.e("FusoMainActivity.onCreate", "currentEpgProgramChannelId == tItem.getId()");
								currentEpgProgramItem = tItem;
								break;	
							}
						}
						else if(tItem.getSearchItem().getProgram() != null && currentEpgProgramChannelId == tItem.getSearchItem().getChannel().getId() && currentEpgProgramItemProgramId == tItem.getSearchItem().getProgram().getId() && tItem.getSearchItem().getType().equals(currentEpgProgramItemType) ){
							Log.e("FusoMainActivity.onCreate", "currentEpgProgramChannelId == tItem.getId()");
							currentEpgProgramItem = tItem;
							break;	
						}
					}
					
				}
				if(currentEpgProgramItem == null && tSubItems != null && tSubItems.size() > 0){
					for (FSEPGItem tItem : tSubItems) {
						if(currentEpgProgramItemType.equals("channel") && tItem.getSearchItem().getProgram() == null){
							if(currentEpgProgramChannelId == tItem.getSearchItem().getChannel().getId() && tItem.getSearchItem().getType().equals(currentEpgProgramItemType) ){
								Log.e("FusoMainActivity.onCreate", "currentEpgProgramChannelId == tItem.getId()");
								currentEpgProgramItem = tItem;
								break;	
							}
						}
						else if(tItem.getSearchItem().getProgram() != null && currentEpgProgramChannelId == tItem.getSearchItem().getChannel().getId() && currentEpgProgramItemProgramId == tItem.getSearchItem().getProgram().getId() && tItem.getSearchItem().getType().equals(currentEpgProgramItemType) ){
							Log.e("FusoMainActivity.onCreate", "currentEpgProgramChannelId == tItem.getId()");
							currentEpgProgramItem = tItem;
							break;	
						}
					}
				}
			}
			
			// Restores the session timestamp only when it was saved with a positive value.
			if( getFsServer() != null && currentLastSessionAction > 0 )
				getFsServer().setLastSessionAction(currentLastSessionAction);
			
			// Applies the saved user JSON again. Any exception is only logged.
			if( getFsUser() != null )
			{
				try{
					getFsUser().SetFromJSON(currentUserData);
				}
				catch(Exception e){
					Log.d("fuso", "FusoMainActivity.onCreate() - fsUser not retrieved");
				}
			}
		}
		
		// Fullscreen and the overlay action bar are requested before setContentView, because
		// window features must be set before content is added.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		supportRequestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
    	getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    	getSupportActionBar().setHomeButtonEnabled(true);

    	// Both titles start as the activity title. Only appTitle changes later, through setTitle.
    	appTitle = drawerTitle = getTitle();
    	FSParameters.Load(this);
    	
		setContentView(R.layout.app);
		
		// Configure our MediaRouter. This APIs are used to manage routes in the MediaRouter.
		// First get the MediaRouter with:
		mMediaRouter = MediaRouter.getInstance(getApplicationContext());
		// Then create a MediaRouteSelector. This is an object used to filter requests to discover media routes within a MediaRouter instance.
		mMediaRouteSelector = buildMediaRouteSelector();
		// Create and object of MyMediaRouterCallback which extends Callback, this object will be used by the MediaRouter to callback to this activity.
		mMediaRouterCallback = new MyMediaRouterCallback();
		
		mConnectionCallbacks = new ConnectionCallbacks();
		mConnectionFailedListener = new ConnectionFailedListener();
		mCastListener = new CastListener();
		mHandler = new Handler();
		
		// After a restore this reconnects to the cast device whose route bundle was saved. It runs
		// after mCastListener and the connection listeners exist, since setSelectedDevice builds
		// the client with them.
		if(currentCastRouteBundle != null){
			CastDevice device = CastDevice.getFromBundle(currentCastRouteBundle);
        	setSelectedDevice(device);
		}
		
		setDrawerLayout((DrawerLayout) findViewById(R.id.drawer_layout));
		setMainMenuLayout((FrameLayout) findViewById(R.id.drawermenu));
		setContextMenuLayout((LinearLayout) getMainMenuLayout().findViewById(R.id.contextmenu));
			
		// The close callback restores appTitle. The open callback shows drawerTitle and makes the
		// action bar visible. Both rebuild the options menu so its items hide or show with the
		// drawer.
		drawerToogle = new ActionBarDrawerToggle( this, getDrawerLayout(), R.string.app_name, R.string.app_name ){
			@SuppressWarnings("deprecation")
			@TargetApi(Build.VERSION_CODES.HONEYCOMB)
			@Override
			public void onDrawerClosed(View view){
				getSupportActionBar().setTitle(appTitle);
				invalidateOptionsMenu();
			}

			@SuppressWarnings("deprecation")
			@TargetApi(Build.VERSION_CODES.HONEYCOMB)
			@Override
			public void onDrawerOpened(View drawerView){
				getSupportActionBar().setTitle(drawerTitle);

				if(getSupportActionBar().isShowing() != true)
					getSupportActionBar().show();
				
				invalidateOptionsMenu();
			}
		};
		
		getDrawerLayout().setDrawerListener(drawerToogle);

		appBgImage = (FSTopAlignedImageView) findViewById(R.id.appbgimageup);
		// The initial orientation picks the background image; onConfigurationChanged keeps it in
		// step afterwards.
		if( getScreenOrientation() == Configuration.ORIENTATION_PORTRAIT ){
			Log.e("FusoMainActivity.onCreate", "PORTRAIT");
			appBgImage.setImageResource(R.drawable.bg_upper_portrait);
		}
		else {
			Log.e("FusoMainActivity.onCreate", "LANDSCAPE");
			appBgImage.setImageResource(R.drawable.bg_upper_landscape);
		}
		
		PackageManager tPm = getPackageManager();
		// Flags 0 query all matching activities. The list is kept for the voice search button.
		voiceActivitys = tPm.queryIntentActivities(new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), 0);
		
		// After recreation the FragmentManager restores the tagged menu fragment, so a new one is
		// created and added only when none is found.
		mainMenu = (FSMainMenu) getSupportFragmentManager().findFragmentByTag("mainMenu");
		if(mainMenu == null){
			mainMenu = FSMainMenu.newInstance(this);
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
			ft.add(R.id.drawermenu, mainMenu, "mainMenu");
			ft.commit();
		}
		
		// A restored scene id reloads that scene unless the FragmentManager has already restored a
		// fragment tagged "currentScene". Otherwise the scene stack is cleared and the main scene
		// opened as new.
		if(currentSceneId > 0)
		{
			FragmentManager tFm = getSupportFragmentManager();
	    	if( tFm.findFragmentByTag("currentScene") == null )
	        	SceneChange(currentSceneId, false);
		}
		else
		{
	    	ClearScenes(true);
    		SceneChange(FusoMainActivity.MAINSCENE, true);
		}
	}
	
	/**
     * Builds a MediaRouteSelector to filter media routes based on the supported media control types.
     */
    private MediaRouteSelector buildMediaRouteSelector() {
        return new MediaRouteSelector.Builder()
                .addControlCategory(getControlCategory())
                .build();
    }

    /**
     * Returns the control category to use.
     */
    protected String getControlCategory() {
        return CastMediaControlIntent.categoryForCast("YOUR_CAST_APP_ID");
    }

	/**
     * Sets the selected device to use Chromecast.
     * @param device
     */
    private void setSelectedDevice(CastDevice device) {
        mSelectedDevice = device;

        // For null, the client is disconnected if it is connected but the reference is kept, so
        // later isConnected checks on mApiClient return false.
        if (mSelectedDevice == null) {
            if (mApiClient != null) {
                if (mApiClient.isConnected()) {
                    mApiClient.disconnect();
                }
            }
        } else {
            Log.d("FusoMainActivity", "acquiring controller for " + mSelectedDevice);
            // Any previous client is disconnected before a new one replaces it, so an earlier
            // device connection is not left open.
            if (mApiClient != null) {
                mApiClient.disconnect();
            }
            try {
                // Application events go to mCastListener and connection events to
                // mConnectionCallbacks and mConnectionFailedListener. connect is asynchronous, and
                // its outcome arrives in those callbacks.
                Cast.CastOptions.Builder apiOptionsBuilder = Cast.CastOptions.builder(mSelectedDevice, mCastListener);
				apiOptionsBuilder.setVerboseLoggingEnabled(true);
                mApiClient = new GoogleApiClient.Builder(FusoMainActivity.this)
                        .addApi(Cast.API, apiOptionsBuilder.build())
                        .addConnectionCallbacks(mConnectionCallbacks)
                        .addOnConnectionFailedListener(mConnectionFailedListener)
                        .build();

                mApiClient.connect();
            } catch (IllegalStateException e) {
                // If building fails, the error popup is shown and mApiClient still refers to the
                // disconnected previous client, or null.
                Log.w("FusoMainActivity", "error while creating a device controller", e);
                showErrorDialog("error_no_controller \u0102\u2030");
            }
        }
    }
    
    /**
     * Receives Cast application events for the client built in setSelectedDevice. It only logs and
     * shows toasts, and a status code of 0 counts as success.
     */
    private class CastListener extends Cast.Listener {

        @Override
        public void onApplicationDisconnected(int statusCode) {
            Log.d("FusoMainActivity", "onApplicationDisconnected: statusCode=" + statusCode);
            if (statusCode != 0) {
            	getSafeToast().show("onApplicationDisconnected - ERROR");
            }
            else{
            	getSafeToast().show("onApplicationDisconnected - SUCCESS");
            }
        }

		@Override
		public void onApplicationStatusChanged() {
            // Any exception while reading the application status is only logged.
            try {
                String status = Cast.CastApi.getApplicationStatus(mApiClient);
                Log.d("FusoMainActivity", "onApplicationStatusChanged; status=" + status);
            } catch (Exception e) {
                Log.d("FusoMainActivity", "error onApplicationStatusChanged", e);
            }
		}

		@Override
		public void onVolumeChanged() {
            Log.d("FusoMainActivity", "onVolumeChanged");
		}
    }

    /**
     * A convenience method to show an error popup.
     * @param errorString the text to show as error message
     */
    protected final void showErrorDialog(String errorString) {
        // Skipped once the activity is finishing, so no popup is attached to a closing window.
        if (!isFinishing()) {
        		FSInfoPopup tPopup = getNewInfoPopup();
        		tPopup.setTitleText("ERROR");
        		tPopup.setMsgText(errorString);
        		tPopup.showPopup(true, false, true, false);
        }
    }
    
    /**
     * Shows a progress popup, or changes the title of an existing one, then queues a user info
     * request on the server with tDone and tFail. Both callbacks switch to the UI thread of the
     * current activity, set the result title on the progress popup and hand hideProgressPopup to
     * an FSThread, with 500 passed on success and 1000 on failure.
     */
    public class GetUserInfoTask implements Runnable{
		
		Runnable tDone = new Runnable(){
			@Override
			public void run() {
				Log.d("GetUserInfoTask", "tDone Run");
				// With no current activity the result is dropped and only logged.
				if(FusoMainActivity.this.getCurrentActivity() == null){
				    Log.d("fuso", "currentActivity == null --> return");
				}
				else{
				    Log.d("fuso", "currentActivity != null --> continue");
					FusoMainActivity.this.getCurrentActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Log.d("GetUserInfoTask", "tDone runOnUiThread Run");
							// If no progress popup is open any more, a new non-cancelable one is
							// shown to carry the result title until it is hidden.
							if(FusoMainActivity.this.getProgressPopup() != null)
								FusoMainActivity.this.getProgressPopup().changeTitleText(getString(R.string.setupuserdata_query_success));
							else{
								FSInfoPopup tPopup = getNewInfoPopup();
								tPopup.setIsCancelable(false);
								tPopup.setShowProgress(true);
								tPopup.setHideUI(true);
								tPopup.setTitleText(getString(R.string.setupuserdata_query_success));
								tPopup.showPopup(false, false, false, false);
							}
							
				    		new FSThread(new Runnable() {
					    		@Override
					    		public void run() {
		 							FusoMainActivity.this.hideProgressPopup();
					    		}
							}, 500).start();
						}
					});
				}
			}
		};
		
		Runnable tFail = new Runnable(){
			@Override
			public void run() {
				if(FusoMainActivity.this.getCurrentActivity() == null){
        		    Log.d("fuso", "currentActivity == null --> return");
        		}
        		else{
        		    Log.d("fuso", "currentActivity != null --> continue");

					FusoMainActivity.this.getCurrentActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if(FusoMainActivity.this.getProgressPopup() != null)
								FusoMainActivity.this.getProgressPopup().changeTitleText(getString(R.string.setupuserdata_query_fail));
							else{
								FSInfoPopup tPopup = getNewInfoPopup();
								tPopup.setIsCancelable(false);
								tPopup.setShowProgress(true);
								tPopup.setHideUI(true);
								tPopup.setTitleText(getString(R.string.setupuserdata_query_fail));
								tPopup.showPopup(false, false, false, false);
							}
							
				    		new FSThread(new Runnable() {
					    		@Override
					    		public void run() {
					    			FusoMainActivity.this.hideProgressPopup();
					    		}
							}, 1000).start();
						}
					});
        		}
			}
		};

		@Override
		public void run() {
			if(FusoMainActivity.this.getProgressPopup() != null){
				// The start message differs for guest users.
				FusoMainActivity.this.getProgressPopup().changeTitleText(getString(getFsUser().isGuest()?R.string.setupuserdata_guest_query_start:R.string.setupuserdata_query_start));
			}else{
				FSInfoPopup tPopup = getNewInfoPopup();
				tPopup.setIsCancelable(false);
				tPopup.setShowProgress(true);
				tPopup.setHideUI(true);
				tPopup.setTitleText(getString(getFsUser().isGuest()?R.string.setupuserdata_guest_query_start:R.string.setupuserdata_query_start));
				tPopup.showPopup(false, false, false, false);
			}
			getFsServer().AddGetUserInfo(tDone, tFail);
		}

    }
    
	 /**
	  * Only selection changes matter here. Selecting a route stores its extras and connects to its
	  * device; unselecting clears the bundle and disconnects. The other callbacks only log.
	  */
	 private class MyMediaRouterCallback extends MediaRouter.Callback {

	        @Override
	        public void onRouteSelected(MediaRouter router, MediaRouter.RouteInfo route) {
	            Log.d("FusoMainActivity", "onRouteSelected: route=" + route);
	            mRouteSelected = true;
	            CastDevice device = CastDevice.getFromBundle(route.getExtras());
	            currentCastRouteBundle = route.getExtras();
	            setSelectedDevice(device);
	        }

	        @Override
	        public void onRouteUnselected(MediaRouter router, MediaRouter.RouteInfo route) {
	            Log.d("FusoMainActivity", "onRouteUnselected: route=" + route);
	            mRouteSelected = false;
	            currentCastRouteBundle = null;
	            setSelectedDevice(null);
	        }

	        @Override
	        public void onRouteAdded(MediaRouter router, MediaRouter.RouteInfo route) {
	            Log.d("FusoMainActivity", "onRouteAdded: route=" + route);
	        }

	        @Override
	        public void onRouteChanged(MediaRouter router, MediaRouter.RouteInfo route) {
	            Log.d("FusoMainActivity", "onRouteChanged: route=" + route);
	        }

	        @Override
	        public void onRoutePresentationDisplayChanged(MediaRouter router, MediaRouter.RouteInfo route) {
	            Log.d("FusoMainActivity", "onRoutePresentationDisplayChanged: route=" + route);
	        }

	        @Override
	        public void onRouteRemoved(MediaRouter router, MediaRouter.RouteInfo route) {
	            Log.d("FusoMainActivity", "onRouteRemoved: route=" + route);
	        }

	        @Override
	        public void onRouteVolumeChanged(MediaRouter router, MediaRouter.RouteInfo route) {
	            Log.d("FusoMainActivity", "onRouteVolumeChanged: route=" + route);
	        }
	 }

	    /**
	     * onConnected posts to mHandler and checks the connection again there, since it may have
	     * dropped by then. If still connected, it requests the receiver status and shows a toast;
	     * a failed status request is logged and the toast is still shown.
	     */
	    private class ConnectionCallbacks implements
	    GoogleApiClient.ConnectionCallbacks {
			@Override
			public void onConnected(Bundle connectionHint) {
				Log.d("FusoMainActivity", "ConnectionCallbacks.onConnected");
				
                mHandler.post(new Runnable() {
	                   @Override
                   public void run() {
	                       if (!mApiClient.isConnected()) {
	                           getSafeToast().show("Not Connected");
	                       }
	                       else{
                               try {	            	
	                                   Cast.CastApi.requestStatus(mApiClient);
                               } catch (IOException e) {
                                   Log.d("FusoMainActivity", "error requesting status", e);
                               }
		            			   
		                           getSafeToast().show("Connected");
	                       }
	                   }
                });

			}
			@Override
			public void onConnectionSuspended(int cause) {
				Log.d("FusoMainActivity", "ConnectionCallbacks.onConnectionSuspended");
				getSafeToast().show("onConnectionSuspended");
                mHandler.post(new Runnable() {
	                   @Override
	                   public void run() {
		            		getSafeToast().show("onConnectionSuspended");
	                   }
                });
			}
	    }

	    /**
	     * A failed connection is logged, and a toast is posted through mHandler.
	     */
	    private class ConnectionFailedListener implements GoogleApiClient.OnConnectionFailedListener {
			@Override
			public void onConnectionFailed(ConnectionResult result) {
				Log.d("FusoMainActivity", "onConnectionFailed");
				
                mHandler.post(new Runnable() {
	                   @Override
	                   public void run() {
		            		getSafeToast().show("onConnectionFailed");
	                   }
                });
			}
	    }

	@Override
	protected void onRestart() {
		Log.i("fuso", "FusoMainActivity.onRestart() - Started");
    	super.onRestart();
	}

	@Override
	protected void onStart() {
		Log.i("fuso", "FusoMainActivity.onStart() - Started");
		super.onStart();
		
		// The callback is registered with active scanning only between onStart and onStop, where
		// onStop removes it again.
		mMediaRouter.addCallback(mMediaRouteSelector, mMediaRouterCallback, MediaRouter.CALLBACK_FLAG_PERFORM_ACTIVE_SCAN);
		
	}

    
	/**
	 * Runs startup work according to appState. For 1 it fetches user info, updates the user,
	 * starts the menu and may show the first-start premium and guest popups. For 3, set by a
	 * restore, it only starts the menu. Both end at 2. Session verification follows, and the EPG
	 * database is reopened after onPause closed it.
	 */
	@Override
	protected void onResume(){
		Log.i("fuso", "FusoMainActivity.onResume() - Started");
		super.onResume();
		AppEventsLogger.activateApp(this, "YOUR_FACEBOOK_APP_ID");

		if( getFsServer() != null ){
			Log.d("fuso", "FusoMainActivity.onResume() - appState == "+appState );
			if (appState == 1) {
				
				// run is called directly, so the popup setup happens on the UI thread and only the
				// server request is queued.
				GetNewUserInfoTask().run();
				
				getFsUser().Update();
				
				mainMenu.Start();
				
				appState = 2;
				
				// The flag is stored per user name, so each account keeps seeing the premium
				// message until it ticks the check box.
				boolean tFirstStartPremiumMsg = FSSettings.GetBoolean(this, "settings", getFsUser().getName()+"_firstStartPremiumMsg", true);
				if(tFirstStartPremiumMsg == true){
					FSParamTask tDone = new FSParamTask(){
						FSParamTask tThis = this;
						@Override
		                public void run() {
							if(FusoMainActivity.this.getCurrentActivity() == null){
				    		    Log.d("fuso", "currentActivity == null --> return");
				    		}
				    		else{
				    		    Log.d("fuso", "currentActivity != null --> continue");
		
								FusoMainActivity.this.getCurrentActivity().runOnUiThread(new Runnable() {
									@Override
									public void run() {
										if(tThis.getInfoPopup().getCheckBox().isChecked() == true){
											FSSettings.SetBoolean((FSBaseScene) FusoMainActivity.this.getCurrentActivity(), "settings", getFsUser().getName()+"_firstStartPremiumMsg", false);
										}
										// Done switches to the premium settings page only when the
										// app has loaded and settings are allowed. Otherwise it
										// marks the popup as not auto-dismissable and shows a
										// toast.
										if(getActionMenuEnabled()){
											tThis.getInfoPopup().setCanAutoDismiss(true);
											if(getMenuSettingsState() == true){
												SceneChange(SETTINGSSCENE, true, SETTINGSPREMIUM);
											}
										}
										else{
											tThis.getInfoPopup().setCanAutoDismiss(false);
								    		getSafeToast().show(getResources().getString(R.string.app_not_loaded));
										}
									}
								});
				    		}
						}
					};
					
					// Cancel stores the opt-out if the box is ticked and then lets the popup
					// dismiss.
					FSParamTask tCancel = new FSParamTask(){
						FSParamTask tThis = this;
						@Override
		                public void run() {
							if(FusoMainActivity.this.getCurrentActivity() == null){
				    		    Log.d("fuso", "currentActivity == null --> return");
				    		}
				    		else{
				    		    Log.d("fuso", "currentActivity != null --> continue");
		
								FusoMainActivity.this.getCurrentActivity().runOnUiThread(new Runnable() {
									@Override
									public void run() {
										if(tThis.getInfoPopup().getCheckBox().isChecked() == true){
											FSSettings.SetBoolean((FSBaseScene) FusoMainActivity.this.getCurrentActivity(), "settings", getFsUser().getName()+"_firstStartPremiumMsg", false);
										}
										tThis.getInfoPopup().setCanAutoDismiss(true);
									}
								});
				    		}
						}
					};
					
					FSInfoPopup tPopup = getNewInfoPopup();
					tPopup.setShowCheckBox(true);
					tPopup.setCheckBoxText(getString(R.string.firststart_premium_cb));
					tPopup.setIsCancelable(false);
					tPopup.setDone(tDone);
					tPopup.setDoneBtnText(getString(R.string.firststart_premium_btn_now));
					tPopup.setCancel(tCancel);
					tPopup.setCancelBtnText(getString(R.string.firststart_premium_btn_later));
					tPopup.setTitleText(getString(R.string.firststart_premium_title));
					tPopup.setMsgText(getString(R.string.firststart_premium_msg));
					tPopup.showPopup(true, false, true, true);
				}
				
	    		// Guests also get the guest popup, after the premium popup has been set up.
	    		if( getFsUser().isGuest() )
	    			showGuestPopup();
				
			}
			else if (appState == 3) {
				
				mainMenu.Start();
				
				appState = 2;
			}

			// After either branch above appState is no longer 1, so the session is verified on
			// every resume that has a server, the first one included.
			if( appState != 1)
				getFsServer().VerifySession(getFsServer().getVerifySessionDone(), getFsServer().getVerifySessionFailed());
		}
		if(getEpgDataSource() != null){
			getEpgDataSource().open();
		}
		
	}
	
	@Override
	public void onPause(){
		Log.i("fuso", "FusoMainActivity.onPause() - Started");

		// Closes the EPG database opened in onResume and drops every pending mHandler message, so
		// connection toasts posted before the pause are not shown.
		if(getEpgDataSource() != null){
			getEpgDataSource().close();
		}
		
		mHandler.removeCallbacksAndMessages(null);
		
		super.onPause();
	}
	
	@Override
	public void onStop() {
		Log.i("fuso", "FusoMainActivity.onStop() - Started");
	    // Stops route discovery callbacks registered in onStart.
	    mMediaRouter.removeCallback(mMediaRouterCallback);
		super.onStop();
	}

	@Override
	public void onDestroy(){
		Log.i("fuso", "FusoMainActivity.onDestroy() - Started");
		// Ends any Cast connection held by the client before the activity goes away.
		if (mApiClient != null) {
			mApiClient.disconnect();
		}
		super.onDestroy();
	}
	
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
	    super.onPostCreate(savedInstanceState);
	    // Sync the toggle state after onRestoreInstanceState has occurred.
	    drawerToogle.syncState();
	}

	/**
	 * Handles a configuration change the activity receives itself. Landing scenes redo their
	 * layout, column scenes switch their item column adapter, and the background follows the new
	 * orientation. The action bar height is applied again as top padding or margin so content
	 * stays below the overlay action bar.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		Log.i("fuso", "FusoMainActivity.onConfigurationChanged()");
		super.onConfigurationChanged(newConfig);
	
		if(currentScene instanceof FSVideoLandingPage)
			((FSVideoLandingPage) currentScene).changeOrientation();
		else if(currentScene instanceof FSEPGProgramLanding)
			((FSEPGProgramLanding) currentScene).changeOrientation();
		else if(currentScene instanceof FSMainScene){
			if(getCurrentColumn() != null && getCurrentColumn().getItemColumn() != null)
				getCurrentColumn().getItemColumn().SwitchAdapter();
		}
		else if(currentScene instanceof FSEPGMainScene){
			if(getCurrentEpgColumn() != null && getCurrentEpgColumn().getItemColumn() != null)
				getCurrentEpgColumn().getItemColumn().SwitchAdapter();
		}
		
		if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			Log.e("On Config Change", "PORTRAIT");
			appBgImage.setImageResource(R.drawable.bg_upper_portrait);
		}
		else {
			Log.e("On Config Change", "LANDSCAPE");
			appBgImage.setImageResource(R.drawable.bg_upper_landscape);
		}
		
		drawerToogle.onConfigurationChanged(newConfig);
		
		// -1 marks an actionBarSize attribute that did not resolve, in which case no padding or
		// margin is changed.
		int actionBarHeight = -1;
		TypedValue tv1 = new TypedValue();
		if (getTheme().resolveAttribute(android.R.attr.actionBarSize, tv1, true))
		{
		    actionBarHeight = TypedValue.complexToDimensionPixelSize(tv1.data,getResources().getDisplayMetrics());
		}
		
		if(actionBarHeight != -1){
			if(getMainMenuLayout() != null)
				getMainMenuLayout().setPadding(0, actionBarHeight, 0, 0);
			// Before the scene fragment has a view, getView returns null and no scene layout is
			// adjusted.
			if(currentScene != null && currentScene.getView() != null){
				if(currentScene instanceof FSMainScene){
					if(((FSMainScene) currentScene).getItemColumn() != null && ((FSMainScene) currentScene).getItemColumn().getListView() != null)
						((FSMainScene) currentScene).getItemColumn().getListView().setPadding(0, actionBarHeight, 0, 0);
				}
				else if(currentScene instanceof FSEPGMainScene){
					if(((FSEPGMainScene) currentScene).getEpgItemColumn() != null && ((FSEPGMainScene) currentScene).getEpgItemColumn().getListView() != null)
						((FSEPGMainScene) currentScene).getEpgItemColumn().getListView().setPadding(0, actionBarHeight, 0, 0);
				}
				else if(currentScene instanceof FSVideoPlayer){
					// the video player keeps its layout
				}
				else{
					// Other scenes get a top margin instead of padding, through new LinearLayout
					// parameters that fill the parent.
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
					params.setMargins(0, actionBarHeight, 0, 0);
					currentScene.getView().setLayoutParams(params);
				}
			}
		}
	}
	
	/**
	 * Removes the current scene fragment when asked and resets currentScene and currentSceneId to
	 * none; in every case it empties the scene history. Callers here follow it with
	 * SceneChange(..., true) to start a fresh stack.
	 */
	public void ClearScenes(boolean pDelCurrentScene){
		
		if(pDelCurrentScene == true && currentScene != null){
			FragmentTransaction tTransaction = getSupportFragmentManager().beginTransaction();
			tTransaction.remove(currentScene);
    		currentScene = null;
    		currentSceneId = -1;
			tTransaction.commit();
		}
		
		prevSceneIds.clear();
	}

	public void SceneChange(int pType, boolean pNew, Object... params) {
		Log.i("fuso", "FusoMainActivity.SceneChange() - LoadFragment()");
		
		// Orientation is unlocked before each load. VIDEOPLAYER then locks landscape inside
		// LoadFragment, so leaving the player frees rotation again.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		
		LoadFragment( getSupportFragmentManager(), pType, R.id.layerscene, pNew, params);
	}
	
	/**
	 * Creates the fragment for pType and replaces whatever is in pContainerViewId. Top-level
	 * scenes are tagged "currentScene", which onCreate looks for after recreation, and settings
	 * sub-pages are tagged "subScene". Ids with no fragment leave tFragment null: nothing is
	 * committed and null is returned.
	 */
	public Fragment LoadFragment(FragmentManager tManager, int pType, int pContainerViewId, boolean pNew, Object... params){
		
	    Fragment tFragment = null;
	    boolean bSceneFlag = false;
	    switch (pType) {
	    case MAINSCENE: 
	    	// The main and EPG main scenes are the only ones that reveal the drawer menu fragment.
	    	if(mainMenu != null)
				showMainMenu();
			tFragment = FSMainScene.newInstance(this, pNew, params);
	    	bSceneFlag = true;
	    	break;
	    case NEWSREADER:
	    	tFragment = FSNewsReader.newInstance(this, pNew);
	    	bSceneFlag = true;
	    	break;
	    case VIDEOLANDINGPAGE:
	    	tFragment = FSVideoLandingPage.newInstance(this, pNew);
	    	bSceneFlag = true;
	    	break;
	    case VIDEOPLAYER:
	    	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
	    	tFragment = FSVideoPlayer.newInstance(this, pNew, params);
	    	bSceneFlag = true;
	    	break;
	    case FULLAUDIO: 
	    	break;
	    case SETTINGSSCENE: 
	    	tFragment = FSSettingsScene.newInstance(this, pNew, params);
	    	bSceneFlag = true;
	    	break;
	    case SETTINGSPROFILE: 
	    	tFragment = FSSettingsProfile.newInstance(this, params);
	    	break;
	    case SETTINGSPREMIUM: 
	    	tFragment = FSSettingsPremium.newInstance(this, params);
	    	break;
	    case SETTINGSLOCAL: 
	    	tFragment = FSSettingsLocal.newInstance(this, params);
	    	break;
	    case SETTINGSUSERDATA: 
	    	break;
	    case SETTINGSPWD: 
	    	break;
	    case SETTINGSCONTENTFILTER: 
	    	break;	    	
	    case SETTINGSPC: 
	    	break;
	    case SETTINGSPREMTEST: 
	    	break;
	    case SETTINGSFONTSIZE: 
	    	break;
	    case EPGMAINSCENE: 
	    	if(mainMenu != null)
				showMainMenu();
			tFragment = FSEPGMainScene.newInstance(this, pNew, params);
	    	bSceneFlag = true;
	    	break;
	    case EPGCHANNELLANDING: 
	    	tFragment = FSEPGChannelLanding.newInstance(this, pNew, params);
	    	bSceneFlag = true;
	    	break;
	    case EPGPROGRAMLANDING: 
	    	tFragment = FSEPGProgramLanding.newInstance(this, pNew, params);
	    	bSceneFlag = true;
	    	break;
	    }
	    
	    if (tFragment != null) {
		    
		    FragmentTransaction ft = tManager.beginTransaction();
	    	ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
		    if (bSceneFlag)
			    ft.replace(pContainerViewId, tFragment, "currentScene");
			else
				ft.replace(pContainerViewId, tFragment, "subScene");
			ft.commit();
	    }

	    return tFragment;
	}

	/**
	 * Per-scene cleanup before the base class pops the scene. The video player is cancelled, the
	 * selected settings page is forgotten, and channel landing's sub column is dropped.
	 */
	@Override
	public void SceneBack() {

		if(currentScene instanceof FSVideoPlayer)
			((FSVideoPlayer) currentScene).Cancel();
		else if(currentScene instanceof FSSettingsScene)
			currentSettingsContent = -1;
		else if(currentScene instanceof FSEPGChannelLanding)
			setCurrentEpgSubColumn(null);
		
		super.SceneBack();
	}

	public void UpdateTitle(){
		if( currentScene instanceof FSMainScene)
			((FSMainScene) currentScene).UpdateTitle();
		else if( currentScene instanceof FSEPGMainScene)
			((FSEPGMainScene) currentScene).UpdateTitle();
	}
	
	/**
	 * The red item shows its delete state exactly when a current item exists and is bookmarked.
	 */
	public void UpdateBookmarkedState() {
		if(getCurrentItem() != null && getCurrentItem().isBookmarked() == true )
			setRedOn(true);
		else
			setRedOn(false);
	}
	
	/**
	 * Reloads the active column and needs a current main column even for EPG scenes. Main and EPG
	 * main scenes reset the data and set the same column again with start and load on, which
	 * pushes no history because the column equals itself. From an EPG landing or any other scene,
	 * the stack is cleared and the EPG main or main scene is opened fresh, with a callback that
	 * resets the column once that scene is current.
	 */
	public void RefreshColumn(){

		if(getCurrentColumn() != null){
			
    		// The server's pending podcast task is cleared before the column reloads.
    		getFsServer().ClearGetPodcastTask();
			
			if( currentScene instanceof FSEPGMainScene){
				getCurrentEpgColumn().ResetData(FusoMainActivity.this);
				setCurrentEpgColumn(getCurrentEpgColumn(), false, true, true);
			}
			else if(currentScene instanceof FSMainScene){
				getCurrentColumn().ResetData(FusoMainActivity.this);
				setCurrentColumn(getCurrentColumn(), false, true, true);	
			}
			else if (currentScene instanceof FSEPGChannelLanding || currentScene instanceof FSEPGProgramLanding){
				final FusoMainActivity activity = this;
				Runnable tDone = new Runnable(){
					@Override
					public void run() {
						if( ((FSBaseScene) activity).getCurrentScene() instanceof FSEPGMainScene){
							getCurrentEpgColumn().ResetData((FSBaseScene) activity);
							// pStart is false here, unlike in the in-place refresh, while
							// pStartLoad is true.
							setCurrentEpgColumn(getCurrentEpgColumn(), false, false, true);
						}
					}
				};
				
		    	ClearScenes(true);
	    		SceneChange(FusoMainActivity.EPGMAINSCENE, true, tDone);
			}
			else {
				final FusoMainActivity activity = this;
				Runnable tDone = new Runnable(){
					@Override
					public void run() {
						if( ((FSBaseScene) activity).getCurrentScene() instanceof FSMainScene){
							getCurrentColumn().ResetData((FSBaseScene) activity);
							setCurrentColumn(getCurrentColumn(), false, false, true);
						}
					}
				};
				
		    	ClearScenes(true);
	    		SceneChange(FusoMainActivity.MAINSCENE, true, tDone);
			}
		}
		
	}
	
	/**
	 * Offers logout and exit. Logout turns off auto-login and saving, stores cleared credentials,
	 * relaunches the app's launch intent with checkGuest false and finishes this activity. Exit
	 * first returns cast output to the default route if a route was selected, then finishes.
	 * Guests see the switch-user label instead of checkout.
	 */
	public void showLogoutPopup(){

		FSParamTask tLogout = new FSParamTask(){
			FSParamTask tThis = this;
			@Override
	        public void run() {
				if(FusoMainActivity.this.getCurrentActivity() == null){
	    		    Log.d("fuso", "currentActivity == null --> return");
	    		}
	    		else{
	    		    Log.d("fuso", "currentActivity != null --> continue");

					FusoMainActivity.this.getCurrentActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							tThis.getInfoPopup().dismissPopup();
							getFsUser().autoLogin = false;
							getFsUser().beSave = false;
							getFsUser().Save("", "", true);
							
							Intent i = getBaseContext().getPackageManager().getLaunchIntentForPackage( getBaseContext().getPackageName() );
							// FLAG_ACTIVITY_CLEAR_TOP removes activities above an existing
							// instance of the launched one, so the relaunch does not stack on top
							// of the old screens.
							i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							i.putExtra("checkGuest", false);
							startActivity(i);
							finish();
							
						}
					});
	    		}
			}
		};
		
		FSParamTask tExit = new FSParamTask(){
			FSParamTask tThis = this;
			@Override
			public void run() {
				if(FusoMainActivity.this.getCurrentActivity() == null){
	    		    Log.d("fuso", "currentActivity == null --> return");
	    		}
	    		else{
	    		    Log.d("fuso", "currentActivity != null --> continue");

					FusoMainActivity.this.getCurrentActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							tThis.getInfoPopup().dismissPopup();
							if(mRouteSelected == true){
								// Selecting the default route releases the cast route before the
								// activity finishes, and the flag is cleared to match.
								mMediaRouter.selectRoute(mMediaRouter.getDefaultRoute());
								mRouteSelected = false;
							}
							finish();
						}
					});
	    		}
			}
		};
		
		FSInfoPopup tPopup = getNewInfoPopup();
		tPopup.setDone(tLogout);
		if( getFsUser().isGuest() )
			tPopup.setDoneBtnText(getString(R.string.switchuser));
		else
			tPopup.setDoneBtnText(getString(R.string.checkout));
		tPopup.setCancel(tExit);
		tPopup.setCancelBtnText(getString(R.string.exit));
		tPopup.setTitleText(getString(R.string.exiting_fuso));
		//boolean pAnimIn, boolean pAnimOut, boolean pAnimHide, boolean pAnimShow
		tPopup.showPopup(false, false, true, true);
		
	}
	
	/**
	 * Uses the same relaunch as logout but does not dismiss the popup first. No cancel task is
	 * set, so the continueGuest button runs no task of its own.
	 */
	public void showGuestPopup(){

		FSParamTask tSwitch = new FSParamTask(){
			FSParamTask tThis = this;
			@Override
	        public void run() {
				if(FusoMainActivity.this.getCurrentActivity() == null){
	    		    Log.d("fuso", "currentActivity == null --> return");
	    		}
	    		else{
	    		    Log.d("fuso", "currentActivity != null --> continue");

					FusoMainActivity.this.getCurrentActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							getFsUser().autoLogin = false;
							getFsUser().beSave = false;
							getFsUser().Save("", "", true);
							
							Intent i = getBaseContext().getPackageManager().getLaunchIntentForPackage( getBaseContext().getPackageName() );
							i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							i.putExtra("checkGuest", false);
							startActivity(i);
							finish();
							
						}
					});
	    		}
			}
		};
		
		FSInfoPopup tPopup = getNewInfoPopup();
		tPopup.setDone(tSwitch);
		tPopup.setDoneBtnText(getString(R.string.switchuser));
		tPopup.setCancelBtnText(getString(R.string.continueGuest));
		tPopup.setTitleText(getString(R.string.guest_popup_title));
		tPopup.setMsgText(getString(R.string.guest_popup_msg));
		//boolean pAnimIn, boolean pAnimOut, boolean pAnimHide, boolean pAnimShow
		tPopup.showPopup(true, false, true, true);
		
	}

	/**
	 * Opens the cast remote for a result under CAST_REMOTE, and onActivityResult takes back its
	 * route bundle. With pSendItem the current item's id, view position and free flag are added,
	 * so a current item must exist. The session id and the parent route bundle, when present, are
	 * sent in either case.
	 */
	public void startCastRemote(boolean pSendItem) {
		Intent data = new Intent(this, SdkCastPlayerActivity.class);
		if(pSendItem){
			data.putExtra("itemId", getCurrentItem().getFusoId());
			// vod types 2 and 3 are not free
			if(getCurrentItem().getVodTypeId() == 3 || getCurrentItem().getVodTypeId() == 2)
				data.putExtra("isFree", false);
			else
				data.putExtra("isFree", true);
			data.putExtra("viewPos", getCurrentItem().getViewPos());
		}
		data.putExtra("sessionId", getFsUser().getSessionId());
		if(getCurrentCastRouteBundle() != null)
			data.putExtra("parentCastRouteBundle", getCurrentCastRouteBundle());
		startActivityForResult(data, FusoMainActivity.CAST_REMOTE);
	}
	
}
