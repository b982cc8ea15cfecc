/*
 * Loads the next page of a podcast's items into a grid column. Start chooses the page and launches
 * a GetPodcast form post, and doInBackground stores the response text. ProcessResult, on the UI
 * thread, adds the parsed JSON to the column, refreshes the paging button and detaches the task,
 * or shows an error and advances the server's task queue. The HTTP client is created with the task
 * and shared through a field, so onCancelled can close it while the request runs. fusoStatus
 * records progress, so setGridColumn can later start the task or replay a reply that arrived while
 * no column was attached.
 */
package tv.fuso.fuso.util.server;

import android.os.AsyncTask;
import android.util.Log;
import android.view.View;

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
import org.json.JSONObject;

import tv.fuso.fuso.FusoMainActivity;
import tv.fuso.fuso.R;
import tv.fuso.fuso.button.FSPrevNextButton;
import tv.fuso.fuso.grid.FSGridColumn;
import tv.fuso.fuso.type.FSColumnData;

public class FSGetPodcast extends AsyncTask<String, Void, Void> {

	final static byte type = 3;
	/**
	 * Progress marker: 1 constructed, 2 started, 3 pre-execute, 4 running, 5 reply received, 6
	 * processed, 8 cancelled, 9 no column when processing.
	 */
	byte fusoStatus			= 0;
	
	FusoMainActivity currentActivity;
	FSGridColumn column;
	FSColumnData newColumnData;
	FSPrevNextButton button;
	String result			= "";
	/**
	 * Created in the constructor, so onCancelled can shut it down even before the request starts;
	 * both onCancelled and the finally block in doInBackground clear it after shutdown.
	 */
	HttpClient httpclient	= null;
	
	public FSGetPodcast( FusoMainActivity tActivity, FSGridColumn tGridColumn, FSColumnData tColumnData, FSPrevNextButton tButton ) {
	    
	    Log.d( "FUSO - FSGetPodcast()", "START" );
	    
		currentActivity = tActivity;
		column = tGridColumn;
		newColumnData = tColumnData;
		button = tButton;

        httpclient = new DefaultHttpClient();
		fusoStatus = 1;
	}
	
	public byte getFusoStatus() {
	    return fusoStatus;
	}
	
	public boolean Start() {

	    boolean result = false;
	    
	    // Without an activity the task neither runs nor advances the queue, and it returns false.
	    if ( currentActivity != null ) {
	        // A cancelled task, or one without a column, passes control to the server's next task.
	        if ( isCancelled() == false && column != null ) {
				
	            fusoStatus = 2;
	            if ( newColumnData != null ) {
	                column.setColumnData( newColumnData );
	            }
	            // With last page 0 and max page 3, page 1 is requested and recorded; once the last
	            // page reaches 2, page 3 is not below 3, and the task removes itself from the
	            // column without a request.
	            int tmpPage = column.getColumnData().getLastPage() + 1;
	            if ( ( tmpPage ) < column.getColumnData().getMaxPage() ) {
	                
                    column.getColumnData().setLastPage( tmpPage );
					
	                // doInBackground reads these by index: URL, session id, column type, column
	                // id, page, items per page.
	                this.execute( new String[] { currentActivity.getFSServer().getServiceUrl(), currentActivity.getFSUser().getSessionId(), column.getColumnData().getType(), "" + column.getColumnData().getId(), "" + tmpPage, "" + currentActivity.getFSUser().getItemPerPage() } );
	            } else {
	                column.removeTask( this );
	            }
	            result = true;
	        } else {
	            currentActivity.getFSServer().StartNextTask();
	        }
	    }
	    
	    return result;
	}
	
	public void setActivity( FusoMainActivity tActivity ) {
	    
	    currentActivity = tActivity;
	}
	
	public void setGridColumn( FSGridColumn tGridColumn ) {
	    
	    column = tGridColumn;
	    // A reply that arrived while no column was attached (status 5) is processed now; a
	    // constructed but unstarted task (status 1) starts.
	    if ( fusoStatus == 5 ) {
	        ProcessResult();
	    } else if ( fusoStatus == 1 ) {
	        Start();
	    }
	}
	
	public void setPrevNextButton( FSPrevNextButton tButton ) {
	    
	    button = tButton;
	    // Only refreshes the button of a finished task; unlike setGridColumn, it never starts the
	    // task.
	    if ( fusoStatus == 5 && button != null ) {
	        button.Update();
	    }
	}
    
