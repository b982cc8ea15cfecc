/*
 * Holds one EPG channel's id, name, url, logo and radio flag, filled from a JSON object. The
 * constructor passes the object to SetFromJSON, which keeps the raw object and then reads each key
 * on its own, so one bad field does not stop the others.
 */
package tv.fuso.fuso.type.epg;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class FSEPGChannel {
	/**
	 * Stays -1 when the response has no usable "Id", so callers can tell a parsed id from an unset
	 * one.
	 */
	private int id = -1;
	private String name = null;
	private String url = null;
	private String logo = null;
	private boolean radio = false;

	private JSONObject jsonData = null;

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

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getLogo() {
		return logo;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}
	
	public boolean getRadio() {
		return radio;
	}

	public void setRadio(boolean radio) {
		this.radio = radio;
	}

    public FSEPGChannel(JSONObject pJSON) {
        SetFromJSON(pJSON);
    }

	public void Similar() {
	}

	public void SetFromJSON(JSONObject tJSON) {
		// The raw object is stored before any field is read, so getJsonData returns it even when
		// every field fails to parse. A null argument is stored here, then throws
		// NullPointerException at the first isNull call, because only JSONException is caught.
		this.jsonData = tJSON;
		
		try {
			// isNull is true both for a missing key and for a JSON null, so either case leaves the
			// default value in place.
			if (!tJSON.isNull("Id")) {
				this.setId(tJSON.getInt("Id"));
			}
        }
        catch (JSONException e) {
        	// A value of the wrong type is only logged, and the field keeps its previous value.
        	Log.e("fuso", "FSEPGChannel.SetFromJSON() - Id - ERROR: " + e.getMessage());
        }
		
		try {
			if (!tJSON.isNull("Name")) {
				this.setName(tJSON.getString("Name"));
			}
        }
        catch (JSONException e) {
        	Log.e("fuso", "FSEPGChannel.SetFromJSON() - Name - ERROR: " + e.getMessage());
        }
		
		try {
			if (!tJSON.isNull("Url")) {
				this.setUrl(tJSON.getString("Url"));
			}
        }
        catch (JSONException e) {
        	Log.e("fuso", "FSEPGChannel.SetFromJSON() - Url - ERROR: " + e.getMessage());
        }
		
		try {
			if (!tJSON.isNull("Logo")) {
				this.setLogo(tJSON.getString("Logo"));
			}
        }
        catch (JSONException e) {
        	Log.e("fuso", "FSEPGChannel.SetFromJSON() - Logo - ERROR: " + e.getMessage());
        }
		
		try {
			if (!tJSON.isNull("Radio")) {
				this.setRadio(tJSON.getBoolean("Radio"));
			}
        }
        catch (JSONException e) {
        	Log.e("fuso", "FSEPGChannel.SetFromJSON() - Radio - ERROR: " + e.getMessage());
        }
	}
}
