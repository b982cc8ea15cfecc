/*
 * Holds one catalogue item (a channel, folder, video, audio, news or ad entry) read from a JSON
 * object, and exposes it through getters and setters. The constructors store the Context and
 * create an empty license. SetFromJSON then reads each known key in its own try block, so a
 * missing or mistyped key is logged and skipped while the rest still load. setType and setVodType
 * turn string codes into the numeric typeId and vodTypeId. The parsed JSONObject is kept, and
 * getJSONData hands it back with the current bookmark flag and viewing position written into it.
 */
package tv.fuso.fuso.item;

import android.content.Context;
import android.util.Log;

import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tv.fuso.fuso.R;
import tv.fuso.fuso.type.FSItemLicense;
import tv.fuso.fuso.type.FSMedia;
import tv.fuso.fuso.util.FSTime;

public class FSItemDummy
{
	/**
	 * Numeric item kinds kept in typeId; setType derives them from the short string codes received
	 * in the "Type" key.
	 */
	public static final byte TYPE_UNKNOWN = 0;
	public static final byte TYPE_CHANNEL = 1;
	public static final byte TYPE_FOLDER = 2;
	public static final byte TYPE_VIDEO = 3;
	public static final byte TYPE_AUDIO = 4;
	public static final byte TYPE_NEWS = 5;
	public static final byte TYPE_AD = 6;
	
	public static final byte NOT_PLAYABLE = 0;
	public static final byte NOT_PLAYABLE_FREE = 1;
	public static final byte NOT_PLAYABLE_VOD = 2;
	public static final byte PLAYABLE_FREE = 3;
	public static final byte PLAYABLE_VOD = 4;

	/**
	 * Numeric VOD kinds kept in vodTypeId; setVodTypeId derives them by matching vodType against
	 * the VOD_ string codes below.
	 */
	public static final byte VODTYPE_UNKNOWN = 0;
	public static final byte VODTYPE_FREE = 1;
	public static final byte VODTYPE_SVOD = 2;
	public static final byte VODTYPE_TVOD = 3;
	public static final byte VODTYPE_TRAILER = 4;
	
	/**
	 * These codes are compared with equals, so case matters: "F" does not match VOD_FREE and falls
	 * through to VODTYPE_UNKNOWN.
	 */
	public static final String VOD_FREE = "f";
	public static final String VOD_SVOD = "s";
	public static final String VOD_TVOD = "t";
	public static final String VOD_TRAILER = "tr";
	
	/**
	 * Counters and ids default to 0; SetFromJSON overwrites them only when the key is present and
	 * not JSON null.
	 */
	private int fusoId = 0;
	private int parentId = 0;
	private int viewCount = 0;
	private int newItemCount = 0;
									
	/**
	 * -1 marks a count that was never received, so callers can tell it apart from a real zero.
	 */
	private int totalCount = -1; // total videos
	private int freeCount = -1; // free videos
	
	private int brandId = -1;
	/**
	 * Only when both season and episode are above zero does SetFromJSON append their labels to the
	 * title.
	 */
	private int seasonNumber = -1; // broj sezone serije
	private int episodeNumber = -1; // broj epizode serije
	
	/**
	 * The default of -1 falls in the lowest bracket, so getParentalAgeRound returns 0 and the "any
	 * age" drawable is chosen.
	 */
	private int parentalAge = -1;
	
	/**
	 * getJSONData writes this value back into the stored JSON under "ViewPos", so changes made
	 * through setViewPos reach the serialized data.
	 */
	private int viewPos = -1; //Pozicija gledanja videa (ako ga je vec gledao)
	private int seriesId = -1; //Id serije (ako je video deo serije)
	
	/**
	 * Normally set as a side effect of setType, but setTypeId can override it directly.
	 */
	private int typeId = TYPE_UNKNOWN; //CATEGORY/SUBCATEGORY ili VIDEO
	private int vodTypeId = VODTYPE_UNKNOWN; //VOD subtypes: Free, PAYperview, SUBSCRIPTION
	
	private String type = null; //category ili subcategory...
	private String parentType = null;
	
	private String siteName = null; // za item u galeriji - site name
	
	private String artist = null;
	private String album = null;
	
	private String title = null;
	private String description = null;
	private String url = null;
	private String viewId = null;

	private String image = null;
	private String siteImage = null;
	private String imageMini = null;
    private String coverImage = null;
    private String trailerUrl = null;
     
    private String vodType = null;
    private String fusoLink = null;

