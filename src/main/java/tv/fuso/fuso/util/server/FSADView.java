/*
 * Reports an ad view or click for an item to the service with an ADView form POST on a background
 * thread, then stores the reply as the item's view id. Start turns the numeric view type into a
 * type name and runs the task, and the AsyncTask callbacks then carry the task to ProcessResult.
 * setItem lets the owner attach an item later and resumes whichever step is still pending.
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

public class FSADView extends AsyncTask<String, Void, Void>
{
	/**
	 * Values sent in the action form field; FSAdNext sends SEE.
	 */
	public static final String CLICK = "click";
	public static final String SEE = "see";
	static final byte type = 11;
	
	byte viewType;
	
	String action;
	int feedId;
	
	/**
	 * Lifecycle code: 1 after construction, 2 once Start runs the task, 3 in onPreExecute, 4 in
	 * doInBackground, 5 after completion, 6 when processed, 8 on cancel, 9 when no item was
	 * attached.
	 */
	byte fusoStatus = 0;
	
	/**
	 * Raw response body with a newline after each line; null after a failed request.
	 */
	String result = "";
	
	FusoMainActivity currentActivity;
	FSItem item;
	
	public FSADView(FusoMainActivity tActivity, FSItem tItem, String tAction, byte tViewType, int tFeedId)
	{
		Log.d("FUSO - FSGetPodcast()", "START");
		
		this.currentActivity = tActivity;
		this.item = tItem;
		this.action = tAction;
		this.viewType = tViewType;
		this.feedId = tFeedId;
		
		this.fusoStatus = 1;
	}
	
	public byte getFusoStatus()
	{
		return this.fusoStatus;
	}

	/**
	 * Returns true only when execute was called. A cancelled task hands control to the server's
	 * next task instead. A missing activity or item leaves the status at 1, so a later setItem can
	 * still start the request.
	 */
	public boolean Start()
	{
		boolean started = false;
		
		if (isCancelled())
		{
			if (this.currentActivity != null)
				this.currentActivity.getFSServer().StartNextTask();
		}
		else
		{
			if ((this.currentActivity != null) && (this.item != null))
			{
				String tmpType = "new";
				
				this.fusoStatus = 2;
				
				// viewType 1 to 4 maps to grid, video, read and audio; any other value keeps
				// "new".
				switch (this.viewType)
				{
					case 1:
					{
						tmpType = "grid";
						break;
					}
					case 2:
					{
						tmpType = "video";
						break;
					}
					case 3:
					{
						tmpType = "read";
						break;
					}
					case 4:
					{
						tmpType = "audio";
						break;
					}
				}
				
				// The order must match the tParams indexes read in doInBackground: url, session
				// id, item id, type, action, feed id.
				this.execute(new String[]{	this.currentActivity.getFSServer().getServiceUrl(),
											this.currentActivity.getFSUser().getSessionId(),
											"" + this.item.getFusoId(),
											tmpType,
											this.action,
											"" + this.feedId
										});
				
				started = true;
			}
		}

		return(started);
	}
	
	public void setActivity(FusoMainActivity tActivity)
	{
		this.currentActivity = tActivity;
	}
	
	/**
	 * If the reply already arrived (status 5) it is processed now; if the task never started
	 * (status 1) it starts; in any other state the item is only stored.
	 */
	public void setItem(FSItem tItem)
	{
		this.item = tItem;
		
		if (this.fusoStatus == 5)
			this.ProcessResult();
		else
		if (this.fusoStatus == 1)
			this.Start();
	}
	
	
	@Override
	protected void onCancelled()
	{
		super.onCancelled();
		// Status 8 is neither 1 nor 5, so a setItem call after cancellation only stores the item.
		this.fusoStatus = 8;
	}

	@Override
	protected void onCancelled(Void result)
	{
		super.onCancelled(result);
		this.fusoStatus = 8;
	}

	@Override
	protected void onPreExecute()
	{
		this.fusoStatus = 3;
		super.onPreExecute();
	}

	@Override
	protected void onProgressUpdate(Void... values)
	{
		super.onProgressUpdate(values);
	}
	
	@Override
	protected void onPostExecute(Void tUnused)
	{
		this.fusoStatus = 5;
		this.ProcessResult();
	}

	
	@Override
	protected Void doInBackground(String... tParams)
	{
		// This status is set on the worker thread, while onPreExecute and onPostExecute set theirs
		// on the main thread.
		this.fusoStatus = 4;
		if (!isCancelled())
		{
			try
			{
				HttpClient httpclient = new DefaultHttpClient();
				HttpPost httppost = new HttpPost(tParams[0]);
				
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				nameValuePairs.add(new BasicNameValuePair("method", "ADView"));
				nameValuePairs.add(new BasicNameValuePair("sessionId", tParams[1]));
				nameValuePairs.add(new BasicNameValuePair("id", tParams[2]));
				nameValuePairs.add(new BasicNameValuePair("type", tParams[3]));
				nameValuePairs.add(new BasicNameValuePair("action", tParams[4]));
				nameValuePairs.add(new BasicNameValuePair("feedId", tParams[5]));
			
				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
				
				HttpResponse response = httpclient.execute(httppost);
		        HttpEntity entity = response.getEntity();
		        InputStream is = entity.getContent();

				// If cancelled during the request, result keeps its previous value, initially "";
				// if any exception is thrown, result is set to null.
				try
				{
				if (!isCancelled())
				{
			        BufferedReader reader = new BufferedReader(new InputStreamReader(is, "utf-8"), 8);
					StringBuilder sb = new StringBuilder();
		
					String line = null;
					while ((line = reader.readLine()) != null)
						sb.append(line + "\n");
					this.result = sb.toString();
				}
				}
				finally
				{
					is.close();
				}
			}
			catch (Exception e)
			{
				Log.e("FUSO", "FSADView.doInBackground()", e);
				this.result = null;
			}
		}
		return(null);
	}

	/**
	 * With no activity nothing happens. A non-null result is logged as true or false, stored as
	 * the item's view id, and the task is removed from the item. A null result skips the item and
	 * asks the server to start its next task.
	 */
	public void ProcessResult()
	{
		if (this.currentActivity != null)
		{
			if (this.item != null)
			{
				if (this.result != null)
				{
					if (Boolean.parseBoolean(this.result))
						Log.i("FUSO", "FSFeedView.onPostExecute() true");
					else
						Log.e("FUSO", "FSFeedView.onPostExecute() false");
					this.item.setViewId(this.result);
					this.item.removeTask(this);
				}
				else
					this.currentActivity.getFSServer().StartNextTask();
				
				this.fusoStatus = 6;
			}
			else
			{
				// Status 9 is neither 1 nor 5, so a later setItem only stores the item.
				this.fusoStatus = 9;
				this.currentActivity.getFSServer().StartNextTask();
			}
		}
	}
}
