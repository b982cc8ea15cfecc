/*
 * Fetches the next ad for an item with an AdNext form POST, then loads the JSON reply into the
 * item. When an image view is given, it also loads an image into that view, possibly delayed, and
 * asks the server to report a see view. Start sends the type and id given at construction, and the
 * AsyncTask callbacks lead to ProcessResult. setItem attaches an item later and either processes a
 * reply that has already arrived or starts the request.
 */
package tv.fuso.fuso.util.server;

import android.os.AsyncTask;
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
import org.json.JSONException;
import org.json.JSONObject;

import tv.fuso.fuso.FusoMainActivity;
import tv.fuso.fuso.item.FSItem;
import tv.fuso.fuso.type.FSImageView;

public class FSAdNext extends AsyncTask<String, Void, Void>
{
	static final byte type = 14;
	
	/**
	 * from picks the image variant in ProcessResult and is passed on with the see report.
	 */
	byte from;
	/**
	 * Absolute time in milliseconds, compared with the current Date time to decide whether the
	 * image load waits.
	 */
	long delayedTime = 0l;
	
	/**
	 * Lifecycle code: 1 after construction, 2 in Start, 3 in onPreExecute, 4 in doInBackground, 5
	 * after completion, 6 when processed, 8 on cancel, 9 when no item was attached.
	 */
	byte fusoStatus = 0;
	String fusoType;
	int fusoId = 0;
	
	String result = "";
	
	FSImageView imageView = null;
	
	FusoMainActivity currentActivity = null;
	FSItem item = null;
	
	public FSAdNext(FusoMainActivity tActivity, byte tFrom, FSItem tItem, FSImageView tImageView, String tFusoType, int tFusoId, long tDelayedTime)
	{
		Log.d("FUSO - FSAdNext()", "START");
		
		this.currentActivity = tActivity;
		this.item = tItem;
		this.from = tFrom;
		this.imageView = tImageView;
		this.delayedTime = tDelayedTime;
		
		this.fusoType = tFusoType;
		this.fusoId = tFusoId;
		
		this.fusoStatus = 1;
	}
	
	public byte getFusoStatus()
	{
		return this.fusoStatus;
	}

	public boolean Start()
	{
		boolean started = false;
		
		// Unlike FSADView, a missing item also passes control to the server's next task. The
		// status stays 1, so a later setItem can still start the request.
		if (isCancelled() || (this.item == null))
		{
			if (this.currentActivity != null)
				this.currentActivity.getFSServer().StartNextTask();
		}
		else
		{
			if (this.currentActivity != null)
			{
				this.fusoStatus = 2;

				// The order must match tParams in doInBackground: url, session id, type, id.
				this.execute(new String[]{	this.currentActivity.getFSServer().getServiceUrl(),
											this.currentActivity.getFSUser().getSessionId(),
											this.fusoType,
											"" + this.fusoId,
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
	
	public void setItem(FSItem tItem)
	{
		this.item = tItem;
		
		// Status 5 means a reply is waiting, so it is processed now; status 1 means the request
		// never ran.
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
		this.fusoStatus = 4;
		if (!isCancelled())
		{
			try
			{
				HttpClient httpclient = new DefaultHttpClient();
				HttpPost httppost = new HttpPost(tParams[0]);
				
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				nameValuePairs.add(new BasicNameValuePair("method", "AdNext"));
				nameValuePairs.add(new BasicNameValuePair("sessionId", tParams[1]));
				nameValuePairs.add(new BasicNameValuePair("type", tParams[2]));
				nameValuePairs.add(new BasicNameValuePair("id", tParams[3]));
				
				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
				
				HttpResponse response = httpclient.execute(httppost);
		        HttpEntity entity = response.getEntity();
		        InputStream is = entity.getContent();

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
				// A failure is only logged, so result keeps its earlier value, which starts empty.
				// ProcessResult then reaches the JSON parse, and that parse throws for an empty
				// reply.
				Log.e("FUSO - FSAdNext()", "AdNext request failed", e);
			}
		}
		
		return(null);
	}

	public void ProcessResult()
	{
		if (this.currentActivity != null)
		{
			if (this.item != null)
			{
				if (this.result != null)
				{
					try
					{
						// If the reply is not valid JSON, the JSONException skips the image load
						// and the see report, but the task is still removed from the item below.
						this.item.SetADFromJSON(new JSONObject(this.result));
						if (this.imageView != null)
						{
							String tmpUrl = null;
							
							// Milliseconds until delayedTime. For example, a delayedTime two
							// seconds ahead gives about 2000 and a delayed load, while a past time
							// gives a negative value and an immediate load.
							long delay = (this.delayedTime - (new Date()).getTime());
							
							// from picks a file under the item's url and img/720/: 1 grid, 2 play,
							// 3 read, 4 faudio, and any other value grid.
							switch (this.from)
							{
								case 1:
									tmpUrl = this.item.getUrl() + "img/720/grid.png";
									Log.i("GRID", "GRID");
									break;

								case 3:
									tmpUrl = this.item.getUrl() + "img/720/read.png";
									Log.i("NEWSREADER", "NEWSREADER");
									break;

								case 2:
									tmpUrl = this.item.getUrl() + "img/720/play.png";
									Log.i("VIDEOPLAYER", "VIDEOPLAYER");
									break;
									
								case 4:
									tmpUrl = this.item.getUrl() + "img/720/faudio.png";
									Log.i("FULLAUDIO", "FULLAUDIO");
									break;
									
								default:
									tmpUrl = this.item.getUrl() + "img/720/grid.png";
									Log.i("GRID", "default");
									break;
							}

							if (delay > 0)
								this.currentActivity.getFSImageLoader().LoadImageDelayed(this.imageView, tmpUrl, this.item, delay);
							else
								this.currentActivity.getFSImageLoader().LoadImage(this.imageView, tmpUrl, this.item);
						}
						
						// Runs after a successful parse even when there is no image view. It
						// passes SEE, from and the id of the parent column's data to the server.
						this.currentActivity.getFSServer().AddSendADView(this.item, FSADView.SEE, from, this.item.getColumnParent().getColumnData().getId());
					}
					catch (JSONException e)
					{
						e.printStackTrace();
					}
					
					// Removal happens whether or not parsing succeeded.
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
