/*
 * Plays the first media of one item in a custom video view inside a fragment, with an overlaid
 * controller, timed subtitles and view reports sent to the server. onCreateView picks the item,
 * inflates the layout and builds the video view with its callbacks, and onActivityCreated then
 * calls Play, which sets the stream path and starts a subtitle fetch. The prepared callback
 * attaches the controller, records the duration, restores the saved position and either starts or
 * holds playback. Play and pause callbacks update playState and drive two Handler loops, one
 * sending a progress report every 60 s and one refreshing subtitle text every 100 ms. onPause and
 * Cancel stop both loops and send a view-end report, and the fragment acts as the controller's
 * MediaPlayerControl by forwarding calls to the video view.
 */
package tv.fuso.fuso.scene;

import android.support.v7.app.ActionBar;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import tv.fuso.fuso.FusoMainActivity;
import tv.fuso.fuso.R;
import tv.fuso.fuso.item.FSItem;
import tv.fuso.fuso.popup.FSInfoPopup;
import tv.fuso.fuso.popup.FSSubtitleSelectorPopup;
import tv.fuso.fuso.type.FSMedia;
import tv.fuso.fuso.type.FSParameters;
import tv.fuso.fuso.type.FSSubtitle;
import tv.fuso.fuso.type.FSSubtitleList;
import tv.fuso.fuso.type.FSSubtitleRecord;
import tv.fuso.fuso.util.FSThread;
import tv.fuso.fuso.util.FSWidevine;
import tv.fuso.fuso.view.FSVideoControllerView;
import tv.fuso.fuso.view.FSVideoView;

/**
 * Most callbacks cast currentActivity to FusoMainActivity, so the host must be of that type and
 * not only an FSBaseScene.
 */
public class FSVideoPlayer extends Fragment implements FSVideoControllerView.MediaPlayerControl {
    /**
     * Set by newInstance; onCreate falls back to getActivity() when the fragment was built another
     * way, such as by the framework's no-argument constructor.
     */
    FSBaseScene currentActivity = null;

    public FSBaseScene getCurrentActivity() {
        return currentActivity;
    }
    public void setCurrentActivity(FSBaseScene pCurrentActivity) {
        currentActivity = pCurrentActivity;
    }

    TextView progressText = null;
    ProgressBar progressBar = null;
    FSVideoControllerView controller = null;
    RelativeLayout videoViewRect = null;
    FSVideoView videoView = null;
    TextView videoSubtitle = null;
    View currentView = null;
    /**
     * Holds the pending job created by hideSystemUI; the job sets it back to null when it runs,
     * and a touch or Cancel stops it.
     */
    FSThread hideBarThread = null;
    FSItem currentItem = null;
    /**
     * Parsed from the server's subtitle JSON in Play; showSubtitleSelector reads it to fill the
     * selector popup.
     */
    FSSubtitleList currentSubtitleList = null;
    /**
     * The track the subtitle loop draws from; while it is null the loop clears nothing and shows
     * nothing.
     */
    FSSubtitle currentSubtitle = null;
    /**
     * Message toasted when the selector is requested while subtitles are not enabled: first the
     * searching text, then the no-subtitle text if the fetch fails or there is no subtitle URL.
     */
    String subState = "";
    /**
     * Becomes true only inside the subtitle fetch's success callback, and Play resets it to false
     * each time it runs.
     */
    boolean subEnabled = false;
    Fragment tThis = this;
    boolean newScene = false;
    boolean playable = false;

    /**
     * Values for playState; a new fragment starts at 0, which equals STAY.
     */
    public static int STAY = 0;
    public static int BUFFERING = 1;
    public static int PLAYING = 2;
    public static int PAUSED = 3;
    public static int STOPPED = 4;
    public static int FINISHED = 5;
    public static int ERROR = 6;

    private int playState = 0;
    public int getPlayState() { return playState; }
    public void setPlayState(int pState) {
        playState = pState;
    }

    /**
     * Passed to setCurrentScene in onActivityCreated.
     */
    private boolean isNewScene = true;
    FSMedia currentMedia = null;
    /**
     * Milliseconds between progress reports while playing.
     */
    static final int FEED_VIEW_IN_PROGRESS_TIME = 60000;
    /**
     * Milliseconds between subtitle display checks.
     */
    static final int SUBTITLE_DISPLAY_CHECK = 100;

    /**
     * Shared by all instances; when non-null, onCreateView plays it instead of the activity's
     * current item, and it stays until resetTestItem, which Cancel calls.
     */
    private static FSItem testItem = null;