	private boolean bookmarked = false;
	private boolean viewed = false;
	private boolean folder = false;
	private boolean live;
	/**
	 * Defaults to true; setType reads it to pick folder or channel, which is why SetFromJSON loads
	 * ShowTitle before Type.
	 */
	private boolean showTitle = true;

	private String bgColor;
	private String premiumStatus;
	
	private Date pubDate = null;
	private FSMedia media[] = null;
	/**
	 * Needed by SetFromJSON to parse the license and to load the season and episode label strings
	 * from resources.
	 */
	private Context currentContext = null;

	private FSItemLicense license;
	
	/**
	 * Holds the same object that was passed to SetFromJSON, not a copy, so the puts in getJSONData
	 * also change the caller's object.
	 */
	private JSONObject jsonData= null;	
	
	//Constructors
	public FSItemDummy(Context pContext) 
	{
		// The license exists before SetFromJSON runs, so a "License" key fills this object rather
		// than replacing it.
		currentContext = pContext;
		license = new FSItemLicense();
	}

	public FSItemDummy(JSONObject pJSON, Context pContext) 
	{
		// Delegating first makes sure the context and license are in place before parsing starts.
		this(pContext);
		SetFromJSON(pJSON);
	}
	
	/**
	 * A string that is not a valid JSON object throws here, before any field is set.
	 */
	public FSItemDummy(String pJSONString, Context pContext) throws JSONException
	{
		this(pContext);
		JSONObject tObj= new JSONObject(pJSONString);
		SetFromJSON(tObj);
	}


	/**
	 * Returns null for an item built with the Context-only constructor, because nothing was
	 * stored.
	 */
	public JSONObject getJSONData()
	{
		if(jsonData==null)
			return null;
		// Each put has its own try block, so a failure on Bookmarked still lets ViewPos be
		// written.
		try {
			jsonData.put("Bookmarked",this.isBookmarked());
		} catch (JSONException e) {
			Log.d("FSItemDummy.getJSONData()", "Exception  e - "+e);
		}
		try {
			jsonData.put("ViewPos",this.getViewPos());
		} catch (JSONException e) {
			Log.d("FSItemDummy.getJSONData()", "Exception  e - "+e);
		}
		
		return jsonData;
	}
	
	/**
	 * Unlike getJSONData, this does not refresh Bookmarked or ViewPos first, and it returns "{}"
	 * when no JSON was stored.
	 */
	public String getJSONStringData()
	{
		if(jsonData!=null)
			return jsonData.toString();
		else
		{
			JSONObject tmpObj= new JSONObject();
			return tmpObj.toString();
		}
	}
	
	/**
	 * Normalizes text for display: null, whitespace-only or the literal "null" (after trimming)
	 * become "", and anything else comes back trimmed. For example, " News " gives "News" and "
	 * null " gives "".
	 */
	public String _isEmpty(String tS)
	{
		String res = "";
		
		if(tS == null)
		{
			res = "";
		}
		else if(tS.trim().isEmpty() || tS.trim().equals("null") || tS.trim().equals("") || tS.trim() == null )
		{
			res = "";
		}
		else
		{
			res = tS.trim();
		}
		
		return res;
	}
	
	//Getters and setters
	public FSItemLicense getLicense() 
	{
		return license;
	}	

	public boolean isBookmarked() 
	{
		return bookmarked;
	}

	public void setBookmarked(boolean pBookmarked) 
	{
		this.bookmarked = pBookmarked;
	}

	public boolean isFolder() 
	{
		return folder;
	}

	public void setFolder(boolean pFolder) 
	{
		this.folder = pFolder;
	}

	public boolean isLive() 
	{
		return live;
	}

	public void setLive(boolean pLive) 
	{
		this.live = pLive;
	}
	
	public boolean isShowTitle() 
	{
		return showTitle;
	}

	public void setShowTitle(boolean pShowTitle) 
	{
		this.showTitle = pShowTitle;
	}
        
    public String getPremiumStatus() 
	{
		return premiumStatus;
	}

	public void setPremiumStatus(String pPremiumStatus) 
	{
		this.premiumStatus = pPremiumStatus;
	}
	
	public int getFusoId() 
	{
		return fusoId;
	}

	public void setFusoId(int pFusoId) 
	{
		this.fusoId = pFusoId;
	}

	public int getTypeId() 
	{
		return typeId;
	}

	public void setTypeId(int pTypeId) 
	{
		this.typeId = pTypeId;
	}

	public String getTitle() 
	{
		// Passes through _isEmpty, so the title is never null here even when no Title was
		// received.
		return _isEmpty(title);
	}

