/*
 * Fetches detail data for a single item from the remote service and applies it to that item. Start
 * picks a content type from the item's VOD type and passes the session id, item type, id and
 * content type to execute. doInBackground posts them as a GetPodcastItem request and stores the
 * raw reply in result. ProcessResult parses the reply as a JSON object into the item, runs the
 * done or failed callback, and then always starts the server's next task while an activity is
 * present.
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
import org.json.JSONException;
import org.json.JSONObject;

import tv.fuso.fuso.item.FSItem;
import tv.fuso.fuso.scene.FSBaseScene;

public class FSGetPodcastItem extends FSAsyncService
{
	/**
	 * When true, the done callback runs only if the activity's current item still has this item's
	 * fusoId and type id. A reply for another item is still applied to the item, but no done
	 * callback runs.
	 */
	boolean checkCurrentItem;
	
	Runnable taskDone;
	Runnable taskFaild;
	
	public FSGetPodcastItem( FSBaseScene pActivity, FSItem pItem, Runnable pDone, Runnable pFaild, boolean pCheckCurrentItem )
	{ 
		super( pActivity, pItem );
		Log.d( "fuso", "FSGetPodcastItem() START" );
		taskDone = pDone;
		taskFaild = pFaild;
		checkCurrentItem = pCheckCurrentItem;
	}
	/**
	 * This form has no callbacks and no current-item check; the item is still updated from the
	 * reply.
	 */
	public FSGetPodcastItem( FSBaseScene pActivity, FSItem pItem )
	{ 
		this( pActivity, pItem, null, null, false ); 
		taskDone = null;
		taskFaild = null;
	}

	@Override
	public byte getType() {
		return 7;
	}
	
	@Override
	public boolean Start()
	{
		boolean tStart = super.Start();
		if( tStart )
		{
			FSItem tItem = (FSItem)target;			
			String tContentType = null;
			// VOD types "s" and "t" request "video/wvm". Any other type sends a null content type
			// in params[3].
			if( tItem.getVodType().equals( "s" ) || tItem.getVodType().equals( "t" ) )
				tContentType = "video/wvm";
			
			Log.d( "fuso", "FSGetPodcastItem() - tContentType == " + tContentType );
			
			currentActivity.getFsServer().setLastSessionAction( new Date().getTime() );
			execute( currentActivity.getFsUser().getSessionId(), tItem.getType(), tItem.getFusoId() + "", tContentType );
		}
		return tStart;
	}

	@Override
	protected Void doInBackground( String... params )
	{
		Log.d( "fuso", "FSGetPodcastItem() - doInBackground()" );
		fusoStatus = 4;
		if( !isCancelled() )
		try
		{
			HttpClient httpclient = new DefaultHttpClient();			
			HttpPost httppost = new HttpPost( "https://homesys.example/service/tv/index2.php" );
			
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
 			nameValuePairs.add( new BasicNameValuePair( "method", "GetPodcastItem" ) );
 			nameValuePairs.add( new BasicNameValuePair( "sessionId", params[0] ) );
 			nameValuePairs.add( new BasicNameValuePair( "type", params[1] ) );
 			nameValuePairs.add( new BasicNameValuePair( "id", params[2] ) );
 			nameValuePairs.add( new BasicNameValuePair( "contentType", params[3] ) );
 			// Unlike the listing request, this entity is built without an explicit charset
 			// argument.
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
		Log.d( "fuso", "FSGetPodcastItem() - ProcessResult() - " + result );
		if( currentActivity != null )
		{
			if( target != null )
			{
				if( result != null )
				{
					FSItem tItem = ((FSItem)target);
					// An empty reply counts as a failure: the failure callback runs, and the task
					// is still removed from the item.
					if( !result.isEmpty() )
					{
						JSONObject tJSON;
						try
						{
							tJSON = new JSONObject( result );
							tItem.SetFromJSON( tJSON );
							
							if( taskDone != null )
							{
								if( checkCurrentItem && currentActivity != null && currentActivity.getCurrentItem() != null )
								{
									if( currentActivity.getCurrentItem().getFusoId() == tItem.getFusoId() && currentActivity.getCurrentItem().getTypeId() == tItem.getTypeId() && taskDone != null )
										taskDone.run();
								}
								else if( taskDone != null )
									taskDone.run();
							}
						}
						catch( JSONException e )
						{
							if( taskFaild != null )
								taskFaild.run();
							e.printStackTrace();
						}
					}
					else if( taskFaild != null )
						taskFaild.run();
					// Removal covers parsed replies, empty replies and JSON parse failures. A null
					// reply skips it.
					tItem.removeTask( this );
				}
				else
				{
					if( taskFaild != null )
						taskFaild.run();
				}
				fusoStatus = 6;
				currentActivity.getFsServer().StartNextTask();
			}
			else
			{
				fusoStatus = 9;
				currentActivity.getFsServer().StartNextTask();
			}
		}
	}
}