    @Override
    protected void onCancelled() {
        
        super.onCancelled();
        
        fusoStatus = 8;
        
        // Closing the connection manager here ends the connections the background request relies
        // on; clearing the field keeps the finally block in doInBackground from shutting it down a
        // second time.
        if ( httpclient != null ) {
            ( httpclient.getConnectionManager() ).shutdown();
            httpclient = null;
        }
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
            InputStream is = null;
            try {
                
                // This local copy is what the request uses; it shadows the field only inside the
                // try block, so the finally block below works on the field itself.
                HttpClient httpclient = this.httpclient;
                HttpPost httppost = new HttpPost( tParams[0] );
                List< NameValuePair > nameValuePairs = new ArrayList< NameValuePair >();
                nameValuePairs.add( new BasicNameValuePair( "method", "GetPodcast" ) );
                nameValuePairs.add( new BasicNameValuePair( "sessionId", tParams[1] ) );
                nameValuePairs.add( new BasicNameValuePair( "type", tParams[2] ) );
                nameValuePairs.add( new BasicNameValuePair( "id", tParams[3] ) );
                nameValuePairs.add( new BasicNameValuePair( "page", tParams[4] ) );
                nameValuePairs.add( new BasicNameValuePair( "limit", tParams[5] ) );
			     Log.i( "GetPodcast doInBackground()", "page == " + tParams[4] );
                httppost.setEntity( new UrlEncodedFormEntity( nameValuePairs ) );
                
                HttpResponse response = httpclient.execute( httppost );
                HttpEntity entity = response.getEntity();
                
                is = entity.getContent();
                
                // After cancellation the body is not read, and result keeps its earlier value.
                if ( isCancelled() == false ) {

                    BufferedReader reader = new BufferedReader( new InputStreamReader( is, "utf-8" ), 8 );
                    StringBuilder sb = new StringBuilder();

                    String line = null;
                    while ( ( line = reader.readLine() ) != null ) {
                      sb.append( line + "\n" );
                    }
                    result = sb.toString();
                }
            } catch ( Exception e ) {
                
            } finally {
                // The stream is closed whether reading succeeded or threw, and a failure to close
                // is ignored.
                if ( is != null ) {
                    try {
                        is.close();
                    } catch ( Exception e ) {
                    }
                }
                // Here httpclient names the field, not the local copy, which is out of scope in
                // the finally block.
                if ( httpclient != null ) {
                    ( httpclient.getConnectionManager() ).shutdown();
                    httpclient = null;
                }
            }
        }

        return null;
	}

	public void ProcessResult() {
	    
        // Without an activity the status stays at 5, so attaching a column later replays the
        // reply.
        if ( currentActivity != null ) {
            if ( column != null ) {
                if ( result != null ) {
                    try {
						
                	    // Any parse or insertion failure jumps to the catch, which logs the raw
                	    // text, shows the error title and text in the column, and starts the next
                	    // task instead of removing this one.
                	    column.AddFromJSON( new JSONObject( result ) );
                	    
                	    if ( button != null ) {
                	        button.Update();
                	    }
					                                    
                	    column.removeTask( this );
                        
                    } catch ( Exception e ) {
                        Log.e( "FSGetPodcast()", "ERROR: " + e.getMessage() + " - result == " + result ) ;
                        
                        column.setTitle( currentActivity.getResources().getString( R.string.titleError ), true );
                        column.getErrorText().setText( currentActivity.getResources().getString( R.string.text_Error_Folder ) );
                        column.getErrorText().setVisibility( View.VISIBLE );
                        
                        currentActivity.getFSServer().StartNextTask();
                    }
                } else {
                    Log.e( "FSGetPodcast()", "NULL" );
                    
                    column.setTitle( currentActivity.getResources().getString( R.string.titleError ), true );
                    column.getErrorText().setText( currentActivity.getResources().getString( R.string.text_Error_Folder ) );
                    column.getErrorText().setVisibility( View.VISIBLE );
                    
                    currentActivity.getFSServer().StartNextTask();
                }
                
                // Reached on success and on both error paths, so a failed reply still counts as
                // processed.
                fusoStatus = 6;
                
            } else {
                // A later setGridColumn on status 9 neither starts nor processes.
                fusoStatus = 9;
                currentActivity.getFSServer().StartNextTask();
            }
        }
	}
	
}
