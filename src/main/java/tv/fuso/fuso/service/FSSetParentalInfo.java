/*
 * Sends parental settings (a name, password and age) to the server on a background task and
 * reports the outcome through one of two runnables. Start records the session action time and
 * executes with the session id first. doInBackground posts the values under method "SetParental"
 * and stores the trimmed reply or an error marker in result. ProcessResult picks the runnable and
 * calls StartNextTask.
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

import tv.fuso.fuso.FusoMainActivity;
import tv.fuso.fuso.scene.FSBaseScene;

public class FSSetParentalInfo extends FSAsyncService {

  String pwd;
  String name;
  String age;

  Runnable taskDone;
  Runnable taskFail;

  public FSSetParentalInfo(FSBaseScene pActivity, String pName, String pPwd, String pAge, Runnable pDone, Runnable pFaild) {
    super(pActivity, null);
    taskDone = pDone;
    taskFail = pFaild;
    name = pName;
    pwd = pPwd;
    age = pAge;
  }

	@Override
	public boolean Start() {
		if (super.Start()) {
			this.currentActivity.getFsServer().setLastSessionAction(new Date().getTime());
			// The argument order must match doInBackground's indexes: session id, then pwd sent as
			// "password", name as "username" and age as "age".
			this.execute(((FusoMainActivity) this.currentActivity).getFsUser().getSessionId(), this.pwd, this.name, this.age);
			return true;
		} else {
			return false;
		}
	}

	@Override
	protected Void doInBackground(String... tParams) {
		// fusoStatus is set to 4 before the cancellation check, so it changes even for a task
		// cancelled before anything is sent.
		fusoStatus = 4;
		if (isCancelled())
			return null;
		try {
			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httppost = new HttpPost("https://api.example/service/tv/index2.php");
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("method", "SetParental"));
			nameValuePairs.add(new BasicNameValuePair("sessionId", tParams[0]));
			nameValuePairs.add(new BasicNameValuePair("password", tParams[1]));
			nameValuePairs.add(new BasicNameValuePair("username", tParams[2]));
			nameValuePairs.add(new BasicNameValuePair("age", tParams[3]));
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

			try {
				HttpResponse response = httpclient.execute(httppost);
				HttpEntity entity = response.getEntity();
				InputStream is = entity.getContent();
				// On cancellation the open response stream is closed before returning without a
				// result.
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
					result = "fail";
					// The stream is closed here as well, because the is.close() inside the try is
					// skipped when reading throws.
					try { is.close(); } catch (IOException ignored) { }
				}
			} catch (ClientProtocolException ex) {
				Log.v("FUSO", "SetParentalInfo.doInBackground() - httpclient.execute( httppost ) - ClientProtocolException == " + ex.toString());
			} catch (IOException ex) {
				Log.v("FUSO", "SetParentalInfo.doInBackground() - httpclient.execute( httppost ) - IOException == " + ex.toString());
				result = "NETWORK_UNAVAILABLE";
			} catch (Exception ex) {
				Log.v("FUSO", "SetParentalInfo.doInBackground() - httpclient.execute( httppost ) - Exception == " + ex.toString());
			}
		} catch (Exception e) {
			result = "fail";
		}
		return null;
	}

    @Override
	public void ProcessResult() {
		if (currentActivity == null)
			return;

		// The reply "false" counts as success just like "true". Only other text, such as "fail",
		// "NETWORK_UNAVAILABLE" or an unexpected body, reaches taskFail.
		if (result.equals("true") || result.equals("false")) {
			if (taskDone != null)
				taskDone.run();
		} else {
			if (taskFail != null)
				taskFail.run();
		}
		// fusoStatus is set to 6 and StartNextTask is called after the callback, but neither
		// happens when currentActivity is null.
		fusoStatus = 6;
		currentActivity.getFsServer().StartNextTask();
	}

}