    /**
     * Builds the item lazily on the first call, so every later call returns the same object until
     * it is reset.
     */
    public static FSItem getTestItem(FSBaseScene pActivity) {
        if (testItem == null) {
            testItem = createTestItem(pActivity);
        }
        return testItem;
    }
    public static void resetTestItem() {
        testItem = null;
    }
    /**
     * The activity is cast to FusoMainActivity, so a scene of another type fails here.
     */
    private static FSItem createTestItem(FSBaseScene pActivity) {
        FSItem tItem = new FSItem((FusoMainActivity) pActivity);
        tItem.setFusoId(76791568);
        tItem.setPremiumStatus("premium");
        tItem.setTitle("54");
        tItem.setType("vi");
        tItem.setTypeId(3);
        tItem.setVodType("t");
        tItem.setVodTypeId();
        return tItem;
    }

    /**
     * Only pNew and the activity are stored; the item to play is read later in onCreateView.
     */
    static public FSVideoPlayer newInstance(FSBaseScene pActivity, boolean pNew, Object... params) {
        Log.i( "fuso", "FSVideoPlayer.newInstance()");

        FSVideoPlayer returnThis = new FSVideoPlayer();
        returnThis.isNewScene = pNew;
        returnThis.setCurrentActivity(pActivity);
        return returnThis;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (currentActivity == null) {
            currentActivity = (FSBaseScene) getActivity();
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.i( "fuso", "FSVideoPlayer.onCreateView");

        super.onCreateView(inflater, container, savedInstanceState);

        // The static test item takes priority over the activity's current item, and the screen
        // title falls back to the app name when there is no item or no title.
        if (currentActivity != null) {
            if (testItem != null) {
                currentItem = testItem;
            } else {
                currentItem = currentActivity.getCurrentItem();
            }

            if (currentItem != null && currentItem.getTitle() != null) {
                currentActivity.setTitle(currentItem.getTitle());
            } else {
                currentActivity.setTitle(currentActivity.getString(R.string.app_name));
            }
        }

        currentView = inflater.inflate(R.layout.videoplayer, container, false);

        videoViewRect = (RelativeLayout) currentView.findViewById(R.id.videoviewrect);

        progressText = (TextView) currentView.findViewById(R.id.videoplayerprogresstext);
        progressBar = (ProgressBar) currentView.findViewById(R.id.videoplayerprogress);
        videoSubtitle = (TextView) currentView.findViewById(R.id.videosubtitle);
        // The size is applied in pixels; showSubtitleSelector reapplies the same size and color so
        // that changed settings take effect.
        videoSubtitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, FSParameters.getVideoSubTitleTextSize());
        videoSubtitle.setTextColor(FSParameters.getVideoSubTitleColor());

        // A touch shows the action bar and the controller, stops any pending hide job and then
        // calls hideSystemUI to schedule a new one; returning false leaves the event unconsumed.
        currentView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                Log.i("fuso", "activityLayout.onTouch()");

                ActionBar tActionBar = currentActivity.getSupportActionBar();
                if (tActionBar != null) {
                    Log.i("fuso", "activityLayout.onTouch() - currentActivity != null");
                    tActionBar.show();
                } else {
                    Log.e("fuso", "activityLayout.onTouch() - currentActivity == null");
                }
                if (controller != null) {
                    Log.e("fuso", "activityLayout.onTouch() - controller != null");
                    controller.show();
                } else {
                    Log.e("fuso", "activityLayout.onTouch() - controller == null");
                }
                if (hideBarThread != null) {
                    Log.i("fuso", "activityLayout.onTouch() - hideBarThread != null");
                    hideBarThread.stop();
                }

                hideSystemUI();

                return false;
            }
        });

        // Only the first media entry is played; with no item or an empty media array, currentMedia
        // stays null and Play does nothing.
        FSMedia[] tMedia = currentItem != null ? currentItem.getMedia() : null;
        if (tMedia != null && tMedia.length > 0) {
            currentMedia = tMedia[0];
        }
        // CreateVideoView adds the new view to videoViewRect, so it must run after that layout has
        // been found.
        CreateVideoView();
        if (currentActivity == null || currentActivity.getWindow() == null) {
            hideBarThread = null;
        }

        // On entry the navigation bar and the action bar are hidden on API levels above 10;
        // touches bring them back, and hideSystemUI hides them again.
        if (android.os.Build.VERSION.SDK_INT > 10) {
            currentActivity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
            Log.i("fuso", "onCreate - Build.VERSION.SDK_INT > 15");
            ActionBar tActionBar = currentActivity.getSupportActionBar();
            if (tActionBar != null) {
                Log.i("fuso", "onCreate - tActionBar != null");
                tActionBar.hide();
            }
        }

        return currentView;
    }

    @Override
    public void onStop() {
        Log.i( "fuso", "FSVideoPlayer.onStop");

        super.onStop();
    }

    /**
     * Non-null exactly while the progress loop is scheduled; onPause, Cancel and the play callback
     * remove its callbacks and clear it.
     */
    private Handler feedViewInProgressHandler = null;
    /**
     * Sends one progress report for the current item, then posts itself again after 60 s for as
     * long as its handler is still set, so clearing the handler ends the loop.
     */
    private final Runnable feedViewInProgressRunnable = new Runnable() {
        public void run() {
            if (currentActivity != null && currentActivity.getFsServer() != null) {
                currentActivity.getFsServer().AddSendFeedViewInProgress(currentItem, null, null);
            }
            if (feedViewInProgressHandler != null && this != null) {
                feedViewInProgressHandler.postDelayed(this, FEED_VIEW_IN_PROGRESS_TIME);
            }
        }
    };

    private Handler subtitleDisplayHandler = null;
    /**
     * While the video is playing, walks the records in list order: the first record whose start to
     * end range contains the position is shown as HTML, and any record that ended before it clears
     * the text. For example, at 5000 ms with records 1000–3000 and 4000–6000, the first clears the
     * text and the second is shown. The check repeats every 100 ms while the handler is set.
     */
    private final Runnable subtitle = new Runnable() {
        public void run() {
            if (videoSubtitle != null && videoView != null && currentSubtitle != null && videoView.isPlaying()) {
                int currentPos = videoView.getCurrentPosition();
                for (FSSubtitleRecord tSubRecord : currentSubtitle.getSubtitleRecords()) {
                    if (currentPos >= tSubRecord.getStart() && currentPos <= tSubRecord.getEnd()) {
                        videoSubtitle.setText(Html.fromHtml(tSubRecord.getText()));
                        break;
                    } else if (currentPos > tSubRecord.getEnd()) {
                        videoSubtitle.setText("");
                    }
                }
            }

            if (subtitleDisplayHandler != null && this != null) {
                subtitleDisplayHandler.postDelayed(this, SUBTITLE_DISPLAY_CHECK);
            }
        }
    };

    /**
     * Stops both loops, then, unless playback already finished or was stopped, marks it PAUSED,
     * reports the position, saves it on the item and sets the activity's pause flag so that a
     * later onPrepared holds playback instead of starting it.
     */
    @Override
    public void onPause() {
        Log.i( "fuso", "FSVideoPlayer.onPause");

        if (feedViewInProgressHandler != null) {
            feedViewInProgressHandler.removeCallbacks(feedViewInProgressRunnable);
            feedViewInProgressHandler = null;
        }
        if (subtitleDisplayHandler != null) {
            subtitleDisplayHandler.removeCallbacks(subtitle);
            subtitleDisplayHandler = null;
        }
        if (getPlayState() != FINISHED && getPlayState() != STOPPED) {
            setPlayState(PAUSED);
            // the later of the last pause position and the current position is reported
            int tTime;
            int tTimeFull;
            // Before onPrepared, duration is still 0 and this test fails, so the else branch
            // keeps and reports the saved view position.
            if (videoView.getCurrentPosition() < duration) {
                // The position is taken from the tOnPause callback or from the player, whichever
                // is later, because the player may report an earlier value after a pause.
                if (onPauseTime < videoView.getCurrentPosition()) {
                    tTimeFull = videoView.getCurrentPosition();
                } else {
                    tTimeFull = onPauseTime;
                }
                // Milliseconds are rounded to whole seconds for the report; for example, 125400 ms
                // becomes 125.4 and rounds to 125.
                tTime =Math.round(tTimeFull/1000.0F);
                currentActivity.getFsServer().AddSendFeedViewEnd(currentItem, String.valueOf(getPlayState()), String.valueOf(tTime), tTime, null, null);
            } else {
                // Uses the full duration when the position has reached it, or the item's saved
                // position when the duration is still 0.
                tTimeFull = duration > 0 ? duration : currentItem.getViewPos();
                tTime =Math.round(tTimeFull/1000.0F);
                currentActivity.getFsServer().AddSendFeedViewEnd(currentItem, String.valueOf(getPlayState()), String.valueOf(tTime), tTime, null, null);
            }
            // The item keeps the position in milliseconds, and onResume and onPrepared seek to it.
            currentItem.setViewPos(tTimeFull);
            ((FusoMainActivity)currentActivity).setCurrentVideoPause(true);
        }

        // The player is paused in every case, including after a finish or a stop.
        videoView.pause();

        super.onPause();
    }

    /**
     * Hides the drawer and action items and seeks back to the saved position.
     */
    @Override
    public void onResume() {
        Log.i( "fuso", "FSVideoPlayer.onResume");

        super.onResume();

        ((FusoMainActivity)currentActivity).setDrawerAndActionVisibility(false, false, false, false, false, false, false);
        ((FusoMainActivity)currentActivity).setColorIconsEnabled(false, false, false, false);
        // The seek needs the saved position to be positive and below the known duration; before
        // onPrepared the duration is 0, so it is skipped here and onPrepared performs it instead.
        if (currentItem.getViewPos() > 0 && currentItem.getViewPos() < duration) {
            videoView.seekTo(currentItem.getViewPos());
        }
    }

    /**
     * Registers this fragment as the current scene and then starts playback; Play needs the views
     * built in onCreateView.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        Log.i( "fuso", "FSVideoPlayer.onActivityCreated");

        super.onActivityCreated(savedInstanceState);
        currentActivity.setCurrentScene(this, isNewScene);

        Play();
    }

    /**
     * Does nothing without a current media. It sets the full-screen size, resolves the stream
     * path, creates the controller and starts the subtitle lookup.
     */
    public void Play() {
        if (currentMedia != null) {
            subEnabled = false;
            progressBar.setVisibility(View.VISIBLE);
            DisplayMetrics tMetrics = new DisplayMetrics();
            currentActivity.getWindowManager().getDefaultDisplay().getMetrics(tMetrics);
            // The video view is given the display's width and height in pixels so that it can fit
            // the video inside them.
            videoView.setFullScreenDimensions(tMetrics.widthPixels, tMetrics.heightPixels);

            // Sets the video path, preferring a non-empty parameter string from the resolver over
            // the media URL. onPrepared uses the controller without a null check, so the
            // controller is created here, in the same task that sets the path.
            FSInfoPopup.FSParamTask tDone = new FSInfoPopup.FSParamTask() {
                FSInfoPopup.FSParamTask tThis = this;
                public void run() {
                    if (currentActivity == null) {
                        Log.d("fuso", "currentActivity == null --> return");
                        return;
                    } else {
                        Log.d("fuso", "currentActivity != null --> continue");
                    }
                    if (tThis.getParamString() != null && !tThis.getParamString().isEmpty()) {
                        videoView.setVideoPath(tThis.getParamString());
                    } else {
                        videoView.setVideoPath(currentMedia.getUrl());
                    }

                    controller = new FSVideoControllerView(currentActivity);
                }
            };
            // HLS playlists on one particular relay host are first resolved through the server,
            // which runs tDone with the resolved URL; any other media runs tDone at once.
            if (currentMedia.getContentType().equals("application/vnd.apple.mpegurl") && currentMedia.getUrl().contains("via.streamrelay.example")) {
                currentActivity.getFsServer().AddLiveTvUrlResolver(currentMedia.getUrl(), tDone, null);
            } else {
                // Runs synchronously; with no parameter string set, the media's own URL is played.
                tDone.run();
            }

            // The subtitle text stays as the searching message until the fetch reports success or
            // failure.
            if (currentMedia.getSubUrl() != null && !currentMedia.getSubUrl().isEmpty()) {
                subState = currentActivity.getString(R.string.videoplayer_search);
                // On success, enables the selector and parses the JSON list. If the activity
                // remembers a language, the first track whose language matches it, ignoring case,
                // becomes current and the display loop is restarted.
                FSInfoPopup.FSParamTask tSubDone = new FSInfoPopup.FSParamTask() {
                    FSInfoPopup.FSParamTask tThis = this;
                    public void run() {
                        if (currentActivity == null) {
                            Log.d("fuso", "currentActivity == null --> return");
                            return;
                        } else {
                            Log.d("fuso", "currentActivity != null --> continue");
                        }
                        Log.d("fuso", "FSVideoPlay.Play.tSubDone");
                        subEnabled = true;

                        if (tThis.getParamString() != null && !tThis.getParamString().isEmpty()) {
                            currentSubtitleList = new FSSubtitleList();
                            currentSubtitleList.LoadFromJSON(tThis.getParamString());

                            // With no remembered language, no track is chosen and the loop is not
                            // started; the user picks a track through the selector.
                            if (((FusoMainActivity)currentActivity).getCurrentItemSubtitleLang() != null && !((FusoMainActivity)currentActivity).getCurrentItemSubtitleLang().isEmpty()) {
                                for (FSSubtitle tSub : currentSubtitleList.getSubtitles()) {
                                    if (tSub.getLang().equalsIgnoreCase(((FusoMainActivity) currentActivity).getCurrentItemSubtitleLang())) {
                                        ((FusoMainActivity) currentActivity).setCurrentItemSubtitleLang(tSub.getLang());
                                        currentSubtitle = tSub;
                                        break;
                                    }
                                }

                                // The old loop is removed before a new Handler is posted, so only
                                // one subtitle loop runs at a time.
                                if (subtitleDisplayHandler != null) {
                                    subtitleDisplayHandler.removeCallbacks(subtitle);
                                    subtitleDisplayHandler = null;
                                }
                                subtitleDisplayHandler = new Handler();
                                subtitleDisplayHandler.post(subtitle);
                            }
                        }
                    }
                };
                // On failure, subEnabled stays false and the selector shows the no-subtitle
                // message instead.
                FSInfoPopup.FSParamTask tSubFail = new FSInfoPopup.FSParamTask() {
                    FSInfoPopup.FSParamTask tThis = this;
                    public void run() {
                        if (currentActivity == null) {
                            Log.d("fuso", "currentActivity == null --> return");
                            return;
                        } else {
                            Log.d("fuso", "currentActivity != null --> continue");
                        }
                        Log.d("fuso", "FSVideoPlay.Play.tSubFail");

                        subState = currentActivity.getString(R.string.videoplayer_nosub);
                    }
                };
                currentActivity.getFsServer().AddGetSubtitle(currentMedia.getSubUrl(), tSubDone, tSubFail);
            } else {
                subState = currentActivity.getString(R.string.videoplayer_nosub);
            }
        }
    }

    /**
     * Tears the player down when leaving: restores the action bar, stops the hide job and both
     * loops, and marks the state STOPPED unless it is FINISHED. It then sends a view-end report,
     * clears the static test item and resets the activity's pause flag, item view id and subtitle
     * language. Nothing happens without an activity.
     */
    public void Cancel() {
        if (currentActivity != null) {
            if (currentActivity.getSupportActionBar() != null && ! currentActivity.getSupportActionBar().isShowing()) {
                currentActivity.getSupportActionBar().show();
            }

            if (hideBarThread != null) {
                Log.i("FSVideoPlayer", "Cancel() - hideBarThread != null");
                hideBarThread.stop();
            }
            if (feedViewInProgressHandler != null) {
                feedViewInProgressHandler.removeCallbacks(feedViewInProgressRunnable);
                feedViewInProgressHandler = null;
            }
            if (subtitleDisplayHandler != null) {
                subtitleDisplayHandler.removeCallbacks(subtitle);
                subtitleDisplayHandler = null;
            }
            if (getPlayState() != FINISHED) {
                setPlayState(STOPPED);
            }

            // A finished video reports its full duration, for example 5400000 ms as 5400;
            // otherwise the current position is reported, in seconds.
            if (getPlayState() == FINISHED) {
                int tTime =Math.round(duration/1000.0F);
                currentActivity.getFsServer().AddSendFeedViewEnd(currentItem, String.valueOf(getPlayState()), String.valueOf(tTime), tTime, null, null);
            } else {
                int tTime =Math.round(videoView.getCurrentPosition()/1000.0F);
                currentActivity.getFsServer().AddSendFeedViewEnd(currentItem, String.valueOf(getPlayState()), String.valueOf(tTime), tTime, null, null);
            }

            // Clears the navigation-hiding flag set on entry and by hideSystemUI.
            if (Build.VERSION.SDK_INT > 10) {
                View decorView = currentActivity.getWindow().getDecorView();
                int uiOptions = View.SYSTEM_UI_FLAG_VISIBLE;
                decorView.setSystemUiVisibility(uiOptions);
            }

            resetTestItem();

            ((FusoMainActivity)currentActivity).setCurrentVideoPause(false);
            ((FusoMainActivity)currentActivity).setCurrentItemViewId(null);
            ((FusoMainActivity)currentActivity).setCurrentItemSubtitleLang(null);
        }
    }

    /**
     * Builds the video view to fill its parent, centered, and attaches the play, pause, error,
     * completion and prepared callbacks before adding it to videoViewRect.
     */
    void CreateVideoView() {
        videoView = new FSVideoView(currentActivity);
        RelativeLayout.LayoutParams tLayoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        tLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
        videoView.setLayoutParams(tLayoutParams);

        // Each start of playback marks the state PLAYING, restarts the progress loop with an
        // immediate first report and restarts the subtitle loop if a track is chosen.
        Runnable tOnPlay = new Runnable() {
            public void run() {
                setPlayState(PLAYING);
                Log.i("fuso", "VideoView.onPlay");
                if (feedViewInProgressHandler != null) {
                    feedViewInProgressHandler.removeCallbacks(feedViewInProgressRunnable);
                    feedViewInProgressHandler = null;
                }
                feedViewInProgressHandler = new Handler();
                feedViewInProgressHandler.post(feedViewInProgressRunnable);
                if (currentSubtitle != null) {
                    if (subtitleDisplayHandler != null) {
                        subtitleDisplayHandler.removeCallbacks(subtitle);
                        subtitleDisplayHandler = null;
                    }
                    subtitleDisplayHandler = new Handler();
                    subtitleDisplayHandler.post(subtitle);
                }
            }
        };
        // Records the pause position in milliseconds; onPause compares it with the player's
        // position.
        Runnable tOnPause = new Runnable() {
            public void run() {
                setPlayState(PAUSED);
                onPauseTime = videoView.getCurrentPosition();
                Log.i("fuso", "VideoView.onPause -- > onPauseTime = " + onPauseTime);
            }
        };

        videoView.setOnPlay(tOnPlay);
        videoView.setOnPause(tOnPause);
        // Error codes 1, 100 and 200 only choose the log text. The listener then shows a popup and
        // returns true; returning false, which happens only without an activity, makes MediaPlayer
        // also call the completion listener.
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            public boolean onError(MediaPlayer mp, int what, int extra) {
                String message = "Unknown error";
                switch (what) {
                    case 1:
                        message = "Unable to play media";
                        break;
                    case 100:
                        message = "Server failed";
                        break;
                    case 200:
                        message = "Invalid media";
                        break;
                }
                Log.e("videoSurfaceView", "" + message);

                String tContetntType = currentItem.getVodType();
                // Rights are removed only for vod types "s" and "t", and only when the activity has
                // a widevine helper.
                if (tContetntType.equals("s") || tContetntType.equals("t")) {
                    if (currentActivity.getWidevine() != null) {
                        currentActivity.getWidevine().removeAllRights();
                    }
                }

                if (currentActivity != null) {
                    // The OK button goes back only when the current scene id equals 4.
                    Runnable tOk = new Runnable() {
                        public void run() {
                            if (currentActivity == null) {
                                Log.d("fuso", "currentActivity == null --> return");
                                return;
                            } else {
                                Log.d("fuso", "currentActivity != null --> continue");
                            }

                            if (currentActivity.getCurrentSceneId() == 4) {
                                currentActivity.onBackPressed();
                            }
                        }
                    };
                    // The help button leaves the player and opens a help page in the browser.
                    Runnable tHelp = new Runnable() {
                        public void run() {
                            if (currentActivity == null) {
                                Log.d("fuso", "currentActivity == null --> return");
                                return;
                            } else {
                                Log.d("fuso", "currentActivity != null --> continue");
                            }

                            currentActivity.onBackPressed();
                            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://helpdesk.example/hc/hu"));
                            currentActivity.startActivity(browserIntent);
                        }
                    };
                    FSInfoPopup tPopup = currentActivity.getNewInfoPopup();
                    tPopup.setDone(tHelp);
                    tPopup.setDoneBtnText(currentActivity.getString(R.string.widevine_check_msg_btn_help));
                    tPopup.setCancel(tOk);
                    tPopup.setCancelBtnText(currentActivity.getString(R.string.defpopup_ok));
                    tPopup.setTitleText(currentActivity.getString(R.string.videoplayer_play_fail_title));
                    // The message always includes the what and extra codes; its closing hint
                    // depends on whether the vod type id is 2 or 3.
                    if (currentItem.getVodTypeId() == 2 || currentItem.getVodTypeId() == 3) {
                        tPopup.setMsgText(currentActivity.getString(R.string.videoplayer_play_fail_msg) + "\n\n" +
                                          currentActivity.getString(R.string.videoplayer_play_fail_code) + " " + what + "\n" +
                                          currentActivity.getString(R.string.videoplayer_play_fail_code_extra) + extra + "\n\n" +
                                          currentActivity.getString(R.string.widevine_check_msg_probably_none));
                        tPopup.showPopup(true, false, true, true);
                    } else {
                        tPopup.setMsgText(currentActivity.getString(R.string.videoplayer_play_fail_msg) + "\n\n" +
                                          currentActivity.getString(R.string.videoplayer_play_fail_code) + " " + what + "\n" +
                                          currentActivity.getString(R.string.videoplayer_play_fail_code_extra) + extra + "\n\n" +
                                          currentActivity.getString(R.string.freevideo_check_msg_probably_none));
                        tPopup.showPopup(true, false, true, true);
                    }
                } else {
                    return false;
                }
                return true;
            }
        });

        // On completion, marks the state FINISHED, so that onPause skips its report and Cancel
        // reports the full duration. It then stops playback, removes rights for vod types s and t
        // and goes back.
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                setPlayState(FINISHED);
                progressBar.setVisibility(View.GONE);
                videoView.stopPlayback();

                String tContetntType = currentItem.getVodType();
                if (tContetntType.equals("s") || tContetntType.equals("t")) {
                    if (currentActivity.getWidevine() != null) {
                        currentActivity.getWidevine().removeAllRights();
                    }
                }

                if (currentActivity != null) {
                    currentActivity.onBackPressed();
                }
            }
        });

        videoView.requestFocus();
        // Runs once the media is ready: it attaches the controller to this fragment and layout,
        // hides the spinner, records the duration and video size, and seeks to the saved position.
        // It then starts or holds playback and shows the controller.
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            public void onPrepared(MediaPlayer mp) {
                Log.i("fuso", "VideoView.onPrepared");

                controller.setMediaPlayer(FSVideoPlayer.this);
                controller.setAnchorView((ViewGroup) currentView);
                mp.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                    @Override
                    public boolean onInfo(MediaPlayer mp, int what, int extra) {
                        Log.i("fuso", "VideoView.MediaPlayer.onInfo - what = " + what + " extra = " + extra);
                        return false;
                    }
                });
                mp.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
                    @Override
                    public void onBufferingUpdate(MediaPlayer mp, int percent) {
                    }
                });
                progressBar.setVisibility(View.GONE);
                // duration becomes known only here; until then it is 0, which disables the seeks
                // in onResume and here.
                duration = videoView.getDuration();
                videoView.setVideoDimensions(mp.getVideoWidth(), mp.getVideoHeight());
                if (currentItem.getViewPos() > 0 && currentItem.getViewPos() < duration) {
                    videoView.seekTo(currentItem.getViewPos());
                }
                // If a pause arrived before preparation, the state is left as it is and no view
                // report is sent.
                if (getPlayState() != PAUSED) {
                    // The activity's pause flag, set by onPause, keeps the video paused after it
                    // is rebuilt instead of starting it.
                    if (!((FusoMainActivity)currentActivity).getCurrentVideoPause()) {
                        setPlayState(PLAYING);
                        videoView.start();
                    } else {
                        videoView.pause();
                    }
                    if (currentActivity != null) {
                        int tDuration = 0;
                        if (duration > 0) {
                            tDuration = duration;
                        }
                        // The duration is sent in whole seconds, for example 2700000 ms as 2700;
                        // an unknown duration is sent as 0.
                        tDuration = Math.round(tDuration/1000.0F);
                        if (!((FusoMainActivity)currentActivity).getCurrentVideoPause()) {
                            currentActivity.getFsServer().AddSendFeedView(currentItem, tDuration, null, null);
                        }
                    }
                }
                if (controller != null) {
                    controller.show();
                }

                hideSystemUI();
            }
        });

        videoViewRect.addView(videoView);

    }

    /**
     * Milliseconds, and 0 until onPrepared.
     */
    private int duration = 0;
    /**
     * Last pause position in milliseconds, written by the tOnPause callback.
     */
    private int onPauseTime = 0;

    /**
     * The controller may pause and seek in both directions at any time.
     */
    @Override
    public boolean canPause() {
        return true;
    }

    @Override
    public boolean canSeekBackward() {
        return true;
    }

    @Override
    public boolean canSeekForward() {
        return true;
    }

    /**
     * Reported as 0, since the buffering listener set in onPrepared ignores its updates.
     */
    @Override
    public int getBufferPercentage() {
        return 0;
    }

    /**
     * These controller calls forward directly to the video view.
     */
    @Override
    public int getCurrentPosition() {
        return videoView.getCurrentPosition();
    }

    @Override
    public int getDuration() {
        return videoView.getDuration();
    }

    @Override
    public boolean isPlaying() {
        return videoView.isPlaying();
    }

    @Override
    public void pause() {
        videoView.pause();
    }

    @Override
    public void seekTo(int i) {
        videoView.seekTo(i);
    }

    @Override
    public void start() {
        videoView.start();
    }

    /**
     * Full screen is reported as off and toggling does nothing; the view was already given the
     * display size in Play.
     */
    @Override
    public boolean isFullScreen() {
        return false;
    }

    @Override
    public void toggleFullScreen() {

    }

    /**
     * With subtitles enabled, opens the selector with the list and the current track. Otherwise it
     * toasts the searching or no-subtitle message, if any.
     */
    @Override
    public void showSubtitleSelector() {
        if (subEnabled) {
            // Runs after a choice. A null choice leaves subtitles off with the language unchanged,
            // OFF clears the stored language, and any other value selects the matching track and
            // restarts the loop.
            FSInfoPopup.FSParamTask tDone = new FSInfoPopup.FSParamTask() {
                FSInfoPopup.FSParamTask tThis = this;
                public void run() {
                    Log.d("Fuso", "showSubtitleSelector tDone Run");
                    if (currentActivity == null) {
                        Log.d("fuso", "currentActivity == null --> return");
                        return;
                    } else {
                        Log.d("fuso", "currentActivity != null --> continue");
                    }

                    // The work is posted to the UI thread because it changes views, and because
                    // the new Handler must belong to that thread's looper.
                    currentActivity.runOnUiThread(new Runnable() {
                        public void run() {
                            if (subtitleDisplayHandler != null) {
                                subtitleDisplayHandler.removeCallbacks(subtitle);
                                subtitleDisplayHandler = null;
                            }
                            currentSubtitle = null;
                            videoSubtitle.setText("");

                            String tParamString = tThis.getParamString();

                            if (tParamString != null) {
                                if (!tParamString.equalsIgnoreCase(FSSubtitle.OFF)) {
                                    for (FSSubtitle tSub : currentSubtitleList.getSubtitles()) {
                                        if (tSub.getLang().equalsIgnoreCase(tParamString)) {
                                                ((FusoMainActivity) currentActivity).setCurrentItemSubtitleLang(tParamString);
                                                currentSubtitle = tSub;
                                                break;
                                            }
                                    }
                                    // The loop is started even when no track matched; it then
                                    // shows nothing because currentSubtitle is null.
                                    subtitleDisplayHandler = new Handler();
                                    subtitleDisplayHandler.post(subtitle);
                                } else {
                                    ((FusoMainActivity) currentActivity).setCurrentItemSubtitleLang(null);
                                }
                            }

                            videoSubtitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, FSParameters.getVideoSubTitleTextSize());
                            videoSubtitle.setTextColor(FSParameters.getVideoSubTitleColor());
                        }
                    });

                }
            };

            new FSSubtitleSelectorPopup(currentActivity, currentSubtitleList, currentSubtitle, tDone);
        } else {
            if (subState != null && ! subState.isEmpty()) {
                currentActivity.getSafeToast().show(subState);
            }
        }
    }

    /**
     * Replaces hideBarThread with a new FSThread, created with 3000, whose job hides the
     * navigation bar and the action bar on the UI thread and then clears the reference.
     */
    public void hideSystemUI() {
        hideBarThread = new FSThread(new Runnable() {
            public void run() {
                Log.i("fuso", "onTouch hideBarThread()");

                if (currentActivity != null) {
                    Log.i("fuso", "onTouch hideBarThread() - currentActivity != null");
                    currentActivity.runOnUiThread(new Runnable() {
                        public void run() {
                            Log.i("fuso", "onTouch hideBarThread() - runOnUiThread");
                            // If the activity or its window is gone, only the reference is
                            // cleared.
                            if (currentActivity == null || currentActivity.getWindow() == null) {
                                hideBarThread = null;
                                return;
                            }

                            if (android.os.Build.VERSION.SDK_INT > 10) {
                                currentActivity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
                                Log.i("fuso", "onTouch hideBarThread() - Build.VERSION.SDK_INT > 15");
                                ActionBar tActionBar = currentActivity.getSupportActionBar();
                                if (tActionBar != null) {
                                    Log.i("fuso", "onTouch hideBarThread() - tActionBar != null");
                                    tActionBar.hide();
                                }
                            }
                            hideBarThread = null;
                        }
                    });
                } else {
                    Log.i("fuso", "onTouch hideBarThread() - currentActivity == null");
                }
            }
        }, 3000);
        hideBarThread.start();
    }
}
