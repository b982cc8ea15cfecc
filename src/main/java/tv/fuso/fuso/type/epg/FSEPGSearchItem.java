/*
 * Wraps one search hit from an EPG search response, either a channel or a programme.
 * createListOfSearchItem parses the whole response string and builds one item per element of its
 * "Item" array. Each item's SetFromJSON reads the type string and builds the nested FSEPGChannel
 * or FSEPGProgram from the matching sub-object. The type string is mapped to a numeric id so
 * callers can branch on TYPE_CHANNEL or TYPE_PROGRAM.
 */
package tv.fuso.fuso.type.epg;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FSEPGSearchItem {
	public static final String TYPE_STR_CHANNEL = "channel";
	public static final String TYPE_STR_PROGRAM = "program";
	
	public static final byte TYPE_UNKNOWN = 0;
	public static final byte TYPE_CHANNEL = 1;
	public static final byte TYPE_PROGRAM = 2;
	
	/**
	 * Starts at -1, which is neither TYPE_UNKNOWN nor a known type, and stays there until setType
	 * sees one of the two known strings.
	 */
	private int typeId           = -1;
	private String type          = null;
	private FSEPGChannel channel = null;
	private FSEPGProgram program = null;
	
	private JSONObject jsonData  = null;
	
	public JSONObject getJsonData() {
		return jsonData;
	}
	public void setJsonData(JSONObject jsonData) {
		this.jsonData = jsonData;
	}
	
	public void setType(String type) {
		this.type = type;
		// Matching is exact and case-sensitive; any other string, such as "Channel", is stored in
		// type but leaves typeId at its previous value.
		if(this.type.equals(TYPE_STR_CHANNEL)) setTypeId(TYPE_CHANNEL);
		else if(this.type.equals(TYPE_STR_PROGRAM)) setTypeId(TYPE_PROGRAM);
	}
	public String getType() {
		return type;
	}
	public int getTypeId() {
		return typeId;
	}
	public void setTypeId(int typeId) {
		this.typeId = typeId;
	}
	
	public FSEPGChannel getChannel() {
		return channel;
	}
	public void setChannel(FSEPGChannel channel) {
		this.channel = channel;
	}
	
	public FSEPGProgram getProgram() {
		return program;
	}
	public void setProgram(FSEPGProgram program) {
		this.program = program;
	}
	
	public FSEPGSearchItem() { }
	
	public FSEPGSearchItem(JSONObject pJSON){
		SetFromJSON(pJSON);
	}
	
	public void SetFromJSON(JSONObject tJSON) {
		jsonData = tJSON;
		
		try{ if(!tJSON.isNull("Type")) setType(tJSON.getString("Type")); }catch(JSONException e){ Log.e("fuso", "FSEPGItem.createChannelsFromJSON() - Type - ERROR: " + e.getMessage()); }
		try{ if(!tJSON.isNull("Channel")) setChannel(new FSEPGChannel(tJSON.getJSONObject("Channel"))); }catch(JSONException e){ Log.e("fuso", "FSEPGItem.createChannelsFromJSON() - Channel - ERROR: " + e.getMessage()); }
		try{ if(!tJSON.isNull("Program")) setProgram(new FSEPGProgram(tJSON.getJSONObject("Program"))); }catch(JSONException e){ Log.e("fuso", "FSEPGItem.createChannelsFromJSON() - Program - ERROR: " + e.getMessage()); }
	}
	
	/**
	 * Returns an empty list, not null, when the string fails to parse, when "Item" is missing or
	 * null, or when the array is empty. The loop sits inside the try, so if element 2 of 5 is not
	 * an object, the list holds the items built for elements 0 and 1 and the rest are dropped.
	 */
	public static List<FSEPGSearchItem> createListOfSearchItem(String pJSONString) {
		List<FSEPGSearchItem> tList = new ArrayList<FSEPGSearchItem>();
		
		JSONObject tJSON = null;
		
		try{
			tJSON = new JSONObject(pJSONString);
		} 
		catch(Exception e){ Log.e("fuso", "FSEPGSearchItem.createListOfSearchItem()  - " + e.getMessage()); }
		
		
		if(tJSON != null) {
			try{ 
				if(!tJSON.isNull("Item")) {
					JSONArray tItems = tJSON.getJSONArray("Item");
					
					if(tItems.length() == 0) Log.e("fuso", "FSEPGSearchItem.createListOfSearchItem() - tmpItems.length() == 0");
					else {
						for(int i = 0; i < tItems.length(); i++) tList.add(new FSEPGSearchItem(tItems.getJSONObject(i)));
					}
				}
			}
			catch(Exception e){ Log.e("fuso", "FSEPGSearchItem.createListOfSearchItem() - Item - ERROR: " + e.getMessage() ); }
		}
		else {
			Log.e("fuso", "FSEPGSearchItem.createListOfSearchItem() - tJSON == null");
		}
		
		return tList;
	}
	
	public void Similar() {
		
	}
}
