/*
 * Asks the server whether a username exists and runs one of two runnables on the answer. Start
 * executes at once with the stored name, without calling the base Start or recording session
 * activity, and no session id is sent. doInBackground posts the name under method "UserExists".
 * ProcessResult runs taskDone on the reply "true" and taskFaild otherwise, then calls
 * StartNextTask.
 */
package tv.fuso.fuso.service;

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

import tv.fuso.fuso.scene.FSBaseScene;

public class FSUserExists extends FSAsyncService {

  String sN = null;
  Runnable taskDone;
  Runnable taskFaild;

  public FSUserExists(FSBaseScene pActivity, String psN, Runnable pDone, Runnable pFaild) {
    super(pActivity, null);
    taskDone = pDone;
    taskFaild = pFaild;
    sN = psN;
  }

	@Override
	public boolean Start() {
		this.execute(sN);
		return true;
	}

	@Override
	protected Void doInBackground(String... tParams) {
		// fusoStatus becomes 4 before the cancellation check.
		fusoStatus = 4;
		if (isCancelled())
			return null;
		try {
			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httppost = new HttpPost("http://api.example/service/tv/index2.php");
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("method", "UserExists"));
			nameValuePairs.add(new BasicNameValuePair("username", tParams[0]));
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

			try {
				HttpResponse response = httpclient.execute(httppost);
				HttpEntity entity = response.getEntity();
				InputStream is = entity.getContent();
				// A cancelled task closes the stream and returns without setting result.
				if (isCancelled()) {
					is.close();
					return null;
				}
				try {
					BufferedReader reader = new BufferedReader(new InputStreamReader(is, "utf-8"), 8);
					StringBuilder sb = new StringBuilder();
					String line = null;
					while ((line = reader.readLine()) != null) {
						sb.append(line + "\n");
					}
					is.close();
					result = sb.toString().trim();
				} catch (Exception e) {
					Log.e("FUSO", "BufferedReader Exception");
					// Read failures and the outer catch store "", while a network IOException
					// stores "NETWORK_UNAVAILABLE". Both lead to taskFaild.
					result = "";
					try { is.close(); } catch (IOException ignored) { }
				}
			} catch (ClientProtocolException ex) {
				Log.v("FUSO", "UserExists.doInBackground() - httpclient.execute( httppost ) - ClientProtocolException == " + ex.toString());
			} catch (IOException ex) {
				Log.v("FUSO", "UserExists.doInBackground() - httpclient.execute( httppost ) - IOException == " + ex.toString());
				result = "NETWORK_UNAVAILABLE";
			} catch (Exception ex) {
				Log.v("FUSO", "UserExists.doInBackground() - httpclient.execute( httppost ) - Exception == " + ex.toString());
			}
		} catch (Exception e) {
			result = "";
		}
		return null;
	}


	@Override
	public void ProcessResult() {
		if (currentActivity != null) {
			// Both runnables are called without a null check, so both must be non-null when a
			// result is processed. A reply of "false", "" or the network marker runs taskFaild.
			if (result.equals("true")) {
				Log.e("LOGIN", "UserExists() - exists");
				taskDone.run();
			} else {
				taskFaild.run();
			}
			// These run only when currentActivity is set, and only after the chosen runnable
			// returns.
			fusoStatus = 6;
			currentActivity.getFsServer().StartNextTask();
		}
	}

}
