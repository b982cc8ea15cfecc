/*
 * Loads one more page of podcast items for the full-screen audio player and appends its audio
 * entries to the shared sound list. Start advances the page counter in the player's columnData,
 * then executes with the URL, session, type, id, page and per-page limit. doInBackground posts a
 * GetPodcast request and stores the raw body in result. onPostExecute calls ProcessResult, which
 * copies the header fields into columnData, adds the audio items to fsFullAudioPlayer.m_Sounds,
 * refreshes the list and mirrors it into audioPlayer.all_data. fusoStatus records how far the task
 * has got, so that a player attached later can restart an unstarted task or reprocess a finished
 * one.
 */
package tv.fuso.fuso.util.server;

import android.os.AsyncTask;
import android.util.Log;
import android.widget.ArrayAdapter;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tv.fuso.fuso.FusoMainActivity;
import tv.fuso.fuso.fsAudioPlayer;
import tv.fuso.fuso.fsFullAudioPlayer;
import tv.fuso.fuso.item.FSItem;

/**
 * FUSO GET PODCAST TO AUDIO
 *
 */
public class FSGetPodcastToAudio extends AsyncTask<String, Void, Void> {

    static final byte type = 2;
    /**
     * Progress marker, set to 1 when constructed, 2 when Start passes its checks, 3 in
     * onPreExecute, 4 in doInBackground, 5 in onPostExecute, 6 after ProcessResult with a player,
     * 8 on cancellation and 9 when ProcessResult finds no full player.
     */
    byte fusoStatus = 0;
    FusoMainActivity currentActivity;
    fsFullAudioPlayer fullAudioPlayer;
    fsAudioPlayer audioPlayer;
    /**
     * Holds the raw response body. It stays "" if the request fails or is cancelled, and
     * ProcessResult then fails to parse it and starts the next task.
     */
    String result = "";

    /**
     * Konstruktor
     *
     * @param tActivity FusoMainActivity példány
     */
    public FSGetPodcastToAudio(FusoMainActivity tActivity, fsFullAudioPlayer tFullAudioPlayer, fsAudioPlayer tAudioPlayer) {
        Log.d("FUSO - FSGetPodcastToAudio()", "START");
        currentActivity = tActivity;
        fullAudioPlayer = tFullAudioPlayer;
        audioPlayer = tAudioPlayer;
        // Status 1 marks a task that is built but not started; the two player setters call Start
        // only in this state.
        fusoStatus = 1;
    }

    public byte getFusoStatus() { return fusoStatus; }

    /**
     * Adatok letöltése
     * @return sikerült elindítani?
     */
    public boolean Start() {
        // When cancelled or without a full player, the task does not run and hands control to the
        // server's next queued task, so the queue keeps moving.
        if (!isCancelled() && fullAudioPlayer != null) {
            if ( currentActivity != null ) {
                fusoStatus = 2;
                // Example: with lastPage 2 and maxPage 5, page 3 is requested and recorded. With
                // lastPage 4 and maxPage 5, tmpPage 5 is not below 5, so nothing is fetched.
                int tmpPage = fullAudioPlayer.columnData.getLastPage() + 1;
                if (tmpPage < fullAudioPlayer.columnData.getMaxPage()) {
                    // The page is recorded before the request runs, so it counts as used even if
                    // the download then fails.
                    fullAudioPlayer.columnData.setLastPage(tmpPage);
                    execute(currentActivity.getFSServer().getServiceUrl(),
                            currentActivity.getFSUser().getSessionId(),
                            fullAudioPlayer.columnData.getType(), "" + fullAudioPlayer.columnData.getId(),
                            "" + tmpPage,
                            "" + currentActivity.getFSUser().getItemPerPage()
                    );
                } else {
                    // No pages remain, so the task removes itself from the player without
                    // executing; Start still returns true.
                    fullAudioPlayer.removeTask(this);
                }
                return true;
            }
            // With a player but no activity the status stays 1, so a later setFullAudioPlayer or
            // setAudioPlayer call retries Start.
            return false;
        } else {
            if ( currentActivity != null )
                currentActivity.getFSServer().StartNextTask();
            return false;
        }
    }

