/*
 * Base activity that owns the shared per-activity services (user, server, image loader, bitmap
 * cache, content filter, toast helper) and the list of open info popups. onCreate builds any
 * service not already set, then fills the user from the launching intent or from a saved state.
 * The saved state is written by onSaveInstanceState under the same keys "sId", "n" and "isGuest".
 * The resume/pause/destroy callbacks attach the server and image loader to this activity and
 * detach them, so background work does not reach a paused or dead activity. Fragments report
 * themselves through setCurrentScene, which keeps a back stack of numeric scene ids.
 */
package tv.fuso.fuso.scene;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;
import android.text.Layout;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import tv.fuso.fuso.item.FSItem;
import tv.fuso.fuso.item.epg.FSEPGItem;
import tv.fuso.fuso.popup.FSInfoPopup;
import tv.fuso.fuso.scene.epg.FSEPGChannelLanding;
import tv.fuso.fuso.scene.epg.FSEPGMainScene;
import tv.fuso.fuso.scene.epg.FSEPGProgramLanding;
import tv.fuso.fuso.util.FSBitmapCache;
import tv.fuso.fuso.util.FSContentFilter;
import tv.fuso.fuso.util.FSImageLoader;
import tv.fuso.fuso.util.FSSafeToast;
import tv.fuso.fuso.util.FSServer;
import tv.fuso.fuso.util.FSThread;
import tv.fuso.fuso.util.FSUser;
import tv.fuso.fuso.util.FSWidevine;

public class FSBaseScene extends ActionBarActivity{ 


	public static final String SAVED_BUNDLE = "savedBundle";
	/**
	 * Values for appState: onCreate sets only STARTFROMLOGIN (fresh start) or RESTART (restored
	 * from a saved state).
	 */
	public static final byte FIRSTSTART = 0;
	public static final byte STARTFROMLOGIN = 1;
	public static final byte RUN = 2;
	public static final byte RESTART = 3;

	protected byte appState;

	protected FSUser fsUser = null;

	FSServer fsServer = null;

	FSImageLoader fsImageLoader = null;

    public FSBitmapCache fsBitmapCache = null;

	private FSContentFilter fsContentFilter = null;

	protected FSWidevine widevine;

	/**
	 * Created in onCreate; the popup accessors below need onCreate to have run first.
	 */
	private ArrayList<FSInfoPopup> infoPopups = null;

	private Activity currentActivity = null;

	protected Fragment currentScene = null;

	FSThread hideBarThread = null;
	protected FSItem currentItem = null;

 	protected FSEPGItem currentEpgItem = null;

	protected FSEPGItem currentEpgProgramItem = null;

    private FSSafeToast safeToast;

	/**
	 * True from onCreate until the first onResume; lets onResume skip re-attaching services that
	 * were just built with this activity.
	 */
	protected boolean firstOnResume = false;

	/**
	 * Stack of scene ids, pushed by setCurrentScene and popped by SceneBack.
	 */
	protected ArrayList<Integer> prevSceneIds = new ArrayList<Integer>();
	protected int currentSceneId = -1;

	public ArrayList<FSInfoPopup> getInfoPopups() {
		return infoPopups;
	}

	public void addInfoPopup(FSInfoPopup pPopup) {
		infoPopups.add(pPopup);
	}

	
	public FSInfoPopup getNewInfoPopup() {
		return new FSInfoPopup(this);
	}

	/**
	 * Returns the first registered popup whose getHideUI() is true, or null if there is none.
	 */
	public FSInfoPopup getProgressPopup() {
		for (int i = 0; i < infoPopups.size(); i++)
			if (infoPopups.get(i).getHideUI() ) {
				return infoPopups.get(i);
			}
		return null;
	}

    public void hideProgressPopup(){
        for (int i = 0; i < infoPopups.size(); i++)
            if (infoPopups.get(i).getHideUI() && infoPopups.get(i).isCanAutoDismiss() ) {
                infoPopups.get(i).dismissPopup();
            }
    }

