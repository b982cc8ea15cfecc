/*
 * Reports to the server that an item's view is still in progress. Start sends the session id and
 * view id through execute. doInBackground posts them with the fixed method name FeedViewInProgress
 * and stores the response text in result. ProcessResult picks the done or failed callback from
 * whether result is set, and it advances the server's task queue on every path except a missing
 * activity.
 */
package tv.fuso.fuso.service;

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

import tv.fuso.fuso.item.FSItem;
import tv.fuso.fuso.scene.FSBaseScene;

public class FSFeedViewInProgress extends FSAsyncService {

	Runnable taskDone;
	Runnable taskFaild;
	
	/*	
	 * ------------ Service type ------------
	 */
	@Override
	public byte getType() 
	{ 
		return 20; 
	}
	
	
	/*	
	 * Constructor
	 */
	public FSFeedViewInProgress( FSBaseScene pActivity, FSItem pItem, Runnable pDone, Runnable pFaild  )
	{
		super( pActivity, pItem );
        Log.d( "fuso", "FSFeedViewInProgress() START" );
		taskDone = pDone;
		taskFaild = pFaild;
	}

	
	/*
	 * Start the service
	 */
	@Override
	public boolean Start()
	{
		if( super.Start() )
		{
			FSItem tItem = (FSItem) target;
			currentActivity.getFsServer().setLastSessionAction( new Date().getTime() );
			// The view id is passed as it is, without the string conversion the other services
			// use.
			execute( currentActivity.getFsUser().getSessionId(), tItem.getViewId() );
			return true;
		}
		
		return false;
	}
	
	
	/*	
	 * ------------ doInBackground ------------
	 */
	@Override
	protected Void doInBackground( String... tParams )
	{
		fusoStatus = 4;
		
		// A task cancelled before the request makes no call and leaves result unchanged.
		if( isCancelled() )
		{
			return null;
		}
		
		// The client is created outside the try so that the finally block can shut down its
		// connection manager on every path, including the cancelled return.
		HttpClient httpclient = new DefaultHttpClient();
		try 
		{
	        HttpPost httppost = new HttpPost( "https://service.example/service/tv/index2.php" );
	        
	        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
	        nameValuePairs.add( new BasicNameValuePair( "method", "FeedViewInProgress" ) );
	        nameValuePairs.add( new BasicNameValuePair( "sessionId", tParams[ 0 ] ) );
	        nameValuePairs.add( new BasicNameValuePair( "viewId", tParams[ 1 ] ) );
	        httppost.setEntity( new UrlEncodedFormEntity( nameValuePairs ) );

	        HttpResponse response = httpclient.execute( httppost );
	        HttpEntity entity = response.getEntity();
	        InputStream is = entity.getContent();
	        
	        // On this early return the stream is not closed here, and only the connection manager
	        // shutdown in finally runs.
	        if( isCancelled() )
	        {
				return null;
	        }
	        
	        BufferedReader reader = new BufferedReader( new InputStreamReader(is,"utf-8"), 8 );
	        StringBuilder sb = new StringBuilder();
	        String line = null;
	        
	        while( ( line = reader.readLine() ) != null )
	        {
	        	sb.append( line + "\n" );
	        }
	        
	        // The stream is closed before result is set, so a close failure jumps to the catch and
	        // leaves result unset.
	        is.close();
	        result = sb.toString();
		} 
	    catch( Exception e ) {   }
	    finally
	    {
	    	httpclient.getConnectionManager().shutdown();
	    }
	    
	    return null;
	}
	

	@Override
	public void ProcessResult()
	{
		if( currentActivity == null )
		{
			return;
		}
		
		// A missing target skips the callbacks, sets status 9 and moves the queue on.
		if( target == null )
		{
			fusoStatus = 9;
			currentActivity.getFsServer().StartNextTask();
			return;
		}
		
		FSItem tItem = (FSItem) target;
		
		if( result != null )
		{
    		Log.i( "FUSO", "FSFeedViewInProgress.onPostExecute() result = " + result );
			// The task is detached from the item only when a response was read.
			tItem.removeTask( this );
			
			if( taskDone != null )
			{
				taskDone.run();
			}
			
			// Unlike the other services, the next task is started before status 6 is written.
			currentActivity.getFsServer().StartNextTask();
		}
		else
		{
			if( taskFaild != null )
			{
				taskFaild.run();
			}
			
			currentActivity.getFsServer().StartNextTask();
		}
		
		fusoStatus = 6;
	}

}
