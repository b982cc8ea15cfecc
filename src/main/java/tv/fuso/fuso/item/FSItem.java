/*
 * Holds one catalogue entry (video, audio, news, channel, folder or ad) built from a server JSON
 * object, and carries user actions on it out through the main activity. SetFromJSON reads the
 * object key by key into fields, turning the text type code into a numeric type id and the VOD
 * code into a VOD type id. Those two ids then drive Open, Save, Similar, Share, setAvailableViews
 * and Available. The parsed JSON is kept and handed back with the current bookmark flag and view
 * position written into it. Moving to the previous or next item goes through the column parent,
 * and the image and license objects are filled in place.
 */
package tv.fuso.fuso.item;

import android.support.v4.app.Fragment;
import android.util.Log;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tv.fuso.fuso.FusoMainActivity;
import tv.fuso.fuso.R;
import tv.fuso.fuso.scene.FSNewsReader;
import tv.fuso.fuso.scene.FSVideoLandingPage;
import tv.fuso.fuso.service.FSAsyncServiceHandler;
import tv.fuso.fuso.type.FSColumnData;
import tv.fuso.fuso.type.FSImage;
import tv.fuso.fuso.type.FSItemLicense;
import tv.fuso.fuso.type.FSMedia;
import tv.fuso.fuso.type.FSPortData;
import tv.fuso.fuso.util.FSTime;

public class FSItem extends FSAsyncServiceHandler{
	/**
	 * Numeric type ids set by setType from the text code and switched on by Open, Save, Similar
	 * and Share.
	 */
	public static final byte TYPE_UNKNOWN = 0;
	public static final byte TYPE_CHANNEL = 1;
	public static final byte TYPE_FOLDER = 2;
	public static final byte TYPE_VIDEO = 3;
	public static final byte TYPE_AUDIO = 4;
	public static final byte TYPE_NEWS = 5;
	public static final byte TYPE_AD = 6;
	
	/**
	 * VOD type ids that setVodTypeId picks by matching vodType against the VOD_* codes below.
	 */
	public static final byte VODTYPE_UNKNOWN = 0;
	public static final byte VODTYPE_FREE = 1;
	public static final byte VODTYPE_SVOD = 2;
	public static final byte VODTYPE_TVOD = 3;
	public static final byte VODTYPE_TRAILER = 4;
	
	/**
	 * Text VOD codes as they arrive in the "VodType" key.
	 */
	public static final String VOD_FREE = "f";
	public static final String VOD_SVOD = "s";
	public static final String VOD_TVOD = "t";
	public static final String VOD_TRAILER = "tr";
	
	
	/**
	 * Results of setAvailableViews. The FREE variants cover free and trailer items; the VOD
	 * variants cover every other VOD type, including an unset one.
	 */
	public static final byte NOT_PLAYABLE = 0;
	public static final byte NOT_PLAYABLE_FREE = 1;
	public static final byte NOT_PLAYABLE_VOD = 2;
	public static final byte PLAYABLE_FREE = 3;
	public static final byte PLAYABLE_VOD = 4;
	
	
	
	//-------------------------------------------------------------------
	// GENERAL - Variables
	//-------------------------------------------------------------------
	private int fusoId = 0;
	/**
	 * One of the TYPE_* values. It starts as TYPE_UNKNOWN and changes only through setTypeId,
	 * which setType calls.
	 */
	private int typeId = 0;
	private String type = null;
	private String title = null;
	private String artist = null;
	private String description = null;
	private String bgColor;
	private String siteName = null;
	private int parentId = 0;
	private String url = null;
	/**
	 * Field initializers run after the super constructor returns, so currentActivity is already
	 * set when these images are created. SetFromJSON fills them in place rather than replacing
	 * them.
	 */
	private FSImage image = new FSImage(currentActivity);
	private FSImage siteImage = new FSImage(currentActivity);
	private FSImage imageMini = new FSImage(currentActivity);
	private FSImage coverImage = new FSImage(currentActivity);
	/**
	 * Null when the JSON has no "Media" key or an empty array, so callers check for null before
	 * reading the first entry.
	 */
	private FSMedia[] media = null;
	private int viewCount = 0;
	private int newItemCount = 0;
	/**
	 * These counters and numbers stay at -1 until a setter or SetFromJSON gives them a value. A
	 * missing or null key leaves -1 in place.
	 */
	private int totalCount  = -1;
	private int freeCount  = -1;
	private int brandId = -1;
	private int seasonNumber = -1;
	private int episodeNumber = -1;
	private int parentalAge = -1;
	private boolean folder = false;
	/**
	 * Read by setType, so it must be set before the type code is applied; a true value turns a
	 * container code into TYPE_FOLDER.
	 */
	private boolean showTitle = true;
	private boolean bookmarked = false;
	private boolean viewed = false;
	private boolean live;
	/**
	 * Stays -1 until set. getJSONData writes it back into the stored JSON under "ViewPos".
	 */
	private int viewPos = -1;
	private int seriesId = -1;
	private String premiumStatus;
	private String trailerUrl;
	private String vodType;
	private int vodTypeId = 0;
	private String album;
	private Date pubDate = null;
	/**
	 * Filled from "PubDate" by SetFromJSON. The plain pubDate field is set only through
	 * setPubDate.
	 */
	private FSTime formatedPubDate = null;
	private FSItemLicense license = new FSItemLicense();
	private FSColumnData columnParent = null;
	private String viewId = null;
	private String parentType = null;
	private String fusoLink;
	
