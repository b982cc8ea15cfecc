/*
 * Resolves a live-TV stream URL by posting to a URL supplied by the caller and reading a JSON
 * reply. Unlike the other services shown, Start sends no session id and stamps no session time; it
 * just passes the URL to execute. doInBackground fetches the trimmed body into result, or an empty
 * string on any error. ProcessResult parses error, msg, stream_url and drm_authxml and runs
 * taskDone only for a clean reply, giving an FSParamTask the stream URL first. Every other outcome
 * runs taskFaild, and the queue is advanced either way.
 */
package tv.fuso.fuso.service;

import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.json.JSONObject;

import tv.fuso.fuso.popup.FSInfoPopup;
import tv.fuso.fuso.scene.FSBaseScene;

public class FSLiveTvUrlResolver extends FSAsyncService
{
	/**
	 * Request URL given to the constructor and passed to execute as params[0].
	 */
	String url = null;
		
	Runnable taskDone,
			 taskFaild;
	
	public FSLiveTvUrlResolver( FSBaseScene pActivity, String pUrl, Runnable pDone, Runnable pFaild )
	{
		super( pActivity, null );

		taskDone	= pDone;
		taskFaild	= pFaild;

		url	= pUrl;
	}
	
	@Override
	public boolean Start()
	{
		boolean tReturn = false;
		
		if( super.Start() )
		{
			execute( new String[]{ url } );
			
			tReturn = true;
		}

		return tReturn;
	}
		
	/** The request doInBackground sends to the URL: a POST. */
	protected HttpUriRequest newRequest( String pUrl )
	{
		return new HttpPost( pUrl );
	}

	@Override
	protected Void doInBackground( String... pParams )
	{
		fusoStatus = 4;

		if ( ! isCancelled() )
		{
			try
			{
				HttpParams tHttpParams = new BasicHttpParams();
				// The content and header charsets are both set to UTF-8 for the client built on
				// these parameters.
				HttpProtocolParams.setContentCharset( tHttpParams, "UTF-8" );
				HttpProtocolParams.setHttpElementCharset( tHttpParams, "UTF-8" );
				
				HttpClient httpclient	= new DefaultHttpClient( tHttpParams );
		        HttpUriRequest httppost	= newRequest( pParams[0] );

		        HttpResponse response	= httpclient.execute( httppost );
		        HttpEntity entity		= response.getEntity();
		        InputStream is			= entity.getContent();
		        try
		        {
		        
		        if ( ! isCancelled() )
		        {
			        BufferedReader reader	= new BufferedReader( new InputStreamReader( is, "utf-8" ), 8);
			        StringBuilder sb		= new StringBuilder();
			        
			        String line	= null;
			        while( ( line = reader.readLine() ) != null )
			        {
			            sb.append( line + "\n" );
			        }
			        
			        
			        // The body is trimmed here, so ProcessResult's isEmpty check also rejects a
			        // whitespace-only reply.
			        result = sb.toString().trim();
		        }
		        }
		        finally
		        {
		        	is.close();
		        }
			}
			catch( Exception e )
			{
				Log.v( "FUSO", "FSLiveTvUrlResolver.doInBackground() - httpclient.execute( httppost ) - Exception == " + e.toString() );
				// Any failure leaves an empty result, which ProcessResult sends down the taskFaild
				// path.
				result = "";
			}
		}
		
		return null;
	}
	
	@Override
	public void ProcessResult()
	{
		if ( currentActivity != null )
		{
			if ( result != null && ! result.isEmpty() )
			{
				Log.e( "FUSO", "FSLiveTvUrlResolver()" );
				
				try
				{
					// Non-JSON text or a missing or mistyped key throws, and the catch below runs
					// taskFaild.
					JSONObject tObj = new JSONObject( result );
					
					int tError		= tObj.getInt( "error" );
					String tMsg		= tObj.getString( "msg" );
					String tUrl		= tObj.getString( "stream_url" );
					int tDrmAuthXml	= tObj.getInt( "drm_authxml" );
					
					// Example: error 0, msg "ok", drm_authxml 0 and stream_url "u" succeed;
					// drm_authxml 1 or an empty stream_url fails.
					if ( tError == 0 && tMsg.equalsIgnoreCase( "OK" ) && tDrmAuthXml == 0 && tUrl != null && ! tUrl.isEmpty() )
					{
						if ( taskDone != null )
						{
							if( taskDone instanceof FSInfoPopup.FSParamTask )
							{
								((FSInfoPopup.FSParamTask)taskDone).setParamString( tUrl );
							}
							// Any taskDone runs here; only an FSParamTask also receives the URL
							// before running.
							taskDone.run();	
						}
					}
					else
					{
						if ( taskFaild != null )
						{
							taskFaild.run();
						}
					}
				}
				catch ( Exception e )
				{
					Log.e( "FUSO", "FSLiveTvUrlResolver() - exception = " + e.toString() );
					
					if ( taskFaild != null )
					{
						taskFaild.run();
					}
				}
			}
			else
			{
				if ( taskFaild != null )
				{
					taskFaild.run();
				}
			}
			
			// Status 6 is set and the next task started after every branch, success or failure.
			fusoStatus = 6;
			currentActivity.getFsServer().StartNextTask();
		}
	}
}
