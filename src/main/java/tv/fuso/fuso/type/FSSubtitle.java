/*
 * Represents one subtitle track, which is a language code plus a list of timed text records loaded
 * from a JSON array. The static helpers convert between the codes held in the static fields and
 * display labels taken from the app's string resources: decodeSubtitleLang turns a code into a
 * label, and encodeSubtitleLang turns a label back into a code. Both compare without regard to
 * case. Both return the "unknown" label when given null, empty or unmatched input.
 */
package tv.fuso.fuso.type;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

import tv.fuso.fuso.R;

public class FSSubtitle {
    /**
     * These are public, static and not final, and they are set in the static block below.
     * Reassigning one anywhere changes the matching done by both helpers for the whole process.
     */
    static public String OFF;
    static public String HUN;
    static public String ENG;
    static public String ITA;
    static public String ESP;

    /**
     * The doubled codes map to the resources whose names end in "forced", each one separate from
     * its single-code counterpart.
     */
    static public String HUN_HUN;
    static public String ENG_ENG;
    static public String ITA_ITA;
    static public String ESP_ESP;


    static{
        OFF = "OFF";

        HUN = "hun";
        ENG = "eng";
        ITA = "ita";
        ESP = "esp";

        HUN_HUN = "hun_hun";
        ENG_ENG = "eng_eng";
        ITA_ITA = "ita_ita";
        ESP_ESP = "esp_esp";
    }

    // Member

    List<FSSubtitleRecord> subtitleRecords = null;
    /**
     * Stays null until setLang or LoadFromJSON is called.
     */
    String lang = null;

    // Construct
    public FSSubtitle(){
        subtitleRecords = new ArrayList<>();
    }


    // Methods
    public String getLang() {
        return lang;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }

    public List<FSSubtitleRecord> getSubtitleRecords() {
        return subtitleRecords;
    }

    /**
     * Copies the given list, so later changes to the caller's list do not reach this track. A null
     * argument throws NullPointerException from the ArrayList constructor.
     */
    public void setSubtitles(List<FSSubtitleRecord> subtitleRecords){
        this.subtitleRecords = new ArrayList<>(subtitleRecords);
    }

    /**
     * Adds to any records already held instead of replacing them. Each element must have an int
     * "start", an int "end" and a string "text". A record is added only after all three are read,
     * so [{"start":0,"end":1500,"text":"Hi"},{"start":1600}] adds exactly one record.
     */
    public void LoadFromJSON(String pLang, JSONArray pSubArray){

        setLang(pLang);

        for(int i=0 ; i<pSubArray.length() ; i++){
            try {
                    FSSubtitleRecord tRecord = new FSSubtitleRecord();

                    tRecord.start = pSubArray.getJSONObject(i).getInt("start");
                    tRecord.end = pSubArray.getJSONObject(i).getInt("end");
                    tRecord.text = pSubArray.getJSONObject(i).getString("text");

                subtitleRecords.add(tRecord);
            } catch (Exception e) {
                Log.e("fuso", "FSSubtitle.LoadFromJSON() - Title - ERROR: " + e.getMessage());
            }
        }
    }

    static public String decodeSubtitleLang(Context pContext, String pLang){
        if ((pLang==null) || (pLang.isEmpty()) )return pContext.getString(R.string.subtitleselector_subunknown);

        if (pLang.equalsIgnoreCase(OFF)) return pContext.getString(R.string.subtitleselector_suboff);

        if (pLang.equalsIgnoreCase(HUN)) return pContext.getString(R.string.text_sub_hun);
        if (pLang.equalsIgnoreCase(ENG)) return pContext.getString(R.string.text_sub_eng);
        if (pLang.equalsIgnoreCase(ITA)) return pContext.getString(R.string.text_sub_ita);
        if (pLang.equalsIgnoreCase(ESP)) return pContext.getString(R.string.text_sub_esp);

        if (pLang.equalsIgnoreCase(HUN_HUN)) return pContext.getString(R.string.text_sub_hunforced);
        if (pLang.equalsIgnoreCase(ENG_ENG)) return pContext.getString(R.string.text_sub_engforced);
        if (pLang.equalsIgnoreCase(ITA_ITA)) return pContext.getString(R.string.text_sub_itaforced);
        if (pLang.equalsIgnoreCase(ESP_ESP)) return pContext.getString(R.string.text_sub_espforced);

        return pContext.getString(R.string.subtitleselector_subunknown);
    }

    static public String encodeSubtitleLang(Context pContext, String pLang){
        if ((pLang==null) || (pLang.isEmpty()) )return pContext.getString(R.string.subtitleselector_subunknown);

        // Each label is looked up from resources in the current locale, so a label saved under a
        // different locale will not match here.
        if (pLang.equalsIgnoreCase(pContext.getString(R.string.subtitleselector_suboff))) return OFF;

        if (pLang.equalsIgnoreCase(pContext.getString(R.string.text_sub_hun))) return HUN;
        if (pLang.equalsIgnoreCase(pContext.getString(R.string.text_sub_eng))) return ENG;
        if (pLang.equalsIgnoreCase(pContext.getString(R.string.text_sub_ita))) return ITA;
        if (pLang.equalsIgnoreCase(pContext.getString(R.string.text_sub_esp))) return ESP;

        if (pLang.equalsIgnoreCase(pContext.getString(R.string.text_sub_hunforced))) return HUN_HUN;
        if (pLang.equalsIgnoreCase(pContext.getString(R.string.text_sub_engforced))) return ENG_ENG;
        if (pLang.equalsIgnoreCase(pContext.getString(R.string.text_sub_itaforced))) return ITA_ITA;
        if (pLang.equalsIgnoreCase(pContext.getString(R.string.text_sub_espforced))) return ESP_ESP;

        // An unmatched label returns the display text for "unknown", not one of the codes, so
        // callers receive a label in that case.
        return pContext.getString(R.string.subtitleselector_subunknown);
    }
}