	private FSPortData portData = null;
	/**
	 * The object last passed to SetFromJSON. getJSONData updates it and returns it, so the
	 * caller's own JSONObject is changed too.
	 */
	private JSONObject jsonData = null;
	
	
	//-------------------------------------------------------------------
    // CONSTRUCTORS
	//-------------------------------------------------------------------
	public FSItem(final FusoMainActivity pActivity) {
		// The bare constructor leaves every field at its default; the other constructors chain to
		// it first.
		super(pActivity);		
	}
	
	
	public FSItem(final FusoMainActivity pActivity, final FSColumnData pColumnData) {
		this(pActivity);
		if (pColumnData != null){			
			setColumnParent(pColumnData);
		}
	}
	
	
	public FSItem(final FusoMainActivity pActivity, final JSONObject pJSON) {
		this(pActivity);		
		this.SetFromJSON(pJSON);		
	}
	
	
	public FSItem(final FusoMainActivity pActivity, final JSONObject pJSON, final FSColumnData pColumnData) {
		this(pActivity);		
		if (pColumnData != null){			
			setColumnParent(pColumnData);
		}
		this.SetFromJSON(pJSON);	
	}

	
	/**
	 * Throws JSONException when the text is not a JSON object. The column parent has already been
	 * set by then, but no field has been parsed.
	 */
	public FSItem(final FusoMainActivity pActivity, final String pJSONString, final FSColumnData pColumnData) throws JSONException {
		this(pActivity);
		if (pColumnData != null){			
			setColumnParent(pColumnData);
		}
		
		final JSONObject tObj = new JSONObject(pJSONString);
		this.SetFromJSON(tObj);
	}
	
	
	/**
	 * Writes the live bookmark flag and view position into the stored JSON before returning it, so
	 * the object matches the current state and not just what the server sent. Each put is wrapped
	 * separately, so a failure is only logged. Returns null when SetFromJSON has never run.
	 */
	public JSONObject getJSONData(){
		if (jsonData != null){
			try{
				jsonData.put("Bookmarked", this.isBookmarked());
			} catch(JSONException e){
				Log.d("FSItem.getJSONData()", "Exception  e - " + e);
			}
			
			try{
				jsonData.put("ViewPos", this.getViewPos());
			} catch(JSONException e){
				Log.d("FSItem.getJSONData()", "Exception  e - " + e);
			}
			
			return jsonData;
		}
		return null;
	}
	
	
	/**
	 * Returns the stored JSON as it stands now, without the refresh getJSONData does; with no data
	 * it returns the text of an empty object, "{}".
	 */
	public String getJSONStringData(){	
		
		if (jsonData != null){
			return jsonData.toString();
		}
		return new JSONObject().toString();
	}
	
	
	@Override
	protected void finalize() throws Throwable {		
		super.finalize();
	}
	
	
	/**
	 * Gives back the trimmed text, or "" for null, for blank text, or for the word "null". For
	 * example "  Jazz " becomes "Jazz" and " null " becomes "".
	 */
	public String _isEmpty(final String tS){
		if (tS == null){
			return "";
		}
		if ( !tS.trim().isEmpty() && !tS.trim().equals("null") && !tS.trim().equals("") && tS.trim() != null){
			return tS.trim();
		} else {
			return "";
		}
	}



	public FSItemLicense getLicense() {
		return license;
	}



	public boolean isBookmarked() {
		return bookmarked;
	}



	public void setBookmarked(final boolean pBookmarked) {
		this.bookmarked = pBookmarked;
	}



	public boolean isFolder() {
		return folder;
	}



	public void setFolder(final boolean pFolder) {
		this.folder = pFolder;
	}



	public boolean isLive() {
		return live;
	}



	public void setLive(final boolean pLive) {
		this.live = pLive;
	}



	public boolean isShowTitle() {
		return showTitle;
	}



	public void setShowTitle(final boolean pShowTitle) {
		this.showTitle = pShowTitle;
	}



	public String getPremiumStatus() {
		return premiumStatus;
	}



	public void setPremiumStatus(final String pPremiumStatus) {
		this.premiumStatus = pPremiumStatus;
	}



	public int getFusoId() {
		return fusoId;
	}



	public void setFusoId(final int pFusoId) {
		this.fusoId = pFusoId;
	}



	public int getTypeId() {
		return typeId;
	}



	public void setTypeId(final int pTypeId) {
		this.typeId = pTypeId;
	}



	/**
	 * Goes through _isEmpty, so callers get "" and never null, even if the server sent "null" as
	 * text.
	 */
	public String getTitle() {		
		return _isEmpty(title);
	}



	public void setTitle(final String pTitle) {
		this.title = pTitle;
	}



	public String getArtist() {
		return _isEmpty(artist);
	}



	public void setArtist(final String pArtist) {
		this.artist = pArtist;
	}



	public String getDescription() {
		return _isEmpty(description);
	}



	public void setDescription(String pDescription) {
		this.description = pDescription;
	}



	public String getBgColor() {
		return bgColor;
	}



	public void setBgColor(String pBgColor) {
		this.bgColor = pBgColor;
	}



	public String getType() {
		return type;
	}



	/**
	 * Maps the server's type code to a type id. Video, audio and news codes map straight across.
	 * The container codes depend on showTitle, and an unmatched code gives TYPE_UNKNOWN. The
	 * argument must not be null.
	 */
	public void setType(String tType) {
		this.type = tType;


		if (type.equals("vi")){
			setTypeId(TYPE_VIDEO); 	
		} else if (type.equals("ai") || type.equals("aig") || type.equals("agi")){
			setTypeId(TYPE_AUDIO);
		} else if (type.equals("ri")){
			setTypeId(TYPE_NEWS);
		}  else if (type.equals("vc") || type.equals("vs") || type.equals("gc") ||type.equals("gs") ||type.equals("nc") ||type.equals("ns") ||type.equals("rc") ||type.equals("rs") ||type.equals("ac") ||type.equals("as") ){
			if (showTitle){ //Podcasts
				setTypeId(TYPE_FOLDER);
			} else {
				setTypeId(TYPE_CHANNEL);
			}
		} else if (type.equals("ad")){ //Ad
			setTypeId(TYPE_AD);
		} else {
			setTypeId(TYPE_UNKNOWN);
		}
	}



	/**
	 * The null check gives "" before _isEmpty runs; _isEmpty would return "" for null as well.
	 */
	public String getSiteName() {
		return siteName == null ? "" : _isEmpty(siteName);
	}



	public void setSiteName(String tSiteName) {
		this.siteName = tSiteName;
	}



	public int getParentId() {
		return parentId;
	}



	public void setParentId(int tParentId) {
		this.parentId = tParentId;
	}



