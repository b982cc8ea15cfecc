/*
 * Sends one form-encoded POST to the server's service URL carrying a method name, the session id,
 * a code and a value, reads the reply as text and logs it once the task finishes. Progress is kept
 * in fusoStatus: 1 when built, 2 once Start launches it, 3 and 4 inside AsyncTask, 5 after the
 * reply, 6 once the item drops the task, 8 on cancel and 9 when no item is attached. setActivity
 * and setItem let the task be re-attached, and setItem resumes whichever step is pending. When the
 * task is skipped, or finishes with no item, the server is told to start its next task.
 */
package tv.fuso.fuso.util.server;

import android.os.AsyncTask;
import android.util.Log;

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

import tv.fuso.fuso.FusoMainActivity;
import tv.fuso.fuso.item.FSItem;

public class FSViewEnd extends AsyncTask<String, Void, Void> {
    //Global
    static final byte type = 12;
    /**
     * Stage code described above, read through getFusoStatus.
     */
    byte fusoStatus = 0;

    ///Own Object
    String result = "";

    String method;
    String code;
    String value;

    ///Reference to Objects
    FusoMainActivity currentActivity;
    FSItem item;

    public FSViewEnd(FusoMainActivity tActivity, FSItem tItem, String tMethod, String tCode, String tValue)
    {
        Log.d("FUSO - FSViewEnd()", "START");

        currentActivity = tActivity;
        item = tItem;
        method = tMethod;
        code = tCode;
        value = tValue;

        fusoStatus = 1;
    }

    public byte getFusoStatus() {
        return fusoStatus;
    }

    /**
     * Returns true only when the request was launched; a cancelled task or one with no item hands
     * control to the server's next task instead.
     */
    public boolean Start() {
        boolean result = false;
        if (!this.isCancelled() && item!=null) {
            if (currentActivity != null) {
                fusoStatus = 2;
                // The argument order fixes the tParams indexes used in doInBackground: 0 URL, 1
                // method, 2 session id, 3 code, 4 value.
                this.execute(currentActivity.getFSServer().getServiceUrl(), method, currentActivity.getFSUser().getSessionId(), code, value);
                result = true;
            }
        } else {
            if (currentActivity != null) {
                currentActivity.getFSServer().StartNextTask();
            }
        }
        return result;
    }

    public void setActivity(FusoMainActivity tActivity) {
        currentActivity = tActivity;
    }

    public void setItem(FSItem tItem) {
        item = tItem;
        // Status 5 means the reply arrived while no item was attached, so it is processed now;
        // status 1 means the task never started.
        if (fusoStatus == 5) {
            ProcessResult();
        } else if (fusoStatus == 1) {
            Start();
        }
    }

    @Override
    protected void onCancelled () {
        super.onCancelled();
        // ProcessResult checks for 8 so a cancelled task is not removed from its item.
        fusoStatus = 8;
    }

    @Override
    protected void onCancelled(Void result) {
        super.onCancelled(result);
        fusoStatus = 8;
    }

    @Override
    protected void onPreExecute() {
        fusoStatus = 3;
        super.onPreExecute();
    }

    @Override
    protected void onProgressUpdate(Void... values) {
        super.onProgressUpdate(values);
    }

    @Override
    protected void onPostExecute(Void tUnused) {
        fusoStatus = 5;
        ProcessResult();
    }

    @Override
    protected Void doInBackground(String... tParams) {
        fusoStatus = 4;
        if (!this.isCancelled()) {
            try {
                HttpClient httpclient = new DefaultHttpClient();

                HttpPost httppost = new HttpPost(tParams[0]);

                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                nameValuePairs.add(new BasicNameValuePair("method", tParams[1]));
                nameValuePairs.add(new BasicNameValuePair("sessionId", tParams[2]));
                nameValuePairs.add(new BasicNameValuePair("viewId", tParams[2]));
                nameValuePairs.add(new BasicNameValuePair("code", tParams[3]));
                nameValuePairs.add(new BasicNameValuePair("value", tParams[4]));

                httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

                HttpResponse response = httpclient.execute(httppost);
                HttpEntity entity = response.getEntity();
                InputStream is = entity.getContent();
                try {

                // Checked again after the response so a cancelled task skips reading the body; the
                // finally closes the stream either way.
                if (!this.isCancelled()) {
                    BufferedReader reader = new BufferedReader(new InputStreamReader(is, "utf-8"), 8);
                    StringBuilder sb = new StringBuilder();
                    String line = null;
                    while ((line = reader.readLine()) != null) {
                        // readLine strips line endings, so each line gets a newline back: "a\r\nb"
                        // becomes "a\nb\n".
                        sb.append(line + "\n");
                    }
                    result = sb.toString();
                }
                } finally {
                    is.close();
                }
            } catch (Exception e) {
            }
        }
        return null;
    }

    /**
     * Does nothing without an activity; otherwise it either logs and detaches from the item, or,
     * with no item, marks status 9 and starts the server's next task.
     */
    public void ProcessResult() {
        if (currentActivity!=null) {
            if (item!=null) {
                try {
                    Log.i("FUSO", "" + result);
                } catch (Exception e) {
                    Log.e("ViewEnd()", "ERROR: " + e.getMessage());
                }
                if (fusoStatus != 8) {
                    item.removeTask(this);
                    fusoStatus = 6;
                }
            }
            else {
                fusoStatus = 9;
                currentActivity.getFSServer().StartNextTask();
            }
        }
    }
}
