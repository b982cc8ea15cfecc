package tv.fuso.fuso.scene.chromecast;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import org.json.JSONException;

import com.google.android.gms.cast.CastDevice;

import tv.fuso.fuso.FusoMainActivity;
import tv.fuso.fuso.R;
import tv.fuso.fuso.item.FSItemDummy;
import tv.fuso.fuso.service.FSGetPodcastItem;
import tv.fuso.fuso.util.FSImageDownloader;

/**
 * Remote control of what plays on the cast device. Started by FusoMainActivity.startCastRemote with
 * the extras itemId, isFree, viewPos (only when an item is sent), sessionId and
 * parentCastRouteBundle. A sent item is loaded by its id (GetPodcastItem) and played on the device
 * from viewPos; without one, the screen controls what the device already plays. It always answers
 * with CAST_REMOTE_RESULT and the route bundle as currentCastRouteBundle.
 */
public class SdkCastPlayerActivity extends Activity {
	private Bundle castRouteBundle = null;
	private CastDevice castDevice = null;

	private TextView deviceText = null;
	private TextView titleText = null;
	private TextView statusText = null;
	private ImageView pictureImage = null;
	private Button playPauseBtn = null;
	private Button stopBtn = null;
	// Shown as the status while the sent item loads; 0 once it is on the device.
	private int loadingMsg = 0;

	private Handler handler = new Handler();
	// Refreshes the position once a second while the screen is shown.
	private Runnable refreshRun = new Runnable() {
		@Override
		public void run() {
			ShowStatus();
			handler.postDelayed(this, 1000);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sdkcastplayer);

		deviceText = (TextView) findViewById(R.id.castdevicetext);
		titleText = (TextView) findViewById(R.id.casttitletext);
		statusText = (TextView) findViewById(R.id.caststatustext);
		pictureImage = (ImageView) findViewById(R.id.castimage);
		playPauseBtn = (Button) findViewById(R.id.castplaypause);
		stopBtn = (Button) findViewById(R.id.caststop);

		castRouteBundle = getIntent().getBundleExtra("parentCastRouteBundle");
		castDevice = CastDevice.getFromBundle(castRouteBundle);
		if (castDevice == null) {
			deviceText.setText(R.string.cast_no_device);
			playPauseBtn.setEnabled(false);
			stopBtn.setEnabled(false);
			return;
		}
		deviceText.setText(getString(R.string.cast_device, castDevice.getFriendlyName()));

		playPauseBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				if (castDevice.isPlaying())
					castDevice.pause();
				else
					castDevice.play();
				ShowStatus();
			}
		});
		stopBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				castDevice.stop();
				ShowMedia();
			}
		});

		// A sent item is loaded only on the first start; after recreation the device already plays it.
		if (getIntent().hasExtra("itemId") && savedInstanceState == null)
			LoadItem();
		else
			ShowMedia();
	}

	/**
	 * Loads the sent item with the app's GetPodcastItem service (items sent to the remote are videos,
	 * type "vi"; non-free ones are asked for as video/wvm like FSGetPodcastItem.Start does) and has
	 * the device play its first media from viewPos.
	 */
	private void LoadItem() {
		final int tViewPos = getIntent().getIntExtra("viewPos", 0);
		String tContentType = getIntent().getBooleanExtra("isFree", true) ? null : "video/wvm";
		loadingMsg = R.string.cast_loading;

		new FSGetPodcastItem(null, null) {
			@Override
			public void ProcessResult() {
				Log.d("fuso", "SdkCastPlayerActivity.LoadItem() - " + result);
				FSItemDummy tItem = null;
				try {
					if (result != null)
						tItem = new FSItemDummy(result, SdkCastPlayerActivity.this);
				} catch (JSONException e) {
					Log.d("fuso", "SdkCastPlayerActivity.LoadItem() - " + e);
				}
				loadingMsg = 0;
				if (tItem == null || tItem.getMediaByIndex(0) == null) {
					titleText.setText(R.string.cast_load_failed);
					return;
				}
				castDevice.load(tItem.getMediaByIndex(0).getUrl(), tItem.getTitle(), tItem.getImage(), tViewPos);
				ShowMedia();
			}
		}.execute(getIntent().getStringExtra("sessionId"), "vi", getIntent().getIntExtra("itemId", 0) + "", tContentType);
	}

	private void ShowMedia() {
		titleText.setText(castDevice.getMediaTitle());
		pictureImage.setImageDrawable(null);
		if (castDevice.getMediaImage() != null && !castDevice.getMediaImage().isEmpty())
			new FSImageDownloader(pictureImage).execute(castDevice.getMediaImage());
		ShowStatus();
	}

	private void ShowStatus() {
		if (castDevice == null)
			return;
		String tPos = DateUtils.formatElapsedTime(castDevice.getPosition() / 1000);
		if (loadingMsg != 0)
			statusText.setText(loadingMsg);
		else if (castDevice.getMediaUrl() == null)
			statusText.setText(R.string.cast_idle);
		else if (castDevice.isPlaying())
			statusText.setText(getString(R.string.cast_playing, tPos));
		else
			statusText.setText(getString(R.string.cast_paused, tPos));
		playPauseBtn.setText(castDevice.isPlaying() ? R.string.cast_pause : R.string.cast_play);
		playPauseBtn.setEnabled(castDevice.getMediaUrl() != null);
		stopBtn.setEnabled(castDevice.getMediaUrl() != null);
	}

	@Override
	protected void onResume() {
		super.onResume();
		handler.post(refreshRun);
	}

	@Override
	protected void onPause() {
		handler.removeCallbacks(refreshRun);
		super.onPause();
	}

	@Override
	public void finish() {
		// FusoMainActivity reads the bundle without a check, so the extra is always written.
		Intent tData = new Intent();
		tData.putExtra("currentCastRouteBundle", castRouteBundle);
		setResult(FusoMainActivity.CAST_REMOTE_RESULT, tData);
		super.finish();
	}
}
