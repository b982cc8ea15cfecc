/*
 * Holds a playback license for one item. SetFromJSON fills a playable flag and start and stop
 * times from a JSON object, and Available combines them to decide whether the item can be played
 * now. The setters let the same state be set by hand instead of from JSON.
 */
package tv.fuso.fuso.type;

import android.content.Context;
import android.util.Log;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

import tv.fuso.fuso.util.FSTime;

public class FSItemLicense {

    /**
     * Stays false until SetFromJSON reads a "Playable" value or setPlayable is called, so an
     * unparsed license is never available.
     */
    private boolean mPlayable = false;

    private FSTime formatedStartDate = null;
    private FSTime formatedStopDate = null;

    public boolean Playabel() { return mPlayable; }
    public void setPlayable(boolean pPlayable) { mPlayable = pPlayable; }

    public FSTime getFormatedStartDate() { return formatedStartDate; }
    public void setFormatedStartDate(FSTime pFormatedStartDate) { this.formatedStartDate = pFormatedStartDate; }

    public FSTime getFormatedStopDate() { return formatedStopDate; }
    public void setFormatedStopDate(FSTime pFormatedStopDate) { this.formatedStopDate = pFormatedStopDate; }


    /**
     * Reads each key in its own try block, so a missing or mistyped key only logs an error and
     * leaves that field at its previous value; a null object changes nothing.
     */
    public void SetFromJSON(JSONObject pJSON, Context pContext) {
        if (pJSON != null) {

            // Playable
            try{
                mPlayable = pJSON.getBoolean("Playable");
            }catch (JSONException e){
                Log.e("fuso", "FSLicense.SetFromJSON() - IsActive - ERROR: " + e.getMessage());
            }
            //StartDate
            try{
                String tStartDate = pJSON.getString("StartDate");
                Log.i("StartDate",tStartDate);
                formatedStartDate = new FSTime(pContext, tStartDate);
            }catch (JSONException e){
                Log.e("fuso", "FSLicense.SetFromJSON() - StartDate - ERROR: " + e.getMessage());
            }
            //StopDate
            try{
                String tStopDate = pJSON.getString("StopDate");
                Log.i("StopDate",tStopDate);
                formatedStopDate = new FSTime(pContext, tStopDate);
            }catch (JSONException e){
                Log.e("fuso", "FSLicense.SetFromJSON() - StopDate - ERROR: " + e.getMessage());
            }

        }
    }

    /**
     * Returns true only when the item is playable, both times are set and start <= now <= stop,
     * with now taken from Date.getTime(); for example, start 1000, stop 2000 and now 1500 give
     * true, while now 2001 gives false.
     */
    public boolean Available() {
        // check if the item is playable and the current time lies within its license dates
        boolean tRet = true;

        // --- check if item is available
        if (!mPlayable)  {
            return false;
        }

        // --- get current date
        long tCurrentTime = new Date().getTime();

        if (formatedStartDate ==  null || formatedStopDate == null ||
            formatedStartDate.getpDate().getTime() > tCurrentTime || formatedStopDate.getpDate().getTime() < tCurrentTime) {
            return false;
        }

        return tRet;
    }


}