	public void removeInfoPopup(FSInfoPopup pPopup) {
		infoPopups.remove(pPopup);
	}


	public Activity getCurrentActivity() {
		return currentActivity;
	}

    public FSSafeToast getSafeToast(){
        return this.safeToast;
    }

	public byte getAppState() {
		return appState;
	}

    public FSContentFilter getFsContentFilter() {
        return fsContentFilter;
    }

    public void setFsContentFilter(FSContentFilter pContentFilter) {
        this.fsContentFilter = pContentFilter;
    }

	public FSUser getFsUser() {
		return fsUser;
	}

	public void setFsUser( FSUser pUser ) {
		this.fsUser = pUser;
	}

	public FSImageLoader getFSImageLoader() {
		return fsImageLoader;
	}

	public void setFSImageLoader( FSImageLoader pImageLoader ) {
		this.fsImageLoader = pImageLoader;
	}

	public FSServer getFsServer() {
		return fsServer;
	}

	public void setFsServer( FSServer pServer ) {
		this.fsServer = pServer;
	}

	public FSItem getCurrentItem() {
		return currentItem;
	}

	public void setCurrentItem( FSItem pCurrentItem ) {
		this.currentItem = pCurrentItem;
	}

	public FSEPGItem getCurrentEpgItem(){
		return this.currentEpgItem;
	}
	public void setCurrentEpgItem( FSEPGItem pCurrentEpgItem ){

		this.currentEpgItem = pCurrentEpgItem;
	}

    public FSEPGItem getCurrentEpgProgramItem(){
        return this.currentEpgProgramItem;
    }
    public void setCurrentEpgProgramItem( FSEPGItem pCurrentEpgProgramItem ){

        this.currentEpgProgramItem = pCurrentEpgProgramItem;
    }

	public FSWidevine getWidevine() {
		return this.widevine;
	}

	public void setWidevine( FSWidevine pWidevine ) {
		this.widevine = pWidevine;
	}

    /**
     * Maps the current fragment's class to a fixed numeric id, for example FSEPGMainScene gives
     * 16. Returns -1 when no scene is set or the class is not listed.
     */
    public int getCurrentSceneId(){
        int tCurrentSceneId = -1;
        if( this.getCurrentScene() != null ) {
            if (this.getCurrentScene() instanceof FSMainScene)
                tCurrentSceneId = 1;
            else if (this.getCurrentScene() instanceof FSSettingsScene)
                tCurrentSceneId = 6;
            else if (this.getCurrentScene() instanceof FSVideoLandingPage)
                tCurrentSceneId = 3;
            else if (this.getCurrentScene() instanceof FSVideoPlayer)
                tCurrentSceneId = 4;
            else if (this.getCurrentScene() instanceof FSNewsReader)
                tCurrentSceneId = 2;
            else if (this.getCurrentScene() instanceof FSEPGMainScene)
                tCurrentSceneId = 16;
            else if (this.getCurrentScene() instanceof FSEPGChannelLanding)
                tCurrentSceneId = 17;
            else if (this.getCurrentScene() instanceof FSEPGProgramLanding)
                tCurrentSceneId = 18;
        }
        return tCurrentSceneId;
    }

    public Fragment getCurrentScene(){
        return currentScene;
    }
    public void setCurrentScene( Fragment pCurrentScene, boolean pNew ){
        // Pushes the outgoing scene's id only when a scene already exists and pNew is true, so a
        // re-shown scene does not add a duplicate entry.
        if( this.currentScene != null && pNew )
            this.prevSceneIds.add( this.getCurrentSceneId() );
        this.currentScene = pCurrentScene;
        // Cached id of the newly set fragment; -1 when its class has no mapping.
        this.currentSceneId = this.getCurrentSceneId();
    }
    public List<Integer> getPrevSceneIds(){
        return prevSceneIds;
    }
    /**
     * Pops the most recent id into currentSceneId and expects the stack to hold at least one
     * entry. The currentScene fragment itself is left unchanged.
     */
    public void SceneBack( ){
        if( prevSceneIds != null ) {
            Log.i("fuso", "FSBaseScene.SceneBack() - " + this.prevSceneIds.size());
            int tPrevSceneId = this.prevSceneIds.get(this.prevSceneIds.size() - 1);
            this.prevSceneIds.remove(this.prevSceneIds.size() - 1);
            currentSceneId = tPrevSceneId;
        }
    }

