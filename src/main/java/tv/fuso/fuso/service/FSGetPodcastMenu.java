/*
 * Loads the main menu from the service's gM method and builds the given FSMainMenu from the JSON
 * array in the reply. The request sends only the session id. doInBackground turns failures into
 * marker values in result: a read error gives "", an IOException during the request gives
 * "NETWORK_UNAVAILABLE", and a failure while building the request gives "". ProcessResult reports
 * a rejected session to the menu, parses anything else, and then starts the server's next task.
 */
package tv.fuso.fuso.service;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;

import tv.fuso.fuso.menu.FSMainMenu;
import tv.fuso.fuso.scene.FSBaseScene;

public class FSGetPodcastMenu extends FSAsyncService
{
	Runnable taskDone;
	Runnable taskFaild;
	
	public FSGetPodcastMenu( FSBaseScene pActivity, FSMainMenu pMainMenu, Runnable pDone, Runnable pFaild )
	{
		super( pActivity, pMainMenu );
		taskDone = pDone;
		taskFaild = pFaild;
	}

	@Override
	public boolean Start()
	{
		boolean tStart = super.Start();
		if( tStart )
		{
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
			HttpClient httpclient = new DefaultHttpClient();			
			HttpPost httppost = new HttpPost( "https://homesys.example/service/prem/index.php" );
			
			List< NameValuePair > nameValuePairs = new ArrayList< NameValuePair >();
			nameValuePairs.add( new BasicNameValuePair( "method", "gM" ) );
			nameValuePairs.add( new BasicNameValuePair( "sessionId", params[0] ) );
			
	       	httppost.setEntity( new UrlEncodedFormEntity( nameValuePairs ) );
			
			try 
			{
				HttpResponse response = httpclient.execute( httppost );
		        
				HttpEntity entity = response.getEntity();
				InputStream is = entity.getContent();
				try
				{
				if( !isCancelled() )
				{
					try 
					{
						BufferedReader reader = new BufferedReader( new InputStreamReader( is, "utf-8" ), 8 );
						StringBuilder sb = new StringBuilder();
						String line = null;
						while( ( line = reader.readLine() ) != null )
							sb.append( line + "\n" );
						// Trimming removes the trailing newline, so the exact "Invalid sessionId"
						// comparison in ProcessResult can match.
						result = sb.toString().trim();
					}
					catch( Exception e )
					{ 
						Log.e( "FUSO", "BufferedReader Exception" );
						result = "";
					}
				}
				}
				finally
				{
					try { is.close(); } catch( IOException e ) {}
				}
			}
			catch( ClientProtocolException ex )
			{
				Log.v( "FUSO", "UserExists.doInBackground() - httpclient.execute( httppost ) - ClientProtocolException == " + ex.toString() );
			}
			catch( IOException ex )
			{
				Log.v( "FUSO", "UserExists.doInBackground() - httpclient.execute( httppost ) - IOException == " + ex.toString() );
				// This marker is not valid JSON, so ProcessResult's parse fails and the failure
				// callback runs.
				result = "NETWORK_UNAVAILABLE"; 
			}
			catch( Exception ex )
			{ Log.v( "FUSO", "UserExists.doInBackground() - httpclient.execute( httppost ) - Exception == " + ex.toString() ); }
		}
		catch( Exception e )
		{ result = ""; }
		
		return null;
	}
	
	@Override
	public void ProcessResult()
	{
		if( currentActivity != null )
		{
			if( target != null )
			{
				FSMainMenu tMainMenu = ((FSMainMenu)target);
				Log.d( "fuso", "result == " + result );			
				// A rejected session is reported to the menu through LoadFaild(1), and neither
				// callback runs. Every other reply is parsed as a JSON array.
				if( result.equals( "Invalid sessionId" ) )
					tMainMenu.LoadFaild( 1 );
				else
				{
					try 
					{
						JSONArray tJSON = new JSONArray( result );
						tMainMenu.CreateFromJSON( tJSON );
						if( taskDone != null )
							taskDone.run();
					} 
					catch( JSONException e ) 
					{
						e.printStackTrace();
						if( taskFaild != null )
							taskFaild.run();
					}
				}
				
				// The status is set to 6 and the queue moves on whether parsing succeeded or not.
				fusoStatus = 6;
				currentActivity.getFsServer().StartNextTask();
			}
			else
			{
				// Without a menu target, the failure callback runs and the status becomes 9.
				if( taskFaild != null )
					taskFaild.run();
				fusoStatus = 9;
				currentActivity.getFsServer().StartNextTask();
			}
		}
	}
}