	public String getUrl() {
		return url;
	}



	public void setUrl(String tUrl) {
		this.url = tUrl;
	}



	public FSImage getImage() {
		return image;
	}



	public void setImage(FSImage tImage) {
		this.image = tImage;
	}



	public FSImage getSiteImage() {
		return siteImage;
	}



	public void setSiteImage(FSImage tSiteImage) {
		this.siteImage = tSiteImage;
	}



	public FSImage getCoverImage() {
		return coverImage;
	}



	public void setCoverImage(FSImage pCoverImage) {
		this.coverImage = pCoverImage;
	}



	public FSMedia[] getMedia() {
		return media;
	}



	public void setMedia(FSMedia[] tMedia) {
		this.media = tMedia;
	}
	
	
	/**
	 * Writes only slot 0. With no array it makes a one-slot array; with an existing array it
	 * replaces the first entry and leaves the length as it was.
	 */
	public void addMedia(FSMedia tMedia) {
		if (media == null){
			media = new FSMedia[1];
		}
		media[0] = tMedia;
	}
	
	
	/**
	 * Gives null for an index at or past the end, or when there is no media array.
	 */
	public FSMedia getMediaByIndex(int tIndex){
		if (media != null && tIndex < media.length){
			return media[tIndex];
		}
		return null;
	}



	public int getViewCount() {
		return viewCount;
	}



	public void setViewCount(int pViewCount) {
		this.viewCount = pViewCount;
	}



	public int getNewItemCount() {
		return newItemCount;
	}



	public void setNewItemCount(int pNewItemCount) {
		this.newItemCount = pNewItemCount;
	}



	public int getTotalCount() {
		return totalCount;
	}



	public void setTotalCount(int pTotalCount) {
		this.totalCount = pTotalCount;
	}
	
	


	public int getFreeCount() {
		return freeCount;
	}



	public void setFreeCount(int pFreeCount) {
		this.freeCount = pFreeCount;
	}



	public int getBrandId() {
		return brandId;
	}



	public void setBrandId(int pBrandId) {
		this.brandId = pBrandId;
	}



	public int getEpisodeNumber() {
		return episodeNumber;
	}



	public void setEpisodeNumber(int pEpisodeNumber) {
		this.episodeNumber = pEpisodeNumber;
	}



	public int getSeasonNumber() {
		return seasonNumber;
	}



	public void setSeasonNumber(int pSeasonNumber) {
		this.seasonNumber = pSeasonNumber;
	}



	/**
	 * Rounds the stored age up to the nearest band of 0, 6, 12, 16 or 18. For example 14 gives 16,
	 * 7 gives 12, 17 or more gives 18, and any value below 1, including the unset -1, gives 0.
	 */
	public int getParentalAgeRound() {
		if (parentalAge < 1){
			return 0;
		} else if (parentalAge < 7){
			return 6;
		} else if (parentalAge < 13){
			return 12;
		} else if (parentalAge < 17){
			return 16;
		} else{
			return 18;
		} 
	}
	
	
	/**
	 * Uses the same thresholds as getParentalAgeRound, so the badge drawable always matches the
	 * rounded age; any value below 1 shows the any-age badge.
	 */
	public int getParentalAgeResourceId() {
		if (parentalAge < 1){
			return R.drawable.ii_age_any;
		} else if (parentalAge < 7){
			return R.drawable.ii_age_6;
		} else if (parentalAge < 13){
			return R.drawable.ii_age_12;
		} else if (parentalAge < 17){
			return R.drawable.ii_age_16;
		} else{
			return R.drawable.ii_age_18;
		} 
	}



	public int getParentalAge() {
		return parentalAge;
	}



	public void setParentalAge(int pParentalAge) {
		this.parentalAge = pParentalAge;
	}



	public int getViewPos() {
		return viewPos;
	}



	public void setViewPos(final int pViewPos) {
		this.viewPos = pViewPos;
	}



	public int getSeriesId() {
		return seriesId;
	}



	public void setSeriesId(final int pSeriesId) {
		this.seriesId = pSeriesId;
	}



	public boolean isViewed() {
		return viewed;
	}



	public void setViewed(final boolean pViewed) {
		this.viewed = pViewed;
	}



	public String getTrailerUrl() {
		return trailerUrl;
	}



	public void setTrailerUrl(String pTrailerUrl) {
		this.trailerUrl = pTrailerUrl;
	}



	public String getVodType() {
		return vodType;
	}



	/**
	 * Stores the code and recomputes vodTypeId straight away, so the two fields stay in step when
	 * set through here.
	 */
	public void setVodType(final String pVodType) {
		this.vodType = pVodType;
		setVodTypeId();
	}



	public int getVodTypeId() {
		return vodTypeId;
	}



	/**
	 * vodType must be non-null, since equals is called on it. An unmatched code, such as "x",
	 * gives VODTYPE_UNKNOWN.
	 */
	public void setVodTypeId() {
		if (vodType.equals(VOD_FREE)){
			this.vodTypeId = FSItem.VODTYPE_FREE;
		} else if (vodType.equals(VOD_SVOD)){
			this.vodTypeId = FSItem.VODTYPE_SVOD;
		} else if (vodType.equals(VOD_TVOD)){
			this.vodTypeId = FSItem.VODTYPE_TVOD;
		} else if (vodType.equals(VOD_TRAILER)){
			this.vodTypeId = FSItem.VODTYPE_TRAILER;
		} else {
			this.vodTypeId = FSItem.VODTYPE_UNKNOWN;
		}
	}


	
	public String getFusoLink() {
		return fusoLink;
	}



	public void setFusoLink(final String pFusoLink) {
		this.fusoLink = pFusoLink;
	}



	public String getAlbum() {		
		// Swaps each copy of the fixed character sequence in the album text for an apostrophe,
		// then trims through _isEmpty; a null album gives "".
		return album == null ? "" : _isEmpty(album.replaceAll("\u0102\u02d8\u00e2\u201a\u00ac\u00e2\u201e\u02d8", "'"));
	}



	public void setAlbum(final String tAlbum) {
		this.album = tAlbum;
	}
	
	
	public Date getPubDate() {
		return pubDate;
	}


