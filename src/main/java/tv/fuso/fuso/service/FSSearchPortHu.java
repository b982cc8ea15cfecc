/*
 * Runs a search request on a background task and hands the server's reply to a caller-supplied
 * runnable. Start records the session action time and executes with the user's session id and the
 * query. doInBackground posts them as a UTF-8 form with method "SearchPorthu" and stores the
 * trimmed reply body, or an error marker, in the inherited result field. ProcessResult then picks
 * the success or failure runnable and calls StartNextTask on the server object.
 */
package tv.fuso.fuso.service;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Date;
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
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

import tv.fuso.fuso.FusoMainActivity;
import tv.fuso.fuso.popup.FSInfoPopup;
import tv.fuso.fuso.scene.FSBaseScene;

public class FSSearchPortHu extends FSAsyncService {

	String query;
	Runnable taskDone;
	Runnable taskFail;

	public FSSearchPortHu(FSBaseScene pActivity, String pQuery, Runnable pDone, Runnable pFaild) {
		super(pActivity, null);
		taskDone = pDone;
		taskFail = pFaild;
		this.query = pQuery;
	}

	@Override
	public boolean Start() {
		// Nothing is sent when the base Start returns false. The order of the execute arguments
		// fixes tParams[0] as the session id and tParams[1] as the query.
		if (super.Start()) {
			this.currentActivity.getFsServer().setLastSessionAction(new Date().getTime());
			this.execute(((FusoMainActivity) this.currentActivity).getFsUser().getSessionId(), this.query);
			return true;
		} else {
			return false;
		}
	}

	@Override
	protected Void doInBackground(String... tParams) {
		fusoStatus = 4;
		if (isCancelled())
			return null;
		try {
			HttpParams httpParameters = new BasicHttpParams();
			// The content and header charsets, plus the UTF-8 form entity below, keep non-ASCII
			// query characters intact. The other services here build their form entity with the
			// library's default charset.
			HttpProtocolParams.setContentCharset(httpParameters, "UTF-8");
			HttpProtocolParams.setHttpElementCharset(httpParameters, "UTF-8");
			HttpClient httpclient = new DefaultHttpClient(httpParameters);
			httpclient.getParams().setParameter("http.protocol.content-charset", "UTF-8");
			HttpPost httppost = new HttpPost("https://api.example/service/tv/index2.php");
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("method", "SearchPorthu"));
			nameValuePairs.add(new BasicNameValuePair("sessionId", tParams[0]));
			nameValuePairs.add(new BasicNameValuePair("query", tParams[1]));
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
			try {
				HttpResponse response = httpclient.execute(httppost);
				HttpEntity entity = response.getEntity();
				InputStream is = entity.getContent();
				try {
					if (isCancelled())
						return null;
					// Lines are re-joined with "\n" and the whole body is trimmed, so a reply
					// "a\r\nb\n" becomes "a\nb".
					BufferedReader reader = new BufferedReader(new InputStreamReader(is, "utf-8"), 8);
					StringBuilder sb = new StringBuilder();
					String line = null;
					while ((line = reader.readLine()) != null) {
						sb.append(line + "\n");
					}
					result = sb.toString().trim();
				} catch (Exception e) {
					Log.e("FUSO", "BufferedReader Exception");
					result = "fail";
				} finally {
					// This finally also runs on the cancelled return above, so once the content
					// stream is open it is always closed and the connection manager is shut down.
					try {
						is.close();
					} catch (IOException e) {
					}
					httpclient.getConnectionManager().shutdown();
				}
			} catch (ClientProtocolException ex) {
				Log.v("FUSO", "FSSearchPortHu.doInBackground() - httpclient.execute( httppost ) - ClientProtocolException == " + ex.toString());
			} catch (IOException ex) {
				Log.v("FUSO", "FSSearchPortHu.doInBackground() - httpclient.execute( httppost ) - IOException == " + ex.toString());
				result = "NETWORK_UNAVAILABLE";
			} catch (Exception ex) {
				Log.v("FUSO", "FSSearchPortHu.doInBackground() - httpclient.execute( httppost ) - Exception == " + ex.toString());
			}
		} catch (Exception e) {
			result = "fail";
		}
		return null;
	}

	@Override
	public void ProcessResult() {
		Log.v("FUSO", "FSSearchPortHu.ProcessResult()");
		// A cancelled task still sets fusoStatus to 6 and calls StartNextTask, so processing moves
		// on without running either runnable.
		if (isCancelled()) {
			fusoStatus = 6;
			currentActivity.getFsServer().StartNextTask();
			return;
		}
		if (currentActivity == null)
			return;
		// Only a null or empty result reaches taskFail. "fail" and "NETWORK_UNAVAILABLE" are
		// non-empty, so they go to taskDone like a real reply.
		if (result == null || result.length() <= 0) {
			if (taskFail != null)
				taskFail.run();
		} else {
			if (taskDone != null) {
				// An FSParamTask is given the reply text before it runs, so it can read the search
				// result.
				if (taskDone instanceof FSInfoPopup.FSParamTask)
					((FSInfoPopup.FSParamTask) taskDone).setParamString(result);
				taskDone.run();
			}
		}
		fusoStatus = 6;
		currentActivity.getFsServer().StartNextTask();
	}

}