	public void setTitle(String pTitle) 
	{
		this.title = pTitle;
	}

	public String getArtist() 
	{
		return _isEmpty(artist);
	}

	public void setArtist(String pArtist) 
	{
		this.artist = pArtist;
	}
        
    public String getDescription() 
	{
		return _isEmpty(description);
	}

	public void setDescription(String pDescription) 
	{
		this.description = pDescription;
	}
        
	public String getBgColor() 
	{
		return bgColor;
	}

	public void setBgColor(String pBgColor) 
	{
		this.bgColor = pBgColor;
	}

	public String getType() 
	{
		return type;
	}

	/**
	 * Maps the code to typeId: "vi" gives 3, "ai"/"aig"/"agi" give 4, "ri" gives 5, "ad" gives 6,
	 * and any other code gives 0. Codes are compared case-sensitively.
	 */
	public void setType(String tType)
	{
		this.type = tType;
		
		if (type.equals("vi")) // video
		{
			setTypeId(TYPE_VIDEO);
		}
		else if(type.equals("ai") || type.equals("aig") || type.equals("agi"))
		{
			setTypeId(TYPE_AUDIO);
		}
		else if(type.equals("ri"))
		{
			setTypeId(TYPE_NEWS);
		}
		else if (type.equals("vc") 
				|| type.equals("vs") 
				|| type.equals("gc") 
				|| type.equals("gs")
				|| type.equals("nc")
				|| type.equals("ns")
				|| type.equals("rc")
				|| type.equals("rs")
				|| type.equals("ac")
				|| type.equals("as") ) // channel
		{
			// Folder-like codes depend on showTitle at call time. For example, "vc" gives
			// TYPE_FOLDER (2) when showTitle is true and TYPE_CHANNEL (1) when it is false. A
			// later setShowTitle call does not recompute typeId.
			if(showTitle)
			{
				setTypeId(TYPE_FOLDER);
			}
			else
			{
				setTypeId(TYPE_CHANNEL);
			}
		}
		else if(type.equals("ad")) // AD
		{
			setTypeId(TYPE_AD);
		}
		else
		{
			setTypeId(TYPE_UNKNOWN);
		}
	}
	
	public String getSiteName() 
	{
		// A null siteName gives "", the same as a blank one.
		return siteName == null?"":_isEmpty(siteName);
	}

	public void setSiteName(String tSiteName) 
	{
		this.siteName = tSiteName;
	}
	
	public int getParentId() 
	{
		return parentId;
	}
	
	public void setParentId(int tParentId) 
	{
		this.parentId = tParentId;
	}
	
	public String getUrl() 
	{
		return url;
	}

	public void setUrl(String tUrl) 
	{
		this.url = tUrl;
	}

	public String getImage() 
	{
		return image;
	}

	public void setImage(String tImage) 
	{	
		this.image = tImage;
	}

	public String getSiteImage() 
	{
		return siteImage;
	}

	public void setSiteImage(String tSiteImage) 
	{
		this.siteImage = tSiteImage;
	}
	
	public String getImageMini() 
	{
		return imageMini;
	}

	public void setImageMini(String tImageMini) 
	{
		this.imageMini = tImageMini;
	}
    
    public String getCoverImage() 
	{
		return coverImage;
	}

	public void setCoverImage(String pCoverImage) 
	{
		this.coverImage = pCoverImage;
	}
	
    public FSMedia[] getMedia() 
	{
		return media;
	}

    public void setMedia(FSMedia tMedia[]) 
	{
		this.media = tMedia;
	}

	/**
	 * Always writes slot 0; when no array exists it first creates one with a single slot, and an
	 * existing array keeps its length.
	 */
	public void addMedia(FSMedia tMedia) 
	{
		if (media == null)
		{
			media = new FSMedia[1];
		}

		media[0] = tMedia;
	}

    public FSMedia getMediaByIndex(int tIndex)
    {
        // An index at or past the array length, or a missing array, yields null instead of
        // throwing.
        return ((media != null) && (tIndex < media.length))?media[tIndex]:null;
    }
	
    public int getViewCount() 
	{
		return viewCount;
	}

    public void setViewCount(int pViewCount) 
	{
		this.viewCount = pViewCount;
	}

	public int getNewItemCount() 
	{
		return newItemCount;
	}

    public void setNewItemCount(int pNewItemCount) 
	{
		this.newItemCount = pNewItemCount;
	}
	
    public int getTotalCount() 
	{
		return totalCount;
	}

    public void setTotalCount(int pTotalCount) 
	{
		this.totalCount = pTotalCount;
	}
	