	public void setPubDate(final Date tPubDate) {
		this.pubDate = tPubDate;
	}
	
	
	public FSTime getFormatedPubDate() {		
		return formatedPubDate;
	}



	public void setFormatedPubDate(final FSTime tFormatedPubDate) {
		this.formatedPubDate = tFormatedPubDate;
	}



	public FSColumnData getColumnParent() {
		return columnParent;
	}



	public void setColumnParent(final FSColumnData pColumn) {
		this.columnParent = pColumn;
	}



	public String getViewId() {
		return viewId;
	}



	public void setViewId(String tViewId) {
		this.viewId = tViewId;
	}




	public String getParentType() {
		return parentType;
	}


	
	public void setParentType(final String pParentType) {
		this.parentType = pParentType;
	}



	public FSPortData getPortData() {
		return portData;
	}


	public void setPortData(final FSPortData pPortData) {
		this.portData = pPortData;
	}



	//-------------------------------------------------------------------
    // GENERAL - Functions
   	//-------------------------------------------------------------------
	

	
	public void SetADFromJSON(final JSONObject tJSON) {
		//Set whether it a folder or a single item
		try{
			// Ad entries read only type, folder, id, title, description and url, and never store
			// the JSON. showTitle keeps its current value here, which is true unless it was
			// changed, so a container code becomes a folder.
			if(!tJSON.isNull("Type")){
				setType(tJSON.getString("Type"));
			}
		} catch (JSONException e){
			Log.e("SetFromJSON()", "Type - ERROR: " + e.getMessage());
		}
		
		// Each key has its own try block, so one malformed value is logged and the keys after it
		// are still read.
		try{
			if(!tJSON.isNull("Folder")){
				setFolder(tJSON.getBoolean("Folder"));
			}
		} catch (JSONException e){
			Log.e("SetFromJSON()", "Folder - ERROR: " + e.getMessage());
		}	
		
		try{
			if(!tJSON.isNull("Id")){
				setFusoId(tJSON.getInt("Id"));
			}
		} catch (JSONException e){
			Log.e("SetFromJSON()", "Id - ERROR: " + e.getMessage());
		}

		try{
			if(!tJSON.isNull("Title")){
				setTitle(tJSON.getString("Title"));
			}
		} catch (JSONException e){
			Log.e("SetFromJSON()", "Title - ERROR: " + e.getMessage());
		}
		
		try{
			if(!tJSON.isNull("Description")){
				setDescription(tJSON.getString("Description"));
			}
		} catch (JSONException e){
			Log.e("SetFromJSON()", "Description - ERROR: " + e.getMessage());
		}
		
		try{
			if(!tJSON.isNull("Url")){
				String tmpUrl = tJSON.getString("Url");
				// Cuts the trailing "ad.xml" so the stored URL ends at its folder; for example
				// "…/spot/ad.xml" becomes "…/spot/".
				if (tmpUrl.endsWith("ad.xml")){
					tmpUrl = tmpUrl.replace("ad.xml", "");
				}
				setUrl(tmpUrl); 
			}
		} catch (JSONException e){
			Log.e("SetFromJSON()", "Url - ERROR: " + e.getMessage());
		}
	}
	

