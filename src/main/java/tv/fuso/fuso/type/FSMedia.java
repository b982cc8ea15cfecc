package tv.fuso.fuso.type;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import tv.fuso.fuso.R;

/**
 * One media file of an item, as listed in the item's "Media" JSON array. Duration is in
 * milliseconds, like the player's positions; -1 means unknown.
 */
public class FSMedia {
    String audioTrack = null;
    String url = null;
    String subUrl = null;
    String contentType = null;
    int size = 0;
    int duration = -1;
    int width = 0;
    int height = 0;

    public FSMedia() { }

    /* Getters and Setters */
    public void setAudioTrack(String pAudioTrack) { audioTrack = pAudioTrack; }
    public String getUrl() { return url; }
    public void setUrl(String pUrl) { url = pUrl; }
    public String getSubUrl() { return subUrl; }
    public void setSubUrl(String pSubUrl) { subUrl = pSubUrl; }
    public String getContentType() { return contentType; }
    public void setContentType(String pContentType) { contentType = pContentType; }
    public void setSize(int pSize) { size = pSize; }
    public int getDuration() { return duration; }
    public void setDuration(int pDuration) { duration = pDuration; }
    public void setWidth(int pWidth) { width = pWidth; }
    public void setHeight(int pHeight) { height = pHeight; }

    /**
     * Same format as the audio item's time text: 3725000 ms shows "01:02:05". An unknown or zero
     * duration shows "-".
     */
    public String getDurationText() {
        if (duration <= 0) return "-";
        final SimpleDateFormat outFormat = new SimpleDateFormat("HH:mm:ss");
        outFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        return outFormat.format(new Date(duration));
    }

    /**
     * HD from 1280 wide or 720 high upwards.
     */
    public boolean isHD() {
        return width >= 1280 || height >= 720;
    }

    public int getQualityResourceId() {
        return isHD() ? R.drawable.ii_hd : R.drawable.ii_sd;
    }
}
