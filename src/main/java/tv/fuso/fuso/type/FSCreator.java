/*
 * Holds one creator credit, filled from a JSON object with lowercase keys. Only name, position and
 * roles are exposed through accessors. SetFromJSON stores the four id fields, but nothing in this
 * class reads them.
 */
package tv.fuso.fuso.type;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class FSCreator {

    @SuppressWarnings("unused")
	private String id;
    @SuppressWarnings("unused")
	private String itemid;
    @SuppressWarnings("unused")
	private String port_id;
    @SuppressWarnings("unused")
	private String person_id;
	private String name;
	private String position;
	private String roles;
	
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;        
    }
    
    public String getPosition(){
    	return position;
    }
    
    public void setPosition(String position){
    	this.position = position;
    }
    
    public String getRoles() {
        return roles;
    }

    public void setRoles(String roles){
    	this.roles = roles;
    }

/* set fields from json object */
	public void SetFromJSON(final JSONObject pJSON) {
		// Each key is read separately, so a missing key logs an error and leaves only that field
		// unchanged. A null object changes nothing.
		if (pJSON != null) {
			try {
				this.id = pJSON.getString("id");
			} catch (JSONException ex) {
				Log.e("fuso", "FSCreator.SetFromJSON() - id - ERROR: " + ex.getMessage());
			}
			try {
				this.itemid = pJSON.getString("itemid");
			} catch (JSONException ex) {
				Log.e("fuso", "FSCreator.SetFromJSON() - itemid - ERROR: " + ex.getMessage());
			}
			try {
				this.port_id = pJSON.getString("port_id");
			} catch (JSONException ex) {
				Log.e("fuso", "FSCreator.SetFromJSON() - port_id - ERROR: " + ex.getMessage());
			}

			try {
				this.person_id = pJSON.getString("person_id");
			} catch (JSONException ex) {
				Log.e("fuso", "FSCreator.SetFromJSON() - person_id - ERROR: " + ex.getMessage());
			}
			try {
				// Name, position and roles go through their setters, while the id fields above are
				// assigned directly.
				this.setName(pJSON.getString("name"));
			} catch (JSONException ex) {
				Log.e("fuso", "FSCreator.SetFromJSON() - name - ERROR: " + ex.getMessage());
			}
			try {
				this.setPosition(pJSON.getString("position"));
			} catch (JSONException ex) {
				Log.e("fuso", "FSCreator.SetFromJSON() - position - ERROR: " + ex.getMessage());
			}
			try {
				this.setRoles(pJSON.getString("roles"));
			} catch (JSONException ex) {
				Log.e("fuso", "FSCreator.SetFromJSON() - roles - ERROR: " + ex.getMessage());
			}
		}
	}
}
