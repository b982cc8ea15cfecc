/*
 * Sends a GetPodcastLicenses request carrying only the session id and hands the raw reply text to
 * the done callback. No item is involved: the constructor passes a null target and ProcessResult
 * never reads one. Start sets the status, records the session activity time and calls execute.
 * doInBackground posts the request and stores the reply. ProcessResult chooses the done or failed
 * callback depending on whether a reply arrived.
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
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

import tv.fuso.fuso.popup.FSInfoPopup;
import tv.fuso.fuso.scene.FSBaseScene;

public class FSGetPodcastLicenses extends FSAsyncService
{
	Runnable taskDone;
	Runnable taskFaild;

	@Override
	public byte getType() {
		return 16;
	}
	
	public FSGetPodcastLicenses( FSBaseScene pActivity, Runnable pDone, Runnable pFaild )
	{ 
		super( pActivity, null );
		Log.d( "FUSO - FSGetPodcastLicenses()", "START" );
		taskDone = pDone;
		taskFaild = pFaild;
	}
	
	@Override
	public boolean Start()
	{ 
		boolean tStart = super.Start();
		if( tStart )
		{
			// Status 2 is set before execute; doInBackground then replaces it with 4.
			fusoStatus = 2;
			currentActivity.getFsServer().setLastSessionAction( new Date().getTime() );
			execute( currentActivity.getFsUser().getSessionId() ); 
		}
		return tStart;
	}

	@Override
	protected Void doInBackground( String... params )
	{
		fusoStatus = 4;
		if( !isCancelled() )
		try
		{
			// httpclient is neither declared in this class nor local here, so the client is stored
			// in an inherited field.
			httpclient = new DefaultHttpClient();			
			HttpPost httppost = new HttpPost( "https://homesys.example/service/tv/index2.php" );
			
			List< NameValuePair > nameValuePairs = new ArrayList< NameValuePair >();
			nameValuePairs.add( new BasicNameValuePair( "method", "GetPodcastLicenses" ) );
			nameValuePairs.add( new BasicNameValuePair( "sessionId", params[0] ) );
			
	       	httppost.setEntity( new UrlEncodedFormEntity( nameValuePairs ) );
			HttpResponse response = httpclient.execute( httppost );
			HttpEntity entity = response.getEntity();
			InputStream is = entity.getContent();
			try
			{
			if( !isCancelled() )
			{
				BufferedReader reader = new BufferedReader( new InputStreamReader( is, "utf-8" ), 8 );
				StringBuilder sb = new StringBuilder();
				String line = null;
				while( ( line = reader.readLine() ) != null )
					sb.append( line + "\n" );
				result = sb.toString();
			}
			}
			finally
			{
				is.close();
			}
		}
		catch( Exception e ) {}
		
		return null;
	}
	
	@Override
	public void ProcessResult()
	{
		if( currentActivity!= null )
		{
			if( result != null )
			{
				if( taskDone != null )
				{
					// A done callback of type FSInfoPopup.FSParamTask receives the raw reply
					// string before it runs; any other Runnable simply runs.
					if( taskDone instanceof FSInfoPopup.FSParamTask )
						((FSInfoPopup.FSParamTask) taskDone ).setParamString( result );
					taskDone.run();
				}
				fusoStatus = 6;	
				currentActivity.getFsServer().StartNextTask();
			}
			else
			{
				// A null result means the request failed or was cancelled, because any reply that
				// was read sets result to at least an empty string.
				Log.e( "FSGetPodcastLicenses()", "NULL" );
				
				if( taskFaild != null )
					taskFaild.run();
				fusoStatus = 9;
				currentActivity.getFsServer().StartNextTask();
			}
		}
	}
}