	/**
	 * Fills the fields from a server item object. A key that is absent or JSON null keeps the
	 * field's current value. A wrong-typed value is logged and skipped. "Media" is the one key
	 * whose absence clears the field. Nested objects and arrays need all their required subkeys.
	 */
	public void SetFromJSON(final JSONObject tJSON) {
		Log.i("FSItem SetFromJSON()", "Start");
		
		// Kept before any parsing so getJSONData can return it even if later keys fail.
		jsonData = tJSON;
		
		try{
			// Read before "Type" because setType looks at showTitle to tell a folder from a
			// channel.
			if(!tJSON.isNull("ShowTitle")){
				setShowTitle(tJSON.getBoolean("ShowTitle"));
			}
		} catch (JSONException e){
			Log.e("FSItem SetFromJSON()", "ShowTitle - ERROR: " + e.getMessage());
		}

		//Set whether it a folder or a single item
		try{
			if(!tJSON.isNull("Type")){
				setType(tJSON.getString("Type"));
			}
		} catch (JSONException e){
			Log.e("FSItem SetFromJSON()", "Type - ERROR: " + e.getMessage());
		}
		
		try{
			if(!tJSON.isNull("Folder")){
				setFolder(tJSON.getBoolean("Folder"));
			}
		} catch (JSONException e){
			Log.e("FSItem SetFromJSON()", "Folder - ERROR: " + e.getMessage());
		}	
		
		try{
			if(!tJSON.isNull("Id")){
				setFusoId(tJSON.getInt("Id"));
			}
		} catch (JSONException e){
			Log.e("FSItem SetFromJSON()", "Id - ERROR: " + e.getMessage());
		}

		try{
			if(!tJSON.isNull("ParentType")){
				setParentType(tJSON.getString("ParentType"));
			}
		} catch (JSONException e){
			Log.e("FSItem SetFromJSON()", "ParentType - ERROR: " + e.getMessage());
		}
		
		try{
			if(!tJSON.isNull("ParentId")){
				setParentId(tJSON.getInt("ParentId"));
			}
		} catch (JSONException e){
			Log.e("FSItem SetFromJSON()", "ParentId - ERROR: " + e.getMessage());
		}
		
		try{
			if(!tJSON.isNull("SiteName")){
				setSiteName(tJSON.getString("SiteName"));
			}
		} catch (JSONException e){
			Log.e("FSItem SetFromJSON()", "SiteName - ERROR: " + e.getMessage());
		}
		
		try{
			if(!tJSON.isNull("ViewPos")){
				setViewPos(tJSON.getInt("ViewPos"));
			}
		} catch (JSONException e){
			Log.e("FSItem SetFromJSON()", "ViewPos - ERROR: " + e.getMessage());
		}
		
		try{
			if(!tJSON.isNull("SeriesId")){
				setSeriesId(tJSON.getInt("SeriesId"));
			}
		} catch (JSONException e){
			Log.e("FSItem SetFromJSON()", "SeriesId - ERROR: " + e.getMessage());
		}
		
		
		try{     
			if(!tJSON.isNull("Title")){
				setTitle(tJSON.getString("Title"));
			}
		} catch (JSONException e){
			Log.e("FSItem SetFromJSON()", "Title - ERROR: " + e.getMessage());
		}
		
		Log.i("FUSO", "Title == " + getTitle());
		
		try{
			if(!tJSON.isNull("Description")){
				setDescription(tJSON.getString("Description"));
			}
		} catch (JSONException e){
			Log.e("FSItem SetFromJSON()", "Description - ERROR: " + e.getMessage());
		}
		
		try{
			if(!tJSON.isNull("Artist")){
				String tmpArtist = tJSON.getString("Artist");
				// A single space or the word "null" is stored as "", so getArtist returns empty
				// text for these.
				if (tmpArtist != null && !tmpArtist.equals(" ") && !tmpArtist.equals("null")){
					setArtist(tmpArtist);
				} else {
					setArtist("");
				}
			}
		} catch (JSONException e){
			Log.e("FSItem SetFromJSON()", "Artist - ERROR: " + e.getMessage());
		}
		
		try{
			if(!tJSON.isNull("Album")){
				setAlbum(tJSON.getString("Album"));
			}
		} catch (JSONException e){
			Log.e("FSItem SetFromJSON()", "Album - ERROR: " + e.getMessage());
		}
		
		try{
			if(!tJSON.isNull("Url")){
				setUrl(tJSON.getString("Url")); 
			}
		} catch (JSONException e){
			Log.e("FSItem SetFromJSON()", "Url - ERROR: " + e.getMessage());
		}
		
		try{
			if(!tJSON.isNull("ViewCount")){
				setViewCount(tJSON.getInt("ViewCount"));
			}
		} catch (JSONException e){
			Log.e("FSItem SetFromJSON()", "ViewCount - ERROR: " + e.getMessage());
		}
		
		try{
			if(!tJSON.isNull("Bookmarked")){
				setBookmarked(tJSON.getBoolean("Bookmarked"));
			}
		} catch (JSONException e){
			Log.e("FSItem SetFromJSON()", "Bookmarked - ERROR: " + e.getMessage());
		}
		
		try{
			if(!tJSON.isNull("Viewed")){
				setViewed(tJSON.getBoolean("Viewed"));
			}
		} catch (JSONException e){
			Log.e("FSItem SetFromJSON()", "Viewed - ERROR: " + e.getMessage());
		}
		
		try{			
			if(!tJSON.isNull("PubDate")){
				final String tmpPubDate = tJSON.getString("PubDate");
				Log.i("PubDate", tmpPubDate);
				// Only the formatted FSTime wrapper is built from the string; pubDate itself is
				// left unchanged.
				setFormatedPubDate(new FSTime(currentActivity, tmpPubDate));
			}
		} catch (JSONException e){
			Log.e("FSItem SetFromJSON()", "PubDate - ERROR: " + e.getMessage());
		}
		
		try{
			// Url, Width and Height are all required. A missing one throws into the catch, and the
			// image keeps whatever was set before the failure. An empty or "null" URL is stored as
			// "".
			if(!tJSON.isNull("Image")){
				final JSONObject tmpImage = tJSON.getJSONObject("Image");
				String tmpUrl = tmpImage.getString("Url");
				if (tmpUrl.equals("") || tmpUrl == null || tmpUrl.equals("null")){
					tmpUrl = "";
				}
				image.setUrl(tmpUrl);
				image.setWidth(tmpImage.getInt("Width"));	
				image.setHeight(tmpImage.getInt("Height"));	
			}
		} catch (JSONException e){
			Log.e("FSItem SetFromJSON()", "Image - ERROR: " + e.getMessage());
		}
		
		try{
			if(!tJSON.isNull("SiteImage")){
				final JSONObject tmpImage = tJSON.getJSONObject("SiteImage");
				String tmpUrl = tmpImage.getString("Url");
				if (tmpUrl.equals("") || tmpUrl == null || tmpUrl.equals("null")){
					tmpUrl = "";
				}
				siteImage.setUrl(tmpUrl);
				siteImage.setWidth(tmpImage.getInt("Width"));	
				siteImage.setHeight(tmpImage.getInt("Height"));	
			}
		} catch (JSONException e){
			Log.e("FSItem SetFromJSON()", "siteImage - ERROR: " + e.getMessage());
		}
		
		try{
			if(!tJSON.isNull("ImageMini")){
				final JSONObject tmpImage = tJSON.getJSONObject("ImageMini");
				String tmpUrl = tmpImage.getString("Url");
				if (tmpUrl.equals("") || tmpUrl == null || tmpUrl.equals("null")){
					tmpUrl = "";
				}
				imageMini.setUrl(tmpUrl);
				imageMini.setWidth(tmpImage.getInt("Width"));	
				imageMini.setHeight(tmpImage.getInt("Height"));	
			}
		} catch (JSONException e){
			Log.e("FSItem SetFromJSON()", "ImageMini - ERROR: " + e.getMessage());
		}
		
		try{
			if(!tJSON.isNull("CoverImage")){
				final JSONObject tmpImage = tJSON.getJSONObject("CoverImage");
				String tmpUrl = tmpImage.getString("Url");
				if (tmpUrl.equals("") || tmpUrl == null || tmpUrl.equals("null")){
					tmpUrl = "";
				}
				coverImage.setUrl(tmpUrl);
				coverImage.setWidth(tmpImage.getInt("Width"));	
				coverImage.setHeight(tmpImage.getInt("Height"));	
			}
		} catch (JSONException e){
			Log.e("FSItem SetFromJSON()", "CoverImage - ERROR: " + e.getMessage());
		}
		
		try{
			// Builds a new array sized to the JSON array, one FSMedia per element. AudioTrack,
			// Url, SubUrl, ContentType, Width and Height are required. If one is missing, the
			// outer catch ends the loop and the later slots stay null.
			if(!tJSON.isNull("Media")){					
				final JSONArray tmpMediaArray = tJSON.getJSONArray("Media");
				if (tmpMediaArray.length() > 0){
					media = new FSMedia[tmpMediaArray.length()];
					for (int i = 0; i < tmpMediaArray.length(); i++){
						final JSONObject tmpMedia = tmpMediaArray.getJSONObject(i);
						media[i] = new FSMedia();
						
						media[i].setAudioTrack(tmpMedia.getString("AudioTrack"));
						media[i].setUrl(tmpMedia.getString("Url"));
						media[i].setSubUrl(tmpMedia.getString("SubUrl"));
						media[i].setContentType(tmpMedia.getString("ContentType"));
						
						// Size is optional; on failure it is logged and the FSMedia keeps its own
						// default size.
						try{ 
							final int tmpSize = tmpMedia.getInt("Size");
							media[i].setSize(tmpSize);
						} catch (JSONException e){
							Log.e("FSItem SetFromJSON()", "Size - ERROR: " + e.getMessage());
						} 
						
						// A missing duration is stored as -1 so the item can still be listed.
						try{
							media[i].setDuration(tmpMedia.getInt("Duration"));
						} catch (JSONException e){
							Log.e("FSItem SetFromJSON()", "Media - Duration - ERROR: " + e.getMessage());
							media[i].setDuration(-1);
						}
						
						media[i].setWidth(tmpMedia.getInt("Width"));	
						media[i].setHeight(tmpMedia.getInt("Height"));	
					}
				} else {
					Log.i("FSItem SetFromJSON()", "11 - media == null");
					media = null;
				}
			} else {
				Log.i("FSItem SetFromJSON()", "11 - media == null");
				media = null;
			}
		} catch (JSONException e){
			Log.e("FSItem SetFromJSON()", "Media - ERROR: " + e.getMessage());
		}
		
		try{
			if(!tJSON.isNull("NewItemCount")){
				setNewItemCount(tJSON.getInt("NewItemCount"));
			}
		} catch (JSONException e){
			Log.e("FSItem SetFromJSON()", "NewItemCount - ERROR: " + e.getMessage());
		}
		
		try{
			if(!tJSON.isNull("TotalCount")){
				setTotalCount(tJSON.getInt("TotalCount"));
			}
		} catch (JSONException e){
			Log.e("FSItem SetFromJSON()", "TotalCount - ERROR: " + e.getMessage());
		}
		
		try{
			if(!tJSON.isNull("FreeCount")){
				setFreeCount(tJSON.getInt("FreeCount"));
			}
		} catch (JSONException e){
			Log.e("FSItem SetFromJSON()", "FreeCount - ERROR: " + e.getMessage());
		}
		
		try{
			if(!tJSON.isNull("BrandId")){
				setBrandId(tJSON.getInt("BrandId"));
			}
		} catch (JSONException e){
			Log.e("FSItem SetFromJSON()", "BrandId - ERROR: " + e.getMessage());
		}
		
		try{
			if(!tJSON.isNull("SeasonNumber")){
				setSeasonNumber(tJSON.getInt("SeasonNumber"));
			}
		} catch (JSONException e){
			Log.e("FSItem SetFromJSON()", "SeasonNumber - ERROR: " + e.getMessage());
		}
		
		try{
			if(!tJSON.isNull("EpisodeNumber")){
				setEpisodeNumber(tJSON.getInt("EpisodeNumber"));
			}
		} catch (JSONException e){
			Log.e("FSItem SetFromJSON()", "EpisodeNumber - ERROR: " + e.getMessage());
		}
		
		try{
			if(!tJSON.isNull("ParentalAge")){
				setParentalAge(tJSON.getInt("ParentalAge"));
			}
		} catch (JSONException e){
			Log.e("FSItem SetFromJSON()", "ParentalAge - ERROR: " + e.getMessage());
		}
		
		try{
			if(!tJSON.isNull("Live")){
				setLive(tJSON.getBoolean("Live"));
			}
		} catch (JSONException e){
			Log.e("FSItem SetFromJSON()", "Live - ERROR: " + e.getMessage());
		}
		
		try{
			if(!tJSON.isNull("PremiumStatus")){
				setPremiumStatus(tJSON.getString("PremiumStatus"));
			}
		} catch (JSONException e){
			Log.e("FSItem SetFromJSON()", "PremiumStatus - ERROR: " + e.getMessage());
		}
		
		try{
			if(!tJSON.isNull("TrailerUrl")){
				setTrailerUrl(tJSON.getString("TrailerUrl")); 
			}
		} catch (JSONException e){
			Log.e("FSItem SetFromJSON()", "TrailerUrl - ERROR: " + e.getMessage());
		}
		
		try{
			if(!tJSON.isNull("VodType")){
				setVodType(tJSON.getString("VodType"));
			}
		} catch (JSONException e){
			Log.e("FSItem SetFromJSON()", "VodType - ERROR: " + e.getMessage());
		}
		
		try{
			if(!tJSON.isNull("FusoLink")){
				setFusoLink(tJSON.getString("FusoLink")); 
			}
		} catch (JSONException e){
			Log.e("FSItem SetFromJSON()", "FusoLink - ERROR: " + e.getMessage());
		}
		
		try{
			if(!tJSON.isNull("License")){
				final JSONObject tmpLic = tJSON.getJSONObject("License");
				// The license object is filled in place with the activity passed along;
				// CheckLicense and Available read it later.
				license.SetFromJSON(tmpLic, currentActivity);
			}
		} catch (JSONException e){
			Log.e("FSItem SetFromJSON()", "License - ERROR: " + e.getMessage());
		}
		
		try{
			if(!tJSON.isNull("BgColor")){
				setBgColor(tJSON.getString("BgColor"));
			}
		} catch (JSONException e){
			Log.e("FSItem SetFromJSON()", "BgColor - ERROR: " + e.getMessage());
		}
		
		// Added last so both numbers have been parsed. With season 2 and episode 5 a title "Show"
		// becomes "Show 2<season label> 5<episode label>", using the activity's string resources.
		// The title is read again from JSON on each call, so the text is added only once when
		// "Title" is present.
		if (getSeasonNumber() > 0 && getEpisodeNumber() > 0){
			setTitle(getTitle() + " " + getSeasonNumber() + currentActivity.getResources().getString(R.string.item_seasonnumber_label) + " " + getEpisodeNumber() + currentActivity.getResources().getString(R.string.item_episodenumber_label));
		}
		
		
		Log.i("SetFromJSON()", "End");
	}


