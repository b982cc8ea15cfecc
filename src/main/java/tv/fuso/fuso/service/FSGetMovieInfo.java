/*
 * Loads movie details for an item and attaches them to it as JSON. Start sends the session id, the
 * item's fuso id and the type "vi" to execute. doInBackground posts them to the port endpoint and
 * stores the body in result. ProcessResult parses a non-blank result as a JSON object into the
 * item and runs the done callback. A blank result, a missing result or unparsable JSON runs the
 * failed callback, and the server's task queue is then advanced.
 */
package tv.fuso.fuso.service;

import android.app.Activity;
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

import tv.fuso.fuso.item.FSItem;
import tv.fuso.fuso.scene.FSBaseScene;

public class FSGetMovieInfo extends FSAsyncService {

	Runnable taskDone;
	Runnable taskFaild;
	
	/*	
	 * ------------ Service type ------------
	 */
	@Override
	public byte getType() 
	{ 
		return 19; 
	}
	
	
	/*	
	 * Constructor
	 */
	public FSGetMovieInfo( FSBaseScene pActivity, FSItem pItem, Runnable pDone, Runnable pFaild  )
	{
		super( pActivity, pItem );
        Log.d( "FUSO - FSGetMovieInfo()", "START" );

        taskDone = pDone;
        taskFaild = pFaild;
	}

	/**
	 * Delegates with null callbacks, so no callback runs on either outcome.
	 */
	public FSGetMovieInfo( FSBaseScene pActivity, FSItem pItem )
	{
		this( pActivity, pItem, null, null );
		Log.d( "FUSO - FSGetMovieInfo()", "START" );
		taskDone = null;
		taskFaild = null;
	}
	
	/**
	 * The activity must be an FSBaseScene, otherwise the cast throws.
	 */
	public FSGetMovieInfo( Activity pActivity, FSItem pItem ) 
	{
		this( (FSBaseScene) pActivity, pItem );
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
			// The arguments fill tParams in order as session, movie id and type, and a fuso id of
			// 42 is sent as "42".
			execute( currentActivity.getFsUser().getSessionId(), tItem.getFusoId() + "", "vi" );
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
		
		if( isCancelled() )
		{
			return null;
		}
		
		try 
		{
	        HttpClient httpclient = new DefaultHttpClient();
	        HttpPost httppost = new HttpPost( "https://service.example/service/port/index.php" );
	        
	        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
	        nameValuePairs.add( new BasicNameValuePair( "method", "Movie" ) );
	        nameValuePairs.add( new BasicNameValuePair( "sessionId", tParams[ 0 ] ) );
	        nameValuePairs.add( new BasicNameValuePair( "movieId", tParams[ 1 ] ) );
	        nameValuePairs.add( new BasicNameValuePair( "type", tParams[ 2 ] ) );
	        httppost.setEntity( new UrlEncodedFormEntity( nameValuePairs ) );

	        HttpResponse response = httpclient.execute( httppost );
	        HttpEntity entity = response.getEntity();
	        InputStream is = entity.getContent();
	        
	        // A cancel after the response arrives closes the stream and returns, leaving result
	        // unchanged.
	        if( isCancelled() )
	        {
	        	is.close();
				return null;
	        }
	        
	        BufferedReader reader = new BufferedReader( new InputStreamReader(is,"utf-8"), 8 );
	        StringBuilder sb = new StringBuilder();
	        String line = null;
	        
	        // The finally block closes the stream even if reading fails, and result is assigned
	        // only after a complete read.
	        try
	        {
	        	while( ( line = reader.readLine() ) != null )
	        	{
	        		sb.append( line + "\n" );
	        	}
	        }
	        finally
	        {
	        	is.close();
	        }
	        result = sb.toString();
		} 
	    catch( Exception e ) {   }
	    
	    return null;
	}
	

	@Override
	public void ProcessResult()
	{
		// Logging runs before the null checks, so the result is logged even when there is no
		// activity.
		Log.v("fuso", "movieinfo result:\n" + result);
		
		if( currentActivity == null )
		{
			return;
		}
		
		// A missing item skips both callbacks, sets status 9 and still starts the next task.
		if( target == null )
		{
			fusoStatus = 9;
			currentActivity.getFsServer().StartNextTask();
			return;
		}

		if( result != null )
		{
			FSItem tItem = (FSItem) target;
			
			// A body made only of whitespace, such as "\n", counts as a failure.
			if( !result.trim().isEmpty() )
			{
				try 
				{
					// The body must be a JSON object, so "{\"title\":\"x\"}\n" parses, while a
					// top-level array throws JSONException and runs the failed callback.
					tItem.setMovieInfo( new JSONObject( result ) );
						
					if( taskDone != null )
					{
						taskDone.run();
					}
				}
				catch (JSONException e) 
				{

					if( taskFaild != null )
					{
						taskFaild.run();
					}
					
					Log.e( "fuso", "FSGetMovieInfo - result JSONException" );
					e.printStackTrace();
				}
			}
			else if( taskFaild != null )
			{
				taskFaild.run();
			}
		}
		else
		{
			if( taskFaild != null )
			{
				taskFaild.run();
			}
		}

		// No task is removed from the item here, and every path that reaches this point sets
		// status 6 and advances the queue.
		fusoStatus = 6;
		currentActivity.getFsServer().StartNextTask();
	}

}
