/*
 * Full-screen video playback fragment. Start receives an item list and a position; StartVideo
 * takes the item's first media URL and playVideo prepares an Android MediaPlayer that draws on a
 * tappable surface. On-screen controls, a timeline, a volume overlay and a finished-playing panel
 * with previous/next items sit over the video. A runnable posted every second on the surface keeps
 * the timeline in step, hides idle panels and spots the end of the video. At the end it shows the
 * finished panel or, in loop mode, moves to the next video item. onPause saves the player state
 * into the SaveAs bundle and onResume or recreation replays it, while three AsyncTask subclasses
 * post form-encoded requests for bookmarks and ads and update the UI when they complete.
 */
package tv.fuso.fuso;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.os.SystemClock;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

import tv.fuso.fuso.grid.FSGrid;
import tv.fuso.fuso.item.FSItem;
import tv.fuso.fuso.type.FSColumnData;

/**
 * The fragment is its own listener for the timeline seek bar, the surface holder and the
 * MediaPlayer's prepare, buffering, error and info events, so all of these callbacks work on the
 * same fields below.
 */
public class Player extends Fragment implements SeekBar.OnSeekBarChangeListener, MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnPreparedListener, SurfaceHolder.Callback, MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener{
	private static String TAG = "Fuso_Video->";
	/**
	 * Feedback codes passed to setFeedback to choose the icons shown over the video; fb_WAIT shows
	 * the please-wait button instead of the feedback image.
	 */
	private static int fb_PLAY = 1;
	private static int fb_PAUSE = 2;
	private static int fb_RW = 3;
	private static int fb_FFWD = 4;
	private static int fb_WAIT = 5;
	
	private TappableSurfaceView surface;
	private SurfaceHolder holder;
	/**
	 * The single MediaPlayer. It is created lazily in surfaceCreated or playVideo, and released
	 * and set to null by closeVideoPlayer, onPause and onDestroy, so it can be null between those
	 * points.
	 */
	private MediaPlayer player;
	private RelativeLayout  CMP;
	private RelativeLayout  finished_playing;
	private fsNextAD nextAdItem;
	
	/**
	 * Set only around the timeline update in onEverySecond, so that onProgressChanged does not
	 * turn the tick's own setProgress into a seek.
	 */
	public boolean AvoidseekBar = false;
	/**
	 * Array copy of the list passed to Start; SetPrevNextItem scans it for neighbouring items
	 * whose type is "vi".
	 */
	FSItem[] data = null;
	int currentItemPos = 0;
	/**
	 * Array indexes of the neighbouring items found by SetPrevNextItem, passed to StartVideo when
	 * the user moves to that item; 0 when there is no such item.
	 */
	int nextItemPos = 0;
	int prevItemPos = 0;
	
	/**
	 * Updated by the handler on message type 3; onBackPressed does its work only when this is not
	 * 14.
	 */
	private int SceneId = 0;
	
	/**
	 * Filled by onPause with visibility, URL and position keys, merged into the saved instance
	 * state, and read back by onResume and onActivityCreated; the "player.StartSeek" key tells
	 * onPrepared whether to seek to the stored position.
	 */
	private Bundle SaveAs = new Bundle();
	private FragmentManager fragmentManager = null;
	public  FSItem currentItem = null;
	public  FSItem prevItem = null;
	public  FSItem nextItem = null;
	/**
	 * Blocks repeated next/prev loads from touches that arrive before the new stream starts;
	 * onBufferingUpdate clears both flags at the first buffering report.
	 */
	private boolean pressedNextItemButton = false;
	private boolean pressedPrevItemButton = false;
	private int width = 0;
	private int height = 0;
	
	/**
	 * Elapsed realtime of the last control action; onEverySecond hides the panels once 5000 ms
	 * pass without one, and 0 turns that check off.
	 */
	private long lastActionTime = 0;
	/**
	 * Elapsed realtime of the last volume change; the volume overlay hides 3000 ms after it.
	 */
	private long lastActionTimeVolume = 0;
	/**
	 * When true, onEverySecond stops posting itself again; the end-of-video check sets it, and
	 * onResume and onPrepared clear it.
	 */
	private boolean isPaused = false;
	/**
	 * Signed fast-motion speed in steps of 0.05: positive runs forward, negative runs backward, 0
	 * means normal playback.
	 */
	private double seekValue = 0;
	/**
	 * One tenth of the duration in milliseconds, set in onPrepared; _seekTo scales it by seekValue
	 * for each step.
	 */
	private double seekUnit = 0;
	/**
	 * False while a fast-motion chain is running: each completed seek starts the player again and
	 * calls _seekTo for the next step; true ends the chain.
	 */
	private boolean  cancelSeek = true;
	/**
	 * Loop mode, switched by the loop_list button; at the end of a video it makes OnEndVideo start
	 * the next video item instead of showing the finished panel.
	 */
	private boolean bLoop = false;
	private Animation animAlpha = null;
	/**
	 * Cleaned URL of the current item's first media; the restart button reuses it and onPause
	 * saves it.
	 */
	private String sUrl = null;
	/**
	 * Progress dialog shown while the player prepares; onPrepared or onError closes it.
	 */
	private ProgressDialog pd = null; 
	private JSONObject  jsonVideoItem = null; 
	private SaveBookmark  sbm = null;
	private DeleteBookmark dbm = null;
	private NextAd adm = null;
	
	private RelativeLayout bottomPanel = null;
	private RelativeLayout fsVideoOverlay = null;
	private SeekBar      timeline = null;
	private Button  media = null;
	private Button  rew = null;
	private Button  ffwd = null;
	private Button  control_stop = null;
	private Button  loop_list = null;
	
	private TextView videoDuration_TextView = null;
	private TextView videoCurrentPos_TextView = null;
	
	private ImageView   feedback_png    = null;
	private Button feedback_button = null;
	private ImageView   control_icon    = null;
	private TextView    fsVideoTitle    = null;
	private Button      more_info       = null;
	
	private TextView fp_VideoTitle = null;
	private TextView fp_VideoDesc  = null;
	
	private Button fp_MoreInfo      = null;
	private Button fp_restart      = null;
	private Button tools_save      = null;
	private Button tools_search    = null;
	private Button tools_options   = null;
	private Button tools_share   = null;
	
	private Button b_save      = null;
	private Button b_share    = null;
	private Button b_options   = null;
	private Button b_similar   = null;
	
	private RelativeLayout  fsVideoMoreInfo = null;
	private TextView        info_VideoTitle = null;
	private TextView        info_VideoDetails = null;
	private TextView        info_VideoDesc = null;
	private Button info_tools_save      = null;
	private Button info_tools_search    = null;
	private Button info_tools_options   = null;
	private Button info_tools_share   = null;
	private RelativeLayout  next_item = null;
	private TextView        next_item_title = null;
	private TextView        next_item_desc = null;
	private ImageView       next_item_image = null;
	
	private RelativeLayout  prev_item = null;
	private TextView        prev_item_title = null;
	private TextView        prev_item_desc = null;
	private ImageView       prev_item_image = null;
	//Control Panel
	private RelativeLayout fsVolume = null;
	private SeekBar volumeBar = null;
	private TextView volumeText = null;
	private ImageView mute_image = null;
	
	FusoMainActivity currentActivity;
	
	private boolean fsADStarted = false;
	private AudioManager audio;
	private Button exit_button = null;
	Context mContext;
	/**
	 * Loads the thumbnails for the previous/next panels and the ad image into their ImageViews.
	 */
	private final fsImageDownloader imageDownloader = new fsImageDownloader();  
	
	private ImageView  ADImage = null;
	
	//Misc animations
	private TranslateAnimation moveOrigAnim = null;
	private TranslateAnimation moveOffsetAnim = null;
	