    public void setActivity( FusoMainActivity tActivity ) {
        currentActivity = tActivity;
    }

    /**
     * calling layer
     *
     * @param tFullAudioPlayer - calling layer
     */
    public void setFullAudioPlayer(fsFullAudioPlayer tFullAudioPlayer) {
        // FullAudioPlayer
        fullAudioPlayer = tFullAudioPlayer;
        // Status 5 means the download finished earlier, so the new player receives the stored
        // result. Status 1 means Start never ran, so it is tried now. In every other state nothing
        // happens here.
        if ( fusoStatus == 5 ) {
            ProcessResult();
        } else if ( fusoStatus == 1 ) {
            this.Start();
        }
    }

    public void setAudioPlayer(fsAudioPlayer tAudioPlayer) {
        // AudioPlayer
        audioPlayer = tAudioPlayer;
        // Same status handling as setFullAudioPlayer, applied when the small player is replaced.
        if ( fusoStatus == 5 ) {
            ProcessResult();
        } else if ( fusoStatus == 1 ) {
            this.Start();
        }
    }

    protected void onCancelled() {
        super.onCancelled();
        // Status 8 matches neither setter branch, so a cancelled task is never restarted or
        // reprocessed through them.
        fusoStatus = 8;
    }

    protected void onCancelled(Void result) {
        super.onCancelled(result);
        fusoStatus = 8;
    }

    protected void onPreExecute() {
        fusoStatus = 3;
        super.onPreExecute();
    }

    protected void onProgressUpdate(Void... values) {
        super.onProgressUpdate(values);
    }

    /**
     * Megjelenítés végén
     */
    protected void onPostExecute(Void tUnused) {
        fusoStatus = 5;
        ProcessResult();
    }

    /**
     * Megjelenítés alatt
     */
    protected Void doInBackground(String... fieldsStrings) {
        fusoStatus = 4;
        // Cancellation is checked before the request and again before the body is read; a
        // cancelled task returns with result unchanged.
        if (!isCancelled()) {
            try {

                HttpClient httpclient = new DefaultHttpClient();
                HttpPost httppost = new HttpPost(fieldsStrings[0]);

                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                nameValuePairs.add(new BasicNameValuePair("method", "GetPodcast"));
                nameValuePairs.add(new BasicNameValuePair("sessionId", fieldsStrings[1]));
                // Indices 2 to 5 follow the order Start passes them: type, id, page and per-page
                // limit.
                nameValuePairs.add(new BasicNameValuePair("type", fieldsStrings[2]));
                nameValuePairs.add(new BasicNameValuePair("id", fieldsStrings[3]));
                nameValuePairs.add(new BasicNameValuePair("page", fieldsStrings[4]));
                nameValuePairs.add(new BasicNameValuePair("limit", fieldsStrings[5]));
                httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

                HttpResponse response = httpclient.execute(httppost);
                HttpEntity entity = response.getEntity();
                InputStream is = entity.getContent();

                try {
                if (!isCancelled()) {
                    // Response beolvasása
                    BufferedReader reader = new BufferedReader(new InputStreamReader(is, "utf-8"), 8);
                    StringBuilder sb = new StringBuilder();
                    String line;
                    while ((line = reader.readLine()) != null) {
                        sb.append(line + "\n");
                    }
                    // The body keeps its trailing newline, which JSONObject parsing skips as
                    // whitespace.
                    result = sb.toString();
                }
                } finally {
                    // The stream is closed whether reading completed, was skipped because of
                    // cancellation, or threw. Any exception from the request or the read is
                    // swallowed by the outer catch and leaves result as it was.
                    is.close();
                }
            } catch (Exception ex) {
            }
        }
        return null;
    }

