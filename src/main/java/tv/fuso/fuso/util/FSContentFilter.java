/*
 * Keeps three content switches (premium, video, news) that outlive the instance. The constructor
 * loads each one from the "settings" store with true as the fallback, and each setter writes its
 * new value back under the same key it is read from.
 */
package tv.fuso.fuso.util;

import tv.fuso.fuso.scene.FSBaseScene;

public class FSContentFilter {
	
	FSBaseScene activity;
	
	/*
	 * public getters / setters, setters persist the value in settings
	 */
	protected boolean premium; 
	public boolean usePremium() { return premium; }
	public void setUsePremium(boolean pUsePremium) { premium = pUsePremium; FSSettings.SetBoolean(activity, "settings", "cf_premium", premium); }
	
	protected boolean video;
	public boolean useVideo() { return video; }
	public void setUseVideo(boolean pUseVideo) { video = pUseVideo; FSSettings.SetBoolean(activity, "settings", "cf_video", video); };
	
	protected boolean news;
	public boolean useNews() { return news; }
	public void setUseNews(boolean pUseNews) { news = pUseNews; FSSettings.SetBoolean(activity, "settings", "cf_news", news);}
	
	public FSContentFilter(FSBaseScene pActivity) {
		//Aktuell activity
		activity = pActivity;
		
		this.premium = FSSettings.GetBoolean(activity, "settings", "cf_premium", true);
		this.video = FSSettings.GetBoolean(activity, "settings", "cf_video", true);
		this.news = FSSettings.GetBoolean(activity, "settings", "cf_news", true);
	}
	
	/**
	 * Writes to settings once per flag, three writes in all, even when a value is unchanged.
	 */
	public void setFilters(boolean pUsePremium, boolean pUseVideo, boolean pUseNews) {
		this.setUsePremium(pUsePremium);
		this.setUseVideo(pUseVideo);
		this.setUseNews(pUseNews);
	}
	
	public boolean equals(boolean pUsePremium, boolean pUseVideo, boolean pUseNews) { 
		if(pUsePremium == this.premium && pUseVideo == this.video && pUseNews == this.news) { return true; }
		return false;
	}
	
}
