/*
 * Holds a brand's display data, filled either through the full constructor or from a JSON object
 * keyed by capitalised names. Both paths finish with checkLandingPage, which splits an optional
 * colour suffix off the landing page URL into the top and bottom colour arrays. The colour arrays
 * are never read from JSON; they come only from that suffix or from the full constructor's
 * arguments.
 */
package tv.fuso.fuso.type;

import android.util.Log;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class FSBrand {
	/**
	 * Stays -1 when the brand is built empty or when the JSON lacks a readable Id.
	 */
	public int id;
	public String name;
	public String thumbnailUrl;
	public String brandPage;
	public String landingPage;
	/**
	 * Four components taken from one rgba group of the landing page suffix, or null when the
	 * suffix does not yield two colours.
	 */
	public int[] landingPageTopColor;
	public int[] landingPageBottomColor;
	public String landingPrev;
	public String landingNext;
	public String cover;
	public String background;
	public String defCategory;
	public String bumperVideo;
	public String bumperLogo;

	public FSBrand(){
		this.id = -1;
		this.name = null;
		this.thumbnailUrl = null;
		this.brandPage = null;
		this.landingPage = null;
		this.landingPageTopColor = null;
		this.landingPageBottomColor = null;
		this.landingPrev = null;
		this.landingNext = null;
		this.cover = null;
		this.background = null;
		this.defCategory = null;
		this.bumperVideo = null;
		this.bumperLogo = null;
	}

	/**
	 * The colour arrays passed in are kept as given only when landingPage ends in .png or has no
	 * .png; otherwise checkLandingPage replaces or clears them.
	 */
	public FSBrand(final int pId, final String pName, final String pThumbnailUrl, final String pBrandPage, final String pLandingPage, final int[] pLandingPageTopColor, final int[] pLandingPageBottomColor, final String pLandingPrev, final String pLandingNext, final String pCover, final String pBackground, final String pDefCategory, final String pBumperVideo, final String pBumperLogo){
		this.id = pId;
		this.name = pName;
		this.thumbnailUrl = pThumbnailUrl;
		this.brandPage = pBrandPage;
		this.landingPage = pLandingPage;
		this.landingPageTopColor = pLandingPageTopColor;
		this.landingPageBottomColor = pLandingPageBottomColor;
		this.landingPrev = pLandingPrev;
		this.landingNext = pLandingNext;
		this.cover = pCover;
		this.background = pBackground;
		this.defCategory = pDefCategory;
		this.bumperVideo = pBumperVideo;
		this.bumperLogo = pBumperLogo;

		this.checkLandingPage();
	}

	/* Json Object Constructor */
	public FSBrand(final JSONObject pJSON) {
		this();

		this.SetFromJSON(pJSON);
	}

	/* Json Object */
	public void SetFromJSON(final JSONObject pJSON){
		// Each key is read in its own try block, so a missing or mistyped key only logs and leaves
		// that field at its previous value while the rest still load. A null object changes
		// nothing.
		if(pJSON != null){
			try {
				this.id = pJSON.getInt("Id");
			}catch (JSONException e){
				Log.e("fuso", "FSBrand SetFromJSON() - Id - ERROR: " + e.getMessage());
			}
			try {
				this.name = pJSON.getString("Name");
			}catch (JSONException e){
				Log.e("fuso", "FSBrand SetFromJSON() - Name - ERROR: " + e.getMessage());
			}
			try {
				this.thumbnailUrl = pJSON.getString("ThumbnailUrl");
			}catch(JSONException e){
				Log.e("fuso", "FSBrand SetFromJSON() - ThumbnailUrl - ERROR: " + e.getMessage());
			}
			try {
				this.brandPage = pJSON.getString("BrandPage");
			}catch(JSONException e){
				Log.e("fuso", "FSBrand SetFromJSON() - BrandPage - ERROR: " + e.getMessage());
			}
			try {
				this.landingPage = pJSON.getString("LandingPage");
			}catch(JSONException e){
				Log.e("fuso", "FSBrand SetFromJSON() - LandingPage - ERROR: " + e.getMessage());
			}
			try {
				this.landingPrev = pJSON.getString("LandingPrev");
			}catch(JSONException e){
				Log.e("fuso", "FSBrand SetFromJSON() - LandingPrev - ERROR: " + e.getMessage());
			}
			try {
				this.landingNext = pJSON.getString("LandingNext");
			}catch(JSONException e){
				Log.e("fuso", "FSBrand SetFromJSON() - LandingNext - ERROR: " + e.getMessage());
			}
			try {
				this.cover = pJSON.getString("Cover");
			}catch(JSONException e){
				Log.e("fuso", "FSBrand SetFromJSON() - Cover - ERROR: " + e.getMessage());
			}
			try {
				this.background = pJSON.getString("Background");
			}catch(JSONException e){
				Log.e("fuso", "FSBrand SetFromJSON() - Background - ERROR: " + e.getMessage());
			}
			try {
				this.defCategory = pJSON.getString("DefCategory");
			}catch(JSONException e){
				Log.e("fuso", "FSBrand SetFromJSON() - DefCategory - ERROR: " + e.getMessage());
			}
			try {
				this.bumperVideo = pJSON.getString("BumperVideo");
			}catch(JSONException e){
				Log.e("fuso", "FSBrand SetFromJSON() - BumperVideo - ERROR: " + e.getMessage());
			}
			try {
				this.bumperLogo = pJSON.getString("BumperLogo");
			}catch(JSONException e){
				Log.e("fuso", "FSBrand SetFromJSON() - BumperLogo - ERROR: " + e.getMessage());
			}

			// Runs after LandingPage is read, so a suffix in the newly loaded URL is split off
			// before the brand is used.
			this.checkLandingPage();
		}
	}

	/*	Ellenőrzi, hogy a LandingPage végén, van-e RGBA kniódolt színinformáció és szétszedi.	*/
	private void checkLandingPage(){
		// Only a URL with text after its last .png is split; one that ends in .png, or contains no
		// .png, is left unchanged along with both colour arrays.
		if(this.landingPage != null && this.landingPage.length() > 0){
			String tLandingPage = this.landingPage;
			// For bg.pngrgba(10,20,30,255)rgba(0,0,0,128) the URL becomes bg.png, the top colour
			// {10,20,30,255} and the bottom colour {0,0,0,128}. For x.png.jpg the URL becomes
			// x.png, and with no rgba match both colours end up null.
			if(!tLandingPage.endsWith(".png") && tLandingPage.lastIndexOf(".png") != -1){
				/* net image url have metadata after the image file ext. type */
				this.landingPage = tLandingPage.substring(0, this.landingPage.lastIndexOf(".png") + 4);
				/* get metadata string from net image url*/
				String tColorString = tLandingPage.substring(this.landingPage.lastIndexOf(".png") + 4);
				/* set the regexp pattern */
				String colorRegex = "rgba\\((.*?)[,](.*?)[,](.*?)[,](.*?)\\)";
				/* set the filter */
				Pattern pattern = Pattern.compile(colorRegex);
				/* apply the filter on metadata string */
				Matcher matcher = pattern.matcher(tColorString);
				int tCount = 0;
				try {
				// Only the first two matches are used; the break below ignores a third and any
				// later ones.
				while (matcher.find()) {
					if(tCount < 2) {
						/* read the nth color from string */
						switch (tCount) {
							case 0:
								// Each component must be a plain integer without spaces; otherwise
								// Integer.valueOf throws NumberFormatException, which is logged below.
								this.landingPageTopColor = new int[]{
										Integer.valueOf(matcher.group(1)),
										Integer.valueOf(matcher.group(2)),
										Integer.valueOf(matcher.group(3)),
										Integer.valueOf(matcher.group(4))
								};
								break;
							case 1:
								this.landingPageBottomColor = new int[]{
										Integer.valueOf(matcher.group(1)),
										Integer.valueOf(matcher.group(2)),
										Integer.valueOf(matcher.group(3)),
										Integer.valueOf(matcher.group(4))
								};
								break;
						}
						tCount++;
					}else{
						break;
					}
				}
				}catch(NumberFormatException e){
					// A non-numeric component stops parsing, and tCount counts only the colours
					// finished before it, so it is below 2 and both arrays are cleared below.
					Log.e("fuso", "FSBrand checkLandingPage() - Color - ERROR: " + e.getMessage());
				}
				// Colours are kept only as a pair: with fewer than two parsed, a lone top colour
				// is discarded too.
				if(tCount < 2){
					this.landingPageTopColor = null;
					this.landingPageBottomColor = null;
				}
			}
		}
	}

}