    /**
     * Eredmény feldolgozása
     */
    public void ProcessResult() {
        // Without an activity nothing is processed and the status stays 5, so attaching a player
        // later replays this step.
        if ( currentActivity != null) {
            if ( fullAudioPlayer != null ) {
                if (result != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        // Cím
                        try {
                            // Each header field is parsed in its own try, so a missing or mistyped
                            // field is only logged and the remaining fields are still applied.
                            fullAudioPlayer.columnData.setTitle(jsonObject.getString("Title"));
                        } catch (JSONException e) {
                            Log.e("FSGridColumn.AddFromJSON()", "Title - ERROR: " + e.getMessage());
                            e.printStackTrace();
                        }
                        // Description
                        try {
                            fullAudioPlayer.columnData.setDescription(jsonObject.getString("Description"));
                        } catch (JSONException e) {
                            Log.e("FSGridColumn.AddFromJSON()", "Description - ERROR: " + e.getMessage());
                            e.printStackTrace();
                        }
                        // Max page
                        try {
                            fullAudioPlayer.columnData.setMaxPage(jsonObject.getInt("MaxPage"));
                        } catch (JSONException e) {
                            Log.e("FSGridColumn.AddFromJSON()", "MaxPage - ERROR: " + e.getMessage());
                            e.printStackTrace();
                        }
                        // Has ad
                        try {
                            fullAudioPlayer.columnData.setHasAd(jsonObject.getBoolean("HasAd"));
                        } catch (JSONException e) {
                            Log.e("FSGridColumn.AddFromJSON()", "HasAd - ERROR: " + e.getMessage());
                            e.printStackTrace();
                        }
                        // Items
                        try {
                            JSONArray tmpItems = jsonObject.getJSONArray("Item");
                            // An empty Item array skips the list refresh and the all_data copy,
                            // but the task is still removed below.
                            if (tmpItems.length() != 0) {
                                for (int iIndex = 0; iIndex < tmpItems.length(); iIndex++) {
                                    JSONObject tmpJSONObject = tmpItems.getJSONObject(iIndex);
                                    String tmpType = tmpJSONObject.getString("Type");
                                    // Only items whose Type starts with "a" and is not exactly
                                    // "ad" become FSItems. For example "audio" is kept, while "ad"
                                    // and "video" are skipped.
                                    if ( tmpType.startsWith("a") && ! tmpType.equals("ad") ) {
                                        // Item
                                        FSItem tmpItem = new FSItem( FusoMainActivity.fsMainActivity, null );
                                        tmpItem.SetFromJSON( tmpJSONObject );
                                        // Audio
                                        fsFullAudioPlayer.m_Sounds.add( tmpItem );
                                    }
                                }
                                ( (ArrayAdapter) fullAudioPlayer.getListView().getAdapter() ).notifyDataSetChanged();
                                // all_data is cleared and refilled, so it mirrors the whole of
                                // m_Sounds and not just the page added here.
                                audioPlayer.all_data.clear();
                                audioPlayer.all_data.addAll( fsFullAudioPlayer.m_Sounds );
                            }

                            // Task levétele
                            fullAudioPlayer.removeTask(this);
                        } catch (JSONException e) {
                            Log.e("GetPodcastToAudio.onPostExecute()", "Item - ERROR: " + e.getMessage());
                            e.printStackTrace();

                            currentActivity.getFSServer().StartNextTask();
                        }
                    } catch (JSONException e) {
                        Log.e("GetPodcastToAudio()", "ERROR: " + e.getMessage());

                        currentActivity.getFSServer().StartNextTask();
                    }
                }

                // Task vége
                fusoStatus = 6;
            } else {
                // Status 9 matches neither setter branch, so attaching a player afterwards does
                // not reprocess this result.
                fusoStatus = 9;
                // Nincs lejátszó: következő task indítása
                currentActivity.getFSServer().StartNextTask();
            }
        }

    }
}
