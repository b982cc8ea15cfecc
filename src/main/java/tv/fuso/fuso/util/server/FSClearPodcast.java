/*
 * Clears a grid column's list locally, then posts a ClearPodcast form request for that column's
 * type and id to the server's service URL on a background AsyncTask. The fusoStatus byte records
 * how far the task has got, from 1 at construction through 5 when the reply is back, 6 once it is
 * processed, 8 on cancellation and 9 when no column remains. setGridColumn uses that status to
 * resume work when a column is reattached. ProcessResult logs whether the reply reads as true and
 * hands the task back to the column; where it cannot, it asks the activity's server to start its
 * next task.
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
import tv.fuso.fuso.grid.FSGridColumn;

public class FSClearPodcast extends AsyncTask<String, Void, Void> {
	
	static final byte type = 1;
	/**
	 * Read through getFusoStatus and by setGridColumn, and set by the constructor and by each
	 * AsyncTask callback below.
	 */
	byte fusoStatus = 0;
	
	FusoMainActivity currentActivity;
	
	FSGridColumn column;
	
	/**
	 * Stays empty until the background read completes, and Boolean.parseBoolean of an empty string
	 * is false.
	 */
	String result = "";
	
	public FSClearPodcast(FusoMainActivity tActivity, FSGridColumn tGridColumn){
		Log.d("FUSO - FSClearPodcast()", "START");
		
		this.currentActivity = tActivity;
		this.column = tGridColumn;
		
		fusoStatus = 1;
	}
	
	public byte getFusoStatus(){
		return fusoStatus;
	}
	
	/**
	 * Returns true only when the request was handed to execute. A cancelled task or a missing
	 * column returns false and passes the turn to the server's next task, while a missing activity
	 * returns false with nothing started.
	 */
	public boolean Start(){
		boolean result = false;
		
		if ((!this.isCancelled()) && (this.column != null)){
			if ((this.currentActivity != null) && (this.column != null)){
				// Status 2 is set before execute so that setGridColumn, which calls Start only at
				// status 1, cannot launch the task again; an AsyncTask instance accepts execute
				// just once.
				this.fusoStatus = 2;
				
				// The list is emptied before the server answers, whatever the reply turns out to
				// be.
				this.column.ClearList();
				
				// These arrive in doInBackground as values[0..3]: the service URL, the session id,
				// the column type and the column id as text, so an id of 42 is sent as "42".
				this.execute(this.currentActivity.getFSServer().getServiceUrl(), this.currentActivity.getFSUser().getSessionId(), this.column.getColumnData().getType(), this.column.getColumnData().getId() + "");
					
				result = true;
			}
		} else {
			if (this.currentActivity != null) this.currentActivity.getFSServer().StartNextTask();
		}
		
		return result;
	}
	
	public void setActivity(FusoMainActivity tActivity){
		this.currentActivity = tActivity;
	}
	
	/**
	 * At status 5 the finished reply is applied to the new column at once, and at status 1 the
	 * task starts. At any other status, including 8 after cancellation, only the field changes.
	 */
	public void setGridColumn(FSGridColumn tGridColumn){
		this.column = tGridColumn;
		
		if (fusoStatus == 5)
			this.ProcessResult();
		else if (fusoStatus == 1)
			this.Start();
	}
	
    @Override
    protected void onCancelled() {
        super.onCancelled();
        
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
    protected void onProgressUpdate(Void... one) {
        super.onProgressUpdate(one);
    }
	 
    @Override
    protected void onPostExecute(Void unused) {
    	// Runs on the UI thread after doInBackground; a cancelled task gets onCancelled instead
    	// and never reaches this.
    	fusoStatus = 5;

    	this.ProcessResult();
    }
    
	@Override
	protected Void doInBackground(String... values) {
		fusoStatus = 4;
		
		if (!this.isCancelled()){
			// Any failure in building, sending or reading the request is swallowed by the empty
			// catch, leaving result unchanged.
			try
			{
			    //Create a new HttpClient and Post Header
			    HttpClient httpclient = new DefaultHttpClient();
			    HttpPost httppost = new HttpPost(values[0]);

			    //Add data
			    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			    
			    nameValuePairs.add(new BasicNameValuePair("method", "ClearPodcast"));
			    nameValuePairs.add(new BasicNameValuePair("sessionId", values[1]));
			    nameValuePairs.add(new BasicNameValuePair("type", values[2]));
			    nameValuePairs.add(new BasicNameValuePair("id", values[3]));
			       
			    httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

			    //Execute HTTP Post Request
			    HttpResponse response = httpclient.execute(httppost);
			    HttpEntity entity = response.getEntity();
			    InputStream is = entity.getContent();
			    try {
		        
		        // If cancelled mid-request the body is not read, but the finally block still
		        // closes the stream and shuts the client down.
		        if (!this.isCancelled()){
			        BufferedReader reader = new BufferedReader(
			                new InputStreamReader(is, "utf-8"), 8);
			        StringBuilder sb = new StringBuilder();
			        String line = null;
			        
			        while ((line = reader.readLine()) != null) {
			        	sb.append(line + "\n");
			        }
	
			        
			        // Each line was given a trailing newline, so trim is what lets a body of
			        // exactly true parse as true.
			        this.result = sb.toString().trim();
		        }
			    } finally {
			    	is.close();
			    	httpclient.getConnectionManager().shutdown();
			    }
			}catch(Exception e)
			{	
			}
		}
		 
		return null;
	}
	
	/**
	 * Called from onPostExecute and from setGridColumn. With a column present, the status ends at
	 * 6 after the reply is logged and the column drops this task. Without one, it is 9 and the
	 * server moves on. A missing activity leaves everything unchanged.
	 */
	public void ProcessResult(){		
		if (this.currentActivity != null){
			if (this.column != null){
		
				if (this.result != null){
					if (Boolean.parseBoolean(this.result))
						Log.i("FUSO", "FSClearPodcast.onPostExecute() true");
					else
						Log.e("FUSO", "FSClearPodcast.onPostExecute() false");
					
					this.column.removeTask(this);
				} else {
					this.currentActivity.getFSServer().StartNextTask();
				}
				
				this.fusoStatus = 6;
			} else {
				this.fusoStatus = 9;
				this.currentActivity.getFSServer().StartNextTask();
			}
		}
	}
}
