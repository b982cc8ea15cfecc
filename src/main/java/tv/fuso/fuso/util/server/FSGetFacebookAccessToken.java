/*
 * Asks the service for a Facebook access token on a background thread and hands the reply text to
 * the sharing pop-up fragment on the UI thread. Start posts the session id, and doInBackground
 * stores the response in result. onPostExecute then calls ProcessResult, which casts the fragment
 * to fsSharePopUp and passes it the text. The fusoStatus byte lets setFragment either start a
 * waiting task or replay a reply that arrived while no fragment was attached.
 */
package tv.fuso.fuso.util.server;

import android.app.Fragment;
import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

import tv.fuso.fuso.FusoMainActivity;
import tv.fuso.fuso.fsSharePopUp;

public class FSGetFacebookAccessToken extends AsyncTask<String, Void, Void> {

	final static byte type = 13;
	/**
	 * Progress marker: 1 constructed, 2 started, 3 pre-execute, 4 running, 5 reply received, 6
	 * processed, 8 cancelled, 9 no fragment at processing time.
	 */
	byte fusoStatus			= 0;
	
	FusoMainActivity currentActivity;
	Fragment fragment;
	String result			= "";
	
	public FSGetFacebookAccessToken( FusoMainActivity tActivity, Fragment tFragment ) {
	    
	    Log.d( "FUSO - FSGetPodcast()", "START" );
	    
		currentActivity = tActivity;
		fragment = tFragment;

		fusoStatus = 1;
	}
	
	public byte getFusoStatus() {
	    return fusoStatus;
	}
	
	public boolean Start() {

	    boolean result = false;
	    
	    // A cancelled task only advances the server's queue; a task missing its activity or
	    // fragment returns false and does nothing else.
	    if ( isCancelled() ) {
	        if ( currentActivity != null ) {
	            currentActivity.getFSServer().StartNextTask();
	        }
	    } else if ( currentActivity != null && fragment != null ) {
            
	    	fusoStatus = 2;
            // doInBackground reads the URL at index 0 and the session id at index 1.
            this.execute( new String[] { currentActivity.getFSServer().getServiceUrl(), currentActivity.getFSUser().getSessionId() } );
            result = true;
	        
	    }
	    
	    return result;
	}
	
	public void setActivity( FusoMainActivity tActivity ) {
	    
	    currentActivity = tActivity;
	}
	
	public void setFragment( Fragment tFragment ) {
	    
	    fragment = tFragment;
	    // Status 5 means the reply came while the fragment was detached, so the new fragment
	    // receives it now; status 1 means the task never started.
	    if ( fusoStatus == 5 ) {
	        ProcessResult();
	    } else if ( fusoStatus == 1 ) {
	        Start();
	    }
	}
    
    @Override
    protected void onCancelled() {
        
        super.onCancelled();
        
        fusoStatus = 8;
    }
    
    @Override
    protected void onCancelled( Void result ) {
        
        super.onCancelled( result );
        
        fusoStatus = 8;
    }
    
    @Override
    protected void onPreExecute() {

        fusoStatus = 3;
        
        super.onPreExecute();
    }
    
    @Override
    protected void onProgressUpdate( Void... values ) {
    	
        super.onProgressUpdate( values );
    }
    
    @Override
    protected void onPostExecute( Void tUnused ) {
        
        fusoStatus = 5;
        
        ProcessResult();
    }
    
	@Override
	protected Void doInBackground( String... tParams ) {

	    fusoStatus = 4;
	    
        if ( isCancelled() == false ) {
            // The client is local here, so onCancelled cannot shut it down; the finally block does
            // so once the request ends, whether it succeeded or threw.
            HttpClient httpclient = new DefaultHttpClient();
            try {
                
                HttpPost httppost = new HttpPost( tParams[0] );
                List< NameValuePair > nameValuePairs = new ArrayList< NameValuePair >();
                nameValuePairs.add( new BasicNameValuePair( "method", "GetFacebookAccessToken" ) );
                nameValuePairs.add( new BasicNameValuePair( "sessionId", tParams[1] ) );
                httppost.setEntity( new UrlEncodedFormEntity( nameValuePairs ) );
                
                HttpResponse response = httpclient.execute( httppost );
                HttpEntity entity = response.getEntity();
                
                InputStream is = entity.getContent();
                
                // A task cancelled during the request leaves result unchanged.
                if ( isCancelled() == false ) {

                    BufferedReader reader = new BufferedReader( new InputStreamReader( is, "utf-8" ), 8 );
                    StringBuilder sb = new StringBuilder();

                    String line = null;
                    while ( ( line = reader.readLine() ) != null ) {
                      sb.append( line + "\n" );
                    }
                    is.close();
                    result = sb.toString();
                }
            } catch ( Exception e ) {
                
            } finally {
                httpclient.getConnectionManager().shutdown();
            }
        }

        return null;
	}

	public void ProcessResult() {
	    
        // Without an activity the status stays at 5, so a later setFragment call replays the
        // reply.
        if ( currentActivity != null ) {
            if ( fragment != null ) {
                // Any non-null result is passed on, including the initial value left by a failed
                // request; the fragment must be an fsSharePopUp or the cast throws.
                if ( result != null ) {

						( ( fsSharePopUp ) fragment).GetFacebookAccessTokenResult( result );
                }
                
                // Nothing here removes the task or advances the server's queue after a successful
                // hand-off.
                fusoStatus = 6;
                
            } else {
                // With no fragment the reply is kept and status 9 set; a later setFragment then
                // neither processes nor starts.
                fusoStatus = 9;
            }
        }
	}
	
}
