/*
 * Holds one version entry as plain fields: a name, description lines, a required flag, a release
 * value, a URL and the version parts, with every version part stored as a string.
 */
package tv.fuso.fuso.type;

import org.json.JSONArray;
import org.json.JSONException;

public class FSVersion
{
	String Name="";
	String[] Description=null;
	/**
	 * This is a boxed Boolean, so setRequired(null) is accepted and getRequired then returns null.
	 */
	Boolean Required=false;
	String ReleasedAt="";
	String Url="";
	String MinorVersion="";
	String Revision="";
	String MajorVersion="";

	public String getName() {
		return Name;
	}

	public void setName(String name) {
		Name = name;
	}

	public Boolean getRequired() {
		return Required;
	}

	public void setRequired(Boolean required) {
		Required = required;
	}

	public String getUrl() {
		return Url;
	}

	public void setUrl(String url) {
		Url = url;
	}

	public String getMinorVersion() {
		return MinorVersion;
	}

	public void setMinorVersion(String minorVersion) {
		MinorVersion = minorVersion;
	}

	/**
	 * Parses the stored string on every call. "12" gives 12, while the default "" or any
	 * non-numeric text throws NumberFormatException.
	 */
	public int getRevision() {
		return Integer.parseInt(Revision);
		}

	public void setRevision(String revision) {
		Revision = revision;
	}

	public String getMajorVersion() {
		return MajorVersion;
	}

	public void setMajorVersion(String majorVersion) {
		MajorVersion = majorVersion;
	}

	public String[] getDescription() {
		return Description;
	}

	public String getDescriptionByIndex(int Index) {
		// Throws NullPointerException before setDescription has been called, and
		// ArrayIndexOutOfBoundsException when Index is outside the array.
		return Description[Index];
	}

	/**
	 * Replaces any earlier array with one sized to the JSON array. A slot whose element cannot be
	 * read as a string stays null after the stack trace is printed.
	 */
	public void setDescription(JSONArray ja) {
		this.Description = new String[ja.length()];
		for(int mIndex=0; mIndex<ja.length(); mIndex++ ){
			try {
				this.Description[mIndex]=ja.getString(mIndex);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}


	}

	public String getReleasedAt() {
		return ReleasedAt;
	}

	public void setReleasedAt(String releasedAt) {
		ReleasedAt = releasedAt;
	}
}
