/*
 * Asks the server for a Facebook access token for the current session. Start sends only the
 * session id through execute. doInBackground posts it and keeps the response body in result.
 * ProcessResult does not parse the body: a non-null result runs the done callback and a null
 * result runs the failed callback, then it advances the server's task queue.
 */
package tv.fuso.fuso.service;

import android.support.v4.app.Fragment;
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

public class FSGetFacebookAccessToken extends FSAsyncService {
	
	Runnable done;
	Runnable faild;
	
	/*	
	 * ------------ Service type ------------
	 */
	@Override
	public byte getType() 
	{ 
		return 13; 
	}
	
	
	/*	
	 * Constructor
	 */
	public FSGetFacebookAccessToken( FSBaseScene pActivity, Fragment pFragment, Runnable pDone, Runnable pFaild )
	{
		// The target given to the base class is a Fragment, and ProcessResult casts it back to
		// Fragment.
		super( pActivity, pFragment );
        Log.d( "FUSO - FSGetPodcast()", "START" );

        done = pDone;
        faild = pFaild;
	}
	
	
	/*
	 * Start the service
	 */
	@Override
	public boolean Start()
	{
		if( super.Start() )
		{
			currentActivity.getFsServer().setLastSessionAction( new Date().getTime() );
			execute( currentActivity.getFsUser().getSessionId() );
			return true;
		}
		
		return false;
	}
	
	
	/*	
	 * ------------ doInBackground ------------
	 */
	@Override
	protected Void doInBackground( String... tParams )
	{
		fusoStatus = 4;
		
		if( isCancelled() )
		{
			return null;
		}
		
		try 
		{
	        HttpClient httpclient = new DefaultHttpClient();
	        HttpPost httppost = new HttpPost( "https://service.example/service/tv/index2.php" );
	        
	        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
	        nameValuePairs.add( new BasicNameValuePair( "method", "GetFacebookAccessToken" ) );
	        nameValuePairs.add( new BasicNameValuePair( "sessionId", tParams[ 0 ] ) );
	        httppost.setEntity( new UrlEncodedFormEntity( nameValuePairs ) );

	        HttpResponse response = httpclient.execute( httppost );
	        HttpEntity entity = response.getEntity();
	        InputStream is = entity.getContent();
	        
	        // When cancelled after the response arrives, the stream is closed and the connection
	        // manager is shut down before returning, so result stays unset.
	        if( isCancelled() )
	        {
	        	is.close();
	        	httpclient.getConnectionManager().shutdown();
				return null;
	        }
	        
	        BufferedReader reader = new BufferedReader( new InputStreamReader(is,"utf-8"), 8 );
	        StringBuilder sb = new StringBuilder();
	        String line = null;
	        
	        // The finally block closes the stream and shuts down the connection manager even if a
	        // line fails to read, and result is assigned only after a complete read.
	        try
	        {
	        	while( ( line = reader.readLine() ) != null )
	        	{
	        		sb.append( line + "\n" );
	        	}
	        }
	        finally
	        {
	        	is.close();
	        	httpclient.getConnectionManager().shutdown();
	        }
	        result = sb.toString();
		} 
	    catch( Exception e ) {   }
	    
	    return null;
	}
	

	@Override
	public void ProcessResult()
	{
		if( currentActivity == null )
		{
			return;
		}
		
		// A missing fragment skips both callbacks, sets status 9 and still starts the next task.
		if( target == null )
		{
			fusoStatus = 9;
			currentActivity.getFsServer().StartNextTask();
			return;
		}
		
		Fragment tFragment = (Fragment) target;

		// Only null versus non-null matters here, so an empty body still counts as success.
		if( result != null )
		{
			if( done != null )
			{
				done.run();
			}
		}
		else if( faild != null )
		{
			faild.run();
		}

		// No task is removed from the target here, and both outcomes set status 6 and advance the
		// queue.
		fusoStatus = 6;
		currentActivity.getFsServer().StartNextTask();
	}

}
