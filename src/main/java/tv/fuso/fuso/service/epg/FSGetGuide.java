/*
 * Fetches one page of the programme guide for an EPG column. Start picks the next page number from
 * the column's paging state and launches the request. doInBackground posts a GetGuide form and
 * keeps the trimmed response text in result. ProcessResult loads that text into the column as JSON
 * and then asks the server queue for its next task. The column's lastPage is advanced in Start
 * before the request runs, so the next Start asks for the following page whether or not this one
 * succeeded.
 */
package tv.fuso.fuso.service.epg;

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
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

import tv.fuso.fuso.scene.FSBaseScene;
import tv.fuso.fuso.service.FSAsyncService;
import tv.fuso.fuso.type.epg.FSEPGColumnData;

public class FSGetGuide extends FSAsyncService {
    /**
     * Run after a page has been loaded into the column; null is allowed and skipped.
     */
    Runnable taskDone;
    /**
     * Run when the response is empty or loading it throws; null is allowed and skipped.
     */
    Runnable taskFail;

    /* standard Constructor */
    public FSGetGuide(FSBaseScene pActivity, FSEPGColumnData pColumnData, Runnable pDone, Runnable pFaild) {
        super(pActivity, pColumnData);
        taskDone = pDone;
        taskFail = pFaild;
    }

    @Override
    public boolean Start() {
        // False is returned only when the base Start refuses; otherwise true is returned, whether
        // or not a page was left to fetch.
        if(super.Start()) {
            FSEPGColumnData tColumnData = (FSEPGColumnData) target;
            int tPage = tColumnData.getLastPage();
            // Pages count upward from lastPage: with lastPage 0 and maxPage 3 this requests page 1
            // and stores 1. Once lastPage reaches 2, the next page would be 3, which is not below
            // 3, so the task leaves the column instead.
            tPage++;

            if(tPage < tColumnData.getMaxPage()) {
                tColumnData.setLastPage(tPage);
                // 1000 is used only for limitless columns; other columns take the user's
                // items-per-page setting.
                int tLimit = 1000;
                if (!tColumnData.getLimitLess()) {
                    tLimit = currentActivity.getFsUser().getItemPerPage();
                }
                // doInBackground reads these back as tParams[0] and tParams[1], so limit must come
                // before page.
                execute("" + tLimit, "" + tPage);
            } else {
                /* ellenorizze, hogy van-e meg hatra feladat!!! */
                tColumnData.removeTask(this);
            }
        }else{
            return false;
        }
        return true;
    }

    @Override
    protected Void doInBackground(String... tParams) {
        fusoStatus = 4;
        if (!isCancelled()) {
            try {

                /****************************
                 * http post
                 ****************************/
                final HttpParams httpParameters = new BasicHttpParams();
                HttpProtocolParams.setContentCharset(httpParameters, "UTF-8");
                HttpProtocolParams.setHttpElementCharset(httpParameters, "UTF-8");

                HttpClient httpclient = new DefaultHttpClient(httpParameters);
                HttpPost httppost = new HttpPost("http://epg.example/service/epgapp/index.php");

                // Add your data
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                // Method and region are fixed form fields; only limit and page change between
                // requests.
                nameValuePairs.add(new BasicNameValuePair("method", "GetGuide"));
                nameValuePairs.add(new BasicNameValuePair("region", "hun"));
                nameValuePairs.add(new BasicNameValuePair("limit", tParams[0]));
                nameValuePairs.add(new BasicNameValuePair("page", tParams[1]));
                httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));

                // Execute HTTP Post Request

                HttpResponse response = httpclient.execute(httppost);
                HttpEntity entity = response.getEntity();
                InputStream is = entity.getContent();
                try {

                // A task cancelled while the request was in flight skips reading the body, but the
                // finally block still closes the stream.
                if (!isCancelled()) {

                    /****************************
                     * read inputStream to a string
                     ****************************/
                    BufferedReader reader = new BufferedReader(new InputStreamReader(is, "utf-8"), 8);
                    StringBuilder sb = new StringBuilder();
                    String line = null;
                    while ((line = reader.readLine()) != null) {
                        sb.append(line + "\n");
                    }

                    /* store data */
                    result = sb.toString().trim();
                }
                } finally {
                    is.close();
                }
            } catch (final Exception e) {
                // Any failure, from connecting to reading, is only logged; result is not assigned
                // here, so ProcessResult sees whatever it held before.
                Log.w("FUSO", "FSGetGuide.doInBackground() - httpclient.execute( httppost ) - Exception == " + e.toString());
            }
        }
        return null;
    }

    @Override
    public void ProcessResult() {
        if (currentActivity != null) {
            if (target != null) {
                // An absent or empty body runs the fail callback but leaves this task registered
                // in the column.
                if (result != null && result.length() > 0) {
                    try {
                        /* ellenorizze meg, hogy mi kerult bele adatforrasnak */
                        FSEPGColumnData tColumnData = (FSEPGColumnData) target;
                        // taskDone runs before removeTask, so an exception from LoadFromJSON or
                        // from taskDone skips the removal and runs taskFail in the catch below.
                        tColumnData.LoadFromJSON(result);
                        if(taskDone != null) {
                            taskDone.run();
                        }
                        tColumnData.removeTask(this);
                    } catch (Exception e) {
                        Log.e("fuso", "FSGetGuide() ERROR: " + e + " - result == " + result);
                        if(taskFail != null) taskFail.run();
                        currentActivity.getFsServer().StartNextTask();
                    }
                }else{
                    if(taskFail != null) taskFail.run();
                }
                // Every path that gets here, success or failure, hands control back to the server
                // queue so the next task can start.
                fusoStatus = 6;
                currentActivity.getFsServer().StartNextTask();
            }else{
                // With no column to fill, the task gets its own status and the queue moves on;
                // with no activity, nothing happens at all.
                fusoStatus = 9;
                currentActivity.getFsServer().StartNextTask();
            }
        }
    }
}
