/*
 * Posts a paged request whose endpoint and extra fields come from the FSColumnData target,
 * extending FSGetPodcast. doInBackground builds a UTF-8 form from the session id, page, the user's
 * items-per-page limit, an optional u flag and the column's own params, and stores the raw reply
 * in result. When userData is set, ProcessResult does not parse the reply: it runs the done
 * callback and removes this task from the column. Otherwise it defers to the parent's
 * ProcessResult.
 */
package tv.fuso.fuso.service;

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
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

import tv.fuso.fuso.scene.FSBaseScene;
import tv.fuso.fuso.type.FSColumnData;

public class FSPreMethod extends FSGetPodcast
{
	// type
	@Override
	public byte getType()
	{
		return 99;
	}
	
	// Constructor
	public FSPreMethod( FSBaseScene pActivity, FSColumnData pColumnData, Runnable pTaskDone, Runnable pTaskFaild, boolean pUserData )
	{
		super( pActivity, pColumnData, pTaskDone, pTaskFaild );
		Log.d( "fuso", "FSPreMethod() START" );
		// userData is inherited, and it decides which branch of ProcessResult runs.
		userData = pUserData;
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
				HttpParams httpParameters = new BasicHttpParams();
				// Content and element charsets are set to UTF-8 so that non-ASCII values in the
				// column params are encoded consistently.
				HttpProtocolParams.setContentCharset( httpParameters, "UTF-8" );
				HttpProtocolParams.setHttpElementCharset( httpParameters, "UTF-8" );
				HttpClient 	httpclient 	= new DefaultHttpClient( httpParameters );
				httpclient.getParams().setParameter( "http.protocol.content-charset", "UTF-8" );
				
				FSColumnData	tColumnData	= (FSColumnData)target;
				
				String			tUrl		= "https://api.example/service/tv/index2.php";
				// A column that names a service is posted to that service's own .php path instead
				// of the default endpoint.
				if ( tColumnData.getService() != null )
				{
					tUrl						= "https://api.example/service/" + tColumnData.getService() + ".php";
				}
				
				HttpPost 		httppost 	= new HttpPost( tUrl );
				
				// Add your data
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				nameValuePairs.add( new BasicNameValuePair( "sessionId",	tParams[0] ) );
				nameValuePairs.add( new BasicNameValuePair( "page",			tParams[1] ) );
				// The page size comes from the user's settings, not from tParams.
				nameValuePairs.add( new BasicNameValuePair( "limit",		"" + currentActivity.getFsUser().getItemPerPage() ) );
				Log.e( "fuso", "FSPreMethod() userData == " + tParams[3] );
				// The u=1 field is added only when tParams[3] is the exact text true; any other
				// value, including null, leaves it out.
				if ( "true".equals( tParams[3] ) )
				{
					nameValuePairs.add( new BasicNameValuePair( "u",			"1" ) );
				}
				// The column's own params are appended after the fixed fields.
				nameValuePairs.addAll( tColumnData.getParams() );
				
				httppost.setEntity( new UrlEncodedFormEntity(nameValuePairs, "UTF-8") );
			
				// Execute HTTP Post Request
				HttpResponse 	response 	= httpclient.execute( httppost );
				HttpEntity 		entity 		= response.getEntity();
				InputStream 	is 			= entity.getContent();
				
				// When cancelled, the stream is closed without being read and result stays as it
				// was.
				if ( !this.isCancelled() )
				{
					try
					{
						BufferedReader 	reader	= new BufferedReader( new InputStreamReader( is, "utf-8"), 8 );
						StringBuilder 	sb		= new StringBuilder();
						String			line	= null;
						
						while ( (line = reader.readLine()) != null )
						{
							sb.append( line + "\n" );
						}
						result = sb.toString();
					} 
					catch ( Exception e )
					{
					}
					finally
					{
						is.close();
					}
				}
				else
					is.close();
			} 
			catch (Exception ex)
			{
			}
		}
		
		return null;
	}
	
	@Override	public void ProcessResult()
	{
		// On this branch the reply is only logged and the callback is expected to use result.
		if ( userData == true )
		{
			if ( currentActivity != null )
			{
				if ( target != null )
				{
					FSColumnData	tColumnData	= (FSColumnData)target;
					
					if ( result != null )
					{
						Log.d( "fuso", "FSPreMethod() ProcessResult:\n" + result );
						try
						{	
							// If taskDone throws, the catch runs taskFaild and starts the next
							// task instead of removing this task from the column.
							if ( taskDone != null )	taskDone.run();
							
							tColumnData.removeTask( this );
						}
						catch ( Exception e )
						{
							Log.e( "fuso", "FSPreMethod() ERROR: " + e + " - result == " + result );
							
							if ( taskFaild != null )	taskFaild.run();
							
							currentActivity.getFsServer().StartNextTask();
						}
					}
					else
					{
						Log.e( "fuso", "FSPreMethod() NULL" );
						
						if ( taskFaild != null )	taskFaild.run();
						
						currentActivity.getFsServer().StartNextTask();
					}
						
					// done
					fusoStatus = 6;
					
				}
				else
				{
					// cancelled
					fusoStatus = 9;
					currentActivity.getFsServer().StartNextTask();
				}
				
				
			}
		}
		else
		{
			// Without userData, the parent's handling of the reply applies unchanged.
			super.ProcessResult();
		}
	}
	
}
