/*
 * Logs a user in and obtains a session id from the TV service. Start assembles twelve strings, in
 * a fixed order that doInBackground relies on: the current session id, sN, sP, the device's brand,
 * model and serial, the OS release, app version data, language and region. doInBackground posts
 * them as InitiateSession and reduces the reply to one token, either the session id or an error
 * phrase. ProcessResult matches the known error phrases to taskFaild. Any other token is stored as
 * the new session id before taskDone runs, and the server's queue is then advanced.
 */
package tv.fuso.fuso.service;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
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

import tv.fuso.fuso.scene.FSBaseScene;
import tv.fuso.fuso.scene.FSLogin;
import tv.fuso.fuso.util.FSUser;

public class FSInitiateSession extends FSAsyncService
{
	/**
	 * sN is sent as the username form field and sP as the password field.
	 */
	String sN = null;
	String sP = null;
	/**
	 * Set by ProcessResult to the failing result with "!" appended.
	 */
	String error = "";
	
	Runnable taskDone,
			 taskFaild;
	
	public FSInitiateSession(FSBaseScene pActivity, String psN, String psP, Runnable pDone, Runnable pFaild)
	{
		// This service has no target item.
		super(pActivity, null);

		Log.d("FUSO - FSInitiateSession()", "START");
		
		taskDone	= pDone;
		taskFaild	= pFaild;
		sN			= psN;
		sP			= psP;
	}
	
	@Override
	public boolean Start()
	{
		boolean tReturn = false;
		
		if( super.Start() )
		{
			FSUser tUser		= currentActivity.getFsUser();
			PackageInfo tInfo	= null;
			
			try
			{
				// Package info supplies the app's versionCode; if the lookup fails, tInfo stays
				// null and Start takes the fixed-literal branch.
				tInfo = currentActivity.getPackageManager().getPackageInfo( currentActivity.getPackageName(), 0 );
			}
			catch ( PackageManager.NameNotFoundException e )
			{
				e.printStackTrace();
			}
			
			// Without a user, nothing is executed and Start returns false even though the base
			// class started.
			if ( tUser != null )
			{
				String tSerial = Build.SERIAL.trim();
				
				// An empty or "unknown" serial is replaced by the server's MAC address, so the
				// serial field is always filled.
				if ( tSerial == null || tSerial.isEmpty() || tSerial.equalsIgnoreCase( "unknown" ) )
				{
					tSerial = currentActivity.getFsServer().getMacAddress();
				}
				
				currentActivity.getFsServer().setLastSessionAction( new Date().getTime() );
				if ( tInfo == null )
				{
					// Without package info, the same fixed literal fills both params[7]
					// (device[version]) and params[9] (version[revision]).
					execute( new String[]{ tUser.getSessionId(), sN, sP, Build.BRAND.trim(), Build.MODEL.trim(), tSerial, "Android " + Build.VERSION.RELEASE, "oder", "fuso_android_tablet", "oder", tUser.getLang(), tUser.getRegion() } );
				}
				else
				{
					// The versionCode is sent twice, as device[version] at index 7 and
					// version[revision] at index 9.
					execute( new String[]{ tUser.getSessionId(), sN, sP, Build.BRAND.trim(), Build.MODEL.trim(), tSerial, "Android " + Build.VERSION.RELEASE, "" + tInfo.versionCode, "fuso_android_tablet", "" + tInfo.versionCode, tUser.getLang(), tUser.getRegion() } );
				}
				
				tReturn = true;
			}
		}

		return tReturn;
	}

