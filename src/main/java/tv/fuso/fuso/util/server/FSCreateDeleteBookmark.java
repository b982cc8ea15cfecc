/*
 * Creates or deletes a bookmark for an item by posting a form request to the server's service URL
 * on a background AsyncTask; the isSave flag picks the method. The fusoStatus byte tracks the
 * lifecycle: 1 at construction, 2 when started, 3 and 4 in the pre-execute and background steps,
 * and 5 when the reply is back. After that it becomes 6 when processed, 8 when cancelled and 9
 * when no item remains. setItem uses the status either to apply a finished reply to a new item or
 * to start a task that has not run. ProcessResult updates the item's icons and removes the task
 * from the item, falling back to the server's next task when there is no item.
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

public class FSCreateDeleteBookmark extends AsyncTask<String, Void, Void> {
	
	static final byte type = 1;
	byte fusoStatus = 0;
	
	FusoMainActivity currentActivity;
	
	FSItem item;
	/**
	 * True sends CreateBookmark and false sends DeleteBookmark; ProcessResult also passes it to
	 * the item's icon update.
	 */
	boolean isSave;
	
	/**
	 * Empty until the background read stores the body.
	 */
	String result = "";
	
	public FSCreateDeleteBookmark(FusoMainActivity tActivity, FSItem tItem, boolean tIsSave){
		Log.d("FUSO - FSCreateDeleteBookmark()", "START");
		
		this.currentActivity = tActivity;
		this.item = tItem;
		this.isSave = tIsSave;
		
		fusoStatus = 1;
	}
	
	public byte getFusoStatus(){
		return fusoStatus;
	}
	
	/**
	 * Returns true only once the request is handed to execute. A cancelled task or a missing item
	 * gives false and passes the turn to the server's next task. A missing activity gives false
	 * with nothing started.
	 */
	public boolean Start(){
		boolean result = false;
		
		if ((!this.isCancelled()) && (this.item != null)){
			if (this.currentActivity != null){
				// Status 2 stops setItem, which starts the task only at status 1, from calling
				// execute a second time on this instance.
				this.fusoStatus = 2;
				
				String tmpMethod = "DeleteBookmark";
				
				if (this.isSave){
					tmpMethod = "CreateBookmark";
				}
				
				// The parameters land in doInBackground as values[0..4]: the URL, the method name,
				// the session id, the item type and the item id as text.
				this.execute(this.currentActivity.getFSServer().getServiceUrl(), tmpMethod, this.currentActivity.getFSUser().getSessionId(), this.item.getType(), this.item.getFusoId() + "");
					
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
	 * At status 5 the finished reply is applied to the new item, and at status 1 the task starts.
	 * Otherwise only the field is replaced.
	 */
	public void setItem(FSItem tItem){
		this.item = tItem;
		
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
    	// Runs on the UI thread; cancellation routes to onCancelled instead, so status 8 never
    	// reaches ProcessResult this way.
    	fusoStatus = 5;

    	this.ProcessResult();
    }
    
	@Override
	protected Void doInBackground(String... values) {
		fusoStatus = 4;
		
		if (!this.isCancelled()){
			//Create a new HttpClient and Post Header
			HttpClient httpclient = new DefaultHttpClient();
			InputStream is = null;
			try
			{
			    HttpPost httppost = new HttpPost(values[0]);

			    //Add data
			    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			    
			    nameValuePairs.add(new BasicNameValuePair("method", values[1]));
			    nameValuePairs.add(new BasicNameValuePair("sessionId", values[2]));
			    nameValuePairs.add(new BasicNameValuePair("type", values[3]));
			    nameValuePairs.add(new BasicNameValuePair("id", values[4]));
			       
			    httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

			    //Execute HTTP Post Request
			    HttpResponse response = httpclient.execute(httppost);
			    HttpEntity entity = response.getEntity();
			    is = entity.getContent();
		        
		        // A cancellation during the request skips reading the body and leaves result
		        // empty.
		        if (!this.isCancelled()){
			        BufferedReader reader = new BufferedReader(
			                new InputStreamReader(is, "utf-8"), 8);
			        StringBuilder sb = new StringBuilder();
			        String line = null;
			        
			        while ((line = reader.readLine()) != null) {
			        	sb.append(line + "\n");
			        }
	
			        
			        // The stored body keeps the newline appended after each line; it is not
			        // trimmed.
			        this.result = sb.toString();
		        }
			}catch(Exception e)
			{	
			}finally
			{
				if (is != null){
					try { is.close(); } catch (Exception e) {}
				}
				httpclient.getConnectionManager().shutdown();
			}
		}
		 
		return null;
	}
	
	/**
	 * Runs from onPostExecute or setItem. With an item, the status ends at 6; without one, it is 9
	 * and the server moves on. A missing activity leaves all state untouched.
	 */
	public void ProcessResult(){		
		if (this.currentActivity != null){
			if (this.item != null){
		
				if (this.result != null){
					if (Boolean.parseBoolean(this.result))
						Log.i("FUSO", "FSCreateDeleteBookmark.onPostExecute() true");
					else
						Log.e("FUSO", "FSCreateDeleteBookmark.onPostExecute() false");
					
					// The icons follow the requested action in isSave, not the parsed reply, so
					// they change even when the reply is logged as false.
					this.item.UpdateColorIcons(this.isSave);
					this.item.removeTask(this);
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
