package tv.fuso.fuso.service;

import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

import tv.fuso.fuso.popup.FSInfoPopup;
import tv.fuso.fuso.scene.FSBaseScene;

/**
 * GETs a media's subtitle URL and hands the whole body (the JSON subtitle list) to taskDone
 * through its param string. An empty or failed answer runs taskFaild. The queueing is the live-TV
 * resolver's; the request and the answer are its own.
 */
public class FSGetSubtitle extends FSLiveTvUrlResolver
{
	public FSGetSubtitle( FSBaseScene pActivity, String pUrl, Runnable pDone, Runnable pFaild )
	{
		super( pActivity, pUrl, pDone, pFaild );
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
				HttpProtocolParams.setContentCharset( tHttpParams, "UTF-8" );
				HttpProtocolParams.setHttpElementCharset( tHttpParams, "UTF-8" );
				
				HttpClient httpclient	= new DefaultHttpClient( tHttpParams );
		        HttpResponse response	= httpclient.execute( new HttpGet( pParams[0] ) );
		        HttpEntity entity		= response.getEntity();
		        InputStream is			= entity.getContent();
		        
		        if ( ! isCancelled() )
		        {
			        BufferedReader reader	= new BufferedReader( new InputStreamReader( is, "utf-8" ), 8);
			        StringBuilder sb		= new StringBuilder();
			        
			        String line	= null;
			        while( ( line = reader.readLine() ) != null )
			        {
			            sb.append( line + "\n" );
			        }
			        
			        is.close();
			        
			        result = sb.toString().trim();
		        }
			}
			catch( Exception e )
			{
				Log.v( "FUSO", "FSGetSubtitle.doInBackground() - Exception == " + e.toString() );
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
				if ( taskDone != null )
				{
					if( taskDone instanceof FSInfoPopup.FSParamTask )
					{
						((FSInfoPopup.FSParamTask)taskDone).setParamString( result );
					}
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
			
			fusoStatus = 6;
			currentActivity.getFsServer().StartNextTask();
		}
	}
}
