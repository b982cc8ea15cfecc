/*
 * Holds one catalogue item's metadata as plain fields with getters and setters, and fills them
 * from a JSON object through SetFromJSON. SetFromJSON reads each key in its own try block, so a
 * missing or mistyped key is logged and skipped while the remaining keys still load, and the
 * skipped field keeps whatever value it had before. The "creators" and "pictures" arrays become
 * FSCreator and FSPortImage arrays, and each element is built by a fresh instance's own
 * SetFromJSON. Getters hand back the stored references themselves, so callers share the genres
 * vector and both arrays with this object.
 */
package tv.fuso.fuso.type;

import android.util.Log;

import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FSPortData {

    private String categoryid;
    private String itemid;
    private String title;
    private String title_original;
    private String attributes;
    private String description;
    private String language_short;
    private String language;
    private String view_count;
    private String rating;
    /**
     * Read with getInt, so on a fresh object it stays 0 when the "length" key is missing or not
     * numeric.
     */
    private int length;
    private int color;

    private Vector<String> genres;
    /**
     * Left null, not a zero-length array, when the JSON "creators" array is empty, so callers must
     * test for null before reading a length.
     */
    private FSCreator[] creators = null;
    private FSPortImage[] images = null;


    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getAttributes() {
        return attributes;
    }

    public void setAttributes(String attributes) {
        this.attributes = attributes;
    }

    public FSCreator[] getCreators() {
        return creators;
    }

    public void setCreators(FSCreator[] creators) {
        this.creators = creators;
    }

    public FSPortImage[] getImages() {
        return images;
    }

    public void setImages(FSPortImage[] images) {
        this.images = images;
    }

    public String getCategoryid() {
        return categoryid;
    }

    public void setCategoryid(String categoryid) {
        this.categoryid = categoryid;
    }

    public String getItemid() {
        return itemid;
    }

    public void setItemid(String itemid) {
        this.itemid = itemid;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle_original() {
        return title_original;
    }

    public void setTitle_original(String title_original) {
        this.title_original = title_original;
    }

    public String getLanguage_short() {
        return language_short;
    }

    public void setLanguage_short(String language_short) {
        this.language_short = language_short;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getView_count() {
        return view_count;
    }

    public void setView_count(String view_count) {
        this.view_count = view_count;
    }

    public String getRating() {
        return rating;
    }

    public void setRating(String rating) {
        this.rating = rating;
    }

    public int getLength() {
        return length;
    }

    public void setLength(int length) {
        this.length = length;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public Vector<String> getGenres() {
        return genres;
    }

    public void setGenres(Vector<String> genres) {
        this.genres = genres;
    }

    /**
     * A null argument changes nothing. The method can be called again on the same object: a field
     * whose key is missing keeps its earlier value, while a present but empty "creators" or
     * "pictures" array resets that array to null.
     */
    public void SetFromJSON(JSONObject pJSON) {
        if (pJSON != null) {
            try {
                categoryid = pJSON.getString("categoryid");
            }catch(JSONException e){
                Log.e("fuso", "FSPortData.SetFromJSON() - categoryid - ERROR: "+e.getMessage());
            }

            try {
                itemid = pJSON.getString("itemid");
            }catch(JSONException e){
                Log.e("fuso", "FSPortData.SetFromJSON() - itemid - ERROR: "+e.getMessage());
            }

            try {
                title = pJSON.getString("title");
            }catch(JSONException e){
                Log.e("fuso", "FSPortData.SetFromJSON() - title - ERROR: "+e.getMessage());
            }

            try {
                title_original = pJSON.getString("title_original");
            }catch(JSONException e){
                Log.e("fuso", "FSPortData.SetFromJSON() - title_original - ERROR: "+e.getMessage());
            }

            try {
                setAttributes(pJSON.getString("attributes"));
            }catch(JSONException e){
                Log.e("fuso", "FSPortData.SetFromJSON() - attributes - ERROR: "+e.getMessage());
            }

            try {
                // On Android, getInt also accepts a numeric string such as "95" and gives 95; text
                // that is not a number throws, and length keeps its earlier value.
                length = pJSON.getInt("length");
            }catch(JSONException e){
                Log.e("fuso", "FSPortData.SetFromJSON() - length - ERROR: "+e.getMessage());
            }

            try {
                color = pJSON.getInt("color");
            }catch(JSONException e){
                Log.e("fuso", "FSPortData.SetFromJSON() - color - ERROR: "+e.getMessage());
            }

            try {
                language_short = pJSON.getString("language_short");
            }catch(JSONException e){
                Log.e("fuso", "FSPortData.SetFromJSON() - language_short - ERROR: "+e.getMessage());
            }

            try {
                language = pJSON.getString("language");
            }catch(JSONException e){
                Log.e("fuso", "FSPortData.SetFromJSON() - language - ERROR: "+e.getMessage());
            }

            try {
                setDescription(pJSON.getString("description"));
            }catch(JSONException e){
                Log.e("fuso", "FSPortData.SetFromJSON() - description - ERROR: "+e.getMessage());
            }

            try {
                // On Android, getString turns a numeric JSON value into its text, so a number such
                // as 1200 is stored as "1200".
                view_count = pJSON.getString("view_count");
            }catch(JSONException e){
                Log.e("fuso", "FSPortData.SetFromJSON() - view_count - ERROR: "+e.getMessage());
            }

            try {
                rating = pJSON.getString("rating");
            }catch(JSONException e){
                Log.e("fuso", "FSPortData.SetFromJSON() - rating - ERROR: "+e.getMessage());
            }

            try {
                JSONArray tCreators = pJSON.getJSONArray("creators");
                // An empty array takes the else branch and stores null, which matches the field's
                // default.
                if(tCreators.length()>0){
                    // The array is stored first and then filled through getCreators(), which
                    // returns that same array, so the writes in the loop land in the stored field.
                    setCreators(new FSCreator[tCreators.length()]);

                    for (int cIndex = 0 ; cIndex < tCreators.length() ; cIndex++){
                        // Array slots start out null, so each one needs a new FSCreator before
                        // SetFromJSON can be called on it. If getJSONObject throws partway, the
                        // catch below leaves the remaining slots null.
                        getCreators()[cIndex] = new FSCreator();
                        getCreators()[cIndex].SetFromJSON(tCreators.getJSONObject(cIndex));
                    }
                }else{
                    setCreators(null);
                }
            }catch(JSONException e){
                Log.e("fuso", "FSPortData.SetFromJSON() - creators - ERROR: "+e.getMessage());
            }

            try {
                // The JSON key is "pictures" even though the field and its accessors use "images";
                // the same allocate-then-fill pattern as for creators applies.
                JSONArray tImages = pJSON.getJSONArray("pictures");
                if(tImages.length()>0){
                    setImages(new FSPortImage[tImages.length()]);

                    for (int cIndex = 0 ; cIndex < tImages.length() ; cIndex++){
                        // If element i is not an object, the loop stops at that element, and slot
                        // i and every slot after it stay null.
                        getImages()[cIndex] = new FSPortImage();
                        getImages()[cIndex].SetFromJSON(tImages.getJSONObject(cIndex));
                    }
                }else{
                    setImages(null);
                }
            }catch(JSONException e){
                Log.e("fuso", "FSPortData.SetFromJSON() - pictures - ERROR: "+e.getMessage());
            }
        }
    }
}
