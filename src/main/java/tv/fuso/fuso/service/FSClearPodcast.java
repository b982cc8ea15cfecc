/*
 * Sends a ClearPodcast request for one grid column and reports the outcome through callbacks.
 * Start records the session action time and passes the session id, column type and item id to
 * execute. doInBackground posts these as form fields and reads the whole response body into
 * result. ProcessResult treats a trimmed body equal to "true", ignoring case, as success and
 * anything else as failure. With a scene attached, it then asks the server for its next task.
 */
package tv.fuso.fuso.service;

import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

import tv.fuso.fuso.item.FSItemColumn;
import tv.fuso.fuso.scene.FSBaseScene;

public class FSClearPodcast extends FSAsyncService {
    Runnable taskDone;
    Runnable taskFaild;

    @Override
    public byte getType() { return 1; }


    /**
     * The target must be an FSItemColumn, since both Start and ProcessResult cast it.
     */
    public FSClearPodcast(FSBaseScene pActivity, FSItemColumn pGridColumn, Runnable pDone, Runnable pFaild) {
        super(pActivity, pGridColumn);

        taskDone = pDone;
        taskFaild = pFaild;

        Log.d("FUSO - FSClearPodcast()", "START");
    }


    @Override
    public boolean Start() {
        if (super.Start()) {
            // With a null target, Start returns false after the base Start has already set status
            // 2, and nothing is executed.
            if (target != null) {
                FSItemColumn tColumn = (FSItemColumn) target;

                // Stored in milliseconds since the epoch before the request is sent.
                currentActivity.getFsServer().setLastSessionAction(new Date().getTime());
                // The item id is turned into a string by concatenation, for example 42 becomes
                // "42".
                execute(currentActivity.getFsUser().getSessionId(), tColumn.getColumnData().getType(), "" + tColumn.getColumnData().getItemId());
                return true;
            }
        }

        return false;
    }

    @Override
    protected Void doInBackground(String... tParams) {
        fusoStatus = 4; // STATUS_DO_IN_BACKGROUND

        if (!isCancelled()) {
            try {
                // This local client is separate from the inherited httpclient field, so the
                // shutdown in onCancelled does not reach it.
                HttpClient httpclient = new DefaultHttpClient();
                HttpPost httppost = new HttpPost("https://api.example/service/tv/index2.php");
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(4);

                nameValuePairs.add(new BasicNameValuePair("method", "ClearPodcast"));
                nameValuePairs.add(new BasicNameValuePair("sessionId", tParams[0]));
                nameValuePairs.add(new BasicNameValuePair("type", tParams[1]));
                nameValuePairs.add(new BasicNameValuePair("id", tParams[2]));
                httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                HttpResponse response = httpclient.execute(httppost);
                HttpEntity entity = response.getEntity();
                InputStream is = entity.getContent();

                try {
                // Checked again after the response arrives, so a task cancelled during the request
                // leaves result null. The stream is still closed.
                if (!isCancelled()) {
                    // Each line gets a trailing newline, so a body of true becomes "true\n", which
                    // is why ProcessResult trims it.
                    BufferedReader reader = new BufferedReader(new InputStreamReader(is, "utf-8"), 8);
                    StringBuilder sb = new StringBuilder();

                    String line = null;
                    while ((line = reader.readLine()) != null) {
                        sb.append(line + "\n");
                    }


                    result = sb.toString();
                }
                } finally {
                    is.close();
                }
            } catch (Exception e) {
                Log.e("FUSO", "FSClearPodcast.doInBackground()", e);
            }
        }

        return null;
    }

    @Override
    public void ProcessResult() {
        if (currentActivity != null) {
            if (target != null) {
                FSItemColumn target = (FSItemColumn) this.target;

                if (result != null) {
                    // parseBoolean accepts only "true" in any case, so bodies such as "1" or a
                    // quoted "\"true\"" run taskFaild.
                    if (Boolean.parseBoolean(result.trim())) {
                        Log.i("FUSO", "FSClearPodcast.onPostExecute() true");
                        if (taskDone != null) taskDone.run();
                    } else {
                        Log.e("FUSO", "FSClearPodcast.onPostExecute() false");
                        if (taskFaild != null) taskFaild.run();
                    }

                    currentActivity.getFsServer().StartNextTask();
                } else {
                    if (taskFaild != null) taskFaild.run();
                    currentActivity.getFsServer().StartNextTask();
                }

                fusoStatus = 6; // STATUS_PROCESS_RESULT
            } else {
                // A null target gives status 9 and runs no callback.
                fusoStatus = 9; // STATUS_DONE

                currentActivity.getFsServer().StartNextTask();
            }
        }

    }

}
