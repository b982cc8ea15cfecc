/*
 * Creates or deletes a server bookmark for one item, depending on the isSave flag given at
 * construction. Start picks the method name and records the current time as the last session
 * action. It then passes method, session id, item type and item id to execute, and doInBackground
 * posts them as form fields and keeps the raw reply. ProcessResult shows a toast and, only on a
 * reply of true, updates the item's bookmarked state before detaching itself from the item. A null
 * result instead runs the failure callback and starts the next server task directly.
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

import tv.fuso.fuso.R;
import tv.fuso.fuso.item.FSItem;
import tv.fuso.fuso.scene.FSBaseScene;

public class FSModifyBookmark extends FSAsyncService
{
	// Attributes
	boolean		isSave		= false;
	/**
	 * Runs after any non-null reply, whether or not the server accepted the change.
	 */
	Runnable	taskDone 	= null;
	/**
	 * Runs only when no reply was stored.
	 */
	Runnable	taskFaild 	= null;
	
	// type
	@Override
	public byte getType()
	{
		return 8;
	}
	
	// Constructor
	public FSModifyBookmark( FSBaseScene pActivity, FSItem pItem, boolean pIsSave, Runnable pDone, Runnable pFaild )
	{
		// The item becomes the inherited target, which Start and ProcessResult cast back to
		// FSItem.
		super( pActivity, pItem );
		Log.d( "fuso", "FSModifyBookmark() START" );
		isSave		= pIsSave;
		taskDone	= pDone;
		taskFaild	= pFaild;
	}
	
	// Start()
	public boolean Start()
	{
		boolean tStarted = false;
		
		if ( super.Start() )
		{
			tStarted = true;
			
			// Deletion is the default; isSave true switches to creation.
			String	tmpMethod			= "DeleteBookmark";
			if ( isSave )
			{
				tmpMethod				= "CreateBookmark";
			}
			
			FSItem			tItem		= (FSItem)target;
			
			// Records the session activity time before the request is sent.
			currentActivity.getFsServer().setLastSessionAction( (new Date()).getTime() );
			// execute takes only strings, so the numeric id is turned into text. The four values
			// arrive as tParams in the order method, sessionId, type, id.
			execute( tmpMethod, currentActivity.getFsUser().getSessionId(), tItem.getType(), "" + tItem.getFusoId() );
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
				nameValuePairs.add( new BasicNameValuePair( "method",	tParams[0] ) );
				nameValuePairs.add( new BasicNameValuePair( "sessionId",tParams[1] ) );
				nameValuePairs.add( new BasicNameValuePair( "type",		tParams[2] ) );
				nameValuePairs.add( new BasicNameValuePair( "id",		tParams[3] ) );
				httppost.setEntity( new UrlEncodedFormEntity(nameValuePairs) );

				// Execute HTTP Post Request
				HttpResponse 	response 	= httpclient.execute( httppost );
				HttpEntity 		entity 		= response.getEntity();
				InputStream 	is 			= entity.getContent();
				try
				{
				
				// If the task is cancelled after the response arrives, the body is not read, but
				// finally still closes the stream and shuts the client down.
				if ( !this.isCancelled() )
				{
					BufferedReader 	reader		= new BufferedReader( new InputStreamReader(is, "utf-8"), 8 );
					StringBuilder 	sb			= new StringBuilder();
					String			line		= null;
					
					while ( (line = reader.readLine()) != null )
					{
						sb.append( line + "\n" );
					}
				
					// The body is stored untrimmed here, so ProcessResult trims it before
					// comparing.
					result = sb.toString();
				}
				}
				finally
				{
					is.close();
					httpclient.getConnectionManager().shutdown();
				}
			} 
			catch ( Exception ex ){}
		}
		
		return null;
	}
	
	public void ProcessResult()
	{
		if ( currentActivity != null )
		{
			if ( target != null )
			{
				if ( result != null )
				{
					FSItem tItem = (FSItem)target;
					Log.i( "FUSO", "FSModifyBookmark.onPostExecute() result == " + result );
					// A reply of true plus a newline passes after trim. Anything else shows the
					// failure toast but is still handled as a completed call, not through
					// taskFaild.
					if ( result.trim().equals( "true" ) )
					{
						Log.i( "FUSO", "FSModifyBookmark.onPostExecute() true" );
						currentActivity.getSafeToast().show( isSave ? R.string.save_ok : R.string.delete_ok );
						tItem.UpdateBookmarkedState( isSave );
					}
					else
					{
						Log.e( "FUSO", "FSModifyBookmark.onPostExecute() false" );
						currentActivity.getSafeToast().show( isSave ? R.string.save_failed : R.string.delete_failed );
					}
					if ( taskDone != null )	taskDone.run();
					
					// StartNextTask is not called on this path, unlike the null-result and
					// missing-target paths.
					tItem.removeTask( this );
				}
				else
				{
					if ( taskFaild != null ) taskFaild.run();
					currentActivity.getFsServer().StartNextTask();
				}
				
				// done
				fusoStatus = 6;
			}
			else
			{
				// cancelled
				fusoStatus = 9;
				// With no target there is nothing to update, so the cancelled status is set and
				// the next task is started.
				currentActivity.getFsServer().StartNextTask();
			}
		}
	}
}
