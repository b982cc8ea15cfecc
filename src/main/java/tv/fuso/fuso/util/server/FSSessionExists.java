/*
 * Checks in the background whether the current session is still known to the server, then reacts
 * on the UI thread. Start passes the service URL and session id. doInBackground sends method
 * SessionExists and returns the trimmed body, the marker NETWORK_UNAVAILABLE, or an empty string.
 * onPostExecute runs the given task on true, signals the activity's handler on a network failure,
 * and otherwise starts a new FSInitiateSession with the same task.
 */
package tv.fuso.fuso.util.server;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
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

import tv.fuso.fuso.FusoMainActivity;

public class FSSessionExists extends AsyncTask<String, Void, String> {

  FusoMainActivity currentActivity;
  Runnable task;

  String result = "";
  boolean exists = false;

  public FSSessionExists( FusoMainActivity tActivity, Runnable tTask ){
    Log.d( "FUSO - FSSessionExists()", "START" );
    currentActivity = tActivity;
    task = tTask;
  }

  /**
   * Returns false without sending anything if the task is cancelled or has no activity.
   */
  public boolean Start(){
    boolean result = false;
    if( !isCancelled() && currentActivity != null ) {
      execute(
        new String[]{
          currentActivity.getFSServer().getServiceUrl(),
          currentActivity.getFSUser().getSessionId() 
        }
      );
      result = true;
    }
    return result;
  }

  @Override
  protected String doInBackground( String... sParams ) {
    String result = "";
    try {
      //HTTP stuff starts
      HttpClient httpclient = new DefaultHttpClient();
      HttpPost httppost = new HttpPost( sParams[0] ); // sParams[0] - server URL
      List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
      nameValuePairs.add( new BasicNameValuePair( "method", "SessionExists" ) );
      nameValuePairs.add( new BasicNameValuePair( "sessionId", sParams[1] ) );
      httppost.setEntity( new UrlEncodedFormEntity( nameValuePairs ) );
          
      try {
        HttpResponse response = httpclient.execute( httppost );
        HttpEntity entity = response.getEntity();
        InputStream is = entity.getContent();
        try {
          BufferedReader reader = new BufferedReader( new InputStreamReader(is, "utf-8"), 8 );
          StringBuilder sb = new StringBuilder();

          String line = null;

          while ((line = reader.readLine()) != null) {
            sb.append(line + "\n");
          }
          // Trimming drops the newline appended after each line, so a body of true compares equal
          // to "true" in onPostExecute.
          result = sb.toString().trim();
          return result;
        } catch (Exception e) {
          Log.e("FUSO", "BufferedReader Exception");
        } finally {
          try { is.close(); } catch (IOException e) { }
        }
      } catch (ClientProtocolException e) {
        Log.v( "FUSO", "SessionExists.doInBackground() - httpclient.execute( httppost ) - ClientProtocolException == " + e.toString() );
      } catch (IOException e)  {
        // Only IOExceptions from sending the request or opening the body reach this catch and
        // yield the network marker.
        Log.v( "FUSO", "SessionExists.doInBackground() - httpclient.execute( httppost ) - IOException == " + e.toString() );
        return "NETWORK_UNAVAILABLE";
      } catch (Exception e) {
        Log.v( "FUSO", "SessionExists.doInBackground() - httpclient.execute( httppost ) - Exception == " + e.toString() );
      } finally {
        // This also runs after either return above, so the client is shut down on every path
        // through this try.
        httpclient.getConnectionManager().shutdown();
      }
    } catch ( Exception e ) { }
    return result;
  }

  @Override
  protected void onPostExecute( String result ) {
    if( result.equals( "true" ) ) {
      Log.e("LOGIN", "SessionExists() - exists" );
      if( task != null ) {
        task.run();
      }
    }
    else {
      // Message type 6 goes to the activity's handler, which decides what it shows.
      if( result.equals( "NETWORK_UNAVAILABLE" ) ) {
        Bundle bundle = new Bundle();
        Message msg = currentActivity.handler.obtainMessage();
        bundle.putByte( "msgType", (byte) 6 );
       	msg.setData( bundle );
        currentActivity.handler.sendMessage( msg );        
      }
      else {
        // Any other reply, including an empty one, starts a fresh session with the same follow-up
        // task. That task is started through execute directly.
        FSInitiateSession tmpIS = new FSInitiateSession( currentActivity, task );
        tmpIS.execute();
      }
    }
  }
}