	protected void onSaveInstanceState( Bundle outState ){
		Log.d( "fuso", "FSBaseScene.onSaveInstanceState()" );
		// These keys must match the ones onCreate reads back from the saved state.
		outState.putString( "sId", this.fsUser.getSessionId() );
		outState.putString( "n", this.fsUser.getName() );
		outState.putBoolean("isGuest", this.fsUser.isGuest());

		super.onSaveInstanceState( outState );
	}

	protected void onRestoreInstanceState( Bundle savedInstanceState ){
		Log.d( "fuso", "FSBaseScene.onRestoreInstanceState()" );
		super.onRestoreInstanceState( savedInstanceState );
	}

    @Override
    protected void onRestart() {
        Log.d( "fuso", "FSBaseScene.onRestart()" );
        super.onRestart();
    }

	protected void onCreate( Bundle savedInstanceState ){
		super.onCreate( savedInstanceState );

		firstOnResume = true;

		this.currentActivity = this;
        this.safeToast = new FSSafeToast( (FSBaseScene) this.currentActivity );
        this.infoPopups = new ArrayList<FSInfoPopup>();

		// Services are built only when still null, so any set before onCreate are kept. The server
		// is built after the user because it receives that user.
		if( this.fsUser == null )
			this.fsUser = new FSUser( this );
		
		if( this.fsServer == null )
			this.fsServer = new FSServer( this, fsUser );

        if( this.fsBitmapCache == null )
            this.fsBitmapCache = new FSBitmapCache( this );
		
		if( this.fsImageLoader == null )
			this.fsImageLoader = new FSImageLoader( this );

        if( this.fsContentFilter == null )
            this.fsContentFilter = new FSContentFilter( this );
		
		if( savedInstanceState == null ){
			/*** PRI STARTE VIAZANEJ NA MAINSCENE SI PREBERIEM Z bundle INFO O SESSIENID A O MENE PRIHLASENEHO UZIVATELA ***/
			Log.d( "fuso", "FSBaseScene.onCreate() - savedInstanceState == null" );
			// On a fresh start the session data comes from the launching intent's extras; isGuest
			// defaults to false when the extra is missing.
			this.fsUser.setSessionId( getIntent().getStringExtra( "sId" ) );
			this.fsUser.setName( getIntent().getStringExtra( "n" ) );
			this.fsUser.setGuest(getIntent().getBooleanExtra("isGuest", false));


            this.appState = FSBaseScene.STARTFROMLOGIN;
		}
		else{
            Log.d( "fuso", "FSBaseScene.onCreate() - savedInstanceState != null" );
            // Restores the values written by onSaveInstanceState.
            this.fsUser.setSessionId(savedInstanceState.getString( "sId" ));
            this.fsUser.setName( savedInstanceState.getString( "n" ) );
            this.fsUser.setGuest( savedInstanceState.getBoolean( "isGuest", false ) );

            this.appState = FSBaseScene.RESTART;
        }
	}

	@Override
	protected void onResume() {

		super.onResume();

        // The first resume after onCreate only clears the flag. Later resumes re-attach the server
        // and image loader that onPause detached.
        if( firstOnResume )
            firstOnResume = false;
        else{
            if( this.getFsServer() != null )
                this.getFsServer().setCurrentActivity( this );
            if( this.getFSImageLoader() != null )
                this.getFSImageLoader().setCurrentActivity( this );
        }
	}

