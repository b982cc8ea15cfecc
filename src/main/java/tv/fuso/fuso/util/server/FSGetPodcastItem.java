/*
 * Fetches the details of one podcast item with a GetPodcastItem form post on a background thread
 * and applies the JSON reply to that item on the UI thread. Start sends the session id, item type
 * and item id, and doInBackground stores the response text. onPostExecute then calls
 * ProcessResult, which fills the item and detaches the task from it. fusoStatus lets setItem start
 * an unstarted task or replay a reply that arrived while no item was attached.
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
import org.json.JSONException;
import org.json.JSONObject;

import tv.fuso.fuso.FusoMainActivity;
import tv.fuso.fuso.item.FSItem;

public class FSGetPodcastItem extends AsyncTask<String, Void, Void> {

	final static byte type = 7;
	/**
	 * Progress marker: 1 constructed, 2 started, 3 pre-execute, 4 running, 5 reply received, 6
	 * processed, 8 cancelled, 9 no item when processing.
	 */
	byte fusoStatus			= 0;
	
	FusoMainActivity currentActivity;
	FSItem item;
	String result			= "";
	
	public FSGetPodcastItem( FusoMainActivity tActivity, FSItem tItem ) {
	    
	    Log.d( "FUSO - FSGetPodcast()", "START" );
	    
		currentActivity = tActivity;
		item = tItem;

		fusoStatus = 1;
	}
	
	public byte getFusoStatus() {
	    return fusoStatus;
	}
	
	public boolean Start() {

	    boolean result = false;
	    
	    // A cancelled task only advances the server's queue; a missing activity or item leaves the
	    // task idle, and it returns false.
	    if ( isCancelled() ) {
	        if ( currentActivity != null ) {
	            currentActivity.getFSServer().StartNextTask();
	        }
	    } else if ( currentActivity != null && item != null ) {
	        
            fusoStatus = 2;
            
	        // doInBackground reads these by index: URL, session id, item type, item id.
	        this.execute( new String[] { currentActivity.getFSServer().getServiceUrl(), currentActivity.getFSUser().getSessionId(), item.getType(), "" + item.getFusoId() } );
	        result = true;
	    }
	    
	    return result;
	}
	
	public void setActivity( FusoMainActivity tActivity ) {
	    
	    currentActivity = tActivity;
	}
	
	public void setItem( FSItem tItem ) {
	    
	    item = tItem;
	    // Status 5 replays a reply that arrived with no item attached; status 1 starts the task.
	    if ( fusoStatus == 5 ) {
	        ProcessResult();
	    } else if ( fusoStatus == 1 ) {
	        Start();
	    }
	}
    
    @Override
    protected void onCancelled() {
        
        super.onCancelled();
        
        fusoStatus = 8;
    }
    
    @Override
    protected void onCancelled( Void result ) {
        
        super.onCancelled( result );
        
        fusoStatus = 8;
    }
    
    @Override
    protected void onPreExecute() {

        fusoStatus = 3;
        
        super.onPreExecute();
    }
    
    @Override
    protected void onProgressUpdate( Void... values ) {
        
        super.onProgressUpdate( values );
    }
    
    @Override
    protected void onPostExecute( Void tUnused ) {
        
        fusoStatus = 5;
        
        ProcessResult();
    }
    
	@Override
	protected Void doInBackground( String... tParams ) {

	    fusoStatus = 4;
	    
        if ( isCancelled() == false ) {
            // The client is local to this call, so onCancelled cannot close it; the finally block
            // shuts it down after success or failure.
            HttpClient httpclient = new DefaultHttpClient();
            try {
                
                HttpPost httppost = new HttpPost( tParams[0] );
                List< NameValuePair > nameValuePairs = new ArrayList< NameValuePair >();
                nameValuePairs.add( new BasicNameValuePair( "method", "GetPodcastItem" ) );
                nameValuePairs.add( new BasicNameValuePair( "sessionId", tParams[1] ) );
                nameValuePairs.add( new BasicNameValuePair( "type", tParams[2] ) );
                nameValuePairs.add( new BasicNameValuePair( "id", tParams[3] ) );
                httppost.setEntity( new UrlEncodedFormEntity( nameValuePairs ) );
                
                HttpResponse response = httpclient.execute( httppost );
                HttpEntity entity = response.getEntity();
                
                InputStream is = entity.getContent();
                
                // When the task is cancelled during the request, the body is left unread and
                // result stays as it was.
                if ( isCancelled() == false ) {

                    BufferedReader reader = new BufferedReader( new InputStreamReader( is, "utf-8" ), 8 );
                    StringBuilder sb = new StringBuilder();

                    String line = null;
                    while ( ( line = reader.readLine() ) != null ) {
                      sb.append( line + "\n" );
                    }
                    is.close();
                    result = sb.toString();
                }
            } catch ( Exception e ) {
            } finally {
                httpclient.getConnectionManager().shutdown();
                
            }
        }

        return null;
	}

	public void ProcessResult() {
	    
        // Without an activity the status stays at 5, so a later setItem call processes the reply.
        if ( currentActivity != null ) {
            if ( item != null ) {
                if ( result != null ) {
					// An empty result skips parsing, and a malformed one only prints its stack
					// trace; in both cases the task still detaches from the item below.
					if ( result.isEmpty() == false ) {
                    	try {	                    
                			item.SetFromJSON( new JSONObject( result ) );                                                       
                    	} catch ( JSONException e ) {
                    		e.printStackTrace();
                    	}
					}
                    	
                    // Runs for every non-null result, whether or not the item was updated.
                    item.removeTask( this );
                }
                
                fusoStatus = 6;
                
            } else {
                // With no item the queue is advanced; a later setItem on status 9 neither starts
                // nor processes.
                fusoStatus = 9;
                currentActivity.getFSServer().StartNextTask();
            }
        }
	}
	
}
