// Stand-in for Google Play services' CastDevice (not served here): the one cast device on this
// machine; not the real library. It also keeps what the device plays (a small media session:
// url, title, picture, position in ms, playing flag), driven by the app's cast remote.
package com.google.android.gms.cast;

import android.os.Bundle;
import android.os.SystemClock;

public class CastDevice {
	private static final CastDevice THIS_MACHINE = new CastDevice();

	private String mediaUrl = null;
	private String mediaTitle = null;
	private String mediaImage = null;
	private int position = 0;
	private long playStart = 0;
	private boolean playing = false;

	/** The device of a route's extras (the stand-in MediaRouter's cast route), else null. */
	public static CastDevice getFromBundle(Bundle pBundle) {
		if (pBundle == null || pBundle.getString("castDeviceId") == null)
			return null;
		return THIS_MACHINE;
	}

	public String getFriendlyName() {
		return "Cast device (this machine)";
	}

	@Override
	public String toString() {
		return getFriendlyName();
	}

	/** Loads a media url and plays it from pPosition (ms). */
	public void load(String pUrl, String pTitle, String pImage, int pPosition) {
		mediaUrl = pUrl;
		mediaTitle = pTitle;
		mediaImage = pImage;
		position = Math.max(0, pPosition);
		playing = false;
		play();
	}

	public void play() {
		if (mediaUrl != null && !playing) {
			playStart = SystemClock.elapsedRealtime();
			playing = true;
		}
	}

	public void pause() {
		position = getPosition();
		playing = false;
	}

	public void stop() {
		mediaUrl = mediaTitle = mediaImage = null;
		position = 0;
		playing = false;
	}

	public boolean isPlaying() {
		return playing;
	}

	/** Position in ms. */
	public int getPosition() {
		return playing ? position + (int) (SystemClock.elapsedRealtime() - playStart) : position;
	}

	public String getMediaUrl() {
		return mediaUrl;
	}

	public String getMediaTitle() {
		return mediaTitle;
	}

	public String getMediaImage() {
		return mediaImage;
	}

	String getStatus() {
		if (mediaUrl == null)
			return "IDLE";
		return (playing ? "PLAYING " : "PAUSED ") + mediaTitle;
	}
}
