/*
 * Runs a filtered guide search for an EPG column, one page at a time. Start reads the column's
 * time window, channel, query text and paging state. doInBackground posts them as a SearchGuide
 * form and keeps the trimmed response text in result. ProcessResult loads that text into the
 * column as JSON before asking the server queue for its next task. Any filter the column lacks is
 * sent as an empty string rather than left out, so the form always carries the same eight fields,
 * and lastPage is advanced before the request runs.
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

public class FSSearchGuide extends FSAsyncService {

    /**
     * Run after a result page has been loaded into the column; null is allowed and skipped.
     */
    Runnable taskDone;
    /**
     * Run when the response is empty or loading it throws; null is allowed and skipped.
     */
    Runnable taskFail;

    /* standard Constructor */
    public FSSearchGuide(FSBaseScene pActivity, FSEPGColumnData pColumnData, Runnable pDone, Runnable pFaild) {
        super(pActivity, pColumnData);
        taskDone = pDone;
        taskFail = pFaild;
    }

    @Override
    public boolean Start() {
        if(super.Start()) {
            FSEPGColumnData tColumnData = (FSEPGColumnData) target;
            int tPage = tColumnData.getLastPage();
            // The page is lastPage plus one and is requested only while it is below maxPage. With
            // lastPage 4 and maxPage 5 the next page is 5, which is not below 5, so the task is
            // removed from the column instead.
            tPage++;
            // The filter strings are built before the page check, so they are computed even when
            // no request follows.
            String tStart = "";
            if(tColumnData.getStartTime() != null){
                tStart = tColumnData.getStartTime().getpDateSqlTimeStamp().toString();
            }
            String tStop = "";
            if(tColumnData.getStopTime() != null){
                tStop = tColumnData.getStopTime().getpDateSqlTimeStamp().toString();
            }
            String tChannelId = "";
            // Only a positive channel id is sent; 0 or a negative id becomes an empty channel
            // field.
            if(tColumnData.getChannelId() > 0){
                tChannelId = "" + tColumnData.getChannelId();
            }
            String tQueryString = "";
            if(tColumnData.getQueryString() != null){
                tQueryString = tColumnData.getQueryString();
            }

            if(tPage < tColumnData.getMaxPage()) {
                tColumnData.setLastPage(tPage);
                int tLimit = 1000;
                if (!tColumnData.getLimitLess()) {
                    tLimit = currentActivity.getFsUser().getItemPerPage();
                }
                // The six strings reach doInBackground as tParams[0] to tParams[5] in this order:
                // limit, page, start, stop, channel, query.
                execute("" + tLimit, "" + tPage, tStart, tStop, tChannelId, tQueryString);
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
            // Declared outside the try so the finally block can close it whether reading succeeds,
            // throws or is skipped by cancellation.
            InputStream is = null;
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
                // Method and region are fixed; the other six fields come from Start.
                nameValuePairs.add(new BasicNameValuePair("method", "SearchGuide"));
                nameValuePairs.add(new BasicNameValuePair("region", "hun"));
                nameValuePairs.add(new BasicNameValuePair("limit", tParams[0]));
                nameValuePairs.add(new BasicNameValuePair("page", tParams[1]));
                nameValuePairs.add(new BasicNameValuePair("start", tParams[2]));
                nameValuePairs.add(new BasicNameValuePair("stop", tParams[3]));
                nameValuePairs.add(new BasicNameValuePair("channel", tParams[4]));
                nameValuePairs.add(new BasicNameValuePair("query", tParams[5]));
                httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));

                // Execute HTTP Post Request

                HttpResponse response = httpclient.execute(httppost);
                HttpEntity entity = response.getEntity();
                is = entity.getContent();

                // A cancellation during the request skips reading, and result keeps its earlier
                // value.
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
            } catch (final Exception e) {
                // Failures are only logged; result is not assigned, so ProcessResult decides
                // success from what result already held.
                Log.w("FUSO", "FSSearchGuide.doInBackground() - httpclient.execute( httppost ) - Exception == " + e.toString());
            } finally {
                if (is != null) {
                    try {
                        // A failure while closing is caught here, so it does not escape
                        // doInBackground after the body was read.
                        is.close();
                    } catch (Exception e) {
                        Log.w("FUSO", "FSSearchGuide.doInBackground() - is.close() - Exception == " + e.toString());
                    }
                }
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
                        // taskDone runs before removeTask, so an exception from the JSON load or
                        // from taskDone skips the removal and runs taskFail below.
                        tColumnData.LoadFromJSON(result);
                        if(taskDone != null) taskDone.run();
                        tColumnData.removeTask(this);
                    } catch (Exception e) {
                        Log.e("fuso", "FSSearchGuide() ERROR: " + e + " - result == " + result);
                        if(taskFail != null) taskFail.run();
                    }
                }else{
                    if(taskFail != null) taskFail.run();
                }
                // Success and failure alike end by handing control back to the server queue.
                fusoStatus = 6;
                currentActivity.getFsServer().StartNextTask();
            }else{
                // With no column to fill, the task gets its own status and the queue moves on;
                // with no activity, nothing is done.
                fusoStatus = 9;
                currentActivity.getFsServer().StartNextTask();
            }
        }
    }
}
