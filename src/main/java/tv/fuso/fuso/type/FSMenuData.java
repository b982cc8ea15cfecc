/*
 * Describes one menu entry and the service call behind it. An entry is built from a method string
 * and ids, copied from another entry, or parsed from a compact JSON object with short keys.
 * setFromJSON stores the object it parsed, and getJSONStringMenuData returns that stored object or
 * else builds JSON from the fields, so an entry can be saved and rebuilt. Method strings map to
 * numeric method codes, and a "method" entry among the parameters sets the sub-method code.
 */
package tv.fuso.fuso.type;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tv.fuso.fuso.scene.FSBaseScene;
import tv.fuso.fuso.service.FSAsyncServiceHandler;

public class FSMenuData extends FSAsyncServiceHandler {

	int id = 0;
	int parentId = 0;
	private boolean open = false;
	private boolean userData = false;
	boolean byStart = false;
	/**
	 * Starts at 99 and keeps that value when setMethodType gets null, an empty string or an
	 * unlisted method name.
	 */
	int methodType = 99;
	int subMethodType = 0;
	String icon = null;
	String itemId = null;
	String type = null;
	String title = null;
	private String service = null;
	/**
	 * Holds name and value pairs from the JSON "p" array; it stays null until a non-empty array is
	 * parsed or params are copied from another entry.
	 */
	List<NameValuePair> params = null;
	
	public int getParentId() {
		return parentId;
	}

	public String getIcon() {
		return icon;
	}

	/**
	 * Set by setFromJSON and never cleared, so once present it is what getJSONStringMenuData
	 * returns, whatever the setters change later.
	 */
	private JSONObject jsonMenuData = null;

	public FSMenuData(FSBaseScene pActivity) {
		super(pActivity);
	}
	 
	public FSMenuData(FSBaseScene pActivity, String tMethod, String tType, String tTitle, String tId) {
		this(pActivity);
		setMethodType(tMethod);
		setType(tType);
		setTitle(tTitle);
		this.itemId = tId;
	}
	 
	public FSMenuData(FSBaseScene pActivity, JSONObject pJSON) {
		this(pActivity);
		setFromJSON(pJSON);
	}
	
	public List<NameValuePair> getParams() {
		return params;
	}

	public boolean isByStart() {
		return byStart;
	}

	public boolean isOpen() {
		return open;
	}

	public void setOpen(boolean open) {
		this.open = open;
	}

	public boolean isUserData() {
		return userData;
	}

	public void setUserData(boolean userData) {
		this.userData = userData;
	}

	
	/**
	 * With pCheckParams true, the first parameter named "title" overrides the title field; without
	 * such a parameter, or with false, the field itself is returned.
	 */
	public String getTitle(boolean pCheckParams) {
		String tTitle = this.title;
		if (pCheckParams) {
			if (params != null && params.size() > 0) {
				for (int vI = 0; vI < params.size();vI++) {
					if (params.get(vI).getName().equals("title")) {
						tTitle = params.get(vI).getValue(); 
						break;
					}
				}
			}
		}
		return tTitle;
	}

	public void setTitle(String pTitle) {
		this.title = pTitle;
	}

	

	public String getService() {
		return service;
	}

	public void setService(String service) {
		this.service = service;
	}

	public String getType() {
		return this.type;
	}
	public void setType(String pType) {
		 this.type = pType;
	}
	public String getItemId() {
		return this.itemId;
	}
	public void setItemId(String pId) {
		 this.itemId = pId;
	}
	public int getMethodType() {
		return this.methodType;
	}
	public int getSubMethodType() {
		return this.subMethodType;
	}
	/**
	 * Maps known method names to codes, for example "SearchGuide" gives 21; any other string
	 * leaves methodType as it was.
	 */
	public void setMethodType(String pMethod) {
		if (pMethod != null && !pMethod.isEmpty()) {
			if (pMethod.equals("GetPodcast")) {
				this.methodType = 3;
			} else {							
				if (pMethod.equals("GetBookmark")) {
					this.methodType = 6;
				} else {
					if (pMethod.equals("SearchPodcast")) {
						this.methodType = 4;
					} else {
						if (pMethod.equals("SimilarPodcast")) {
							this.methodType = 5;
						} else {
							if (pMethod.equals("SearchGuide")) {
								this.methodType = 21;
							} else {
								if (pMethod.equals("GetGuide")) {
									this.methodType = 22;
								}
								}
							}
						}
					}
				}
			}
		}

		/**
		 * Uses the same mapping as setMethodType but writes subMethodType; setFromJSON calls it
		 * for a "method" parameter.
		 */
		public void setSubMethodType(String pMethod) {
			if (pMethod != null && !pMethod.isEmpty()) {
				if (pMethod.equals("GetPodcast")) {
					this.subMethodType = 3;
				} else {							
					if (pMethod.equals("GetBookmark")) {
						this.subMethodType = 6;
					} else {
						if (pMethod.equals("SearchPodcast")) {
							this.subMethodType = 4;
						} else {
							if (pMethod.equals("SimilarPodcast")) {
								this.subMethodType = 5;
							} else {
								if (pMethod.equals("SearchGuide")) {
									this.subMethodType = 21;
								} else {
									if (pMethod.equals("GetGuide")) {
										this.subMethodType = 22;
									}
								}
							}
						}
					}
				}
			}
		}
		
		
	/**
	 * Copies every field except id, parentId, icon and the stored JSON. params goes into a new
	 * list, so adding to or removing from one entry's list leaves the other alone, though the pair
	 * objects are shared.
	 */
	public void setFromMenuData(FSMenuData pMenuData) {
		if (pMenuData != null) {
			this.setOpen(pMenuData.isOpen());
			this.setUserData(pMenuData.isUserData());
			this.byStart = pMenuData.byStart; 
			this.methodType = pMenuData.methodType; 
			this.subMethodType = pMenuData.subMethodType; 
			this.itemId = pMenuData.itemId; 
			this.type = pMenuData.type; 
			this.title = pMenuData.title;
			this.setService(pMenuData.getService());
			this.params = pMenuData.params != null ? new ArrayList<NameValuePair>(pMenuData.params) : null;
		}
		
	}
	
