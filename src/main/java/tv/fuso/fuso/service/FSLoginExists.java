/*
 * Asks the server whether a username and password pair is accepted, and routes the answer to one
 * of three callbacks. Start hands the stored name and password to execute. doInBackground posts
 * them as a form with method LoginExists and keeps the trimmed reply body in the inherited result
 * field. ProcessResult reads that field to pick a callback, then tells the scene's server object
 * to start its next task. An IOException from the request is stored as NETWORK_UNAVAILABLE and
 * setup or read errors as fail, so both reach the failure callback rather than the
 * wrong-credentials one.
 */
package tv.fuso.fuso.service;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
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

import tv.fuso.fuso.scene.FSBaseScene;

public class FSLoginExists extends FSAsyncService
{
	// Attributes
	String 		name		= null;
	String 		pwd			= null;
	/**
	 * Run only when the trimmed reply is exactly true.
	 */
	Runnable	taskOk		= null;
	/**
	 * Run for any other reply that is neither fail nor NETWORK_UNAVAILABLE, for example false or a
	 * server message.
	 */
	Runnable	taskWrong	= null;
	/**
	 * Run when the reply is fail or NETWORK_UNAVAILABLE, meaning the request itself did not
	 * complete.
	 */
	Runnable	taskFail	= null;
	
	// Constructor
	public FSLoginExists( FSBaseScene pActivity, String pName, String pPwd, Runnable pOk, Runnable pWrong, Runnable pFaild )
	{
		// No target is passed, so the outcome reaches the caller only through the three callbacks.
		super( pActivity, null );
		taskOk		= pOk;
		taskWrong	= pWrong;
		taskFail	= pFaild;
		name		= pName;
		pwd			= pPwd;
	}
	
	public boolean Start()
	{
		boolean tStarted = false;
		
		// execute runs only if the base class agrees to start, and the return value tells the
		// caller whether the request was launched.
		if ( super.Start() )
		{
			tStarted = true;
			
			// Order matters: doInBackground reads the username from tParams[0] and the password
			// from tParams[1].
			execute( name, pwd );
		}
					
		return tStarted;
	}
	
	// doInBackground( String... tParams )
	@Override
	protected Void doInBackground( String... tParams )
	{
		// loading
		fusoStatus = 4;
		
		// A task cancelled before it runs sends nothing and leaves result untouched.
		if ( !this.isCancelled() )
		{
			try
			{
				HttpClient 	httpclient 	= new DefaultHttpClient();
				HttpPost 	httppost 	= new HttpPost( "https://api.example/service/tv/index2.php" );
				
				// Add your data
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				nameValuePairs.add( new BasicNameValuePair( "method",	"LoginExists"	) );
				nameValuePairs.add( new BasicNameValuePair( "username",	tParams[0]		) );
				nameValuePairs.add( new BasicNameValuePair( "password",	tParams[1]		) );
				httppost.setEntity( new UrlEncodedFormEntity(nameValuePairs) );
				
				// Execute HTTP Post Request
				try
				{
					HttpResponse 	response 	= httpclient.execute( httppost );
					HttpEntity 		entity 		= response.getEntity();
					InputStream 	is 			= entity.getContent();
					
					if ( !this.isCancelled() )
					{
						try
						{
							// Lines are joined with newlines and the whole body is trimmed, so a
							// reply of true followed by a newline still matches equals("true") in
							// ProcessResult.
							BufferedReader 	reader		= new BufferedReader( new InputStreamReader(is, "utf-8"), 8 );
							StringBuilder 	sb			= new StringBuilder();
							String			line		= null;
							
							while ( (line = reader.readLine()) != null )
							{
								sb.append( line + "\n" );
							}
							is.close();
					
							result = sb.toString().trim();
						} 
						catch (Exception e)
						{
							Log.e( "FUSO", "BufferedReader Exception" );
							result = "fail";
						}
					}
				} 
				catch ( ClientProtocolException ex )
				{
					Log.v( "FUSO", "LoginExists.doInBackground() - httpclient.execute( httppost ) - ClientProtocolException == " + ex.toString() );
				}
				catch ( IOException ex )
				{
					Log.v( "FUSO", "LoginExists.doInBackground() - httpclient.execute( httppost ) - IOException == " + ex.toString() );
					// Connection and read errors get their own marker so ProcessResult treats them
					// as a failure, not as wrong credentials.
					result = "NETWORK_UNAVAILABLE";
				}
				catch ( Exception ex )
				{
					Log.v( "FUSO", "LoginExists.doInBackground() - httpclient.execute( httppost ) - Exception == " + ex.toString() );
				}
				finally
				{
					// A new client is built for each call, so it is shut down in finally whether
					// or not the request succeeded.
					httpclient.getConnectionManager().shutdown();
				}
			} 
			catch ( Exception ex )
			{
				result = "fail";
			}
		}
		
		return null;
	}
	
	public void ProcessResult()
	{
		if ( currentActivity != null )
		{
			// The comparison is exact and case-sensitive: a reply of True or 1 goes to taskWrong.
			if ( result.equals( "true" ) )
			{
				if ( taskOk != null )
				{
					taskOk.run();
				}
			}
			else if ( result.equals( "fail" ) || result.equals( "NETWORK_UNAVAILABLE" ) )
			{
				if ( taskFail != null )
				{
					taskFail.run();
				}
			}
			else
			{
				if ( taskWrong != null )
				{
					taskWrong.run();
				}
			}
			// done
			fusoStatus = 6;
			
			// Runs after the callback in every branch, so the next task starts only once this
			// one's callback has returned.
			currentActivity.getFsServer().StartNextTask();
		}
	}

}