	/**
	 * Creates portData on first use, then fills it from the "data" object of the response. If
	 * "data" is missing, the stack trace is printed and portData keeps its earlier contents.
	 */
	public void setMovieInfo(JSONObject pJSON){
		Log.i("fuso", "FSItem.setMovieInfo()");
		
		if (portData == null){
			portData = new FSPortData();
		}
		
		try {
			portData.SetFromJSON(pJSON.getJSONObject("data"));
		} catch (JSONException e) {			
			e.printStackTrace();
		}
	}
	


	
	/**
	 * These four methods need a column parent set through a constructor or setColumnParent; the
	 * column works out the neighbour, with or without the filter list.
	 */
	public FSItem getPrev(){
		return this.columnParent.getPrevItem(this);
	}
	

	public FSItem getPrev(final ArrayList<String> pFilter){
		return this.columnParent.getPrevItem(this, pFilter);
	}
	
	
	public FSItem getNext(){
		return this.columnParent.getNextItem(this);
	}
	

	public FSItem getNext(final ArrayList<String> pFilter){
		return this.columnParent.getNextItem(this, pFilter);
	}
	
	
	/**
	 * Unlike setBookmarked, this also tells the main activity to refresh its bookmark display.
	 */
	public void UpdateBookmarkedState(final boolean pBookmarked){
		bookmarked = pBookmarked;
		((FusoMainActivity)currentActivity).UpdateBookmarkedState();
	}
	
	
	/**
	 * Makes this the activity's current item after saving the previous one, then acts by scene and
	 * type id. Scene 1 opens containers as a new column and asks for a scene change for video and
	 * news. In the news reader, news loads in place and other types record the previous item as
	 * the last item. In the video landing page, videos do nothing further.
	 */
	public void Open(){
		Log.d("fuso", "Open Item");
		final FSItem tItem = ((FusoMainActivity)currentActivity).getCurrentItem();
		((FusoMainActivity)currentActivity).setCurrentItem(this);
		
		if (((FusoMainActivity)currentActivity).getCurrentSceneId() == 1){
			switch (typeId){
				case FSItem.TYPE_AUDIO:
					break;
					
				case FSItem.TYPE_CHANNEL:
				case FSItem.TYPE_FOLDER:
					if((currentActivity).getSupportActionBar() != null && !(currentActivity).getSupportActionBar().isShowing()){
						(currentActivity).getSupportActionBar().show();
					}
					((FusoMainActivity)currentActivity).setCurrentColumn(new FSColumnData(currentActivity, "GetPodcast", type, title, fusoId + "", null), false, true, true);
					break;
					
				case FSItem.TYPE_VIDEO:
					((FusoMainActivity)currentActivity).SceneChange(3, true);
					break;
					
				case FSItem.TYPE_NEWS:
					((FusoMainActivity)currentActivity).SceneChange(2, true);
					break;
			}
		} else {
			final Fragment tScene = ((FusoMainActivity)currentActivity).getCurrentScene();
			if (tScene instanceof FSNewsReader){				
				(((FusoMainActivity)currentActivity).getDrawerLayout()).closeDrawer(((FusoMainActivity)currentActivity).getMainMenuLayout());	
				
				// News replaces the reader's content directly, and the last item is cleared
				// because no other item is left to come back to.
				if (typeId == FSItem.TYPE_NEWS){
					((FSNewsReader)tScene).setLastItem(null);
					((FSNewsReader)tScene).LoadCurrentItem(this);
				} else {
					((FSNewsReader)tScene).setLastItem(tItem);
					switch (typeId){
						case FSItem.TYPE_AUDIO:
							break;
							
						case FSItem.TYPE_VIDEO:
							((FusoMainActivity)currentActivity).SceneChange(3, true);
							break;
					}
				}
			} else if (tScene instanceof FSVideoLandingPage){
				if (typeId != FSItem.TYPE_VIDEO){
					(((FusoMainActivity)currentActivity).getDrawerLayout()).closeDrawer(((FusoMainActivity)currentActivity).getMainMenuLayout());	
					
					switch (typeId){	
						case FSItem.TYPE_AUDIO:
							break;
							
						case FSItem.TYPE_NEWS:
							((FusoMainActivity)currentActivity).SceneChange(2, true);
							break;
					}				
				}
			}
		}

	}


	
	/**
	 * Guests get the guest popup and nothing is saved. Otherwise channel, folder and video items
	 * go to the static Save of their type's class; audio, news and unknown types do nothing.
	 */
	public void Save() {
		if ((currentActivity).getFsUser().isGuest()){
			((FusoMainActivity)currentActivity).showGuestPopup();
        } else {
			switch (typeId){
				case FSItem.TYPE_AUDIO:
					break;
					
				case FSItem.TYPE_CHANNEL:
					FSItemChannel.Save(currentActivity, this);
					break;
					
				case FSItem.TYPE_FOLDER:
					FSItemFolder.Save(currentActivity, this);
					break;
					
				case FSItem.TYPE_VIDEO:
					FSItemVideo.Save(currentActivity, this);
					break;
					
				case FSItem.TYPE_NEWS:
					break;
			}
        }		
	}
	
	
	/**
	 * The action bar is shown before the guest check, so it appears even when the guest popup
	 * follows. Only video items start a similar search, and pSearchVideo is passed through to it.
	 */
	public void Similar(final boolean pSearchVideo) {
		if((currentActivity).getSupportActionBar() != null && !(currentActivity).getSupportActionBar().isShowing()){
			(currentActivity).getSupportActionBar().show();
		}
		
		if ((currentActivity).getFsUser().isGuest()){
			((FusoMainActivity)currentActivity).showGuestPopup();
        } else {
			switch (typeId){
			case FSItem.TYPE_AUDIO:
				break;
				
			case FSItem.TYPE_CHANNEL:
			case FSItem.TYPE_FOLDER:
				break;
				
			case FSItem.TYPE_VIDEO:					
				FSItemVideo.Similar(currentActivity, this, pSearchVideo);
				break;
				
			case FSItem.TYPE_NEWS:
				break;
			}
        }		
	}
	

	
	/**
	 * Guests get the popup; for other users only video and news items have a share action.
	 */
	public void Share() {
		if ((currentActivity).getFsUser().isGuest()){
			((FusoMainActivity)currentActivity).showGuestPopup();
        } else {
			switch (typeId){
			case FSItem.TYPE_AUDIO:
				break;
				
			case FSItem.TYPE_CHANNEL:
				break;
				
			case FSItem.TYPE_FOLDER:
				break;
				
			case FSItem.TYPE_VIDEO:					
				FSItemVideo.Share(currentActivity, this);
				break;
				
			case FSItem.TYPE_NEWS:
				FSItemNews.Share(currentActivity, this);
				break;
			}
        }	
	}


