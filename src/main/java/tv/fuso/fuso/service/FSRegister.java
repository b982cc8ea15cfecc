/*
 * Registers an account, or a guest account when the guest flag is set, and reports only success or
 * failure. Start takes the session id from the login scene when that is the current scene, and
 * otherwise from the user object. It passes the session id, name, password and guest flag as text
 * to execute. doInBackground posts these with the method Register and a fixed email value, storing
 * the trimmed reply, and each exception path sets result to null. ProcessResult treats any
 * non-null reply as success whatever its content, then starts the next server task.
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
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

import tv.fuso.fuso.scene.FSBaseScene;
import tv.fuso.fuso.scene.FSLogin;

public class FSRegister extends FSAsyncService
{
	// Attributes
	String 	name 		= null;
	String	pwd 		= null;
	/**
	 * Boxed so that Start can call toString, which gives true or false for the guest form field.
	 */
	Boolean	guest 		= null;
	Runnable done		= null;
	/**
	 * Run when no reply was stored.
	 */
	Runnable fail;
	
	public FSRegister( FSBaseScene pActivity, String pName, String pPwd, boolean pGuest, Runnable pDone, Runnable pFail )
	{
		super( pActivity, null );
		Log.d( "FUSO - FSRegister()", "START" );
		done	= pDone;
		fail	= pFail;
		name	= pName;
		pwd		= pPwd;
		guest	= pGuest;
	}
	
	public boolean Start()
	{
		boolean tStarted = false;
		
		if ( super.Start() )
		{
			tStarted = true;
			
			// Records the session activity time before sending.
			currentActivity.getFsServer().setLastSessionAction( (new Date()).getTime() );
			
			String	tSession	= null;
			
			// The login scene supplies its own session id; any other scene uses the one held by
			// the user object.
			if ( currentActivity instanceof FSLogin )
			{
				tSession = ((FSLogin)currentActivity).getSessionId();
			}
			else
			{
				tSession = currentActivity.getFsUser().getSessionId();
			}
			
			// Maps to tParams as 0 session, 1 username, 2 password, 3 guest.
			execute( tSession, name, pwd, guest.toString() );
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
				HttpParams httpParameters = new BasicHttpParams();
				HttpProtocolParams.setContentCharset( httpParameters, "UTF-8" );
				HttpProtocolParams.setHttpElementCharset( httpParameters, "UTF-8" );
				HttpClient 	httpclient 	= new DefaultHttpClient( httpParameters );
				HttpPost 	httppost 	= new HttpPost( "https://api.example/service/tv/index2.php" );
				
				// Add your data
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				nameValuePairs.add( new BasicNameValuePair( "method",		"Register"		) );
				nameValuePairs.add( new BasicNameValuePair( "sessionId",	tParams[0]		) );
				nameValuePairs.add( new BasicNameValuePair( "username",		tParams[1]		) );
				nameValuePairs.add( new BasicNameValuePair( "password",		tParams[2]		) );
				// The same email value is sent for every registration, guest or not.
				nameValuePairs.add( new BasicNameValuePair( "email",		"guest@mail.example"	) );
				nameValuePairs.add( new BasicNameValuePair( "guest",		tParams[3]		) );
				
				httppost.setEntity( new UrlEncodedFormEntity(nameValuePairs, "UTF-8") );
				
				// Execute HTTP Post Request
				try
				{
					HttpResponse 	response 	= httpclient.execute( httppost );
					HttpEntity 		entity 		= response.getEntity();
					InputStream 	is 			= entity.getContent();
					try
					{
					
					// A cancelled task skips reading and leaves result unchanged, but finally
					// still closes the stream.
					if ( !this.isCancelled() )
					{
						try
						{
							BufferedReader 	reader		= new BufferedReader( new InputStreamReader(is, "utf-8"), 8 );
							StringBuilder 	sb			= new StringBuilder();
							String			line		= null;
							
							while ( (line = reader.readLine()) != null )
							{
								sb.append( line + "\n" );
							}
					
							result = sb.toString().trim();
						} 
						catch (Exception e)
						{
							Log.e( "FUSO", "BufferedReader Exception" );
							// Null marks failure for ProcessResult, and each catch below does the
							// same, so any error reaches the fail callback.
							result = null;
						}
					}
					}
					finally
					{
						is.close();
					}
				} 
				catch ( ClientProtocolException ex )
				{
					Log.v( "FUSO", "FSRegister.doInBackground() - httpclient.execute( httppost ) - ClientProtocolException == " + ex.toString() );
					result = null;
				}
				catch ( IOException ex )
				{
					Log.v( "FUSO", "FSRegister.doInBackground() - httpclient.execute( httppost ) - IOException == " + ex.toString() );
					result = null;
				}
				catch ( Exception ex )
				{
					Log.v( "FUSO", "FSRegister.doInBackground() - httpclient.execute( httppost ) - Exception == " + ex.toString() );
					result = null;
				}
			} 
			catch ( Exception ex )
			{
				result = null;
			}
		}
		
		return null;
	}
	
	public void ProcessResult()
	{
		if ( currentActivity != null )
		{
			// Any non-null text counts as success, including a server error message or an empty
			// body that trimmed to an empty string.
			if ( result != null )
			{
				Log.e( "LOGIN", "FSRegister() - result == " + result );
				if ( done != null )
				{
					done.run();
				}
			}
			else
			{
				Log.e( "LOGIN", "FSRegister() - result == null" );
				if ( fail != null )
				{
					fail.run();
				}
			}
			// done
			fusoStatus = 6;
			
			// Runs after either callback.
			currentActivity.getFsServer().StartNextTask();
		}
	}
}
