/*
 * Fetches the podcast menu from the service in the background and hands the reply to the main menu
 * fragment. Start passes the service URL and session ID from the activity to execute.
 * doInBackground posts them as a form with method GetPodcastMenu and returns the trimmed body
 * text. onPostExecute then parses that text as a JSON array for FSMainMenu.CreateFromJSON on the
 * UI thread. Failures become an empty string or the marker NETWORK_UNAVAILABLE; neither parses as
 * JSON, so they are only logged.
 */
package tv.fuso.fuso.util.server;

import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;

import tv.fuso.fuso.FusoMainActivity;
import tv.fuso.fuso.R;
import tv.fuso.fuso.scene.mainmenu.FSMainMenu;

/**
 * ====================================
 * FUSO GetPodcastMenu
 * ====================================
 *
 */
public class FSGetPodcastMenu extends AsyncTask<String, Void, String> {

    boolean exists = false;
    FusoMainActivity currentActivity;
    String result = "";

    /**
     * Konstruktor
     *
     * @param tActivity FusoMainActivity példány
     */
    public FSGetPodcastMenu(FusoMainActivity tActivity) {
        // Aktuális activity
        currentActivity = tActivity;
    }

    /**
     * Adatok letöltése
     * @return sikerült-e elindítani a feladatot?
     */
    public boolean Start() {
        // A cancelled task is refused, and a null activity would leave no URL or session to send;
        // an AsyncTask instance can be executed only once, so each menu load needs a new object.
        if (!isCancelled() && currentActivity != null) {
            // These two arguments arrive in doInBackground as fieldsStrings[0] (the URL) and
            // fieldsStrings[1] (the session ID).
            this.execute(currentActivity.getFSServer().getServiceUrl(),
                    currentActivity.getFSUser().getSessionId());
            return true;
        } else {
            return false;
        }
    }

    /**
     * Megjelenítés alatt
     *
     * @param fieldsStrings szolgáltatás URL és session ID
     * @return letöltés eredménye
     */
    protected String doInBackground(String... fieldsStrings) {
        try {

            HttpClient httpclient = new DefaultHttpClient();
            HttpPost httppost = new HttpPost(fieldsStrings[0]);

            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            // The body is a URL-encoded form POST in which the method field selects the server
            // operation.
            nameValuePairs.add(new BasicNameValuePair("method", "GetPodcastMenu"));
            nameValuePairs.add(new BasicNameValuePair("sessionId", fieldsStrings[1]));
            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

            try {
                HttpResponse response = httpclient.execute(httppost);
                HttpEntity entity = response.getEntity();
                InputStream is = entity.getContent();

                // Response beolvasása
                try {
                    // The body is read as UTF-8, one line at a time, and each line gets a newline.
                    // The final trim drops the last newline, so a body of "[1]" plus a newline
                    // comes back as "[1]".
                    BufferedReader reader = new BufferedReader(new InputStreamReader(is, "utf-8"), 8);
                    StringBuilder sb = new StringBuilder();
                    String line;
                    while ((line = reader.readLine()) != null) {
                        sb.append(line + "\n");
                    }
                    return sb.toString().trim();
                } catch (Exception e) {
                    // Any failure while reading returns an empty string; the finally block below
                    // still closes the stream.
                    Log.e("FUSO", "BufferedReader Exception");
                    return "";
                } finally {
                    try {
                        // Errors from closing are ignored so they cannot replace the value already
                        // being returned.
                        is.close();
                    } catch (IOException e) {
                    }
                }
            } catch (ClientProtocolException ex) {
                Log.v("FUSO", "UserExists.doInBackground() - httpclient.execute( httppost ) - ClientProtocolException == " + ex.toString());
            } catch (IOException ex) {
                // The marker is returned instead of an empty string so an I/O failure stays
                // distinguishable; here onPostExecute cannot parse it as JSON and only prints the
                // exception.
                Log.v("FUSO", "UserExists.doInBackground() - httpclient.execute( httppost ) - IOException == " + ex.toString());
                // Nem létrejött a kapcsolat ?!
                return "NETWORK_UNAVAILABLE";
            } catch (Exception ex) {
                Log.v("FUSO", "UserExists.doInBackground() - httpclient.execute( httppost ) - Exception == " + ex.toString());
            }


        } catch (Exception ex) {
        }
        // Reached after a protocol error or any other exception, so the task reports an empty
        // string.
        result = "";
        return result.trim();
    }

    /**
     * Megjelenítés végén
     *
     * @param result a menü JSON tömbje
     */
    protected void onPostExecute(String result) {
        // Runs on the UI thread; with no activity nothing is updated. The fragment with id
        // mainMenu is cast to FSMainMenu, and a result that fails JSON parsing skips
        // CreateFromJSON, so the menu is not rebuilt.
        if ( currentActivity != null ) {
            try {
                ((FSMainMenu) currentActivity.getFragmentManager().findFragmentById(R.id.mainMenu)).CreateFromJSON(new JSONArray(result));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