	@Override
	protected Void doInBackground( String... pParams )
	{
		Log.d("FUSO - FSInitiateSession()", "doInBackground() - 1");

		fusoStatus = 4;

		if ( ! isCancelled() )
		{
			HttpClient httpclient;
			HttpPost httppost;
			
			// Request building is kept apart so that a failure there sets result to empty and
			// returns before any network call.
			try
			{
				httpclient	= new DefaultHttpClient();
		        httppost	= new HttpPost( "https://tvservice.example/service/tv/index2.php" );
		        
		        List<NameValuePair> nameValuePairs;
		        nameValuePairs = new ArrayList<NameValuePair>();
		        nameValuePairs.add( new BasicNameValuePair( "method",			"InitiateSession" ) );
		        nameValuePairs.add( new BasicNameValuePair( "sessionId",		pParams[0] ) );
		        nameValuePairs.add( new BasicNameValuePair( "username",			pParams[1] ) );
		        nameValuePairs.add( new BasicNameValuePair( "password",			pParams[2] ) );
		        nameValuePairs.add( new BasicNameValuePair( "device[brand]",	pParams[3] ) );
		        nameValuePairs.add( new BasicNameValuePair( "device[model]",	pParams[4] ) );
		        nameValuePairs.add( new BasicNameValuePair( "device[serial]",	pParams[5] ) );
		        nameValuePairs.add( new BasicNameValuePair( "device[system]",	pParams[6] ) );
		        nameValuePairs.add( new BasicNameValuePair( "device[version]",	pParams[7] ) );
		        nameValuePairs.add( new BasicNameValuePair( "version[name]",	pParams[8] ) );
		        nameValuePairs.add( new BasicNameValuePair( "version[revision]",pParams[9] ) );
		        nameValuePairs.add( new BasicNameValuePair( "lang",				pParams[10] ) );
		        nameValuePairs.add( new BasicNameValuePair( "region",			pParams[11] ) );
		        
		        Log.d("FUSO - FSInitiateSession()", "doInBackground() - 2");
		        
		        httppost.setEntity( new UrlEncodedFormEntity( nameValuePairs ) );
		        
		        Log.d("FUSO - FSInitiateSession()", "doInBackground() - 3");
			}
			catch( Exception e )
			{
				result = "";
				return null;
			}
			
			InputStream is;
			
			try
			{
		        HttpResponse response	= httpclient.execute( httppost );
		        HttpEntity entity		= response.getEntity();
		        is						= entity.getContent();
		        
		        // A cancellation after the response arrives closes the stream and returns without
		        // touching result.
		        if ( isCancelled() )
		        {
		        	try { is.close(); } catch ( IOException e ) { }
		        	return null;
		        }
		        
		        Log.d("FUSO - FSInitiateSession()", "doInBackground() - 4");
			}
			catch( ClientProtocolException e )
			{
				// A protocol error leaves result as it was.
				Log.v( "FUSO", "FSInitiateSession.doInBackground() - httpclient.execute( httppost ) - ClientProtocolException == " + e.toString() );
				return null;
			}
			catch( IOException e )
			{
				Log.v( "FUSO", "FSInitiateSession.doInBackground() - httpclient.execute( httppost ) - IOException == " + e.toString() );
				// An I/O failure is turned into the NETWORK_UNAVAILABLE marker, which
				// ProcessResult treats as a failure.
				result = "NETWORK_UNAVAILABLE";
				return null;
			}
			catch( Exception e )
			{
				Log.v( "FUSO", "FSInitiateSession.doInBackground() - httpclient.execute( httppost ) - Exception == " + e.toString() );
				return null;
			}
			
			try
			{
		        BufferedReader reader	= new BufferedReader( new InputStreamReader( is, "utf-8" ), 8);
		        StringBuilder sb		= new StringBuilder();
		        
		        String line				= null;
		        while( ( line = reader.readLine() ) != null )
		        {
		            sb.append( line + "\n");
		        }
		        
		        
		        Log.d("FUSO - FSInitiateSession()", "doInBackground() - 5");
		        //*** vizsgáljuk hogy error üzenetet küld e a szerver, vagy a kódot
		        Log.d("FUSO - FSInitiateSession()", "result length == " + sb.length() );
		        // Example: a quoted reply, "abc123" followed by a newline, splits into an empty
		        // part, abc123 and a newline, so the empty first part sends the code to index 1.
		        // An unquoted Invalid login line stays whole in index 0.
		        String[] separated = sb.toString().split( "\"" );
		        if( separated[0].trim().length() > 0 )
		        {
		        	result = separated[0].trim();
		        }
		        else
		        {
		        	// For an empty body the split yields a single element, so this index throws
		        	// and the catch below sets result to empty.
		        	result = separated[1].trim();
		        }
			}
			catch( Exception e )
			{
				Log.e( "FUSO", "FSInitiateSession.doInBackground() - BufferedReader Exception" );
				result = "";
			}
			finally
			{
				// The stream is closed after reading whether parsing succeeded or not.
				try { is.close(); } catch ( IOException e ) { }
			}
		}
		
		return null;
	}

	@Override
	public void ProcessResult()
	{
		// The local copy serves only for the null check; the branches below read the field
		// directly.
		FSBaseScene currentActivity = this.currentActivity;
		try
		{
			if ( currentActivity != null )
			{
				// Results from the parsing path arrive already trimmed, so these are exact matches
				// on the server's phrases.
				if ( result.trim().equals( "Invalid login" ) )
				{
					error = "Invalid login!";
					if ( taskFaild != null )
					{
						taskFaild.run();
					}
				}
				else if ( result.equals( "Invalid device" ) || result.equals( "NETWORK_UNAVAILABLE" ) )
				{
					error = result + "!";
					if ( taskFaild != null )
					{
						taskFaild.run();
					}
				}
				else
				{
					Log.i( "InitSession", "Ok!" );
					
					// A login scene takes the id through its own setter; any other scene stores it
					// on its user object.
					if ( this.currentActivity instanceof FSLogin )
					{
						((FSLogin)this.currentActivity).setSessionId( result.trim() );
					}
					else
					{
						this.currentActivity.getFsUser().setSessionId( result.trim() );
					}
					
					if ( taskDone != null )
					{
						taskDone.run();
					}
				}
				
				fusoStatus = 6;
				this.currentActivity.getFsServer().StartNextTask();
			}
		}
		catch ( Exception e )
		{
			Log.e( "LOGIN", "Loginresult ERROR: " + e.getMessage() );
			
			if ( taskFaild != null )
			{
				taskFaild.run();
			}
			
			fusoStatus = 9;
			this.currentActivity.getFsServer().StartNextTask();
		}
	}
}
