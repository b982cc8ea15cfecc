/*
 * Fetches a license URL for one item from the TV service and hands it to a callback. Start records
 * the session-action time and queues the session id and the item's id through execute, which fills
 * params for doInBackground. doInBackground posts them with method GetWidevineLicenseUrl and keeps
 * the raw response body in result. ProcessResult then unquotes a non-blank result for an
 * FSParamTask, or runs taskFaild on a null or blank result. Whenever an activity is present, it
 * also calls StartNextTask so the server's task queue moves on.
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

import tv.fuso.fuso.item.FSItem;
import tv.fuso.fuso.popup.FSInfoPopup;
import tv.fuso.fuso.scene.FSBaseScene;

/**
 * Callbacks are run from ProcessResult; either may be null, in which case that outcome simply
 * calls nothing back.
 */
public class FSGetWidevineLicenseUrl extends FSAsyncService
{
	// VARS
	public final static String RESULT_INVSUB			= "Invalid subscription";
	public final static String RESULT_INVITEMID			= "Invalid item id";
	public final static String RESULT_MISSLICENSE		= "license_url missing";
	Runnable taskDone,
			 taskFaild;
	
	// METHODS
	@Override
	public byte getType()
	{
		// Type code the base service reports for this request; keep it distinct from the codes
		// returned by the other services.
		return 15;
	}
	
	// CONST
	public FSGetWidevineLicenseUrl(FSBaseScene pActivity, FSItem pItem, Runnable pDone, Runnable pFaild)
	{
		// The item is stored as the base class's target, which Start and ProcessResult later cast
		// back to FSItem.
		super( pActivity, pItem );
		
		Log.d("FUSO - FSGetWidevineLicenseUrl()", "START");
		
		taskDone	= pDone;
		taskFaild	= pFaild;
	}
	
	public FSGetWidevineLicenseUrl(FSBaseScene pActivity, FSItem pItem)
	{
		// With both callbacks null, ProcessResult still updates the status and advances the queue
		// but notifies no one.
		this( pActivity, pItem, null, null );
	}
	
	public FSGetWidevineLicenseUrl(Activity pActivity, FSItem pItem)
	{
		// The cast throws ClassCastException if the activity is not an FSBaseScene, so callers
		// must pass a scene.
		this( (FSBaseScene)pActivity, pItem );
	}
	
	@Override
	public boolean Start()
	{
		boolean tReturn = false;
		
		// Nothing is sent and false is returned when the base class refuses to start.
		if( super.Start() )
		{
			FSItem tItem = (FSItem)target;
			
			// The session-action time is stamped before the request goes out.
			currentActivity.getFsServer().setLastSessionAction( new Date().getTime() );
			// Order matters: params[0] is the session id and params[1] the item id as text,
			// matching the form fields in doInBackground.
			execute( new String[]{ currentActivity.getFsUser().getSessionId(), "" + tItem.getFusoId() } );
			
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
		        nameValuePairs.add( new BasicNameValuePair( "method",	"GetWidevineLicenseUrl" ) );
		        nameValuePairs.add( new BasicNameValuePair( "sessionId",params[0] ) );
		        nameValuePairs.add( new BasicNameValuePair( "id",		params[1] ) );
		        // The three pairs go out as a URL-encoded form body.
		        httppost.setEntity( new UrlEncodedFormEntity( nameValuePairs ) );
		        
		        HttpResponse response	= httpclient.execute( httppost );
		        HttpEntity entity		= response.getEntity();
		        InputStream is			= entity.getContent();
		        
		        try
		        {
		        if ( ! isCancelled() )
		        {
			        // The reader decodes UTF-8 with an 8-char buffer and feeds line by line.
			        BufferedReader reader	= new BufferedReader( new InputStreamReader( is, "utf-8" ), 8);
			        StringBuilder sb		= new StringBuilder();
			        String line				= null;
			        
			        while( ( line = reader.readLine() ) != null )
			        {
			            // Each line gets a trailing newline, so the stored body ends in "\n";
			            // ProcessResult trims it off.
			            sb.append( line + "\n" );
			        }
			        
			        // If the task was cancelled after the response arrived, result is left
			        // unchanged.
			        result = sb.toString();
		        }
		        }
		        finally
		        {
		        	// The content stream is closed whether or not the body was read.
		        	is.close();
		        }
			}
			catch( Exception tException )
			{
				// Any network, encoding or read error is swallowed here, leaving result as it was
				// before the call.
				;
			}
		}
		
		return null;
	}
	
	@Override
	public void ProcessResult()
	{
		if ( currentActivity != null )
		{
			if ( target != null )
			{
				// A null, empty or blank result runs taskFaild, and the queue advances.
				if ( result != null )
				{
					if ( ! result.trim().isEmpty() )
					{
						if ( taskDone != null )
						{
							// Only an FSParamTask receives the URL; any other taskDone is not run.
							if( taskDone instanceof FSInfoPopup.FSParamTask )
							{
								// strip quotes and backslashes from the JSON-encoded url
								String tResult = result.trim();
								// Example: the body "a\/b" in quotes, plus a newline, becomes a\/b
								// after trimming and quote removal, then a/b after the next line.
								tResult = tResult.replaceAll("\"", "");
								// The regex "\\\\" matches one literal backslash, so every
								// backslash is removed.
								tResult = tResult.replaceAll("\\\\", "");
								
								((FSInfoPopup.FSParamTask)taskDone).setParamString( tResult );
								((FSInfoPopup.FSParamTask)taskDone).run();	
							}
						}	
					}
					else if ( taskFaild != null )
					{
						taskFaild.run();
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
			else
			{
				if ( taskFaild != null )
				{
					taskFaild.run();
				}
				
				// A missing target still runs taskFaild, but ends with status 9 instead of 6.
				fusoStatus = 9;
				currentActivity.getFsServer().StartNextTask();
			}
		}
	}
}
