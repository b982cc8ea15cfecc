/*
 * Holds the metadata of one picture and fills it from a JSON object through SetFromJSON, which
 * FSPortData calls once for each element of its "pictures" array. Every one of the twelve keys is
 * read in its own try block, so a missing or mistyped key only logs an error and leaves that field
 * unchanged. Int fields stay 0 on a fresh object whenever their key is missing or not numeric.
 */
package tv.fuso.fuso.type;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class FSPortImage {

    private String creationDate;
    /**
     * Filled from the key "id". It is kept apart from pictureId, which comes from its own key
     * "picture_id".
     */
    private int id;
    private String author;
    private String lastModifyDate;
    /**
     * Taken from "pic_link" and stored exactly as received, with no format check.
     */
    private String picLink;
    private int portId;
    private String subtitle;
    private String owner;
    private int picSizeH;
    private int picSizeW;
    private int pictureId;
    /**
     * Filled from the key "itemid", spelled the same way as FSPortData's item key rather than in
     * the snake_case the other keys use.
     */
    private int itemId;

    public String getCreationDate() {
        return creationDate;
    }

    public void setCreationDate(String creationDate) {
        this.creationDate = creationDate;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getLastModifyDate() {
        return lastModifyDate;
    }

    public void setLastModifyDate(String lastModifyDate) {
        this.lastModifyDate = lastModifyDate;
    }

    public String getPicLink() {
        return picLink;
    }

    public void setPicLink(String picLink) {
        this.picLink = picLink;
    }

    public int getPortId() {
        return portId;
    }

    public void setPortId(int portId) {
        this.portId = portId;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getOwner() {
        return owner;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public int getPicSizeH() {
        return picSizeH;
    }

    public void setPicSizeH(int picSizeH) {
        this.picSizeH = picSizeH;
    }

    public int getPicSizeW() {
        return picSizeW;
    }

    public void setPicSizeW(int picSizeW) {
        this.picSizeW = picSizeW;
    }

    public int getPictureId() {
        return pictureId;
    }

    public void setPictureId(int pictureId) {
        this.pictureId = pictureId;
    }

    public int getItemId() {
        return itemId;
    }

    public void setItemId(int itemId) {
        this.itemId = itemId;
    }

    /**
     * A null argument leaves every field as it was. Because each key has its own catch, an object
     * with only "pic_link" present still sets picLink, and the other eleven reads log errors.
     */
    public void SetFromJSON(JSONObject pJSON) {
        if(pJSON!=null) {
            try {
                // This assignment is made directly while the other fields go through their
                // setters; since the setters only store the value, the result is the same.
                creationDate = pJSON.getString("creation_date");
            }catch(JSONException e){
                Log.e("fuso", "FSPortImage.SetFromJSON() - creation_date - ERROR: "+e.getMessage());
            }

            try {
                setId(pJSON.getInt("id"));
            }catch(JSONException e){
                Log.e("fuso", "FSPortImage.SetFromJSON() - id - ERROR: "+e.getMessage());
            }

            try {
                setAuthor(pJSON.getString("author"));
            }catch(JSONException e){
                Log.e("fuso", "FSPortImage.SetFromJSON() - author - ERROR: "+e.getMessage());
            }

            try {
                setLastModifyDate(pJSON.getString("last_modify_date"));
            }catch(JSONException e){
                Log.e("fuso", "FSPortImage.SetFromJSON() - last_modify_date - ERROR: "+e.getMessage());
            }

            try {
                setPicLink(pJSON.getString("pic_link"));
            }catch(JSONException e){
                Log.e("fuso", "FSPortImage.SetFromJSON() - pic_link - ERROR: "+e.getMessage());
            }

            try {
                setPortId(pJSON.getInt("port_id"));
            }catch(JSONException e){
                Log.e("fuso", "FSPortImage.SetFromJSON() - port_id - ERROR: "+e.getMessage());
            }

            try {
                setSubtitle(pJSON.getString("subtitle"));
            }catch(JSONException e){
                Log.e("fuso", "FSPortImage.SetFromJSON() - subtitle - ERROR: "+e.getMessage());
            }

            try {
                setOwner(pJSON.getString("owner"));
            }catch(JSONException e){
                Log.e("fuso", "FSPortImage.SetFromJSON() - owner - ERROR: "+e.getMessage());
            }

            try {
                // On Android, getInt accepts a numeric string such as "480" as well as a number;
                // any other text throws and the field keeps its earlier value.
                setPicSizeH(pJSON.getInt("pic_size_h"));
            }catch(JSONException e){
                Log.e("fuso", "FSPortImage.SetFromJSON() - pic_size_h - ERROR: "+e.getMessage());
            }

            try {
                setPicSizeW(pJSON.getInt("pic_size_w"));
            }catch(JSONException e){
                Log.e("fuso", "FSPortImage.SetFromJSON() - pic_size_w - ERROR: "+e.getMessage());
            }

            try {
                setPictureId(pJSON.getInt("picture_id"));
            }catch(JSONException e){
                Log.e("fuso", "FSPortImage.SetFromJSON() - picture_id - ERROR: "+e.getMessage());
            }

            try {
                setItemId(pJSON.getInt("itemid"));
            }catch(JSONException e){
                Log.e("fuso", "FSPortImage.SetFromJSON() - itemid - ERROR: "+e.getMessage());
            }
        }
    }
}
