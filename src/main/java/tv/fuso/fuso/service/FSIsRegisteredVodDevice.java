/*
 * Asks the TV service whether the current session's device is registered for video on demand.
 * Start stamps the session-action time and passes the session id to execute. doInBackground posts
 * it as IsRegisteredVodDevice and stores the raw body in result. ProcessResult treats any
 * non-blank answer other than "null" or "No device" as registered and runs taskDone, otherwise
 * taskFaild. It then marks status 6 and starts the next queued task.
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

import tv.fuso.fuso.scene.FSBaseScene;

public class FSIsRegisteredVodDevice extends FSAsyncService
{
	// VARS
	Runnable taskDone,
			 taskFaild;
	
	// METHODS
	@Override
	public byte getType()
	{
		// Type code reported to the base service for this request.
		return 17;
	}
	
	// CONST
	public FSIsRegisteredVodDevice(FSBaseScene pActivity, Runnable pDone, Runnable pFaild)
	{
		// There is no target item; only the session id is needed.
		super( pActivity, null );
		
		Log.d("FUSO - FSIsRegisteredVodDevice()", "START");
		
		taskDone	= pDone;
		taskFaild	= pFaild;
	}
	
	@Override
	public boolean Start()
	{
		boolean tReturn = false;
		
		if( super.Start() )
		{
			currentActivity.getFsServer().setLastSessionAction( new Date().getTime() );
			// params[0] carries the session id, the only form field besides the method name.
			execute( new String[]{ currentActivity.getFsUser().getSessionId() } );
			
			tReturn = true;
		}
		
		return tReturn;
	}
	
	@Override
	protected Void doInBackground( String... params )
	{
		fusoStatus = 4;
		
		if ( ! isCancelled() )
		{
			try
			{
		        HttpClient httpclient	= new DefaultHttpClient();
		        HttpPost httppost		= new HttpPost( "https://tvservice.example/service/tv/index2.php" );
		        
		        List<NameValuePair> nameValuePairs;
		        nameValuePairs = new ArrayList<NameValuePair>();
		        nameValuePairs.add( new BasicNameValuePair( "method",	"IsRegisteredVodDevice" ) );
		        nameValuePairs.add( new BasicNameValuePair( "sessionId",params[0] ) );
		        httppost.setEntity( new UrlEncodedFormEntity( nameValuePairs ) );
		        
		        HttpResponse response	= httpclient.execute( httppost );
		        HttpEntity entity		= response.getEntity();
		        InputStream is			= entity.getContent();
		        
		        try
		        {
		        // On cancellation the body is not read and result keeps its previous value.
		        if ( ! isCancelled() )
		        {
			        BufferedReader reader	= new BufferedReader( new InputStreamReader( is, "utf-8" ), 8);
			        StringBuilder sb		= new StringBuilder();
			        String line				= null;
			        
			        while( ( line = reader.readLine() ) != null )
			        {
			            sb.append( line + "\n" );
			        }
			        
			        // The body is stored untrimmed, with a newline after every line; ProcessResult
			        // trims before comparing.
			        result = sb.toString();
		        }
		        }
		        finally
		        {
		        	is.close();
		        }
			}
			catch( Exception tException )
			{
				// Request and read failures are swallowed, so ProcessResult decides from whatever
				// result already holds.
				;
			}
		}
		
		return null;
	}
	
	@Override
	public void ProcessResult()
	{
		Log.d("fuso", "FSIsRegisteredVodDevice() - ProcessResult() - " + result );
		if ( currentActivity != null )
		{
			// Example: "No device" plus a newline trims to a match and fails, and the literal text
			// "null" also fails; a body such as 1 counts as registered.
			if ( result != null && ! result.trim().isEmpty() && ! result.trim().equals( "null" ) && ! result.trim().equals( "No device" ) )
			{
				Log.i("fuso", "FSIsRegisteredVodDevice() - taskDone()");
				
				if ( taskDone != null )
				{
					taskDone.run();
				}
			}
			else
			{
				Log.e("fuso", "FSIsRegisteredVodDevice() - taskFaild()");
				
				if ( taskFaild != null )
				{
					taskFaild.run();
				}
			}
			
			fusoStatus = 6;
			currentActivity.getFsServer().StartNextTask();
		}
	}
}
