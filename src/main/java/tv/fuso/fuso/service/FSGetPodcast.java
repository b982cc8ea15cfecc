/*
 * Loads one page of podcast listings for a column from the remote service and feeds the JSON reply
 * back into that column. Start works out the page number from the column's paging state and passes
 * the session id, page, title and userData flag to execute. doInBackground builds a form-encoded
 * POST whose method and fields depend on the column's sub-method type, and keeps the raw reply in
 * result. ProcessResult loads that reply into the column, runs the done or failed callback and
 * moves the server's task queue on. All three steps read the column given to the constructor as
 * target.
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
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

import tv.fuso.fuso.scene.FSBaseScene;
import tv.fuso.fuso.type.FSColumnData;

public class FSGetPodcast extends FSAsyncService
{
	/**
	 * When true, Start asks for the column's current last page again instead of the next one and
	 * leaves the column's page counter untouched. After a successful load it also keeps
	 * ProcessResult from queuing a further load of the column.
	 */
	public boolean userData = false;	
	Runnable taskDone;
	Runnable taskFaild;
	
	@Override
	public byte getType() {
		return 3;
	}
	
	/**
	 * This form sets no callbacks, so taskDone and taskFaild stay null and both callback calls in
	 * ProcessResult are skipped.
	 */
	public FSGetPodcast() { super(); }
	
	public FSGetPodcast( FSBaseScene pActivity, FSColumnData pColumnData, Runnable pDone, Runnable pFaild )
	{ 
		super( pActivity, pColumnData );
		Log.d( "fuso", "FSGetPodcast() START" );
		taskDone = pDone;
		taskFaild = pFaild;		
	}
	
	@Override
	public boolean Start()
	{
		Log.i( "fuso", "FSGetPodcast.Start" );
		boolean tStart = super.Start();
		if( tStart )
		{
			FSColumnData tColumnData = (FSColumnData)target;
						
			// Example: with lastPage 2 and userData false, page 3 is requested; with userData
			// true, page 2 is requested again.
			int tPage = tColumnData.getLastPage();
			if( !userData )
				tPage++;
			
			String tTitle = null;
			
			// Only pages below getMaxPage are requested. Once the limit is reached, the task
			// removes itself from the column without calling execute.
			if( tPage < tColumnData.getMaxPage() )
			{
				// The counter moves forward before the request is sent, and no path in this class
				// moves it back.
				if( !userData )
					tColumnData.setLastPage( tPage );
				currentActivity.getFsServer().setLastSessionAction( new Date().getTime() );
				// These four strings arrive in doInBackground as params[0] to params[3]. The page
				// number and the flag are turned into text by concatenation with "".
				execute( currentActivity.getFsUser().getSessionId(), "" + tPage, tTitle,  "" + userData );
			}
			else
				tColumnData.removeTask( this );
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
	        HttpParams httpParameters = new BasicHttpParams();
	        HttpProtocolParams.setContentCharset( httpParameters, "UTF-8" );
	        HttpProtocolParams.setHttpElementCharset( httpParameters, "UTF-8" );
	        
	        HttpClient httpclient = new DefaultHttpClient( httpParameters );
			HttpPost httppost = new HttpPost( "https://homesys.example/service/tv/index2.php" );
						
			FSColumnData tColumnData = (FSColumnData)target;
			
			List< NameValuePair > nameValuePairs = new ArrayList< NameValuePair >();
			int tMethod = tColumnData.getSubMethodType();
			// Sub-method 4 searches, 5 asks for similar items, 6 reads bookmarks, and any other
			// value lists podcasts. The steps below branch again on 4 and 5.
			switch( tMethod )
			{
				case 4:
					nameValuePairs.add( new BasicNameValuePair( "method", "SearchPodcast" ) );
					break;
				case 5:
					nameValuePairs.add( new BasicNameValuePair( "method", "SimilarPodcast" ) );
					break;
				case 6:
					nameValuePairs.add( new BasicNameValuePair( "method", "GetBookmark" ) );
					break;
				default:
					nameValuePairs.add( new BasicNameValuePair( "method", "GetPodcast" ) );
			}
			nameValuePairs.add( new BasicNameValuePair( "sessionId", params[0] ) );
			nameValuePairs.add( new BasicNameValuePair( "type", tColumnData.getType() ) );
			// Search requests carry no item id; every other method sends the column's item id.
			if( tMethod != 4 )
				nameValuePairs.add( new BasicNameValuePair( "id", tColumnData.getItemId() ) );
	        nameValuePairs.add( new BasicNameValuePair( "page", params[1] ) );
	        nameValuePairs.add( new BasicNameValuePair( "limit", "" + currentActivity.getFsUser().getItemPerPage() ) );
	        // A search adds the query pairs. GetBookmark and GetPodcast add byStart and title.
	        // SimilarPodcast gets neither.
	        if( tMethod == 4 )
	        {
	        	// SearchPodcast sends the column's query pairs, or an empty query
	        	List< NameValuePair > tQuery = (List< NameValuePair >)tColumnData.getQuery();
	        	if( tQuery != null && !tQuery.isEmpty() )
	        		nameValuePairs.addAll( tQuery );
	        	else
	        		nameValuePairs.add( new BasicNameValuePair( "query", "" ) );
	        }
	        else if( tMethod != 5 )
	        {
	        	nameValuePairs.add( new BasicNameValuePair( "byStart", "" + tColumnData.isByStart() ) );
	        	nameValuePairs.add( new BasicNameValuePair( "title", params[2] ) );
	        }
	        
	        // The column's extra parameters are appended after all method-specific fields,
	        // whichever method was chosen.
	        List< NameValuePair > tParamPairs = tColumnData.getParams();
	        if( tParamPairs != null )
	        	nameValuePairs.addAll( tParamPairs );
	        	
	        // the session id is kept out of the log
	        for( NameValuePair tPair : nameValuePairs )
	        	Log.i( "GetPodcast doInBackground()", tPair.getName() + " == "+ ( "sessionId".equals( tPair.getName() ) ? "***" : tPair.getValue() ) );
	        
	        httppost.setEntity( new UrlEncodedFormEntity( nameValuePairs, "UTF-8" ) );
			HttpResponse response = httpclient.execute( httppost );
			HttpEntity entity = response.getEntity();
			InputStream is = entity.getContent();
			try
			{
				if( !isCancelled() )
				{
					// The reader keeps an 8-character buffer, and each line gets "\n" added back,
					// so a non-empty body always ends in a newline. If the task was cancelled,
					// result is not assigned.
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
				// A new client is built for every request, so its connection manager is shut down
				// here after each one.
				httpclient.getConnectionManager().shutdown();
			}
		}
		catch( Exception e )
		{ Log.i( "fuso", "FSGetPodcast.doInBackground().Exception - " + e ); }
		
		return null;
	}
	
	@Override
	public void ProcessResult()
	{
		Log.i( "fuso", "FSGetPodcast.ProcessResult() - " + result );
		Log.d( "fuso", "FSGetPodcast() userData == " + userData );
		if( currentActivity!= null )
		{
			if( target != null )
			{
				FSColumnData tColumnData =((FSColumnData)target);
				Log.d( "fuso", "FSGetPodcast() tColumnData.isUserData() == " + tColumnData.isUserData() );
				if( result != null )
				{
					try
					{
						tColumnData.LoadFromJSON( result );
						if( taskDone != null )
							taskDone.run();		
						
						// If the loaded page turns out to be user data, the server queues another
						// load of the same column, unless this task was created with userData set.
						if( !userData && tColumnData.isUserData() )
						{
							Log.d( "fuso", "FSGetPodcast() userData && tColumnData.isUserData()" );
							currentActivity.getFsServer().AddLoadColumn( tColumnData, null, null, true );
						}
						// The task removes itself from the column only on success. On the
						// parse-failure and null-reply paths it stays registered, and the server's
						// next task is started instead.
						tColumnData.removeTask( this );
					}
					catch( Exception e )
					{
						Log.e( "fuso", "FSGetPodcast() ERROR: " + e + " - result == " +result );
						if( taskFaild != null )
							taskFaild.run();
						currentActivity.getFsServer().StartNextTask();
					}
				}
				else
				{
					Log.e( "fuso", "FSGetPodcast() NULL" );
					if( taskFaild != null )
						taskFaild.run();
					currentActivity.getFsServer().StartNextTask();
				}
				fusoStatus = 6;	
			}
			else
			{
				// Without a target, neither callback runs, but the queue still moves on.
				fusoStatus = 9;
				currentActivity.getFsServer().StartNextTask();
			}
		}
	}
}
