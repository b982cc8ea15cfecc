/*
 * Models a license record and the item it grants. SetFromJSON copies the license fields, the start
 * and stop times, and a nested item with a title, a site name and two images out of a JSON object.
 * Check tells whether the current time falls within the license dates. Getters and setters expose
 * each field, and the Activity given to SetFromJSON supplies the context for the times and images.
 */
package tv.fuso.fuso.type;

import android.app.Activity;
import android.util.Log;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

import tv.fuso.fuso.scene.FSBaseScene;
import tv.fuso.fuso.util.FSTime;

public class FSLicense {

	/**
	 * Byte codes for license kinds; vodType keeps the raw JSON "VodType" string and is not turned
	 * into one of these codes here.
	 */
	public final static byte LICENSE_UNKNOWN = 0;
	public final static byte LICENSE_FREE = 1;
	public final static byte LICENSE_SVOD = 2;
	public final static byte LICENSE_TVOD = 3;
	
	private String id;
	private String vodType;
	private boolean active;
	
	private FSTime formatedStartDate = null;
	private FSTime formatedStopDate = null;
	
	private String itemId;
	private String itemTitle;
	private String itemSiteName;
	private FSImage itemImage = null;
	private FSImage itemSiteImage = null;

	/**
	 * The activity argument is ignored, and every field starts at null or false until SetFromJSON
	 * or the setters fill it.
	 */
	public FSLicense(Activity pActivity) {
		
	}

	public String getId() {
		return id;
	}
	public void setId(String pId) {
		this.id = pId;
	}

	public String getVodType() {
		return vodType;
	}
	public void setVodType(String pVodType) {
		this.vodType = pVodType;
	}

	public boolean isActive() {
		return active;
	}
	public void setActive(boolean pActive) {
		this.active = pActive;
	}

	public FSTime getFormatedStartDate() {
		return formatedStartDate;
	}
	public void setFormatedStartDate(FSTime pFormatedStartDate) {
		this.formatedStartDate = pFormatedStartDate;
	}

	public FSTime getFormatedStopDate() {
		return formatedStopDate;
	}
	public void setFormatedStopDate(FSTime pFormatedStopDate) {
		this.formatedStopDate = pFormatedStopDate;
	}

	public String getItemId() {
		return itemId;
	}
	public void setItemId(String pItemId) {
		this.itemId = pItemId;
	}

	public String getItemTitle() {
		return itemTitle;
	}
	public void setItemTitle(String pItemTitle) {
		this.itemTitle = pItemTitle;
	}

	public String getItemSiteName() {
		return itemSiteName;
	}
	public void setItemSiteName(String pItemSiteName) {
		this.itemSiteName = pItemSiteName;
	}

	public FSImage getItemImage() {
		return itemImage;
	}
	public void setItemImage(FSImage pItemImage) {
		this.itemImage = pItemImage;
	}

	public FSImage getItemSiteImage() {
		return itemSiteImage;
	}
	public void setItemSiteImage(FSImage pItemSiteImage) {
		this.itemSiteImage = pItemSiteImage;
	}

