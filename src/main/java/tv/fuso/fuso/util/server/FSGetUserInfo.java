/*
 * Sends a GetUserInfo request for the current session in the background and then runs the callback
 * supplied at construction. Start takes the service URL and session ID from the activity.
 * doInBackground posts them and returns the trimmed body, an empty string, or NETWORK_UNAVAILABLE.
 * onPostExecute calls the Runnable without looking at that value.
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

import tv.fuso.fuso.FusoMainActivity;

/**
 * ====================================
 * FUSO GetUserInfo
 * ====================================
 *
 */
public class FSGetUserInfo extends AsyncTask<String, Void, String> {

    boolean exists = false;
    FusoMainActivity currentActivity;
    String result = "";
    /**
     * Callback run on the UI thread once the request completes, whatever its outcome; a null
     * callback is skipped.
     */
    Runnable task;

    public FSGetUserInfo(FusoMainActivity tActivity, Runnable tTask) {
        // Aktuális activity
        currentActivity = tActivity;
        task = tTask;
    }

    public boolean Start() {
        // A cancelled task or a missing activity returns false without executing, and the callback
        // is then never run.
        if (!isCancelled() && currentActivity != null) {
            this.execute(currentActivity.getFSServer().getServiceUrl(),
                    currentActivity.getFSUser().getSessionId());
            return true;
        } else {
            return false;
        }
    }

    protected String doInBackground(String... fieldsStrings) {
        try {

            HttpClient httpclient = new DefaultHttpClient();
            HttpPost httppost = new HttpPost(fieldsStrings[0]);

            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            // The form carries only the method name and the session ID taken from
            // fieldsStrings[1].
            nameValuePairs.add(new BasicNameValuePair("method", "GetUserInfo"));
            nameValuePairs.add(new BasicNameValuePair("sessionId", fieldsStrings[1]));
            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

            try {
                HttpResponse response = httpclient.execute(httppost);
                HttpEntity entity = response.getEntity();
                InputStream is = entity.getContent();

                // Response beolvasása
                try {
                    BufferedReader reader = new BufferedReader(new InputStreamReader(is, "utf-8"), 8);
                    StringBuilder sb = new StringBuilder();
                    String line;
                    while ((line = reader.readLine()) != null) {
                        sb.append(line + "\n");
                    }
                    // The stream is closed only after a full read. The trim on the next line
                    // removes the newline appended after the last line.
                    is.close();
                    return sb.toString().trim();
                } catch (Exception e) {
                    Log.e("FUSO", "BufferedReader Exception");
                    // On a read error the request is aborted and an empty string is returned, so
                    // the callback still runs.
                    httppost.abort();
                    return "";
                }
            } catch (ClientProtocolException ex) {
                Log.v("FUSO", "UserExists.doInBackground() - httpclient.execute( httppost ) - ClientProtocolException == " + ex.toString());
            } catch (IOException ex) {
                Log.v("FUSO", "UserExists.doInBackground() - httpclient.execute( httppost ) - IOException == " + ex.toString());
                // Nem létrejött a kapcsolat ?!
                return "NETWORK_UNAVAILABLE";
            } catch (Exception ex) {
                // A protocol error or any other failure from the request falls through to the
                // empty-string return below.
                Log.v("FUSO", "UserExists.doInBackground() - httpclient.execute( httppost ) - Exception == " + ex.toString());
            }


        } catch (Exception ex) {
        }
        result = "";
        return result.trim();
    }

    /**
     * Megjelenítés végén
     */
    protected void onPostExecute(String result) {
        // The downloaded text is not used here; the callback only signals that the request has
        // completed.
        if ( task != null )
            task.run();
    }
}
