/*
 * Asks the server in the background whether the current user name exists and drives the login flow
 * from the answer. Start passes the service URL and the user name. doInBackground sends method
 * UserExists and returns the trimmed body, NETWORK_UNAVAILABLE on an I/O failure while sending, or
 * an empty string. onPostExecute starts an FSInitiateSession with the given task when the answer
 * is true. Otherwise it re-enables the login button and sends a message to the activity's handler.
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
import tv.fuso.fuso.R;

/*

RETURNS: true or false or NETWORK_UNAVAILABLE

*/
public class FSUserExists extends AsyncTask<String, Void, String> {

  FusoMainActivity currentActivity;
  Runnable task;

  String result = "";
  /**
   * Set by onPostExecute: true when the server answered true, and false for any reply other than
   * true or the network marker.
   */
  boolean exists = false;

  public FSUserExists( FusoMainActivity tActivity, Runnable tTask ){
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
          currentActivity.getFSUser().getName() 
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
      nameValuePairs.add( new BasicNameValuePair( "method", "UserExists" ) );
      nameValuePairs.add( new BasicNameValuePair( "username", sParams[1] ) );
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
          is.close();
          // Trimming removes the newline appended after each line, so a body of true matches
          // "true" in onPostExecute.
          result = sb.toString().trim();
          return result;
        } catch (Exception e) {
          Log.e("FUSO", "BufferedReader Exception");
        }
      } catch (ClientProtocolException e) {
        Log.v( "FUSO", "UserExists.doInBackground() - httpclient.execute( httppost ) - ClientProtocolException == " + e.toString() );
      } catch (IOException e)  {
        Log.v( "FUSO", "UserExists.doInBackground() - httpclient.execute( httppost ) - IOException == " + e.toString() );
        // Only an IOException from sending the request or opening the body produces this marker.
        return "NETWORK_UNAVAILABLE";
      } catch (Exception e) {
        Log.v( "FUSO", "UserExists.doInBackground() - httpclient.execute( httppost ) - Exception == " + e.toString() );
      }
    } catch ( Exception e ) { }
    return result;
  }

  @Override
  protected void onPostExecute( String result ) {
    // Only the exact text true counts as a found user. The session is then opened through
    // FSInitiateSession.Start with the follow-up task.
    if( result.equals( "true" ) ) {
      exists = true;
      FSInitiateSession tmpIS = new FSInitiateSession( currentActivity, task );
      tmpIS.Start();
    }
    else {
      // Every reply other than true re-enables the login button, which is held through a static
      // field of the activity, before the handling below.
      FusoMainActivity.fsLogin.finalBtl.setEnabled( true );
      if( result.equals( "NETWORK_UNAVAILABLE" ) ) {
        Bundle bundle = new Bundle();
        Message msg = currentActivity.handler.obtainMessage();
        bundle.putByte( "msgType", (byte) 6 );
       	msg.setData( bundle );
        currentActivity.handler.sendMessage( msg );        
      }
      else {
        Log.e("LOGIN", "UserExists() - don't exists" );
        exists = false;
		    // Any other reply, including an empty one, shows the wrongnp string for 3000 ms and
		    // sends message type 2 to the handler.
		    currentActivity.getFsMessageBig().ShowMessage( currentActivity.getResources().getString( R.string.wrongnp ), 3000L );
        Bundle bundle = new Bundle();
        Message msg = currentActivity.handler.obtainMessage();
        bundle.putByte( "msgType", (byte) 2 );
       	msg.setData( bundle );
        currentActivity.handler.sendMessage( msg );        
      }
    }
  }

}
