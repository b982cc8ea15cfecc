/*
 * Keeps three display settings, a landing text size, a subtitle text size and a subtitle color, in
 * static fields shared across the app. Load fills them from stored settings with resource
 * defaults. Each setter updates its field and writes it back under the "settings" group, so Load
 * must run before the getters give stored values.
 */
package tv.fuso.fuso.type;

import tv.fuso.fuso.R;
import tv.fuso.fuso.scene.FSBaseScene;
import tv.fuso.fuso.util.FSMetrics;
import tv.fuso.fuso.util.FSSettings;

public class FSParameters {
	
	/**
	 * These fields hold zero until Load or a setter runs.
	 */
	protected static float landingTextSize;
	protected static int videoSubTitleColor;
	protected static float videoSubTitleTextSize;
	
	public static float getLandingTextSize()
	{
		return landingTextSize;
	}
	public static void setLandingTextSize(FSBaseScene pActivity, float pLandingTextSize) {
		landingTextSize = pLandingTextSize;
		FSSettings.SetFloat(pActivity, "settings", "par_landing_ts", landingTextSize);
	}
	
	public static float getVideoSubTitleTextSize()
	{
		return videoSubTitleTextSize;
	}
	public static void setVideoSubTitleTextSize(FSBaseScene pActivity, float pVideoSubTitleTextSize) {
		videoSubTitleTextSize = pVideoSubTitleTextSize;
		FSSettings.SetFloat(pActivity, "settings", "par_videosubtitle_ts", videoSubTitleTextSize);
	}
	

	public static int getVideoSubTitleColor()
	{
		return videoSubTitleColor;
	}
	public static void setVideoSubTitleColor(FSBaseScene pActivity, int pVideoSubTitleColor) {
		videoSubTitleColor = pVideoSubTitleColor;
		FSSettings.SetInt(pActivity, "settings", "par_videosubtitle_c", videoSubTitleColor);
	}
	 
	public static void Load(FSBaseScene pActivity) {
		// read stored values, falling back to resource defaults
		FSParameters.landingTextSize = FSSettings.GetFloat(pActivity,"settings", "par_landing_ts",  FSMetrics.convertDpToPixelMultiple(pActivity.getResources().getDimension(R.dimen.landing_content_def_text_s), pActivity));
		// The subtitle size falls back to the same landing dimension as the landing text size,
		// converted by the same FSMetrics call.
		FSParameters.videoSubTitleTextSize = FSSettings.GetFloat(pActivity,"settings", "par_videosubtitle_ts", FSMetrics.convertDpToPixelMultiple(pActivity.getResources().getDimension(R.dimen.landing_content_def_text_s), pActivity));
		FSParameters.videoSubTitleColor = FSSettings.GetInt(pActivity,"settings", "par_videosubtitle_c", pActivity.getResources().getColor(R.color.videoplayer_subtitle));
	}

}
