/*
 * Holds seven on/off switches for filtering column content, all on at construction and kept only
 * in memory. setFilters replaces all seven at once, and the boolean equals overload reports
 * whether a given set of seven values matches the current one, so a caller can compare a candidate
 * set against the current one.
 */
package tv.fuso.fuso.util;

import tv.fuso.fuso.scene.FSBaseScene;

public class FSColumnFilter {
	FSBaseScene activity;
	
	/*
	 * public getters / setters
	 */
	protected boolean premium; 
	public boolean usePremium() { return premium; }
	public void setUsePremium(boolean pUsePremium) { premium = pUsePremium; }
	
	protected boolean video;
	public boolean useVideo() { return video; }
	public void setUseVideo(boolean pUseVideo) { video = pUseVideo; };
	
	protected boolean hd;
	public boolean useHD() { return hd; } 
	public void setUseHD(boolean pUseHD) { hd = pUseHD; }
	
	protected boolean sd;
	public boolean useSD() { return sd; }
	public void setUseSD(boolean pUseSD) { sd = pUseSD; }
	
	protected boolean notwatched;
	public boolean useNotWatched() { return notwatched; }
	public void setUseNotWatched(boolean pUseNotWatched) { notwatched = pUseNotWatched; }
	
	protected boolean inprogress;
	public boolean useInProgress() { return inprogress; }
	public void setUseInProgress(boolean pUseInProgress) { inprogress = pUseInProgress; }
	
	protected boolean news;
	public boolean useNews() { return news; }
	public void setUseNews(boolean pUseNews) { news = pUseNews; }
	
	public FSColumnFilter(FSBaseScene pActivity) {
		//Aktuell activity
		activity = pActivity;
		
		this.premium = true; 
		this.video = true;
		this.hd = true;
		this.sd = true;
		this.notwatched = true;
		this.inprogress = true;
		this.news = true; 
	}
	
	/**
	 * Takes the flags in the same order as equals: premium, video, HD, SD, not watched, in
	 * progress, news. The setters are independent, so the order in which they run does not matter.
	 */
	public void setFilters(boolean pUsePremium, boolean pUseVideo, boolean pUseHD, 
			boolean pUseSD, boolean pUseNotWatched, boolean pUseInProgress, boolean pUseNews) {
		this.setUsePremium(pUsePremium);
		this.setUseVideo(pUseVideo);
		this.setUseHD(pUseHD);
		this.setUseSD(pUseSD);
		this.setUseNews(pUseNews);
		this.setUseNotWatched(pUseNotWatched);
		this.setUseInProgress(pUseInProgress);
	}
	
	/**
	 * Overloads rather than overrides Object.equals, so collections and equals(Object) calls don't
	 * use it; it returns true only when all seven arguments match the fields.
	 */
	public boolean equals(boolean pUsePremium, boolean pUseVideo, boolean pUseHD, 
			boolean pUseSD, boolean pUseNotWatched, boolean pUseInProgress, boolean pUseNews) { 
		if(pUsePremium == this.premium
				&& pUseVideo == this.video
				&& pUseHD == this.hd
				&& pUseSD == this.sd
				&& pUseNotWatched == this.notwatched
				&& pUseInProgress == this.inprogress
				&& pUseNews == this.news) { return true; }
		
		return false;
	}
}