	private AudioFormat audioFormat;
	/**
	 * A tap on the ad image pauses a playing video; taps on other views pass through the switch
	 * without effect.
	 */
	public View.OnClickListener onADClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ADimage: 
			if(player.isPlaying())
				player.pause();
			break;
		}
	}};
	/**
	 * Shared click handler for the controls in the overlay, finished-playing and more-info panels;
	 * each click first plays the alpha animation on the pressed view and then acts on the view's
	 * id.
	 */
	private View.OnClickListener onButton = new View.OnClickListener()
	{
		@Override
        public void onClick(View v) {
			v.startAnimation(animAlpha);
			switch (v.getId()) {
			
			// Setting cancelSeek ends any seek chain; seeking to the duration puts the position
			// past the 99 percent mark that OnEndVideo tests, and OnEndVideo acts only while the
			// player is still playing.
			case R.id.control_stop: { //STOP
				  cancelSeek = true;
				  player.seekTo(player.getDuration());
				  OnEndVideo();
				  break;
				}
			case R.id.tools_save:
			case R.id.info_tools_save: 
			case R.id.b_save: {
				// The three save buttons share one toggle. If either save label shows the save
				// text, a bookmark is created; otherwise it is deleted. The label text, set by
				// SetPrevNextItem and the bookmark tasks, is the only bookmark state this branch
				// reads.
				if( info_tools_save.getText().toString().equals(getResources().getString(R.string.tools_save_text)) ||  tools_save.getText().toString().equals(getResources().getString(R.string.tools_save_text))){
				// The URL goes first, followed by name/value pairs that doInBackground pairs up
				// starting at index 1.
				String [] tmpParams = {currentActivity.getFSServer().getServiceUrl(), "method","CreateBookmark","sessionId",currentActivity.getFSUser().getSessionId(),"type",currentItem.getType(), "id",currentItem.getFusoId()+""};
				sbm = new SaveBookmark();
				sbm.execute(tmpParams);
				
				Log.e(TAG,"savebookmark");
				}
				else {
					Log.e(TAG,"delbookmark");
					String [] tmpParams = {currentActivity.getFSServer().getServiceUrl(), "method","DeleteBookmark","sessionId",currentActivity.getFSUser().getSessionId(),"type",currentItem.getType(), "id",currentItem.getFusoId()+""};
					dbm = new DeleteBookmark();
					dbm.execute(tmpParams);
					
					Log.e(TAG,"delbookmark");
				}
				break;
				}
			
			// Restart replays the current URL from the beginning; a failed setDataSource is logged
			// and closes the dialog without preparing.
			case R.id.fp_restart: {
				seekValue = 0;
				ffwd.setText("");
				rew.setText("");
				clearPanels();
				// The dialog stays up until onPrepared or onError closes it.
				pd = ProgressDialog.show(currentActivity, currentActivity.getResources().getString(R.string.fuso_title), "Preparing to play video...", true);
				// reset puts the player back in the idle state, where setDataSource may be called
				// again.
				player.reset();
					try {
						player.setDataSource(sUrl);
					} catch (IOException e) {
						e.printStackTrace();
						pd.dismiss();
						break;
					}
				player.setAudioStreamType(AudioManager.STREAM_MUSIC);
				player.prepareAsync();
				finished_playing.setVisibility((finished_playing.INVISIBLE));
				bottomPanel.setVisibility((bottomPanel.VISIBLE));
				FusoMainActivity.fsStatus.OnShowStatus(true);
				fsVideoOverlay.setVisibility((fsVideoOverlay.VISIBLE));
				break;
				}
			case R.id.FFWD: //FFWD
			{ 
				// A tap counts as activity, so the idle timer keeps the controls visible.
				lastActionTime = SystemClock.elapsedRealtime();
				media.setBackgroundResource(R.drawable.control_play);
				// seekValue is first clamped to 0..0.15, so a rewind speed restarts from 0, and
				// then raised by 0.05. Presses give 0.05, 0.10, about 0.15 and then 0.20, which
				// repeats; the label is seekValue/0.05 rounded, giving x1 to x4.
				if( seekValue < 0)
					seekValue = 0;
				if( seekValue > 0.15)
					seekValue = 0.15;
				
				seekValue = seekValue + 0.05;
				long svi = Math.round(seekValue/0.05);
				ffwd.setText("");
				rew.setText("");
				ffwd.setText("x" + String.valueOf(svi));
				if( svi > 9)
					ffwd.setPadding(4, 0, 0, 0);
				else
					ffwd.setPadding(14, 0, 0, 0);
				cancelSeek = false;
				// A paused player is started on a separate thread and the first step is issued at
				// once; later steps come from the seek-complete listener set in playVideo while
				// cancelSeek is false.
				if( player != null ){
					if( player.isPlaying() == true )
					{
						_seekTo(false);  
						}
					else{
						
						new Thread(new Runnable() {
		        			public void run() {
		        				player.start();
		        			}
		        		}).start();
						_seekTo(false);
					}
				}
				setFeedback(fb_FFWD);
			 	}
			break;
			case R.id.REW: //REW
			{ 
				// Mirrors fast-forward with negative speeds: a forward speed resets to 0 and the
				// value is clamped at -0.15 before subtracting 0.05. Presses give -0.05, -0.10,
				// about -0.15 and -0.20, so the label reads x-1 to x-4.
				lastActionTime = SystemClock.elapsedRealtime();
				media.setBackgroundResource(R.drawable.control_play);
				if( seekValue > 0)
					seekValue = 0;
				if( seekValue < -0.15)
					seekValue = -0.15;
				
				seekValue = seekValue - 0.05;
				long swi = Math.round(seekValue/0.05);
				ffwd.setText("");
				rew.setText("");
				rew.setText("x" + String.valueOf(swi));
				if( swi > 9)
					rew.setPadding(84, 0, 0, 0);
				else
					rew.setPadding(74, 0, 0, 0);
				cancelSeek = false;
				if( player != null ) 
				{
					if( player.isPlaying() ) 
						_seekTo(true);  
					else{
						new Thread(new Runnable() {
		        			public void run() {
		        				player.start();
		        			}
		        		}).start();
						_seekTo(true);
					}
				}
				setFeedback(fb_RW);
			}
			break;
			// The play button has two roles: while a fast-motion chain runs (cancelSeek false) it
			// ends the chain and returns to normal playback; otherwise it toggles between pause
			// and play.
			case R.id.media:
				
			  // A non-zero seekValue means fast motion was running, so the please-wait button is
			  // shown until the seek-complete listener hides it.
			  if( seekValue != 0)
				  setFeedback(fb_WAIT);
				
			  lastActionTime = SystemClock.elapsedRealtime();
			 
			  if( !cancelSeek ) {
			  cancelSeek = true;
			  if( player != null )
			  {
				  rew.setText("");
				  ffwd.setText("");
				  seekValue = 0;
				  media.setBackgroundResource(R.drawable.control_pause);
				  		new Thread(new Runnable() {
		        			public void run() {
		        				player.start();
		        			}
		        		}).start();
				  setFeedback(fb_PLAY);
			  }
			  }
			  else{
				  if( player != null ) 
					{
					  if( player.isPlaying() )
					 {
						  media.setBackgroundResource(R.drawable.control_play);
					  player.pause(); 
					  setFeedback(fb_PAUSE);
					 }
					  else{
						  media.setBackgroundResource(R.drawable.control_pause);
						  new Thread(new Runnable() {
			        			public void run() {
			        				player.start();
			        			}
			        		}).start();
						  setFeedback(fb_PLAY);
					  }
					}
			  }
			  
			break;
			case R.id.tools_share:
			case R.id.b_share:
			case R.id.info_tools_share:
				// Sends a message to the share popup's handler with keys msgType 1, msgUrl,
				// msgTitle, msgDesc and shareType 0, all taken from the current item.
				FusoMainActivity tmpa = ((FusoMainActivity) mContext);
				Handler mHandler  =  FusoMainActivity.fsSharePopUp.handler;
				Message msg = mHandler.obtainMessage();
								
				Bundle bundle = new Bundle(); 
				bundle.putByte("msgType", (byte)1);
				bundle.putString("msgUrl", currentItem.getImage().getUrl());
				bundle.putString("msgTitle", currentItem.getTitle());
				bundle.putString("msgDesc", currentItem.getDescription());
				bundle.putInt("shareType", 0);
				
				msg.setData(bundle); 
				FusoMainActivity tmpa1 = ((FusoMainActivity) mContext);
				FusoMainActivity.fsSharePopUp.handler.sendMessage(msg);
				
			  break;
			case R.id.tools_search:
			case R.id.b_similar:
			case R.id.info_tools_search:
				Log.i("FUSO PLAYER", "GREEN");
				// Loads items similar to the current one into column 1 of the main grid, then
				// calls onBackPressed on the activity's fsCustomMediaPlayer.
				FSGrid tmpGrid = ((FSGrid) FusoMainActivity.fsMainActivity.getFragmentManager().findFragmentById(R.id.mainGrid));
				FSColumnData tmpColumnData = new FSColumnData("SimilarPodcast", currentItem.getType(), currentActivity.getResources().getString(R.string.titleSearch), currentItem.getFusoId(), null);
				tmpGrid.RefreshColumnAt(tmpColumnData, 1);
				FusoMainActivity.fsCustomMediaPlayer.onBackPressed();
				break;
			case R.id.exit_button:
				closeVideoPlayer();	
				break;
			// Fills the more-info panel from the current item and the player's duration. The panel
			// is made visible before clearPanels, so clearPanels hides nothing here and only
			// resets lastActionTime (when the finished panel is hidden), which stops the idle
			// timer.
			case R.id.more_info:
				info_VideoTitle.setText(currentItem.getTitle());
				info_VideoTitle.setSelected(true);
				info_VideoDetails.setText(fsUtil.GetTimeFormat(player.getDuration()) + "   "+ currentItem.getViewCount() + " "+  getResources().getString(R.string.views));
				info_VideoDesc.setText(currentItem.getDescription());
				fsVideoMoreInfo.setVisibility(View.VISIBLE);
				clearPanels();
				break;
			// Same as more_info, but opened from the finished panel; the bottom panel and overlay
			// end up invisible.
			case R.id.fp_MoreInfo:
				info_VideoTitle.setText(currentItem.getTitle());
				info_VideoDetails.setText(fsUtil.GetTimeFormat(player.getDuration()) + "   "+ currentItem.getViewCount() + " "+  getResources().getString(R.string.views));
				info_VideoDesc.setText(currentItem.getDescription());
				fsVideoMoreInfo.setVisibility(View.VISIBLE);
				clearPanels();
				bottomPanel.setVisibility(View.VISIBLE);
				fsVideoOverlay.setVisibility(View.VISIBLE);
				
				bottomPanel.setVisibility(View.INVISIBLE);
				fsVideoOverlay.setVisibility(View.INVISIBLE);
				
				break;
			// Toggles bLoop and swaps the button's image, label and width: 148 when off, 158 when
			// on.
			case R.id.loop_list:
				if(bLoop){
					loop_list.setBackgroundResource(R.drawable.loop_off);
					loop_list.setText(R.string.loop_list_off);
					RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)loop_list.getLayoutParams();
					params.width = 148;
					loop_list.setLayoutParams(params);  
					bLoop = false;
				}
				else
				{
					loop_list.setBackgroundResource(R.drawable.loop_on);
					loop_list.setText(R.string.loop_list_on);
					RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)loop_list.getLayoutParams();
					params.width = 158;
					loop_list.setLayoutParams(params);    
					bLoop = true;
				}
				break;
			}
        }
	};
	/**
	 * Shows the volume overlay with the level and schedules onEverySecondVolume, which keeps
	 * posting itself until 3000 ms pass with no volume action; level 0 shows the mute icon. Each
	 * call posts one more runnable, and this method always returns true.
	 */
	public boolean onSetVolume(int vol){
		lastActionTimeVolume = SystemClock.elapsedRealtime();
		fsVolume.setVisibility(View.VISIBLE);
		volumeText.setText(String.valueOf(vol));
		volumeBar.setProgress(vol);
		if( vol == 0){
			mute_image.setVisibility(View.VISIBLE);
		}
		else 
			mute_image.setVisibility(View.INVISIBLE);
		
		
		surface.postDelayed(onEverySecondVolume, 1000);
		return true;
	}
	
	/**
	 * Applies every progress change to the music stream volume, whether from the user or from
	 * setProgress, and then refreshes the overlay through onSetVolume.
	 */
	private class volumeListener implements android.widget.SeekBar.OnSeekBarChangeListener {   
	 
	    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
	    	lastActionTimeVolume = SystemClock.elapsedRealtime();
	    	
	    	audio.setStreamVolume(AudioManager.STREAM_MUSIC,   // Stream type.
	    			progress,                                         // Index. 
	    			0); // Flags.
	    		
	    		Toast toast2 = Toast.makeText(getActivity(), "Volume down", Toast.LENGTH_SHORT);
	    		toast2.cancel();
	    	Log.e("DEBUG", "Progress is: " + progress);
	    	
	    	// onSetVolume sets the bar to the same value, which a SeekBar does not report again,
	    	// so the two calls do not loop.
	    	onSetVolume(progress);
	    	
	    }
	   
	    public void onStartTrackingTouch(SeekBar seekBar) {
	      
	    }
	    
	    public void onStopTrackingTouch(SeekBar seekBar) {
	            
	    }

	}//volumeListener
	
	
	
	
	/**
	 * Stops playback for good: hides every panel, marks the saved state inactive, cancels the
	 * pending ad request, releases the MediaPlayer and sets it to null, then hides the surface and
	 * player layout and shows the main scene fragment again. After this, code that uses player
	 * needs it recreated first, as playVideo and surfaceCreated do.
	 */
	private void closeVideoPlayer() {
		currentItem = null;
	    bottomPanel.setVisibility(View.INVISIBLE);
		fsVideoOverlay.setVisibility(View.INVISIBLE);
		fsVideoMoreInfo.setVisibility(View.INVISIBLE);
		finished_playing.setVisibility(View.INVISIBLE);
		SaveAs.putBoolean("player.StartSeek", false);
		SaveAs.putBoolean("player.Active", false);
		surface.removeCallbacks(GetNextAd);
		clearPanels();
		player.stop();
		player.reset();
		player.release();
		player = null;
		
		finished_playing.setVisibility((finished_playing.INVISIBLE));
		
		surface.setVisibility(View.GONE);
		CMP.setVisibility(View.GONE);
		
		FusoMainActivity.fsStatus.OnShowStatus(true);
		
		this.getFragmentManager().findFragmentById(R.id.mainScene).getView().setVisibility(View.VISIBLE);
	}
	/**
	 * Back closes the topmost overlay in a fixed order: share popup, login change, ad, logout,
	 * registration, full audio player, more-info panel, and last the video itself. It returns
	 * false only when none of these applies and neither the surface nor the finished panel is
	 * visible; while SceneId is 14 it returns true and does nothing.
	 */
	public  boolean onBackPressed() {
		boolean ret = true;
		Log.e("BAcK",SceneId+"");
		if (SceneId != 14) {
			if(FusoMainActivity.fsSharePopUp.fsShare.getVisibility() == View.VISIBLE) {
				FusoMainActivity.fsSharePopUp.fsShare.setVisibility(View.INVISIBLE);
				FusoMainActivity.fsStatus.OnShowStatus(true);
			}
		else if (FusoMainActivity.fsLogin.UserChange){
			FusoMainActivity.fsLogin.loginlayout.setVisibility(4);
			FusoMainActivity.fsLogin.backToApp    = false;
			FusoMainActivity.fsStatus.OnShowStatus(true);
			FusoMainActivity.fsLogin.UserChange = false;
		}else if(fsADStarted) {
			fsADStarted = false;
			if(!player.isPlaying()) 
			player.start();
		}else if(FusoMainActivity.fsLogout.logoutlayout.getVisibility() == View.VISIBLE) {
			FusoMainActivity.fsLogout.logoutlayout.setVisibility(View.INVISIBLE);
			FusoMainActivity.fsStatus.OnShowStatus(true);
		}else if(FusoMainActivity.fsRegister.reglayout.getVisibility() == View.VISIBLE) {
			FusoMainActivity.fsRegister.reglayout.setVisibility(View.INVISIBLE);
			FusoMainActivity.fsStatus.OnShowStatus(true);
		}else if(currentActivity.getFsFullAudioPlayer().fullaudio_ll.getVisibility() == View.VISIBLE) {
    		fsFullAudioPlayer tmpFAudio = currentActivity.getFsFullAudioPlayer();
    		// When the full audio player was not opened from a search, the server's pending tasks
    		// are cleared before that view is destroyed.
    		if( tmpFAudio.isSearch() == false ) {
    			Log.i("FUSO", "onDestroyView() - task.site() == " + currentActivity.getFSServer().getTasks().size());
    			currentActivity.getFSServer().ClearTasks();
    			Log.i("FUSO", "onDestroyView() - task.site() == " + currentActivity.getFSServer().getTasks().size());
    		}
			tmpFAudio.onDestroyView();
    		tmpFAudio.fullaudio_ll.setVisibility(View.INVISIBLE);
    		FusoMainActivity.fsAudioPlayer.audiolayout.setVisibility(View.VISIBLE);
    		FusoMainActivity.fsStatus.OnShowStatus(true);
    		FusoMainActivity.fsStatus.isExit = true;
    	}
		else if (fsVideoMoreInfo.getVisibility() == View.VISIBLE) {
			// Closing more-info after playback has stopped brings back the finished panel and its
			// exit button.
			if( player.isPlaying() == false ) {
				finished_playing.setVisibility(View.VISIBLE);
				exit_button.setVisibility(View.VISIBLE);
				
			}
				fsVideoMoreInfo.setVisibility(View.INVISIBLE);
			}
			
		else{
			if((surface.getVisibility() == View.VISIBLE) || (finished_playing.getVisibility() == View.VISIBLE))
			{
				Log.e(TAG, "BACK button");
				closeVideoPlayer();
				FusoMainActivity.fsStatus.OnShowStatus(true);
				FusoMainActivity.fsStatus.isExit = true;
				// The audio bar is shown again only when the audio player exists and holds a
				// non-empty list.
				if(FusoMainActivity.fsAudioPlayer.audiolayout != null)
				if(FusoMainActivity.fsAudioPlayer.all_data != null)
				if(FusoMainActivity.fsAudioPlayer.all_data.size()>0)
					FusoMainActivity.fsAudioPlayer.audiolayout.setVisibility(View.VISIBLE);
			}	
			else
			{
				ret = false;
				FusoMainActivity.fsStatus.OnShowStatus(true);
			}
			}
		}
		return ret;
	}
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		Log.e("VIDEO - >>>>", "onCreate(Bundle savedInstanceState)");
		
		// Created once per fragment; NextAd.onPostExecute fills it from each ad reply.
		nextAdItem  = new fsNextAD((FusoMainActivity)getActivity());
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View tmpThis = inflater.inflate(R.layout.custom_media_player, container, false);
		
		Log.e("VIDEO - >>>>", "onCreateView");
		// Making the root view focusable in touch mode and requesting focus lets it receive key
		// input while the fragment is shown.
		tmpThis.setFocusableInTouchMode(true);
	    tmpThis.requestFocus();
		
		return tmpThis;
	}
	/**
	 * Moves to the next video item. The pressed flag blocks repeats until onBufferingUpdate clears
	 * it. The player is stopped and reset so playVideo can reuse it, and the server is asked to
	 * refresh the item and record a view before StartVideo loads it. Nothing happens when there is
	 * no next item.
	 */
	public void nextItemPlay(){
		if( pressedNextItemButton == false && nextItem != null){
			pressedNextItemButton = true;
			Log.e(TAG,"NEXT PRESSED");
			
			clearPanels();
			
			finished_playing.setVisibility(View.INVISIBLE);
			player.stop();
			player.reset();
			currentActivity.getFSServer().AddRefreshPodcastItem(nextItem);
			currentActivity.getFSServer().AddSendFeedView(nextItem);
			StartVideo(nextItem, nextItemPos);
		}
	}
	/**
	 * Mirror of nextItemPlay for the previous video item, guarded by its own pressed flag.
	 */
	public void prevItemPlay(){
		if( pressedPrevItemButton == false && prevItem != null){
			
			pressedPrevItemButton = true;
			Log.e(TAG,"PREV PRESSED");
			
			clearPanels();
			
			finished_playing.setVisibility(View.INVISIBLE);
			player.stop();
			player.reset();
			currentActivity.getFSServer().AddRefreshPodcastItem(prevItem);
			currentActivity.getFSServer().AddSendFeedView(prevItem);
			StartVideo(prevItem, prevItemPos);
		
		}
	}
	public void onRestoreInstanceState(Bundle savedInstanceState){
		Log.e("VIDEO - >>>>", "onRestoreInstanceState(Bundle savedInstanceState)");
		
		
	}
	
	
	
	/**
	 * Finds every view in the activity layout, wires the listeners and, when a video was playing,
	 * restores panel visibility and playback from savedInstanceState. Most other methods use the
	 * views found here, so this must have run first.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState){
		super.onActivityCreated(savedInstanceState);
		Log.e("VIDEO - onActivityCreated", "onActivityCreated");
		currentActivity = (FusoMainActivity) getActivity();
		// Installs onBlooey as the handler for the whole process and keeps the handler it
		// replaces, unless that is already onBlooey, so that onBlooey can pass exceptions on.
		if( Thread.getDefaultUncaughtExceptionHandler() != onBlooey )
			defaultBlooey = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(onBlooey);
		moveOffsetAnim = new TranslateAnimation(0, 200, 0f, -200);
		moveOffsetAnim.setDuration(1400);
		moveOffsetAnim.setFillAfter(true);
		
		moveOrigAnim = new TranslateAnimation(200, 0, -200, 0f);
		moveOrigAnim.setDuration(1400);
		moveOrigAnim.setFillAfter(true);
		surface = (TappableSurfaceView) getActivity().findViewById(R.id.surface);
		CMP = (RelativeLayout) getActivity().findViewById(R.id.CMP); 
		// Taps on the video go to onTap, which brings up the controls.
		surface.addTapListener(onTap);
		
		holder = surface.getHolder();
		// Registers for surface callbacks so surfaceCreated can attach the player to the display.
		holder.addCallback(this);
		holder.setKeepScreenOn(true);
		surface.setFocusable(true); 
		
		
		bottomPanel = (RelativeLayout) getActivity().findViewById(R.id.bottom_panel);
		fsVideoOverlay = (RelativeLayout) getActivity().findViewById(R.id.fsVideoOverlay);
		timeline = (SeekBar) getActivity().findViewById(R.id.timeline);
		timeline.setOnSeekBarChangeListener(this);
		
		videoDuration_TextView = (TextView) getActivity().findViewById(R.id.videoDuration_TextView);
		videoCurrentPos_TextView = (TextView) getActivity().findViewById(R.id.videoCurrentPos_TextView);
		
		media = (Button) getActivity().findViewById(R.id.media);
		media.setOnClickListener(onButton);
		rew = (Button) getActivity().findViewById(R.id.REW);
		rew.setOnClickListener(onButton);
		
		ffwd = (Button) getActivity().findViewById(R.id.FFWD);
		ffwd.setOnClickListener(onButton);
		
		control_stop = (Button) getActivity().findViewById(R.id.control_stop);
		control_stop.setOnClickListener(onButton);
		
		loop_list = (Button) getActivity().findViewById(R.id.loop_list);
		loop_list.setOnClickListener(onButton);
		
		feedback_png = (ImageView) getActivity().findViewById(R.id.feedback_png);
		feedback_png.setVisibility(View.INVISIBLE);
		feedback_button = (Button) getActivity().findViewById(R.id.feedback_button);
		feedback_button.setVisibility(View.INVISIBLE);
		control_icon = (ImageView) getActivity().findViewById(R.id.control_icon);
		control_icon.setVisibility(View.INVISIBLE);
		
		fsVideoTitle = (TextView) getActivity().findViewById(R.id.fsVideoTitle);
		more_info = (Button) getActivity().findViewById(R.id.more_info);
		more_info.setOnClickListener(onButton);
		
		finished_playing = (RelativeLayout) getActivity().findViewById(R.id.finished_playing);
		fp_VideoTitle	   = (TextView) getActivity().findViewById(R.id.fp_VideoTitle);
		fp_VideoDesc     = (TextView) getActivity().findViewById(R.id.fp_VideoDesc);
		
		fp_MoreInfo   = (Button) getActivity().findViewById(R.id.fp_MoreInfo);
		fp_MoreInfo.setOnClickListener(onButton);
		fp_restart     = (Button) getActivity().findViewById(R.id.fp_restart);
		fp_restart.setOnClickListener(onButton);
		tools_save   = (Button) getActivity().findViewById(R.id.tools_save);
		tools_save.setOnClickListener(onButton);
		tools_search   = (Button) getActivity().findViewById(R.id.tools_search);
		tools_search.setOnClickListener(onButton);
		tools_options   = (Button) getActivity().findViewById(R.id.tools_options);
		tools_options.setOnClickListener(onButton);
		tools_share   = (Button) getActivity().findViewById(R.id.tools_share);
		tools_share.setOnClickListener(onButton);
		
		b_save   = (Button) getActivity().findViewById(R.id.b_save);
		b_save.setOnClickListener(onButton);
		
		b_similar   = (Button) getActivity().findViewById(R.id.b_similar);
		b_similar.setOnClickListener(onButton);
		
		b_options   = (Button) getActivity().findViewById(R.id.b_options);
		b_options.setOnClickListener(onButton);
		
		b_share   = (Button) getActivity().findViewById(R.id.b_share);
		b_share.setOnClickListener(onButton);
		
		
		//more info panel
		fsVideoMoreInfo  = (RelativeLayout) getActivity().findViewById(R.id.fsVideoMoreInfo);
		info_VideoTitle = (TextView) getActivity().findViewById(R.id.info_VideoTitle);
		info_VideoDetails = (TextView) getActivity().findViewById(R.id.info_VideoDetails);
		info_VideoDesc = (TextView) getActivity().findViewById(R.id.info_VideoDesc);
		info_tools_save   = (Button) getActivity().findViewById(R.id.info_tools_save);
		info_tools_save.setOnClickListener(onButton);
		info_tools_search   = (Button) getActivity().findViewById(R.id.info_tools_search);
		info_tools_search.setOnClickListener(onButton);
		info_tools_options   = (Button) getActivity().findViewById(R.id.info_tools_options);
		info_tools_options.setOnClickListener(onButton);
		info_tools_share   = (Button) getActivity().findViewById(R.id.info_tools_share);
		info_tools_share.setOnClickListener(onButton);
		
		next_item = (RelativeLayout)   getActivity().findViewById(R.id.next_item);
		next_item.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent e) {
            	nextItemPlay();
                return false;
            }

        });
		next_item_title = (TextView) getActivity().findViewById(R.id.next_item_title);
		next_item_desc =  (TextView) getActivity().findViewById(R.id.next_item_desc);
		next_item_image = (ImageView) getActivity().findViewById(R.id.next_item_image);
		
		prev_item = (RelativeLayout)   getActivity().findViewById(R.id.prev_item);
		prev_item.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent e) {
            	prevItemPlay();
                return false;
            }

        });
		
		prev_item_title = (TextView) getActivity().findViewById(R.id.prev_item_title);
		prev_item_desc =  (TextView) getActivity().findViewById(R.id.prev_item_desc);
		prev_item_image = (ImageView) getActivity().findViewById(R.id.prev_item_image);
		
		audio = (AudioManager) this.getActivity().getSystemService(Context.AUDIO_SERVICE);

		volumeBar = (SeekBar) getActivity().findViewById(R.id.volumeBar);
		volumeBar.setOnSeekBarChangeListener(new volumeListener());
		// The bar's range matches the music stream's maximum index, so its progress can go
		// straight to setStreamVolume.
		volumeBar.setMax(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
		
		volumeText = (TextView) getActivity().findViewById(R.id.volumeText);
		mute_image = (ImageView) getActivity().findViewById(R.id.mute_image);
		
		animAlpha = AnimationUtils.loadAnimation(getActivity(), R.anim.anim_alpha);
		
		fsVolume = (RelativeLayout) getActivity().findViewById(R.id.fsVolume);
		fsVolume.setVisibility(View.INVISIBLE);     
		
		ADImage = (ImageView) getActivity().findViewById(R.id.ADimage);
		ADImage.setVisibility(View.INVISIBLE);
		ADImage.setOnClickListener(onADClick);
		mute_image.setVisibility(View.INVISIBLE);
		
		if(currentItem != null){
			fsVideoTitle.setText(currentItem.getTitle());
		}
		
		fragmentManager = getFragmentManager();
		exit_button   = (Button) getActivity().findViewById(R.id.exit_button);
		exit_button.setVisibility(View.INVISIBLE);
		exit_button.setOnClickListener(onButton);
		
		// A fresh start hides all panels and clears StartSeek. A recreated fragment with
		// StartVideo set restores each panel's visibility, copies the saved position into SaveAs,
		// sets StartSeek and prepares the saved URL again, so onPrepared seeks to that position.
		if(savedInstanceState == null){
			bottomPanel.setVisibility(View.INVISIBLE);
			fsVideoOverlay.setVisibility(View.INVISIBLE);
			fsVideoMoreInfo.setVisibility(View.INVISIBLE);
			finished_playing.setVisibility(View.INVISIBLE);
			
			SaveAs.putBoolean("player.StartSeek", false);
		} else if( savedInstanceState.getBoolean("StartVideo", false) == true)
		{
			surface.setVisibility(savedInstanceState.getInt("surface.getVisibility",View.INVISIBLE));
			CMP.setVisibility(savedInstanceState.getInt("CMP.getVisibility",View.INVISIBLE));
			
			bottomPanel.setVisibility(savedInstanceState.getInt("bottomPanel",View.INVISIBLE));
			fsVideoOverlay.setVisibility(savedInstanceState.getInt("fsVideoOverlay",View.INVISIBLE));
			fsVideoMoreInfo.setVisibility(savedInstanceState.getInt("fsVideoMoreInfo",View.INVISIBLE));
			finished_playing.setVisibility(savedInstanceState.getInt("finished_playing",View.INVISIBLE));
			Log.e(TAG, "-----------\u003E" + savedInstanceState.getBoolean("player.isPlaying", false));
			if( savedInstanceState.getBoolean("StartVideo", false) == true ) {
				 Log.e(TAG, "-----------\u003E" + savedInstanceState.getString("player.setDataSource"));
				 SaveAs.putInt("player.getCurrentPosition", savedInstanceState.getInt("player.getCurrentPosition"));
				 SaveAs.putBoolean("player.StartSeek", true);
				 playVideo(savedInstanceState.getString("player.setDataSource"));
			}
		}
	}
	@Override
	public boolean onInfo(MediaPlayer mp, int what, int extra) {
		// Only logs; returning false tells MediaPlayer the info was not handled here.
		Log.e(TAG, "MediaPlayerInfo:  "+what+",extra:"+extra);
		return false;
	}
	@Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		
		// onPause fills SaveAs, so the outgoing state reflects the last pause.
		savedInstanceState.putAll(SaveAs);
		Log.i(TAG, "VideoOnSaveINstance .....");
	  }
	@Override
	public void onResume() { 
		super.onResume();
		isPaused = false;
		// If onPause released a playing video, the saved visibilities are applied again and the
		// URL is prepared with StartSeek set, so onPrepared goes back to the stored position.
		if( SaveAs.getBoolean("StartVideo", false) == true)
		{
			surface.setVisibility(SaveAs.getInt("surface.getVisibility",View.INVISIBLE));
			CMP.setVisibility(SaveAs.getInt("CMP.getVisibility",View.INVISIBLE));
			
			bottomPanel.setVisibility(SaveAs.getInt("bottomPanel",View.INVISIBLE));
			fsVideoOverlay.setVisibility(SaveAs.getInt("fsVideoOverlay",View.INVISIBLE));
			fsVideoMoreInfo.setVisibility(SaveAs.getInt("fsVideoMoreInfo",View.INVISIBLE));
			finished_playing.setVisibility(SaveAs.getInt("finished_playing",View.INVISIBLE));
			Log.e(TAG, "-----------\u003E" + SaveAs.getBoolean("player.isPlaying", false));
			if( SaveAs.getBoolean("StartVideo", false) == true ) {
				 Log.e(TAG, "-----------\u003E" + SaveAs.getString("player.setDataSource"));
				 SaveAs.putBoolean("player.StartSeek", true);
				 playVideo(SaveAs.getString("player.setDataSource"));
			}
			
		}
		// The once-per-second tick starts again whether or not a video is restored.
		surface.postDelayed(onEverySecond, 1000);
	}
	
	@Override
	public void onPause() {
		
		super.onPause();
			Log.e(TAG, "Pause................");
		
			// With a player, every visibility, the playing flag, the position and the URL are
			// saved under fixed keys and the player is released, so nothing keeps playing while
			// paused. Without one, only StartVideo=false is stored. In both cases the surface and
			// the player layout are hidden.
			if( player != null  )
			{
				SaveAs.putBoolean("StartVideo", true);
				SaveAs.putInt("surface.getVisibility", surface.getVisibility());
				SaveAs.putInt("CMP.getVisibility", CMP.getVisibility());
				
				SaveAs.putInt("bottomPanel", bottomPanel.getVisibility());
				SaveAs.putInt("fsVideoOverlay", fsVideoOverlay.getVisibility());
				SaveAs.putInt("fsVideoMoreInfo", fsVideoMoreInfo.getVisibility());
				SaveAs.putInt("finished_playing", finished_playing.getVisibility());
				
				
				SaveAs.putBoolean("player.isPlaying", player.isPlaying());
				SaveAs.putInt("player.getCurrentPosition", player.getCurrentPosition());
				SaveAs.putString("player.setDataSource", sUrl);
				
				// The pending ad request is cancelled along with the player, so it cannot run
				// while the fragment is paused.
				surface.removeCallbacks(GetNextAd);
				clearPanels();
				player.stop();
				player.reset();
				player.release();
				player = null;
			}
			else
				{
				SaveAs.putBoolean("StartVideo", false);
				}
			finished_playing.setVisibility(View.INVISIBLE);
			
			surface.setVisibility(View.GONE);
			CMP.setVisibility(View.GONE);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		
		if( player != null  )
		{
			// Releases the player if onPause did not already do so, and detaches the tap listener
			// from the surface.
			player.release();
			player = null;
		}
		
		surface.removeTapListener(onTap);
	}

	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
		// set the current buffered progress
		int CurrentBufferPosition = Math.round(((float)percent/(float)100) * player.getDuration());
		if( Math.round((float)CurrentBufferPosition * 0.95) < player.getCurrentPosition() )
			if( seekValue != 0)
			  {setFeedback(fb_WAIT);}
		timeline.setSecondaryProgress(CurrentBufferPosition);
		// At 100 percent the whole stream is buffered and the restart button is shown.
		if( percent == 100 )
			fp_restart.setVisibility(View.VISIBLE);
		// Any buffering report means the new stream is running, so the next/prev panels accept
		// touches again.
		pressedNextItemButton = false;
		pressedPrevItemButton = false;
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		// read the video size; it may still be unknown here
		do{
			width = player.getVideoWidth();
			height = player.getVideoHeight();
		}while(false);
		// Any exception while closing the dialog is ignored so that setup continues.
		try {
			if (pd.isShowing())
			if( pd != null )
			pd.dismiss();
		} catch (Exception e) {
		}
		
		isPaused = false;
		// Restarts the tick, which onEnd may have stopped by setting isPaused.
		surface.postDelayed(onEverySecond, 1000);
		// start playing video
		if( width != 0 && height != 0 )
		{
			// Setup runs only when the video has a non-zero size: the surface is fixed to that
			// size, the timeline range becomes the duration in milliseconds, seekUnit is computed
			// and playback starts. With a zero dimension nothing starts and only the play button
			// is enabled.
			holder.setFixedSize(width, height);
		timeline.setProgress(0);
		timeline.setSecondaryProgress(0);
		int seconds = player.getDuration();
		timeline.setMax(seconds);
		
		// Integer division: a 600000 ms video gives seekUnit 60000.
		seekUnit = seconds/10;
		
		new Thread(new Runnable() {
  			public void run() {
  				player.start();
  			}
  		}).start();
		setFeedback(fb_PLAY);
		
				// StartSeek is set by onResume and the restore path and cleared by
				// closeVideoPlayer, so the seek to the saved position follows the start.
				if( SaveAs.getBoolean("player.StartSeek",false) == true )
					player.seekTo(SaveAs.getInt("player.getCurrentPosition"));
		
		videoDuration_TextView.setText(fsUtil.GetTimeFormat(seconds));
		
		}
		
		// Re-enables the play button that playVideo disabled while preparing.
		media.setEnabled(true);
	}
	@Override
	public void surfaceChanged(SurfaceHolder surfaceholder, int i, int j, int k) {	
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder surfaceholder) {
	}
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// Creates the player if needed and binds it to the new surface; playVideo later reuses
		// this instance.
		if( player == null )
			player = new MediaPlayer();
		
		player.setDisplay(holder);
	}
	
	@SuppressWarnings("unused")
	private boolean _seekTo(boolean rew_or_ffwd){
		int vd = player.getDuration();
		if( player.getCurrentPosition() == vd )
				{
					cancelSeek = true;
					OnEndVideo(); 
					}
		else{
		if( !cancelSeek ) {
						int cp = player.getCurrentPosition();
						// Each step moves by seekUnit times seekValue plus a fixed 1000 ms in the
						// same direction.
						// Example: a 600000 ms video has seekUnit 60000. At seekValue 0.1 the
						// target is cp + 6000 + 1000 = cp + 7000; at -0.05 it is cp - 3000 - 1000
						// = cp - 4000.
						int sv = (int)(cp  + (seekUnit*seekValue))+(seekValue < 0 ? -1000 : 1000) ;
						
						// The target is clamped at both ends: at or past the end it seeks to the
						// end and calls OnEndVideo, at or below 0 it seeks to 0, and both stop the
						// chain. Otherwise it seeks and keeps the chain alive so the seek-complete
						// listener calls back.
						if( vd <=  sv)
						{
							cancelSeek = true;
							player.seekTo(vd);
							OnEndVideo();
						}
						else if( sv <= 0 )
						{
							cancelSeek = true;
							player.seekTo(0);
						}
						else{
							player.seekTo(sv); 
							cancelSeek = false;
						}
						}
						else
				{
			// With no chain running, a step just resumes normal playback.
			new Thread(new Runnable() {
  			public void run() {
  				player.start();
  			}
  		}).start();
				}
				}
		
			return true;
		}
	/**
	 * Finishes playback only while the finished panel is hidden, the player is playing and the
	 * position is past 99 percent of the duration; for 600000 ms it must exceed 594000.
	 */
	private void OnEndVideo(){
		if(finished_playing.getVisibility() != View.VISIBLE )
		if(player.isPlaying() == true) {
			Log.e("f",player.getCurrentPosition()+"...."+player.getDuration());
			if( ((player.getCurrentPosition() > player.getDuration() * 0.99))){ 
				// Without loop mode the player is stopped and reset, the controls are hidden, and
				// the finished panel with the exit button is shown. In loop mode the next video
				// item starts instead, and nothing happens if there is none.
				if( !bLoop )
				{
					FusoMainActivity.fsStatus.OnShowStatus(false);
				player.stop();
				player.reset();
				media.setBackgroundResource(R.drawable.control_pause);
				
				bottomPanel.setVisibility((bottomPanel.INVISIBLE));
				fsVideoOverlay.setVisibility((fsVideoOverlay.INVISIBLE));
				Log.e(TAG, "vége--------------------------------------_______");
				exit_button.setVisibility(View.VISIBLE);
				fsVideoTitle.setText(currentItem.getTitle());
				finished_playing.setVisibility((finished_playing.GONE));
				finished_playing.setVisibility((finished_playing.VISIBLE));
				}
				else
				{
					nextItemPlay();
				}
			}
		}
	}
	
	/**
	 * Stops the separate audio player, creates or resets the MediaPlayer, and sets the URL, stream
	 * type, wake mode and every listener. It then starts asynchronous preparation, which continues
	 * in onPrepared. Any failure during setup is logged and reported with a toast.
	 */
	private void playVideo(String url) {
		FusoMainActivity.fsAudioPlayer.stopAudio(true);
		
		try {
			FusoMainActivity.fsStatus.OnShowStatus(false);
			// The play button stays disabled until onPrepared enables it.
			media.setEnabled(false);
			
		    if( player == null){
		    	player = new MediaPlayer();
		    	player.setScreenOnWhilePlaying(true);
		    	}
			else{ 
					player.stop();
					player.reset();
				}
		    // Partial wake mode keeps the CPU running during playback; it needs the WAKE_LOCK
		    // permission.
		    player.setWakeMode(getActivity().getApplicationContext(), PowerManager.PARTIAL_WAKE_LOCK);
			player.setDataSource(url);
			player.setScreenOnWhilePlaying(true);
			player.setAudioStreamType(AudioManager.STREAM_MUSIC);
			player.setOnInfoListener(this);
			
			
			player.setOnPreparedListener(this);
			player.setOnErrorListener(this); 
			player.setOnBufferingUpdateListener(this);
			player.setOnCompletionListener(new MediaPlayer.OnCompletionListener
		    	(){
			      public void onCompletion(MediaPlayer arg0){
			      }
		    });
		    player.prepareAsync();
		    
			// After each seek the wait button is hidden and the player is started. While
			// cancelSeek is false the next fast-motion step follows, so seeks form a chain until
			// _seekTo or a button press sets cancelSeek.
			player.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
			
				@Override public void onSeekComplete(MediaPlayer mp) {
					feedback_button.setVisibility(View.INVISIBLE);
					Log.e(TAG,"current pos... "+mp.getCurrentPosition()+"");
					if(cancelSeek)
					{
						new Thread(new Runnable() 
			  			{
		        			public void run()  { 	player.start();	}
			  			}).start();
					}
					else{
					new Thread(new Runnable() 
		  			{
	        			public void run()  { 	player.start();	}
		  			}).start();
					_seekTo(false);
					}
					}
				});
			// The dialog is closed by onPrepared, onError or the ignored-exception path in
			// onPrepared.
			pd = ProgressDialog.show(currentActivity, currentActivity.getResources().getString(R.string.fuso_title), "Preparing to play video...", true);
		    
	   
		} catch (Throwable t) {
			Log.e(TAG, "Exception in media prep", t);
			goBlooey();
			Toast.makeText(getActivity(), "Unable to play video", Toast.LENGTH_LONG).show();
		}
	}

	
	
	
	/**
	 * Hides the bottom panel, overlay, status bar and exit button only while neither the finished
	 * panel nor the more-info panel is visible. With the finished panel hidden it also resets
	 * lastActionTime to 0, which stops the idle check until the next action.
	 */
	private void clearPanels() {
		if(finished_playing.getVisibility() != View.VISIBLE) {
			lastActionTime = 0;
			if(fsVideoMoreInfo.getVisibility() != View.VISIBLE) {
				bottomPanel.setVisibility(View.GONE);
				fsVideoOverlay.setVisibility(View.GONE);
				
				FusoMainActivity.fsStatus.OnShowStatus(false);
				
				exit_button.setVisibility(View.INVISIBLE);
				
			}
		}
	}
	private void goBlooey(){
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		Log.e(TAG,"..............................>>>>"+what + ", "+ extra);
		// Closes the progress dialog and shows a toast; returning false makes MediaPlayer call its
		// completion listener, which is empty here.
		if( pd != null && pd.isShowing() )
			pd.dismiss();
		Toast.makeText(getActivity(), "Unable to play video", Toast.LENGTH_LONG).show();
		return false;
	}

	/**
	 * Loads a new item: stops the separate audio player if it is playing, clears the fast-motion
	 * state, records the item, finds its neighbours, builds the URL and starts playVideo.
	 */
	private void StartVideo(FSItem pItem, int pos){
		
		if(FusoMainActivity.fsAudioPlayer.player != null )
		if( FusoMainActivity.fsAudioPlayer.player.isPlaying()){
			FusoMainActivity.fsAudioPlayer.player.stop();
    		FusoMainActivity.fsAudioPlayer.player.reset();
		}
		
		seekValue = 0;
		ffwd.setText("");
		rew.setText("");
		
		currentItem = pItem;
		
			// The neighbour search runs before playback so the finished panel and the save buttons
			// already match this item.
			SetPrevNextItem(pos);
		
		// Backslashes are removed from the first media URL, so escaped slashes such as \/ become
		// /, and fsUtil.replaceChars is applied afterwards.
		sUrl = (currentItem.getMediaByIndex(0).getUrl()).replaceAll("\\\\", "");
	
	surface.setVisibility(View.VISIBLE);
	CMP.setVisibility(View.VISIBLE);
	sUrl = fsUtil.replaceChars(sUrl);
	
	playVideo(sUrl);
	fsVideoTitle.setText(pItem.getTitle());
	info_VideoDesc.setText(pItem.getDescription());
	}
	/**
	 * Shows the icons for the given code; the wait code shows the please-wait button instead,
	 * which only the seek-complete listener hides.
	 */
	private void setFeedback(int fb_id){
		
		if( fb_id == this.fb_PLAY )
		{
			feedback_png.setImageResource(R.drawable.fb_play);
			control_icon.setImageResource(R.drawable.play_ico);
			
		}
		else if( fb_id == this.fb_PAUSE )
		{
			feedback_png.setImageResource(R.drawable.fb_pause);
			control_icon.setImageResource(R.drawable.pause_ico);
		}
		else if( fb_id == this.fb_RW )
		{
			feedback_png.setImageResource(R.drawable.fb_rew);
			control_icon.setImageResource(R.drawable.rew_ico);
		}
		else if( fb_id == this.fb_FFWD )
		{
			feedback_png.setImageResource(R.drawable.fb_ffwd);
			control_icon.setImageResource(R.drawable.ffwd_ico);
		}
		else if( fb_id == this.fb_WAIT )
		{
			feedback_button.setBackgroundColor(Color.argb(200, 36, 36, 36));
			feedback_button.setVisibility(View.VISIBLE);
			feedback_button.setText(R.string.pleasewait);
			control_icon.setImageResource(R.drawable.play_ico);
		}
		if (fb_id != fb_WAIT)
			feedback_png.setVisibility(View.VISIBLE);
		
		control_icon.setVisibility(View.VISIBLE);
		
		 // A new handler per call hides the feedback image and icon after 2000 ms; the wait button
		 // is not affected by it.
		 Handler handlerTimer = new Handler();  
		 Runnable onEverySecond = new Runnable() { 
			 public void run() {
				 feedback_png.setVisibility(View.INVISIBLE);
				 control_icon.setVisibility(View.INVISIBLE);
			 }
		 };
		 handlerTimer.postDelayed(onEverySecond, 2000);
	}
	/**
	 * Actions during the slider move.
	 * @param seekBar - current seek bar.
	 * @param progress - current value.
	 * @param fromUser - from user or not.
	 */
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		
		// Each change while playing seeks to the progress value, which is in milliseconds because
		// the timeline's max is the duration; AvoidseekBar turns this off for the tick's own
		// setProgress. The logged value reads progress as a percentage and is only logged.
		if( player != null ){
			if (player.isPlaying()){
				Log.e("SEEK", "prog: "+progress+"---"+(int) Math.round((double)((double)progress / (double)100) * (double)player.getDuration()));
				if(AvoidseekBar == false)
					player.seekTo(progress);
			}
		}
	}
	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}
	
	/**
	 * Each tap counts as activity. With more-info open, a tap with x above 1196 or below 686
	 * closes it, and taps between those values do nothing. With both the finished and more-info
	 * panels invisible, a tap shows the controls and the exit button.
	 */
	private TappableSurfaceView.TapListener onTap = new TappableSurfaceView.TapListener() {
		@Override
		public void onTap(MotionEvent me) {
			lastActionTime = SystemClock.elapsedRealtime();
			if((fsVideoMoreInfo.getVisibility() == View.VISIBLE) && ( (me.getX() > 1196 || me.getX() < 686) ))
			{
				fsVideoMoreInfo.setVisibility(View.INVISIBLE);
				
			}else{
				if((finished_playing.getVisibility() == View.INVISIBLE)
						&& fsVideoMoreInfo.getVisibility() == View.INVISIBLE)
				{
					
					bottomPanel.setVisibility(View.VISIBLE);
					FusoMainActivity.fsStatus.OnShowStatus(true);
					fsVideoOverlay.setVisibility(View.VISIBLE);
					exit_button.setVisibility(View.VISIBLE);
				}
			}
		}
		
	};
	/**
	 * Requests the next ad for the current item. NextAd.onPostExecute posts this runnable again
	 * after the ad's duration, and closeVideoPlayer and onPause remove it.
	 */
	private Runnable GetNextAd = new Runnable() { 
		public void run() {
			String [] tmpParams = {"https://ads.example/service/tv/index.php", "method","AdNext","sessionId",currentActivity.getFSUser().getSessionId(),"type",currentItem.getType(), "id",currentItem.getFusoId()+""};
			adm = new NextAd();
			adm.execute(tmpParams);
			 }
	};
		
			
	/**
	 * The one-second tick: hides the volume overlay after 3000 ms and the panels after 5000 ms
	 * without action, updates the timeline and position label while the finished panel is hidden,
	 * and ends the video past 99 percent of its duration. It posts itself again until isPaused
	 * becomes true.
	 */
	private Runnable onEverySecond = new Runnable() { 
		public void run() {
			 if (lastActionTimeVolume > 0)
				if (SystemClock.elapsedRealtime() - lastActionTimeVolume > 3000) {
					fsVolume.setVisibility(View.INVISIBLE);
				}
			 if (lastActionTime > 0)
			    	if(SystemClock.elapsedRealtime() - lastActionTime > 5000)
			    		clearPanels();
			 if( player != null )
				 if(finished_playing.getVisibility() != View.VISIBLE)
				 {
					 // Wrapping setProgress this way stops onProgressChanged from seeking back to
					 // the current position.
					 AvoidseekBar = true;
		        	timeline.setProgress(player.getCurrentPosition()); 
		        	AvoidseekBar = false;
		        	int seconds = player.getCurrentPosition();
		        	videoCurrentPos_TextView.setText(fsUtil.GetTimeFormat(seconds));
			       
			        if( finished_playing.getVisibility() != View.VISIBLE )
				        if(player.isPlaying() == true)
					        	if( (seconds ) > player.getDuration() * 0.99 )
					        	{
					        		// Stops the tick before OnEndVideo, so the end check does not
					        		// fire again on the next second.
					        		isPaused = true;
					        		OnEndVideo();
					        	}
				 }
			 
		 if( isPaused == false )
			 surface.postDelayed(onEverySecond, 1000);
		}
	};
	
	/**
	 * Hides the volume overlay once 3000 ms pass after the last volume action, and posts itself
	 * every second until then.
	 */
	private Runnable onEverySecondVolume = new Runnable() {
		public void run() { 
			if( (lastActionTimeVolume > 0) && (SystemClock.elapsedRealtime() - lastActionTimeVolume > 3000) )
				fsVolume.setVisibility(View.INVISIBLE);
			else
			surface.postDelayed(onEverySecondVolume, 1000);
		}
	};
	private Thread.UncaughtExceptionHandler defaultBlooey = null;
	/**
	 * Logs any uncaught exception, then hands it to the handler that was installed before, so
	 * normal crash handling still follows.
	 */
	private Thread.UncaughtExceptionHandler onBlooey=new Thread.UncaughtExceptionHandler() {
		public void uncaughtException(Thread t, Throwable e) {
			Log.e(TAG, "Uncaught exception", e);
			goBlooey();
			if( defaultBlooey != null )
				defaultBlooey.uncaughtException(t, e);
		}
	};
