/*
 * show() adds the view over the anchor, starts the progress loop and arms a hide timer, and each
 * later show() restarts that timer. hide() detaches the view and stops the loop. The seek bar runs
 * on a 0 to 1000 scale, and setProgress maps the player's millisecond position onto it. Drags on
 * the bar map back to milliseconds and seek the player directly. updateButtons reads the player's
 * flags after each action, and every control calls the player directly, so setMediaPlayer must
 * come first.
 */
package tv.fuso.fuso.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import tv.fuso.fuso.R;

/**
 * On-screen controls of the video player (layout videocontroller): play/pause, a seek bar with
 * position and duration, full-screen toggle and the subtitle selector. Added over the anchor view
 * by show() and removed again SHOW_TIMEOUT ms after the last show().
 */
public class FSVideoControllerView extends FrameLayout {
    /**
     * What the controls drive: setProgress and updateButtons poll it, and the buttons call it.
     * Positions and durations are milliseconds, since they are formatted as Date times.
     */
    public interface MediaPlayerControl {
        boolean canPause();
        boolean canSeekBackward();
        boolean canSeekForward();
        int getBufferPercentage();
        int getCurrentPosition();
        int getDuration();
        boolean isPlaying();
        void pause();
        void seekTo(int pos);
        void start();
        boolean isFullScreen();
        void toggleFullScreen();
        void showSubtitleSelector();
    }

    /**
     * How long in ms the controls stay up after the last show().
     */
    static final int SHOW_TIMEOUT = 3000;
    /**
     * Period in ms of progressRunnable.
     */
    static final int PROGRESS_UPDATE = 1000;

    MediaPlayerControl player = null;
    ViewGroup anchor = null;
    /**
     * True while this view is attached to the anchor; show() and hide() check it so addView and
     * removeView each run once per cycle.
     */
    boolean showing = false;
    /**
     * Set while the user holds the seek thumb, so progressRunnable does not pull it back to the
     * playing position.
     */
    boolean dragging = false;
    Button pauseButton, fullScreenButton;
    SeekBar progress;
    TextView currentTime, endTime;
    /**
     * Set to UTC in the constructor so a millisecond count formats as elapsed time: 3725000 shows
     * 01:02:05. HH is the hour of day, so 86400000 ms shows 00:00:00.
     */
    final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");

    private final Runnable hideRunnable = new Runnable() {
        public void run() {
            hide();
        }
    };

    // Refreshes the bar once a second while the controls are shown.
    private final Runnable progressRunnable = new Runnable() {
        public void run() {
            // The loop ends itself once showing is false; hide() also removes any pending run.
            if (showing) {
                if (!dragging) setProgress();
                postDelayed(this, PROGRESS_UPDATE);
            }
        }
    };

    public FSVideoControllerView(Context pContext) {
        super(pContext);
        timeFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        LayoutInflater.from(pContext).inflate(R.layout.videocontroller, this, true);

        pauseButton = (Button) findViewById(R.id.ctl_pause);
        fullScreenButton = (Button) findViewById(R.id.ctl_fullscreen);
        progress = (SeekBar) findViewById(R.id.ctl_progress);
        currentTime = (TextView) findViewById(R.id.ctl_time_current);
        endTime = (TextView) findViewById(R.id.ctl_time);
        // The bar holds per mille of the duration; setProgress and the drag handler both use this
        // scale.
        progress.setMax(1000);

        pauseButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // The listeners call player without a check, so setMediaPlayer must run before the
                // controls can be clicked. show() does not attach the view until a player is set.
                if (player.isPlaying()) player.pause(); else player.start();
                updateButtons();
                // Calling show() restarts the hide timeout, so the controls stay up 3 s after each
                // tap.
                show();
            }
        });
        fullScreenButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                player.toggleFullScreen();
                updateButtons();
                show();
            }
        });
        findViewById(R.id.ctl_subtitle).setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                player.showSubtitleSelector();
                show();
            }
        });
        progress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onStartTrackingTouch(SeekBar pBar) {
                // Stays shown while the user drags.
                dragging = true;
                // onStopTrackingTouch calls show(), which arms the timeout again.
                removeCallbacks(hideRunnable);
            }
            public void onProgressChanged(SeekBar pBar, int pProgress, boolean pFromUser) {
                if (pFromUser && player != null) {
                    // Per mille to ms. The long keeps the product in range: 7200000 * 500 would
                    // overflow int, and divided by 1000 it gives 3600000 (01:00:00).
                    int tPos = (int) ((long) player.getDuration() * pProgress / 1000L);
                    player.seekTo(tPos);
                    // Set here because progressRunnable skips setProgress while dragging.
                    currentTime.setText(timeFormat.format(new Date(tPos)));
                }
            }
            public void onStopTrackingTouch(SeekBar pBar) {
                dragging = false;
                show();
            }
        });
    }

    public void setMediaPlayer(MediaPlayerControl pPlayer) {
        player = pPlayer;
        updateButtons();
    }

    public void setAnchorView(ViewGroup pAnchor) {
        anchor = pAnchor;
    }

    /**
     * Shows the controls (once a player and anchor are set) and restarts the hide timeout.
     */
    public void show() {
        if (player == null || anchor == null) return;
        if (!showing) {
            // MATCH_PARENT makes the controls cover the whole anchor.
            anchor.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            showing = true;
            // The loop starts only when the view goes from hidden to shown, so repeated show()
            // calls never stack loops.
            post(progressRunnable);
        }
        setProgress();
        updateButtons();
        // Any pending hide is removed before the new one is posted, so the 3 s count from the last
        // call.
        removeCallbacks(hideRunnable);
        postDelayed(hideRunnable, SHOW_TIMEOUT);
    }

    public void hide() {
        if (showing) {
            anchor.removeView(this);
            showing = false;
        }
        removeCallbacks(progressRunnable);
    }

    void setProgress() {
        int tPos = player.getCurrentPosition();
        int tDuration = player.getDuration();
        // Skipped when the duration is 0 or negative, which also avoids dividing by zero; the bar
        // keeps its last value. Example: 1350000 of 5400000 gives 250.
        if (tDuration > 0) progress.setProgress((int) (1000L * tPos / tDuration));
        // Buffer percent 0 to 100, times 10, puts it on the same per-mille scale: 40 % gives 400.
        progress.setSecondaryProgress(player.getBufferPercentage() * 10);
        currentTime.setText(timeFormat.format(new Date(tPos)));
        // A negative (unknown) duration shows as 00:00:00.
        endTime.setText(timeFormat.format(new Date(Math.max(tDuration, 0))));
    }

    void updateButtons() {
        // Returns at once until a player is set; setMediaPlayer calls it again then.
        if (player == null) return;
        pauseButton.setText(player.isPlaying() ? R.string.ctl_pause : R.string.ctl_play);
        pauseButton.setEnabled(player.canPause());
        // The bar stays enabled if the player can seek in either direction.
        progress.setEnabled(player.canSeekBackward() || player.canSeekForward());
        fullScreenButton.setText(player.isFullScreen() ? R.string.ctl_fullscreen_exit : R.string.ctl_fullscreen);
    }
}