	/**
	 * Each key sits in its own try block, so a bad field is logged and keeps its earlier value
	 * while the rest still load. pActivity is cast to FSBaseScene for the images, so a different
	 * Activity throws ClassCastException, which these blocks do not catch.
	 */
	public void SetFromJSON(JSONObject pJSON, Activity pActivity) {
		if (pJSON != null) {

			try{
				this.id = pJSON.getString("Id");	
			}catch (JSONException e){
				Log.e("fuso", "FSLicense.SetFromJSON() - Id - ERROR: " + e.getMessage());
			}

			try{
				this.vodType = pJSON.getString("VodType");	
			}catch (JSONException e){
				Log.e("fuso", "FSLicense.SetFromJSON() - VodType - ERROR: " + e.getMessage());
			}

			try{
				this.active = pJSON.getBoolean("IsActive");	
			}catch (JSONException e){
				Log.e("fuso", "FSLicense.SetFromJSON() - IsActive - ERROR: " + e.getMessage());
			}

			try{
				String tStartDate = pJSON.getString("StartDate"); 
				Log.i("StartDate",tStartDate);
				formatedStartDate = new FSTime(pActivity, tStartDate);	
			}catch (JSONException e){
				Log.e("fuso", "FSLicense.SetFromJSON() - StartDate - ERROR: " + e.getMessage());
			}

			try{
				String tStopDate = pJSON.getString("StopDate");		
				Log.i("StopDate",tStopDate);
				formatedStopDate = new FSTime(pActivity, tStopDate);	
			}catch (JSONException e){
				Log.e("fuso", "FSLicense.SetFromJSON() - StopDate - ERROR: " + e.getMessage());
			}
			
			try{
				// A missing or non-object "Item" skips all item fields at once through the outer
				// catch; the inner blocks only guard single item keys.
				JSONObject tItem = pJSON.getJSONObject("Item");
				if (tItem != null) {

					try{
						this.itemId = tItem.getString("Id");	
					}catch (JSONException e){
						Log.e("fuso", "FSLicense.SetFromJSON() - Item Id - ERROR: " + e.getMessage());
					}

					try{
						this.itemTitle = tItem.getString("Title");	
					}catch (JSONException e){
						Log.e("fuso", "FSLicense.SetFromJSON() - Item Title - ERROR: " + e.getMessage());
					}

					try{
						this.itemSiteName = tItem.getString("SiteName");	
					}catch (JSONException e){
						Log.e("fuso", "FSLicense.SetFromJSON() - Item SiteName - ERROR: " + e.getMessage());
					}

					try{
						JSONObject tImage = tItem.getJSONObject("Image");
						// The image is assigned before its keys are read, so a missing "Url",
						// "Width" or "Height" leaves itemImage in place with only the values read
						// so far.
						this.itemImage = new FSImage((FSBaseScene) pActivity);
						String tImageUrl = tImage.getString("Url");
						// Empty and literal "null" URLs are both stored as an empty string.
						if (tImageUrl.equals("") || tImageUrl == null || tImageUrl.equals("null")) {
							tImageUrl = "";
						}
						this.itemImage.setUrl(tImageUrl);	
						this.itemImage.setWidth(tImage.getInt("Width"));
						this.itemImage.setHeight(tImage.getInt("Height"));
					}catch (JSONException e){
						Log.e("fuso", "FSLicense.SetFromJSON() - Item Image - ERROR: " + e.getMessage());
					}
					
					try{
						JSONObject tSiteImage = tItem.getJSONObject("SiteImage");
						// Follows the same steps as the item image: the image is created first and
						// then filled, and empty or "null" URLs are normalised to "".
						this.itemSiteImage = new FSImage((FSBaseScene) pActivity);
						String tImageUrl = tSiteImage.getString("Url");
						if (tImageUrl.equals("") || tImageUrl == null || tImageUrl.equals("null")) {
							tImageUrl = "";
						}
						this.itemSiteImage.setUrl(tImageUrl);	
						this.itemSiteImage.setWidth(tSiteImage.getInt("Width"));
						this.itemSiteImage.setHeight(tSiteImage.getInt("Height"));
					}catch (JSONException e){
						Log.e("fuso", "FSLicense.SetFromJSON() - Item SiteImage - ERROR: " + e.getMessage());
					}
					
				}
			}catch (JSONException e){
				Log.e("fuso", "FSLicense.SetFromJSON() - Item - ERROR: " + e.getMessage());
			}
		}
	}

    /**
     * Ignores the active flag and returns true only when both times are set and start <= now <=
     * stop; for example, start 1000, stop 2000 and now 2500 return false.
     */
    public boolean Check() {

        // check if dates are actually valid for this License

    	Log.d("fuso", "FSLicense.Check() - START");

    	boolean tRet = true;

        // --- get current date
		long tCurrentTime = new Date().getTime();

		if (formatedStartDate ==  null || formatedStopDate == null ||
			formatedStartDate.getpDate().getTime() > tCurrentTime || formatedStopDate.getpDate().getTime() < tCurrentTime) {
			Log.e("fuso", "FSLicense.Check() - reurn false");
			return false;
		} else {
			Log.i("fuso", "FSLicense.Check() - return true");
		}

        return tRet;
    }
}