/**
 * Handles messages from other components: type 2 finds the neighbours again around currentItemPos,
 * type 3 stores the scene id that onBackPressed checks, and other types are ignored. The local
 * data here is the message bundle, not the item array field.
 */
final Handler handler = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {

			Bundle data = msg.getData();
			byte msgType = data.getByte("msgType");
			switch (msgType) {
			    case 2: 
			    	SetPrevNextItem(currentItemPos);
			    	break;
			    case 3:
			    	SceneId = data.getInt("sceneId");
			    	break;
			}
		}
	};
	
	/**
	 * Searches data forward and backward from currpos for the nearest items of type "vi", leaving
	 * them null with position 0 when none exists. Example: for types au, vi, au, vi and currpos 1,
	 * nextItem is index 3 and prevItem stays null.
	 */
	private void SetPrevNextItem(int currpos) {
		nextItem = null;
		prevItem = null;
		nextItemPos = 0;
		prevItemPos = 0;
		for( int i=currpos+1; i < data.length; i++ ){
			if( data[i].getType().equals("vi")){
		         nextItem = data[i];
		         nextItemPos = i;
		         break;
			}
		}
	    for( int i = currpos-1; i > -1 ; i--  ){
			if( data[i].getType().equals("vi")){
		         prevItem = data[i];
		         prevItemPos = i;
		         break;
			}
		}
		// Titles, durations, view counts and thumbnails go into the current, next and previous
		// panels; any exception here is ignored so the bookmark buttons are still set.
		try{
		fsVideoTitle.setText(currentItem.getTitle());
		fp_VideoTitle.setText(currentItem.getTitle());
		fp_VideoDesc.setText(fsUtil.GetTimeFormat(currentItem.getMedia()[0].getDuration())+"  "+ currentItem.getViewCount()+ " "+ getResources().getString(R.string.views));
		if( nextItem != null ){
			next_item_title.setText(nextItem.getTitle());
			next_item_desc.setText(fsUtil.GetTimeFormat(nextItem.getMedia()[0].getDuration())+"  "+ nextItem.getViewCount()+ " "+ getResources().getString(R.string.views));
			imageDownloader.download(nextItem.getImage().getUrl(),  next_item_image);
		}
		if( prevItem != null ){
			prev_item_title.setText(prevItem.getTitle());
			prev_item_desc.setText(fsUtil.GetTimeFormat(prevItem.getMedia()[0].getDuration())+"  "+ prevItem.getViewCount()+ " "+ getResources().getString(R.string.views));
			imageDownloader.download(prevItem.getImage().getUrl(),   prev_item_image);
		}}catch(Exception e){}
		//IF BOOKMARKED!
		if(currentItem.isBookmarked() == true) {
			
			tools_save.setText(R.string.tools_delete_text);
			info_tools_save.setText(R.string.tools_delete_text);
			
			info_tools_save.setBackgroundResource(R.drawable.tools_delete);
			tools_save.setBackgroundResource(R.drawable.tools_delete);
			b_save.setBackgroundResource(R.drawable.tools_delete);
			
			b_save.setText(R.string.tools_delete_text);
			
		}
		else{
			tools_save.setText(R.string.tools_save_text);
			info_tools_save.setText(R.string.tools_save_text);
			
			info_tools_save.setBackgroundResource(R.drawable.tools_save);
			tools_save.setBackgroundResource(R.drawable.tools_save);
			b_save.setBackgroundResource(R.drawable.tools_save);
			b_save.setText(R.string.tools_save_text);
			
		}
	}
	/**
	 * Entry point for playback. The list is copied into an array, and position must be tItem's
	 * index in _data for the neighbour search to find the right items.
	 */
	public void Start(FSItem tItem, ArrayList<FSItem> _data,  int position ){
		currentItem = tItem;
		currentItemPos = position;
		data = _data.toArray(new FSItem[_data.size()]);
		StartVideo(currentItem, currentItemPos);
	}
	//NextAD
	public class NextAd extends AsyncTask<String, Void, JSONObject> {
	
		@Override
	    protected JSONObject doInBackground(String... tParams){
			String result = null;
			JSONObject tmpObject = null;
	        // Create a new HttpClient and Post Header
	        HttpClient httpclient = new DefaultHttpClient();
			try {
		        HttpPost httppost = new HttpPost(tParams[0]);
		        
		        // Add your data
		        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		        // Everything after the URL is read in name/value pairs, so the array must hold an
		        // even number of entries after index 0.
		        for(int pIndex = 1; pIndex < tParams.length; pIndex+=2) {
		         nameValuePairs.add(new BasicNameValuePair(tParams[pIndex], tParams[pIndex+1]));
		        }
		        
		        // Execute HTTP Post Request
		        httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
		        HttpResponse response = httpclient.execute(httppost);

		        HttpEntity entity = response.getEntity(); 
		        InputStream is = entity.getContent();
		        BufferedReader reader = 
		                new BufferedReader(new InputStreamReader(is, "utf-8"), 8);
		            StringBuilder sb = new StringBuilder();
		            String line = null;
		            while ((line = reader.readLine()) != null) {
		                sb.append(line+"\n");
		            }
		            is.close();
		            result = sb.toString();

		    } catch (Exception e) {
		    	return tmpObject;
		    } finally {
		    	httpclient.getConnectionManager().shutdown();
		    }
		    // parse json data 
		    try{
		       
		        tmpObject = new JSONObject(result);
		    }catch(JSONException e){
		    }
	    return tmpObject;
	    }

		/**
		 * Fills nextAdItem, loads its image into the hidden ad view sized from the ad data, and
		 * schedules the next request after the first position's Duration in seconds. Any exception
		 * is logged, and then no further request is scheduled.
		 */
		@Override
		protected void onPostExecute(JSONObject  result) {
			try{
				Log.e(TAG, "ADresult:" + result);
				nextAdItem.SetFromJSON(result);
				imageDownloader.download(nextAdItem.VideoImage.getUrl(), ADImage);
				ADImage.setVisibility(View.INVISIBLE);
				ADImage.getLayoutParams().width = nextAdItem.VideoImage.getWidth();
				ADImage.getLayoutParams().height = nextAdItem.VideoImage.getHeight();
				surface.postDelayed(GetNextAd, nextAdItem.Position[0].Duration * 1000);
	  	  } catch(Exception e){
	  		  Log.e(TAG, "ADresult ERROR: " + e.getMessage());
	  	  	}
		}
	}
	/**
	 * Posts the create-bookmark request; doInBackground returns the reply text with a newline
	 * after each line, or null if any step fails.
	 */
	public class SaveBookmark extends AsyncTask<String, Void, String> {

		@Override
	    protected String doInBackground(String... tParams){
			String result = null;
			
	        // Create a new HttpClient and Post Header
	        HttpClient httpclient = new DefaultHttpClient();
			try {
		        HttpPost httppost = new HttpPost(tParams[0]);
		        
		        // Add your data
		        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		       
		        for(int pIndex = 1; pIndex < tParams.length; pIndex+=2) {
		         nameValuePairs.add(new BasicNameValuePair(tParams[pIndex], tParams[pIndex+1]));
		        }
		        
		        // Execute HTTP Post Request
		        httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
		        HttpResponse response = httpclient.execute(httppost);

		        HttpEntity entity = response.getEntity(); 
		        InputStream is = entity.getContent();
		        BufferedReader reader = 
		                new BufferedReader(new InputStreamReader(is, "utf-8"), 8);
		            StringBuilder sb = new StringBuilder();
		            String line = null;
		            while ((line = reader.readLine()) != null) {
		                sb.append(line+"\n");
		            }
		            is.close();
		            result = sb.toString();

		    } catch (Exception e) {
		    } finally {
		    	httpclient.getConnectionManager().shutdown();
		    }
		    
	    return result;
	    }

		@Override
		protected void onPostExecute(String  result) {
			
				// A reply without a space counts as success, so a one-line reply such as 12
				// followed by the added newline passes while a sentence fails. On success the
				// buttons switch to delete and the item is marked bookmarked; on failure they
				// switch back to save and it is marked not bookmarked.
				if(result != null && result.indexOf(' ') == -1)
				{
					tools_save.setText(R.string.tools_delete_text);
					info_tools_save.setText(R.string.tools_delete_text);
					info_tools_save.setBackgroundResource(R.drawable.tools_delete);
					
					tools_save.setBackgroundResource(R.drawable.tools_delete);
					b_save.setBackgroundResource(R.drawable.tools_delete);
					b_save.setText(R.string.tools_delete_text);
					
					currentItem.setBookmarked(true);
					
					currentActivity.getFsMessageBig().ShowMessage(getActivity().getResources().getString(R.string.text_Server_Save), 1400);
				}else{
					tools_save.setText(R.string.tools_save_text);
					info_tools_save.setText(R.string.tools_save_text);
					info_tools_save.setBackgroundResource(R.drawable.tools_save);
					
					tools_save.setBackgroundResource(R.drawable.tools_save);
					b_save.setBackgroundResource(R.drawable.tools_save);
					b_save.setText(R.string.tools_save_text);
	  	  
					currentItem.setBookmarked(false);
					
					currentActivity.getFsMessageBig().ShowMessage(getActivity().getResources().getString(R.string.text_Server_Save_Faild), 1400);
			}
		}
	}
	/**
	 * Posts the delete-bookmark request with the same form building and reply reading as
	 * SaveBookmark.
	 */
	public class DeleteBookmark extends AsyncTask<String, Void, String> {

		@Override
	    protected String doInBackground(String... tParams){
			String result = null;
			
	        // Create a new HttpClient and Post Header
	        HttpClient httpclient = new DefaultHttpClient();
			try {
		        HttpPost httppost = new HttpPost(tParams[0]);
		        
		        // Add your data
		        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		       
		        for(int pIndex = 1; pIndex < tParams.length; pIndex+=2) {
		         nameValuePairs.add(new BasicNameValuePair(tParams[pIndex], tParams[pIndex+1]));
		        }
		        
		        // Execute HTTP Post Request
		        httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
		        HttpResponse response = httpclient.execute(httppost);

		        HttpEntity entity = response.getEntity(); 
		        InputStream is = entity.getContent();
		        BufferedReader reader = 
		                new BufferedReader(new InputStreamReader(is, "utf-8"), 8);
		            StringBuilder sb = new StringBuilder();
		            String line = null;
		            while ((line = reader.readLine()) != null) {
		                sb.append(line+"\n");
		            }
		            is.close();
		            result = sb.toString();

		    } catch (Exception e) {
		    } finally {
		    	httpclient.getConnectionManager().shutdown();
		    }
		    
	    return result;
	    }

		@Override
		protected void onPostExecute(String  result) {
			
	  	  	// Same success test as SaveBookmark. Success marks the item not bookmarked and shows
	  	  	// the save label; failure marks it bookmarked again and restores the delete label, so
	  	  	// the UI matches the server's last known state.
	  	  	if( result != null && result.indexOf(' ') == -1 ){
			currentItem.setBookmarked(false);
			tools_save.setText(R.string.tools_save_text);
			info_tools_save.setText(R.string.tools_save_text);
			info_tools_save.setBackgroundResource(R.drawable.tools_save);
			
			tools_save.setBackgroundResource(R.drawable.tools_save);
			b_save.setBackgroundResource(R.drawable.tools_save);
			b_save.setText(R.string.tools_save_text);
			
			Log.e(TAG, "del:"+"tools_save");
			
			currentActivity.getFsMessageBig().ShowMessage(getActivity().getResources().getString(R.string.text_Server_Delete), 1400);
	  	  	}
	  	  	else{
	  	  	currentItem.setBookmarked(true);
	  	  	tools_save.setText(R.string.tools_delete_text);
	  	  	info_tools_save.setText(R.string.tools_delete_text);
	  	  	info_tools_save.setBackgroundResource(R.drawable.tools_delete);
	  	  	
	  	  	tools_save.setBackgroundResource(R.drawable.tools_delete);
	  	  	b_save.setBackgroundResource(R.drawable.tools_delete);
	  	  	b_save.setText(R.string.tools_delete_text);
	  	  	
	  	    currentActivity.getFsMessageBig().ShowMessage(getActivity().getResources().getString(R.string.text_Server_Delete_Faild), 1400);
	  	  	}
		}
	}
	
}
