/*
 * Checks on a background task whether the current session id is still valid and, if it is not,
 * tries to open a new session with stored credentials. Start records the session action time and
 * executes with the session id. doInBackground posts it with method "SessionExists" and version
 * "2", and leaves the trimmed reply, "NETWORK_UNAVAILABLE" or "" in result. ProcessResult maps
 * "true" to done and a network failure to fail. Any other reply leads to a re-login that is passed
 * the same done and fail runnables.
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

import tv.fuso.fuso.R;
import tv.fuso.fuso.scene.FSBaseScene;
import tv.fuso.fuso.util.FSSettings;

public class FSSessionExists extends FSAsyncService {

	Runnable done;
	Runnable fail;

	public FSSessionExists(FSBaseScene pActivity, Runnable pDone, Runnable pFail) {
		super(pActivity, null);
		Log.d("FUSO - FSSessionExists()", "START");
		done = pDone;
		fail = pFail;
	}

	@Override
	public boolean Start() {
		if (super.Start()) {
			this.currentActivity.getFsServer().setLastSessionAction(new Date().getTime());
			this.execute(this.currentActivity.getFsUser().getSessionId());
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
			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httppost = new HttpPost("https://api.example/service/tv/index2.php");
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("method", "SessionExists"));
			nameValuePairs.add(new BasicNameValuePair("sessionId", tParams[0]));
			nameValuePairs.add(new BasicNameValuePair("version", "2"));
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

			try {
				HttpResponse response = httpclient.execute(httppost);
				HttpEntity entity = response.getEntity();
				InputStream is = entity.getContent();
				// Returning here still runs the outer finally, which shuts the connection manager
				// down.
				if (isCancelled())
					return null;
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
					// Read failures, protocol failures and other failures all store "" rather than
					// a marker. ProcessResult therefore treats them like a rejected session and
					// may start a re-login.
					result = "";
				}
			} catch (ClientProtocolException ex) {
				Log.v("FUSO", "SessionExists.doInBackground() - httpclient.execute( httppost ) - ClientProtocolException == " + ex.toString());
				result = "";
			} catch (IOException ex) {
				Log.v("FUSO", "SessionExists.doInBackground() - httpclient.execute( httppost ) - IOException == " + ex.toString());
				result = "NETWORK_UNAVAILABLE";
			} catch (Exception ex) {
				Log.v("FUSO", "SessionExists.doInBackground() - httpclient.execute( httppost ) - Exception == " + ex.toString());
				result = "";
			} finally {
				httpclient.getConnectionManager().shutdown();
			}
		} catch (Exception e) {
			result = "";
		}
		return null;
	}

	@Override
	public void ProcessResult() {
		if (currentActivity != null) {
			if (result.equals("true")) {
				Log.e("LOGIN", "SessionExists() - exists");
				if (done != null)
					done.run();
			} else {
				// Only a network failure goes straight to fail. An empty or unexpected reply falls
				// through to the re-login branch.
				if (result.equals("NETWORK_UNAVAILABLE")) {
					if (fail != null)
						fail.run();
				} else {
					// Session is gone: log in again with the stored credentials
					if (this.currentActivity.getFsUser().isGuest()) {
						currentActivity.getFsServer().getVerifySessionDone().setParamBoolean(true);
						if (currentActivity.getFsServer().getVerifySessionProgress() != null)
							currentActivity.getFsServer().getVerifySessionProgress().setTitleText(currentActivity.getString(R.string.check_session_create_new));
						currentActivity.getFsServer().AddInitiateSession(true, FSSettings.GetEncryptedString(currentActivity, "Global", "gn"), FSSettings.GetEncryptedString(currentActivity, "Global", "gp"), done, fail);
					} else if (this.currentActivity.getFsUser().beSave) {
						currentActivity.getFsServer().getVerifySessionDone().setParamBoolean(true);
						if (currentActivity.getFsServer().getVerifySessionProgress() != null)
							currentActivity.getFsServer().getVerifySessionProgress().setTitleText(currentActivity.getString(R.string.check_session_create_new));
						currentActivity.getFsServer().AddInitiateSession(true, FSSettings.GetEncryptedString(currentActivity, "Global", "n"), FSSettings.GetEncryptedString(currentActivity, "Global", "p"), done, fail);
					} else {
						if (fail != null)
							fail.run();
					}
				}
			}
			// StartNextTask is called after any AddInitiateSession call and after the runnables.
			// The whole block is skipped when currentActivity is null.
			fusoStatus = 6;
			currentActivity.getFsServer().StartNextTask();
		}
	}

}
