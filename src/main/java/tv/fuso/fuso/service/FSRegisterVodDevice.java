/*
 * Sends a RegisterVodDevice request for the user's session and sorts the trimmed reply into three
 * outcomes: failure, full slots or success. Start records the session time and passes only the
 * session id. doInBackground stores the reply, and ProcessResult runs the matching callback and
 * then starts the next server task.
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

public class FSRegisterVodDevice extends FSAsyncService
{
	// Attributes
	Runnable	taskDone 	= null;
	/**
	 * Run when no usable reply came back: null, empty, the text null, or No device.
	 */
	Runnable	taskFaild 	= null;
	/**
	 * Run only for the exact reply Device slots are full.
	 */
	Runnable	taskFull	= null;
	
	// type
	@Override
	public byte getType()
	{
		return 18;
	}
	
	// Constructor
	public FSRegisterVodDevice( FSBaseScene pActivity, Runnable pDone, Runnable pFull, Runnable pFaild )
	{
		// The constructor takes its callbacks in the order done, full, failed, which differs from
		// the order the fields are declared.
		super( pActivity, null );
		Log.d( "FUSO - FSRegisterVodDevice()", "START" );
		taskDone	= pDone;
		taskFull	= pFull;
		taskFaild	= pFaild;
	}
	
	public boolean Start()
	{
		boolean tStarted = false;
		
		if ( super.Start() )
		{
			tStarted = true;
			
			currentActivity.getFsServer().setLastSessionAction( (new Date()).getTime() );
			
			// Only the session id is sent, and it becomes tParams[0].
			execute( currentActivity.getFsUser().getSessionId() );
		}
					
		return tStarted;
	}
	
	// doInBackground( String... tParams )
	@Override
	protected Void doInBackground( String... tParams )
	{
		// loading
		fusoStatus = 4;
		
		if ( !this.isCancelled() )
		{
			try
			{
				HttpClient 	httpclient 	= new DefaultHttpClient();
				HttpPost 	httppost 	= new HttpPost( "https://api.example/service/tv/index2.php" );
				
				// Add your data
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				nameValuePairs.add( new BasicNameValuePair( "method",		"RegisterVodDevice"	) );
				nameValuePairs.add( new BasicNameValuePair( "sessionId",	tParams[0]			) );
				
				httppost.setEntity( new UrlEncodedFormEntity(nameValuePairs) );
				
				// Execute HTTP Post Request
				HttpResponse 	response 	= httpclient.execute( httppost );
				HttpEntity 		entity 		= response.getEntity();
				InputStream 	is 			= entity.getContent();
				
				try
				{
				// A cancelled task skips reading, but finally still closes the stream.
				if ( !this.isCancelled() )
				{
					BufferedReader 	reader		= new BufferedReader( new InputStreamReader(is, "utf-8"), 8 );
					StringBuilder 	sb			= new StringBuilder();
					String			line		= null;
					
					while ( (line = reader.readLine()) != null )
					{
						sb.append( line + "\n" );
					}
					// Trimmed so the exact string checks in ProcessResult are not thrown off by
					// trailing newlines.
					result = sb.toString().trim();
				}
				}
				finally
				{
					is.close();
				}
			} 
			catch ( Exception ex ){}
		}
		
		return null;
	}
	
	public void ProcessResult()
	{
		Log.d( "fuso", "FSRegisterVodDevice() - ProcessResult() - " + result );
		if ( currentActivity != null )
		{
			// The null test comes first so the later calls never run on null. A reply such as OK
			// falls through every check to taskDone.
			if ( result == null || result.isEmpty() || result.equals( "null" ) || result.equals( "No device" ) )
			{
				if ( taskFaild != null ) taskFaild.run();
			}
			else if ( result.equals( "Device slots are full" ) )
			{
				if ( taskFull != null ) taskFull.run();
			}
			else
			{
				if ( taskDone != null ) taskDone.run();
			}
			// done
			fusoStatus = 6;
			
			// Runs after whichever callback fired.
			currentActivity.getFsServer().StartNextTask();
		}
	}
}