	public int getFreeCount() 
	{
		return freeCount;
	}

    public void setFreeCount(int pFreeCount) 
	{
		this.freeCount = pFreeCount;
	}
    
    public int getBrandId() 
	{
		return brandId;
	}

	public void setBrandId(int pBrandId) 
	{
		this.brandId = pBrandId;
	}
    
    public int getEpisodeNumber() 
	{
		return episodeNumber;
	}
    
    public void setEpisodeNumber(int pEpisodeNumber) 
	{
		this.episodeNumber = pEpisodeNumber;
	}
    
    public int getSeasonNumber() 
	{
		return seasonNumber;
	}
    
    public void setSeasonNumber(int pSeasonNumber) 
	{
		this.seasonNumber = pSeasonNumber;
	}
    
    /**
     * Rounds the age up to the next display bracket. For example, -1 or 0 gives 0, 5 gives 6, 10
     * gives 12, 13 to 16 give 16, and 17 or more gives 18.
     */
    public int getParentalAgeRound()
    {
    	int tAge = 0;
    	
		if (parentalAge < 1)
		{
			tAge = 0;
		}
		else if (parentalAge < 7)
		{
			tAge = 6;
		}
		else if (parentalAge < 13)
		{
			tAge = 12;
		}
		else if (parentalAge < 17)
		{
			tAge = 16;
		}
		else
		{
			tAge = 18;
		}
		
		return tAge;
	
    }
    
    /**
     * Uses the same thresholds as getParentalAgeRound, so the badge drawable matches the rounded
     * age; change both together.
     */
    public int getParentalAgeResourceId()
	{
    	int tResId = R.drawable.ii_age_any;
    	
    	if (parentalAge < 1)
	    {
    		tResId = R.drawable.ii_age_any;
	    }
	    else if (parentalAge < 7)
	    {
	    	tResId = R.drawable.ii_age_6;
	    }
		else if (parentalAge < 13)
		{
			tResId = R.drawable.ii_age_12;
		}
		else if (parentalAge < 17)
		{
			tResId = R.drawable.ii_age_16;
		}
		else
		{
			tResId = R.drawable.ii_age_18;
		}
		
		return tResId;
	}
    
    public int getParentalAge() 
	{
		return parentalAge;
	}
    
    public void setParentalAge(int pParentalAge) 
	{
		this.parentalAge = pParentalAge;
	}
    
    public int getViewPos() 
	{
		return viewPos;
	}
    
    public void setViewPos(int pViewPos) 
	{
		this.viewPos = pViewPos;
	}
    
    public int getSeriesId() 
	{
		return seriesId;
	}
    
    public void setSeriesId(int pSeriesId) 
	{
		this.seriesId = pSeriesId;
	}

    public boolean isViewed() 
	{
		return viewed;
	}
    
    public void setViewed(boolean pViewed) 
	{
		this.viewed = pViewed;
	}
	
	public String getTrailerUrl() 
	{
		return trailerUrl;
	}
	
	public void setTrailerUrl(String pTrailerUrl) 
	{
		this.trailerUrl = pTrailerUrl;
	}
	
	public String getVodType() 
	{
		return vodType;
	}
	
	/**
	 * The id is recomputed right away, so getVodTypeId agrees with the last code set through this
	 * method.
	 */
	public void setVodType(String pVodType) 
	{
		this.vodType = pVodType;
		//Set id of vodType
		setVodTypeId();
	}
	
	public int getVodTypeId() 
	{
		return vodTypeId;
	}
	
	/**
	 * Requires vodType to have been set first. For example, "s" gives VODTYPE_SVOD (2), "tr" gives
	 * VODTYPE_TRAILER (4), and any other code gives VODTYPE_UNKNOWN (0).
	 */
	public void setVodTypeId() 
	{
		if(vodType.equals(VOD_FREE))
		{
			vodTypeId = VODTYPE_FREE; //FREE	
		}
		else if(vodType.equals(VOD_SVOD))
		{
			vodTypeId = VODTYPE_SVOD; //SUBSCRIPTION
		}
		else if(vodType.equals(VOD_TVOD))
		{
			vodTypeId = VODTYPE_TVOD; //PAYperview
		}
		else if(vodType.equals(VOD_TRAILER))
		{
			vodTypeId = VODTYPE_TRAILER; //TRAILER
		}
		else
		{
			vodTypeId = VODTYPE_UNKNOWN; //UNKNOWN
		}
	}
	
	public String getFusoLink() 
	{
		return fusoLink;
	}
	
