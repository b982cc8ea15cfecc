/*
 * Tells the server that the user stopped viewing an item. Start stamps the session activity time
 * and passes six strings to execute. doInBackground posts them as a form to the service endpoint
 * and stores the response text in result. ProcessResult then runs the done or failed callback from
 * whether result is set, and asks the server object for the next queued task.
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

/**
 * The strings passed to execute are the method name, session, view id, code, value and view
 * position, and they keep their positions when they reach doInBackground.
 */
public class FSFeedViewEnd extends FSAsyncService {
	
	String method;
	String code;
	String value;
	int viewPos;
	
	Runnable taskDone;
	Runnable taskFaild;
	
	/*	
	 * ------------ Service type ------------
	 */
	@Override
	public byte getType() 
	{ 
		return 12; 
	}
	
	
	/*	
	 * Constructor
	 */
	public FSFeedViewEnd( FSBaseScene pActivity, FSItem pItem, String pMethod, String pCode, String pValue, int pViewPos, Runnable pDone, Runnable pFaild  )
	{
		super( pActivity, pItem );
        Log.d( "fuso", "FSFeedViewEnd() START" );
		method = pMethod;
		code = pCode;
		value = pValue;
		viewPos = pViewPos;
		taskDone = pDone;
		taskFaild = pFaild;
	}

	
	/*
	 * Start the service
	 */
	@Override
	public boolean Start()
	{
		// The request starts only when the base class accepts the start, and false tells the
		// caller nothing was sent.
		if( super.Start() )
		{
			FSItem tItem = (FSItem) target;
			// Stores the current time in milliseconds as the last session action before the
			// request goes out.
			currentActivity.getFsServer().setLastSessionAction( new Date().getTime() );
			// The argument order must match the tParams indices read in doInBackground, and a view
			// position of 3 is sent as "3".
			execute( method, currentActivity.getFsUser().getSessionId(), tItem.getViewId() + "", code, value, viewPos + "" );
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
		
		// A task cancelled before it runs makes no request and leaves result unchanged.
		if( isCancelled() )
		{
			return null;
		}
		
		try 
		{
	        HttpClient httpclient = new DefaultHttpClient();
	        HttpPost httppost = new HttpPost( "https://service.example/service/tv/index2.php" );
	        
	        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
	        nameValuePairs.add( new BasicNameValuePair( "method", tParams[ 0 ] ) );
	        nameValuePairs.add( new BasicNameValuePair( "sessionId", tParams[ 1 ] ) );
	        nameValuePairs.add( new BasicNameValuePair( "viewId", tParams[ 2 ] ) );
	        nameValuePairs.add( new BasicNameValuePair( "code", tParams[ 3 ] ) );
	        nameValuePairs.add( new BasicNameValuePair( "value", tParams[ 4 ] ) );
	        nameValuePairs.add( new BasicNameValuePair( "viewpos", tParams[ 5 ] ) );
	        httppost.setEntity( new UrlEncodedFormEntity( nameValuePairs ) );

	        HttpResponse response = httpclient.execute( httppost );
	        HttpEntity entity = response.getEntity();
	        InputStream is = entity.getContent();
	        try
	        {
	        
	        // A cancel that comes after the response has arrived returns here, and the finally
	        // block still closes the stream.
	        if( isCancelled() )
	        {
				return null;
	        }
	        
	        BufferedReader reader = new BufferedReader( new InputStreamReader(is,"utf-8"), 8 );
	        StringBuilder sb = new StringBuilder();
	        String line = null;
	        
	        // Each line gets a trailing newline, so a body of "ok" is stored as "ok\n".
	        while( ( line = reader.readLine() ) != null )
	        {
	        	sb.append( line + "\n" );
	        }
	        
	        result = sb.toString();
	        }
	        finally
	        {
	        	is.close();
	        }
		} 
	    catch( Exception e ) {   }
	    
	    return null;
	}
	

	@Override
	public void ProcessResult()
	{
		// With no activity there is no server object, so no next task is started.
		if( currentActivity == null )
		{
			return;
		}
		
		// A missing target skips both callbacks, sets status 9 and still starts the next task.
		if( target == null )
		{
			fusoStatus = 9;
			currentActivity.getFsServer().StartNextTask();
			return;
		}
		
		if( result != null )
		{
    		Log.i( "FUSO", "FSFeedViewEnd.onPostExecute() result==" + result );
			FSItem tItem = (FSItem) target;
			// The task is removed from the item only on success, and on failure it stays attached.
			tItem.removeTask( this );
			
			if( taskDone != null )
			{
				taskDone.run();
			}
		}
		else
		{
    		Log.i( "FUSO", "FSFeedViewEnd.onPostExecute() result==null" );
			if( taskFaild != null )
			{
				taskFaild.run();
			}
		}
		
		// Both the success and failure branches end by setting status 6 and starting the next
		// queued task.
		fusoStatus = 6;
		currentActivity.getFsServer().StartNextTask();
	}

}
