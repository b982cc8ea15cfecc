/*
 * Builds the selectable subtitle tracks from a JSON array string. When the string parses, an OFF
 * entry with no records is appended first, followed by one FSSubtitle for each element that has
 * "lang" and "sub" keys.
 */
package tv.fuso.fuso.type;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class FSSubtitleList{

        // Member

        List<FSSubtitle> subtitles = null;

        // Construct
        public FSSubtitleList(){
            subtitles = new ArrayList<>();
        }


        // Methods

        public List<FSSubtitle> getSubtitles() {
            return subtitles;
        }

        public void setSubtitles(List<FSSubtitle> subtitles) {
            this.subtitles = new ArrayList<>(subtitles);
        }

        /**
         * A string that does not parse returns early without adding anything, not even the OFF
         * entry. Each call appends, so a second call adds a second OFF entry.
         */
        public void LoadFromJSON(String pJSONString){

            JSONArray tSubtitles;

            try {
                tSubtitles = new JSONArray(pJSONString);
            } catch (JSONException e) {
                Log.e("fuso", "FSSubtitleList.LoadFromJSON() - Title - ERROR: " + e.getMessage());
                return;
            }

            // nulladik felirat
            FSSubtitle tNoSub = new FSSubtitle();
            tNoSub.setLang(FSSubtitle.OFF);
            subtitles.add(tNoSub);

            for (int i=0 ; i<tSubtitles.length() ; i++ ){

                try {

                        FSSubtitle tSubtitle = new FSSubtitle();
                        // An element missing "lang" or "sub" is logged and skipped here. Malformed
                        // records inside "sub" are dropped by FSSubtitle.LoadFromJSON instead, so
                        // the track is still added.
                        tSubtitle.LoadFromJSON(tSubtitles.getJSONObject(i).getString("lang"), tSubtitles.getJSONObject(i).getJSONArray("sub"));

                    subtitles.add(tSubtitle);
                } catch (JSONException e) {
                    Log.e("fuso", "FSSubtitleList.LoadFromJSON() - Title - ERROR: " + e.getMessage());
                }
            }
        }
}