    @Override
    public void onPause(){
        Log.i( "fuso", "FSBaseScene.onPause() - Started" );

        // firstOnResume is false after the first resume, so every later pause detaches both
        // services until onResume re-attaches them.
        if( !firstOnResume ) {
            this.getFsServer().setCurrentActivity( null );
            this.getFSImageLoader().setCurrentActivity( null );
        }

        super.onPause();
    }

    @Override
    public void onDestroy() {
        Log.i( "fuso", "FusoMainActivity.onDestroy() - Started" );

        // Detaches both services and clears the server's tasks before the activity goes away.
        this.getFsServer().setCurrentActivity(null);
        this.getFSImageLoader().setCurrentActivity(null);

        this.getFsServer().ClearTasks();

        super.onDestroy();

    }


    public int getScreenOrientation() {
        return getResources().getConfiguration().orientation;
    }

    @Override
    public void onConfigurationChanged( Configuration newConfig ){

        Log.i( "fuso", "FSBaseScene.onConfigurationChanged()" );
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);


    }

    /**
     * Cuts a TextView's text so that only whole lines fitting in its height remain shown, and
     * returns the cut-off remainder. Returns null for a null view, a view without a layout, or
     * empty text.
     */
    protected CharSequence getInvisibleText( TextView pTextView ) {


        if( pTextView == null )
        {
            return null;
        }
        else{

            int tMaxHeight = pTextView.getHeight();

            Layout tLayout = pTextView.getLayout();
            if (tLayout != null) {
                int tCropLineNum = tLayout.getLineForVertical( tMaxHeight + pTextView.getScrollY());

                while( tCropLineNum > 0 ) {
                    if (tMaxHeight < tLayout.getLineBottom(tCropLineNum))
                        --tCropLineNum;
                    else
                        break;
                }

                int tCropStartPos = tLayout.getLineEnd(tCropLineNum);
                // Offset where the last laid-out line ends; the returned remainder runs from the
                // cut point up to this offset.
                int tPatternLastPos = tLayout.getLineEnd(pTextView.getLineCount() - 1);

                // Requires non-empty text whose length still covers the layout's end offset, so
                // both substrings stay within the string.
                if( pTextView.getText().toString() != null && !pTextView.getText().toString().isEmpty() && tPatternLastPos > 0 && pTextView.getText().toString().length() >= tPatternLastPos ){

                    String tNewText = pTextView.getText().toString().substring( 0, tCropStartPos );
                    String tReturn = pTextView.getText().toString().substring( tCropStartPos, tPatternLastPos );
                    // The view keeps only the lines that fit; the caller receives the rest.
                    pTextView.setText( tNewText );
                    return tReturn;
                }
                return null;
            }
            else
                return null;
        }
    }

    public boolean isScreenNormalOrSmallAndPortrait() {

        return (getScreenOrientation() == Configuration.ORIENTATION_PORTRAIT && isScreenNormalOrSmall());
    }

    public boolean isScreenNormalOrSmall() {

        return (this.getScreenSize() == Configuration.SCREENLAYOUT_SIZE_NORMAL
                || this.getScreenSize() == Configuration.SCREENLAYOUT_SIZE_SMALL);
    }

    public int getScreenSize() {
        // Masks screenLayout down to its size bits, leaving only values such as
        // SCREENLAYOUT_SIZE_SMALL or SCREENLAYOUT_SIZE_NORMAL.
        return (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK);

    }

    public void hideSoftKeyboard(){
        // Needs a focused view to supply the window token; without one nothing is hidden.
        if( this.getCurrentFocus() != null ) {
            InputMethodManager inputManager = (InputMethodManager) this.getSystemService( Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow( this.getCurrentFocus().getWindowToken(), 0 );
        }
    }

    public void showSoftKeyboard(View view){
        InputMethodManager imm = (InputMethodManager)this.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Requests focus first because the input method shows the keyboard for the focused view.
        view.requestFocus();
        imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }


}