	/**
	 * Builds JSON only when no object was parsed, writing under "Type", "i", "t", "o", "u",
	 * "ByStart", "s" and "p"; any exception yields "{}".
	 */
	public String getJSONStringMenuData() {
		String tRet = ""; 
		if (jsonMenuData != null) {
			tRet = jsonMenuData.toString();
		} else {
			try{
				JSONObject tObj = new JSONObject();
				tObj.put("Type", this.type);
				tObj.put("i", this.itemId);
				tObj.put("t", this.title);
				tObj.put("o", this.isOpen());
				tObj.put("u", this.isUserData());
				tObj.put("ByStart", this.byStart);
				tObj.put("s", this.getService());
				JSONArray tParams = new JSONArray();
				// An empty or null params list still writes an empty "p" array rather than leaving
				// out the key.
				if (this.params != null && this.params.size() > 0) { 
					for (int vI = 0; vI < this.params.size(); vI++) {
						JSONObject tParam = new JSONObject();
						tParam.put("pn", this.params.get(vI).getName());
						tParam.put("pv", this.params.get(vI).getValue());
						tParams.put(tParam);
					}
				}
				tObj.put("p", tParams);
				return tObj.toString();
			} catch (Exception e) {
				Log.d("getJSONStringMenuData", "Exception  e - "+e);
				tRet = new JSONObject().toString(); 
			}
		}
		return tRet;
	}

	/**
	 * Each key is parsed in its own try block, so one bad value is logged and the rest still load;
	 * JSON null values are skipped and leave the defaults.
	 */
	public void setFromJSON(JSONObject pJSON) {
		if (pJSON != null) {
			this.jsonMenuData = pJSON;

			try{
				if (!pJSON.isNull("i")){this.id = pJSON.getInt("i");}
			}catch (JSONException e){
				Log.e("fuso", "FSMenuData.setFromJSON() - Id - ERROR: " + e.getMessage());
			}

			try{
				if (!pJSON.isNull("pi")){this.parentId = pJSON.getInt("pi");}
			}catch (JSONException e){
				Log.e("fuso", "FSMenuData.setFromJSON() - ParentId - ERROR: " + e.getMessage());
			}

			try{
				this.title = pJSON.getString("t");
				// A title equal to "null" in any letter case is turned into a real null.
				if (this.title != null && this.title.toLowerCase().equals("null")) {
					this.title = null;
				}
			}catch (JSONException e){
				Log.e("fuso", "FSMenuData.setFromJSON() - Title - ERROR: " + e.getMessage());
			}

			try{
				if (!pJSON.isNull("ic")){this.icon = pJSON.getString("ic") ;}
			}catch (JSONException e){
				Log.e("fuso", "FSMenuData.setFromJSON() - Service - ERROR: " + e.getMessage());
			}
			
			try{
				if (!pJSON.isNull("s")){this.setService(pJSON.getString("s")) ;}
			}catch (JSONException e){
				Log.e("fuso", "FSMenuData.setFromJSON() - Service - ERROR: " + e.getMessage());
			}
			
			try{
				if (!pJSON.isNull("o")){this.setOpen(pJSON.getBoolean("o")) ;}
			}catch (JSONException e){
				Log.e("fuso", "FSMenuData.setFromJSON() - Open - ERROR: " + e.getMessage());
			}
			
			try{
				if (!pJSON.isNull("u")){this.setUserData(pJSON.getBoolean("u")) ;}
			}catch (JSONException e){
				Log.e("fuso", "FSMenuData.setFromJSON() - HasUserData - ERROR: " + e.getMessage());
			}
			
			
			try{
				// Params are parsed last, so this early return skips nothing else; an empty array
				// also keeps any earlier params.
				if (pJSON.isNull("p")){return;}
				JSONArray tParamArray = pJSON.getJSONArray("p");
				if (tParamArray != null && tParamArray.length() > 0) {
					this.params = new ArrayList<NameValuePair>();
					for (int vI = 0; vI < tParamArray.length();vI++) {
						String tName = null;
						String tValue = null;
						JSONObject tParamObj = tParamArray.getJSONObject(vI);
						try{
							tName = tParamObj.getString("pn");
						} catch (JSONException e){
							Log.e("fuso", "FSMenuData.setFromJSON() - Param N(ame) - ERROR: " + e.getMessage());
						}
						try{
							tValue = tParamObj.getString("pv");
						} catch (JSONException e){
							Log.e("fuso", "FSMenuData.setFromJSON() - Param V(alue) - ERROR: " + e.getMessage());
						}
						// Pairs with no readable name are dropped, while a missing value is kept
						// as null.
						if (tName == null) {
							continue;
						}
						if (tName.equals("method")) {
							setSubMethodType(tValue);
						}
						params.add(new BasicNameValuePair(tName, tValue));
					}
				}
			}catch (JSONException e){
				Log.e("fuso", "FSMenuData.setFromJSON() - Param - ERROR: " + e.getMessage());
			}


		}
	}
	
}