	/**
	 * Uses the first media entry only; "-" stands in when there is no media array.
	 */
	public String getDurationText() {
		return getMedia() == null ? "-" : getMedia()[0].getDurationText();		
	}
	
	
	/**
	 * Sets the icon (if given) and the status text, and returns one of the playability constants.
	 * pTextView must be non-null. Free and trailer items need MP4 or HLS content in the first
	 * media entry. Every other VOD type needs "video/wvm" content, and then the license window
	 * only changes the text shown.
	 */
	public byte setAvailableViews(ImageView pIcon, TextView pTextView){
		if (getMedia() == null || getMedia().length == 0){
			Log.e("fuso", "FSVideoLandingPage.CreateInfo - getMedia() == null || getMedia().length == 0");
			if (pIcon != null){
				pIcon.setImageResource(R.drawable.ii_not_available);
			}
			pTextView.setText(R.string.status_notavailable);
			return FSItem.NOT_PLAYABLE;
		}
		
		// Constant-first equals copes with a null vodType, which takes the else branch below.
		if (FSItem.VOD_FREE.equals(getVodType()) || FSItem.VOD_TRAILER.equals(getVodType())){
			String tContentype = getMedia()[0].getContentType();
			if (tContentype != null && (tContentype.equals("video/mp4") || tContentype.equals("application/vnd.apple.mpegurl") )){ 
				if (pIcon != null){
					pIcon.setImageResource(R.drawable.ii_available);
				}

				pTextView.setText(R.string.status_available);
				return FSItem.PLAYABLE_FREE;
			} else {
				if (pIcon != null){
					pIcon.setImageResource(R.drawable.ii_not_available);
				}
				pTextView.setText(R.string.status_notavailable);	
				return FSItem.NOT_PLAYABLE_FREE;
			}

		} else {
			String tContentType = getMedia()[0].getContentType();
			if (tContentType == null || !tContentType.equals("video/wvm")){
				Log.e("fuso", "FSVideoLandingPage.CreateInfo - tContentType == null || !tContentType.equals(FSMedia.TYPE_WVM)");
				if (pIcon != null){
					pIcon.setImageResource(R.drawable.ii_not_available);
				}
				pTextView.setText(R.string.status_uploading);
				return FSItem.NOT_PLAYABLE_VOD;
			}
			
			// Results: 0 shows available, 1 shows expired, and -1 shows "soon". The method returns
			// PLAYABLE_VOD in each of these cases.
			switch (CheckLicense()){
			case 0:
				if (pIcon != null){
					pIcon.setImageResource(R.drawable.ii_available);
				}
				pTextView.setText(R.string.status_available);
				break;
				
			case 1:
				if (pIcon != null){
					pIcon.setImageResource(R.drawable.ii_not_available);
				}
				pTextView.setText(R.string.status_exp);
				break;
			
			case -1:
				if (pIcon != null){
					pIcon.setImageResource(R.drawable.ii_not_available);
				}
				pTextView.setText(R.string.status_soon);
				break;
				
			default:
				if (pIcon != null){
					pIcon.setImageResource(R.drawable.ii_available);
				}
				pTextView.setText(R.string.status_available);
			}
			return FSItem.PLAYABLE_VOD;
		}
		
		
	}
	
	
	/**
	 * Compares now with the license's start and stop times, both bounds inclusive. With start 100,
	 * stop 200: now 150 gives 0, now 250 gives 1, now 50 gives -1. A missing license or a missing
	 * start or stop date also gives -1, the same as not yet started.
	 */
	public int CheckLicense(){
		Log.i("fuso", "FSItem.CheckLicense() - START");
		int returnValue = -1;
		boolean tCanCheck = true;
		
		if (license == null ){
			Log.i("fuso", "FSItem.CheckLicense() - license == null");
			tCanCheck = false;
		} else {
			if (license.getFormatedStartDate() == null){
				Log.i("fuso", "FSItem.CheckLicense() - license.getFormatedStartDate() == null");
				tCanCheck = false;	
	        }
			
			if (license.getFormatedStopDate() == null){
				Log.i("fuso", "FSItem.CheckLicense() - license.getFormatedStopDate() == null");
				tCanCheck = false;		
	        }
		}
		
		if (tCanCheck){
			long tCurrentTime = new Date().getTime();		
			
			if (license.getFormatedStartDate().getpDate().getTime() <= tCurrentTime){				
	            if (license.getFormatedStopDate().getpDate().getTime() >= tCurrentTime){             	
	                returnValue = 0;              	
	            } else {               	
	                returnValue = 1;
	            }         
	        } else {
	            returnValue =  -1;
	        }
		}
		
		return returnValue;
	}

	
	/**
	 * False without media. Free items are then available at once. Any other VOD type id, including
	 * the default unknown, defers to the license object's own check.
	 */
	public boolean Available(){
		if (media != null && media.length > 0) {
			if (vodTypeId != FSItem.VODTYPE_FREE){
				return license.Available();
			}
			return true;
		}        
        return false;
	}
	
}