	public void setFusoLink(String pFusoLink) 
	{
		this.fusoLink = pFusoLink;
	}
    
	public String getAlbum()
	{
		// Replaces a fixed character sequence with an apostrophe, then trims, and turns a blank or
		// "null" result into "".
		return album==null?"":(_isEmpty(album.replaceAll("\u0102\u02d8\u00e2\u201a\u00ac\u00e2\u201e\u02d8", "'")));
	}

	public void setAlbum(String tAlbum) 
	{
		this.album = tAlbum;
	}
    
	public Date getPubDate() 
	{
		return pubDate;
	}
	
	public void setPubDate(Date tPubDate) 
	{
		this.pubDate = tPubDate;
	}
    
	public String getViewId() 
	{
		return viewId;
	}
	
	public void setViewId(String tViewId) 
	{
		this.viewId = tViewId;
	}
    
	public String getParentType() 
	{
		return parentType;
	}
	
	public void setParentType(String pParentType) 
	{
		this.parentType = pParentType;
	}

	//Pull data from JSON Object
	public void SetFromJSON(JSONObject tJSON)
	{
		// Each key is read only when present and not JSON null, because isNull is true for both
		// cases. Absent keys keep their defaults, or the values from an earlier call on the same
		// object.
		Log.i("FSItemDummy SetFromJSON()", "Start");
		
		// The reference is kept so getJSONData can return it later.
		jsonData=tJSON; // sacuvaj za kasnije poslato sa caller-a
			
			
		try
		{
			// Must come before Type: setType reads showTitle to choose between folder and channel.
			if(!tJSON.isNull("ShowTitle"))
				setShowTitle(tJSON.getBoolean("ShowTitle"));
		}
		catch(JSONException e)
		{
			Log.e("FSItemDummy SetFromJSON()", "ShowTitle - ERROR: " + e.getMessage());
		}
			
		try
		{
			if(!tJSON.isNull("Type"))
				setType(tJSON.getString("Type"));
		}
		catch(JSONException e)
		{
			Log.e("FSItemDummy SetFromJSON()", "Type - ERROR: " + e.getMessage());
		}
			
		try
		{
			if(!tJSON.isNull("Folder"))
				setFolder(tJSON.getBoolean("Folder"));
		}
		catch(JSONException e)
		{
			Log.e("FSItemDummy SetFromJSON()", "Folder - ERROR: " + e.getMessage());
		}

		try
		{
			// A non-numeric Id makes getInt throw; the error is logged and fusoId stays 0.
			if(!tJSON.isNull("Id"))
				setFusoId(tJSON.getInt("Id"));
		}
		catch(JSONException e)
		{
			Log.e("FSItemDummy SetFromJSON()", "Id - ERROR: " + e.getMessage());
		}
        
        try
		{
			if(!tJSON.isNull("ParentType"))
				setParentType(tJSON.getString("ParentType"));
		}
		catch(JSONException e)
		{
			Log.e("FSItemDummy SetFromJSON()", "ParentType - ERROR: " + e.getMessage());
		}
		
		try
		{
			if(!tJSON.isNull("ParentId"))
				setParentId(tJSON.getInt("ParentId"));
		}
		catch(JSONException e)
		{
			Log.e("FSItemDummy SetFromJSON()", "ParentId - ERROR: " + e.getMessage());
		}
		
		try
		{
			if(!tJSON.isNull("SiteName"))
				setSiteName(tJSON.getString("SiteName"));
		}
		catch(JSONException e)
		{
			Log.e("FSItemDummy SetFromJSON()", "SiteName - ERROR: " + e.getMessage());
		}
		
		try
		{
			if(!tJSON.isNull("ViewPos"))
				setViewPos(tJSON.getInt("ViewPos"));
		}
		catch(JSONException e)
		{
			Log.e("FSItemDummy SetFromJSON()", "ViewPos - ERROR: " + e.getMessage());
		}
		
		try
		{
			if(!tJSON.isNull("SeriesId"))
				setSeriesId(tJSON.getInt("SeriesId"));
		}
		catch(JSONException e)
		{
			Log.e("FSItemDummy SetFromJSON()", "SeriesId - ERROR: " + e.getMessage());
		}
		
		try
		{
			if(!tJSON.isNull("Title"))
				setTitle(tJSON.getString("Title"));
		}
		catch(JSONException e)
		{
			Log.e("FSItemDummy SetFromJSON()", "Title - ERROR: " + e.getMessage());
		}
		
		// Logs the title through getTitle, so a missing title shows as an empty string.
		Log.i("FUSO", "Title == " + getTitle());
		
		try
		{
			if(!tJSON.isNull("Description"))
				setDescription(tJSON.getString("Description"));
		}
		catch(JSONException e)
		{
			Log.e("FSItemDummy SetFromJSON()", "Description - ERROR: " + e.getMessage());
		}
			
		try
		{
			if(!tJSON.isNull("Artist"))
			{
				String tmpArtist = tJSON.getString("Artist");
				
				
				// A single space or the text "null" is stored as an empty artist, so the getter
				// never shows the literal word.
				if(tmpArtist == null || tmpArtist.equals(" ") || tmpArtist.equals("null"))
				{
					setArtist("");
				}
				else
				{
					setArtist(tmpArtist);
				}
			}
		}
		catch(JSONException e)
		{
			Log.e("FSItemDummy SetFromJSON()", "Artist - ERROR: " + e.getMessage());
		}
			
			try
			{
				if(!tJSON.isNull("Album"))
					setAlbum(tJSON.getString("Album"));
			}
			catch(JSONException e)
			{
				Log.e("FSItemDummy SetFromJSON()", "Album - ERROR: " + e.getMessage());
			}
			
			try
			{
				if(!tJSON.isNull("Url"))
					setUrl(tJSON.getString("Url"));
			}
			catch(JSONException e)
			{
				Log.e("FSItemDummy SetFromJSON()", "Url - ERROR: " + e.getMessage());
			}
			
			try
			{
				if(!tJSON.isNull("ViewCount"))
					setViewCount(tJSON.getInt("ViewCount"));
			}
			catch(JSONException e)
			{
				Log.e("FSItemDummy SetFromJSON()", "ViewCount - ERROR: " + e.getMessage());
			}
			
			try
			{
				if(!tJSON.isNull("Bookmarked"))
					setBookmarked(tJSON.getBoolean("Bookmarked"));
			}
			catch(JSONException e)
			{
				Log.e("FSItemDummy SetFromJSON()", "Bookmarked - ERROR: " + e.getMessage());
			}
			
			try
			{
				if(!tJSON.isNull("Viewed"))
					setViewed(tJSON.getBoolean("Viewed"));
			}
			catch(JSONException e)
			{
				Log.e("FSItemDummy SetFromJSON()", "Viewed - ERROR: " + e.getMessage());
			}
			
			try
			{
				if(!tJSON.isNull("PubDate"))
			{
			// The date string is parsed by FSTime.createDateWithFormat with no explicit format
			// passed.
			String tmpPubDate = tJSON.getString("PubDate");
			
			//DATUM
			Log.i("PubDate", tmpPubDate);
			
			setPubDate(FSTime.createDateWithFormat(tmpPubDate, null));
			}
			}
			catch(JSONException e)
			{
				Log.e("FSItemDummy SetFromJSON()", "PubDate - ERROR: " + e.getMessage());
			}
			
			//IMAGE
			try
			{
				if(!tJSON.isNull("Image"))
			{
			// Image is expected to be a nested object with a "Url" field; any other value throws
			// and only the image is skipped.
			String tmpUrl = tJSON.getJSONObject("Image").getString("Url");
			
			// Empty or "null" URLs are stored as "", so the image getters return "" rather than
			// the text "null".
			if(tmpUrl.equals("") || tmpUrl == null || tmpUrl.equals("null"))
			{
				tmpUrl = "";
			}
			
			setImage(tmpUrl);
			}
			}
			catch(JSONException e)
			{
				Log.e("FSItemDummy SetFromJSON()", "Image - ERROR: " + e.getMessage());
			}
			
			//siteImage
			try
			{
				if(!tJSON.isNull("SiteImage"))
			{
			// Same nested {"Url": ...} shape and blank handling as Image.
			String tmpUrl = tJSON.getJSONObject("SiteImage").getString("Url");
			
			if(tmpUrl.equals("") || tmpUrl == null || tmpUrl.equals("null"))
			{
				tmpUrl = "";
			}
			
			setSiteImage(tmpUrl);
			}
			}
			catch(JSONException e)
			{
				Log.e("FSItemDummy SetFromJSON()", "siteImage - ERROR: " + e.getMessage());
			}
			
			//IMAGE MINI
			try
			{
				if(!tJSON.isNull("ImageMini"))
			{
			// Same nested {"Url": ...} shape and blank handling as Image.
			String tmpUrl = tJSON.getJSONObject("ImageMini").getString("Url");
			
			if(tmpUrl.equals("") || tmpUrl == null || tmpUrl.equals("null"))
			{
				tmpUrl = "";
			}
			
			setImageMini(tmpUrl);
			}
			}
			catch(JSONException e)
			{
				Log.e("FSItemDummy SetFromJSON()", "ImageMini - ERROR: " + e.getMessage());
			}
            
            //CoverImage
			try
			{
				if(!tJSON.isNull("CoverImage"))
			{
			// Same nested {"Url": ...} shape and blank handling as Image.
			String tmpUrl = tJSON.getJSONObject("CoverImage").getString("Url");
			
			if(tmpUrl.equals("") || tmpUrl == null || tmpUrl.equals("null"))
			{
				tmpUrl = "";
			}
			
			setCoverImage(tmpUrl);
			}
			}
			catch(JSONException e)
			{
				Log.e("FSItemDummy SetFromJSON()", "CoverImage - ERROR: " + e.getMessage());
			}
				
			//MEDIA
			try
			{
				// A missing or null Media key clears any media set before, so a second parse does
				// not keep old entries.
				if(tJSON.isNull("Media"))
				{
					Log.i("FSItemDummy SetFromJSON()", "11 - media == null");
					
					media = null;
				}
				else
				{				
					JSONArray tmpMediaArray = tJSON.getJSONArray("Media");
	                
					// An empty array also leaves media null, so callers test for null, never for
					// length zero.
					if(tmpMediaArray.length() > 0)
					{
						// The new array replaces the old one, sized to the JSON array length.
						media = new FSMedia[tmpMediaArray.length()];

						for(int mIndex = 0; mIndex < tmpMediaArray.length(); mIndex++)
						{
							JSONObject tmpMedia = tmpMediaArray.getJSONObject(mIndex);
		
							media[mIndex] = new FSMedia();
							
							// AudioTrack, Url, SubUrl, ContentType, Width and Height are required:
							// a missing one throws to the outer catch, which ends the loop. The
							// entries already built remain, and later slots stay null.
							media[mIndex].setAudioTrack(tmpMedia.getString("AudioTrack"));
							media[mIndex].setUrl(tmpMedia.getString("Url"));
							media[mIndex].setSubUrl(tmpMedia.getString("SubUrl"));
							media[mIndex].setContentType(tmpMedia.getString("ContentType"));
							
							try
							{
								// Size is optional: if it is missing, the error is logged and size
								// is not set for this entry.
								int tmpSize = tmpMedia.getInt("Size");
								media[mIndex].setSize(tmpSize);
							}
							catch(JSONException e) 
							{
								Log.e("FSItemDummy SetFromJSON()", "Size - ERROR: " + e.getMessage());
							}
							
							try
							{
								media[mIndex].setDuration(tmpMedia.getInt("Duration"));
							}
							catch(JSONException e) 
							{
								Log.e("FSItemDummy SetFromJSON()", "Media - Duration - ERROR: " + e.getMessage());
								
								// Duration is optional: if it is missing, -1 is stored so callers
								// can tell it from a real length.
								media[mIndex].setDuration(-1);
							}
							
							media[mIndex].setWidth(tmpMedia.getInt("Width"));
							media[mIndex].setHeight(tmpMedia.getInt("Height"));
						}
					}
					else
					{
						Log.i("FSItemDummy SetFromJSON()", "11 - media == null");
						
						media = null;
					}
				}
			}
			catch(JSONException e)
			{
				Log.e("FSItemDummy SetFromJSON()", "Media - ERROR: " + e.getMessage());
			}
			
			///////////////////////
			try
			{
				if(!tJSON.isNull("NewItemCount"))
					setNewItemCount(tJSON.getInt("NewItemCount"));
			}
			catch(JSONException e)
			{
				Log.e("FSItemDummy SetFromJSON()", "NewItemCount - ERROR: " + e.getMessage());
			}
			
			try
			{
				if(!tJSON.isNull("TotalCount"))
					setTotalCount(tJSON.getInt("TotalCount"));
			}
			catch(JSONException e)
			{
				Log.e("FSItemDummy SetFromJSON()", "TotalCount - ERROR: " + e.getMessage());
			}
			
			try
			{
				if(!tJSON.isNull("FreeCount"))
					setFreeCount(tJSON.getInt("FreeCount"));
			}
			catch(JSONException e)
			{
				Log.e("FSItemDummy SetFromJSON()", "FreeCount - ERROR: " + e.getMessage());
			}
			
			//BrandId
			try
			{
				if(!tJSON.isNull("BrandId"))
					setBrandId(tJSON.getInt("BrandId"));
			}
			catch(JSONException e)
			{
				Log.e("FSItemDummy SetFromJSON()", "BrandId - ERROR: " + e.getMessage());
			}
			
			//SEASON NUMBER
			try
			{
				if(!tJSON.isNull("SeasonNumber"))
					setSeasonNumber(tJSON.getInt("SeasonNumber"));
			}
			catch(JSONException e)
			{
				Log.e("FSItemDummy SetFromJSON()", "SeasonNumber - ERROR: " + e.getMessage());
			}
			
			//EPISODE NUMBER
			try
			{
				if(!tJSON.isNull("EpisodeNumber"))
					setEpisodeNumber(tJSON.getInt("EpisodeNumber"));
			}
			catch(JSONException e)
			{
				Log.e("FSItemDummy SetFromJSON()", "EpisodeNumber - ERROR: " + e.getMessage());
			}
			
			try
			{
				if(!tJSON.isNull("ParentalAge"))
					setParentalAge(tJSON.getInt("ParentalAge"));
			}
			catch(JSONException e)
			{
				Log.e("FSItemDummy SetFromJSON()", "ParentalAge - ERROR: " + e.getMessage());
			}
			
			//Live 
			try
			{
				if(!tJSON.isNull("Live"))
					setLive(tJSON.getBoolean("Live"));
			}
			catch(JSONException e)
			{
				Log.e("FSItemDummy SetFromJSON()", "Live - ERROR: " + e.getMessage());
			}
                        
            //PremiumStatus
            try
            {
                    if(!tJSON.isNull("PremiumStatus"))
                            setPremiumStatus(tJSON.getString("PremiumStatus"));
            }
            catch(JSONException e)
            {
                    Log.e("FSItemDummy SetFromJSON()", "PremiumStatus - ERROR: " + e.getMessage());
            }			
			
		//trailerUrl
			try
			{
				if(!tJSON.isNull("TrailerUrl"))
					setTrailerUrl(tJSON.getString("TrailerUrl"));
			}
			catch(JSONException e)
			{
				Log.e("FSItemDummy SetFromJSON()", "TrailerUrl - ERROR: " + e.getMessage());
			}
			
			//VodType
			try
			{
				// setVodType also recomputes vodTypeId, so both fields change together.
				if(!tJSON.isNull("VodType"))
					setVodType(tJSON.getString("VodType"));
			}
			catch(JSONException e)
			{
				Log.e("FSItemDummy SetFromJSON()", "VodType - ERROR: " + e.getMessage());
			}
			
			//FusoLink
			try
			{
				if(!tJSON.isNull("FusoLink"))
					setFusoLink(tJSON.getString("FusoLink"));
			}
			catch(JSONException e)
			{
				Log.e("FSItemDummy SetFromJSON()", "FusoLink - ERROR: " + e.getMessage());
			}
			
			//License
			try
			{
				// The nested License object is parsed into the license created in the constructor,
				// using the same context.
				if(!tJSON.isNull("License"))
					license.SetFromJSON(tJSON.getJSONObject("License"), currentContext);
			}
			catch(JSONException e)
			{
				Log.e("FSItemDummy SetFromJSON()", "License - ERROR: " + e.getMessage());
			}
            
            try
            {
				// Kept as the raw string from JSON; nothing here parses the color.
				if(!tJSON.isNull("BgColor"))
                    setBgColor(tJSON.getString("BgColor"));
			}
			catch(JSONException e)
			{
				Log.e("FSItemDummy SetFromJSON()", "BgColor - ERROR: " + e.getMessage());
			}
	
			
			////////////////////////////////
			// DOPUNA: broj sezone i epizode u naslovu
			///////////////////////////////

			if ((getSeasonNumber() > 0) && (getEpisodeNumber() > 0))
			{
				// Runs after every key is read, so season, episode and title all come from this
				// JSON. For example, season 2, episode 5 and title "Show" give "Show" + " 2" +
				// season label + " 5" + episode label.
				String sNumb = " " + getSeasonNumber() + currentContext.getResources().getString(R.string.item_seasonnumber_label);
				String eNumb = " " + getEpisodeNumber() + currentContext.getResources().getString(R.string.item_episodenumber_label);
				
				// getTitle trims and clears a null title first, so the labels are appended to
				// clean text.
				setTitle(getTitle() + sNumb + eNumb);
			}
			
		// Reaching this log means the whole pass finished, because each failing key was caught on
		// its own.
		Log.i("SetFromJSON()","End");
	}

}
