/*
 * Holds one programme from the EPG data, filled from a JSON object by the constructor through
 * SetFromJSON, which keeps the source object and copies each known key into a typed field through
 * its setter. Each key is read in its own try block, so a missing, null or unreadable key leaves
 * only that field at its default (-1 for numbers, null for text and dates) while the later keys
 * still load. The setters can later overwrite single fields, and the stored JSON object is not
 * updated to match.
 */
package tv.fuso.fuso.type.epg;

import android.util.Log;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

import tv.fuso.fuso.util.FSTime;

public class FSEPGProgram {
	/**
	 * The int fields use -1 as the "not given" value, so a payload that carries -1 itself can't be
	 * told apart from a missing key.
	 */
	private int id                  = -1;
	private Date startDate          = null;
	private Date stopDate           = null;
	private String title            = null;
	private String episodeTitle     = null;
	private String description      = null;
	private int episodeNumber       = -1;
	private int episodeCount        = -1;
	private int isRepeat            = -1;
	private int isLive              = -1;
	private int rating              = -1;
	private int year                = -1;
	private String movieType        = null;
	
	/**
	 * The object last passed to SetFromJSON, kept by reference, so changes the caller makes to it
	 * afterwards show through getJsonData.
	 */
	private JSONObject jsonData     = null;
	
	public FSEPGProgram(JSONObject pJSON) {
		SetFromJSON(pJSON);
	}
	
	public JSONObject getJsonData() {
		return jsonData;
	}
	public void setJsonData(JSONObject jsonData) {
		this.jsonData = jsonData;
	}
	
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public Date getStartDate() {
		return startDate;
	}
	public void setStartDate(Date startDate) {
		// Stores a copy of the millisecond value, so later changes to the passed Date do not alter
		// this program; a null argument throws NullPointerException.
		this.startDate = new Date(startDate.getTime());
	}
	public Date getStopDate() {
		return stopDate;
	}
	public void setStopDate(Date stopDate) {
		this.stopDate = new Date(stopDate.getTime());
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getEpisodeTitle() {
		return episodeTitle;
	}
	public void setEpisodeTitle(String episodeTitle) {
		this.episodeTitle = episodeTitle;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}

	public int getEpisodeNumber() {
		return episodeNumber;
	}
	public void setEpisodeNumber(int episodeNumber) {
		this.episodeNumber = episodeNumber;
	}
	public int getEpisodeCount() {
		return episodeCount;
	}
	public void setEpisodeCount(int episodeCount) {
		this.episodeCount = episodeCount;
	}
	public int getIsRepeat() {
		return isRepeat;
	}
	public void setIsRepeat(int isRepeat) {
		this.isRepeat = isRepeat;
	}
	public int getIsLive() {
		return isLive;
	}
	public void setIsLive(int isLive) {
		this.isLive = isLive;
	}
	public int getRating() {
		return rating;
	}
	public void setRating(int rating) {
		this.rating = rating;
	}
	
	public int getYear() {
		return year;
	}
	public void setYear(int year) {
		this.year = year;
	}
	
	public String getMovieType() {
		return movieType;
	}
	public void setMovieType(String movieType) {
		this.movieType = movieType;
	}
	
	/**
	 * Can be called again on an existing instance: keys present in the new object overwrite their
	 * fields, but fields whose keys are missing or null keep their earlier values instead of going
	 * back to -1 or null.
	 */
	public void SetFromJSON(JSONObject tJSON) {
		jsonData = tJSON;
		// isNull is true both for an absent key and for an explicit JSON null, so either skips the
		// setter; when the value can't be read as an int, getInt throws JSONException, which is
		// logged here.
		try{ if(!tJSON.isNull("Id")) setId(tJSON.getInt("Id")); }catch(JSONException e){ Log.e("fuso", "FSEpgProgram.SetFromJSON() - Id - ERROR: " + e.getMessage()); }
		// The raw date text is logged before parsing, and the format passed on is null. Only
		// JSONException is caught, so any other exception from parsing or from the copying setter
		// leaves SetFromJSON and skips all later keys.
		try{ if(!tJSON.isNull("StartDate")) { String tStartDate = tJSON.getString("StartDate"); Log.i("StartDate", tStartDate); setStartDate(FSTime.createDateWithFormat(tStartDate, null)); } }catch(JSONException e){ Log.e("fuso", "FSEpgProgram.SetFromJSON() - StartDate - ERROR: " + e.getMessage()); }
		try{ if(!tJSON.isNull("StopDate")) { String tStopDate = tJSON.getString("StopDate"); Log.i("StopDate", tStopDate); setStopDate(FSTime.createDateWithFormat(tStopDate, null)); } }catch(JSONException e){ Log.e("fuso", "FSEpgProgram.SetFromJSON() - StopDate - ERROR: " + e.getMessage()); }
		try{ if(!tJSON.isNull("Title")) setTitle(tJSON.getString("Title")); }catch(JSONException e){ Log.e("fuso", "FSEpgProgram.SetFromJSON() - Title - ERROR: " + e.getMessage()); }
		try{ if(!tJSON.isNull("EpisodeTitle")) setEpisodeTitle(tJSON.getString("EpisodeTitle")); }catch(JSONException e){ Log.e("fuso", "FSEpgProgram.SetFromJSON() - EpisodeTitle - ERROR: " + e.getMessage()); }
		try{ if(!tJSON.isNull("Description")) setDescription(tJSON.getString("Description")); }catch(JSONException e){ Log.e("fuso", "FSEpgProgram.SetFromJSON() - Description - ERROR: " + e.getMessage()); }
		try{ if(!tJSON.isNull("EpisodeNumber")) setEpisodeNumber(tJSON.getInt("EpisodeNumber")); }catch(JSONException e){ Log.e("fuso", "FSEpgProgram.SetFromJSON() - EpisodeNumber - ERROR: " + e.getMessage()); }
		try{ if(!tJSON.isNull("EpisodeCount")) setEpisodeCount(tJSON.getInt("EpisodeCount")); }catch(JSONException e){ Log.e("fuso", "FSEpgProgram.SetFromJSON() - EpisodeCount - ERROR: " + e.getMessage()); }
		try{ if(!tJSON.isNull("IsRepeat")) setIsRepeat(tJSON.getInt("IsRepeat")); }catch(JSONException e){ Log.e("fuso", "FSEpgProgram.SetFromJSON() - IsRepeat - ERROR: " + e.getMessage()); }
		try{ if(!tJSON.isNull("IsLive")) setIsLive(tJSON.getInt("IsLive")); }catch(JSONException e){ Log.e("fuso", "FSEpgProgram.SetFromJSON() - IsLive - ERROR: " + e.getMessage()); }
		try{ if(!tJSON.isNull("Rating")) setRating(tJSON.getInt("Rating")); }catch(JSONException e){ Log.e("fuso", "FSEpgProgram.SetFromJSON() - Rating - ERROR: " + e.getMessage()); }
		try{ if(!tJSON.isNull("Year")) setYear(tJSON.getInt("Year")); }catch(JSONException e){ Log.e("fuso", "FSEpgProgram.SetFromJSON() - Year - ERROR: " + e.getMessage()); }
		try{ if(!tJSON.isNull("MovieType")) setMovieType(tJSON.getString("MovieType")); }catch(JSONException e){ Log.e("fuso", "FSEpgProgram.SetFromJSON() - MovieType - ERROR: " + e.getMessage()); }
	}
}
