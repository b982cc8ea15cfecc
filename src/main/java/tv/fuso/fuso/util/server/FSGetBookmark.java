/*
 * Fetches the next page of bookmarks for a grid column by posting a GetBookmark form request on a
 * background thread, then feeds the JSON reply into the column on the UI thread. Start picks the
 * page from the column's data, records it as the last page and launches execution. doInBackground
 * fills the shared result string, and onPostExecute calls ProcessResult, which adds the items,
 * refreshes the paging button and detaches the task from the column, or shows an error and asks
 * the server object to start its next task. The fusoStatus byte tracks progress, so attaching a
 * column or button later can either start the task or replay its finished result.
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

public class FSGetBookmark extends AsyncTask<String, Void, Void> {

	final static byte type = 6;
	/**
	 * Progress marker: 1 after construction, 2 once Start launches, 3 in onPreExecute, 4 in
	 * doInBackground, 5 after the reply arrives, 6 once processed, 8 after cancellation and 9 when
	 * processing found no column.
	 */
	byte fusoStatus = 0;
	
	FusoMainActivity currentActivity;
	FSGridColumn column;
	FSColumnData newColumnData;
	FSPrevNextButton button;
	/**
	 * Raw response text, written by doInBackground and read by ProcessResult; it keeps its initial
	 * value when the request throws or the task is cancelled before the body is read.
	 */
	String result = "";
	HttpClient httpclient = null;
	
	public FSGetBookmark( FusoMainActivity tActivity, FSGridColumn tGridColumn, FSColumnData tColumnData, FSPrevNextButton tButton ) {
	    
	    Log.d( "FUSO - FSGetBookmark()", "START" );
	    
		currentActivity = tActivity;
		column = tGridColumn;
		newColumnData = tColumnData;
		button = tButton;		

		fusoStatus = 1;
	}
	
	public byte getFusoStatus() {
	    return fusoStatus;
	}
	
	public boolean Start() {

	    boolean result = false;
	    
	    // A cancelled task, or one with no column, does not run; if an activity is present it
	    // hands control to the server's next task so the queue keeps moving.
	    if ( this.isCancelled() == false && column != null ) {
	        if ( currentActivity != null ) {

	            fusoStatus = 2;
	            if ( newColumnData != null ) {
	                column.setColumnData( newColumnData );
	            }
	            // The next page is one past the last loaded: with last page 2 and max page 5, page
	            // 3 is requested; with last page 4, 5 is not below 5, so the task only removes
	            // itself.
	            int tmpPage = column.getColumnData().getLastPage() + 1;
	            if ( ( tmpPage ) < column.getColumnData().getMaxPage() ) {
                    
                    // The last page is advanced before the request runs, so the column's counter
                    // already reflects the page in flight.
                    column.getColumnData().setLastPage( tmpPage );
	                
	                // doInBackground reads these by index: URL, session id, column type, page,
	                // items per page.
	                this.execute( new String[] { currentActivity.getFSServer().getServiceUrl(), currentActivity.getFSUser().getSessionId(), column.getColumnData().getType(), "" + tmpPage, "" + currentActivity.getFSUser().getItemPerPage() } );
	            } else {
	                column.removeTask( this );
	            }
	            result = true;
	        }
	    } else if ( currentActivity != null ) {
	        currentActivity.getFSServer().StartNextTask();
	    }
	    
	    return result;
	}
			
	public void setActivity( FusoMainActivity tActivity ) {
	    
	    currentActivity = tActivity;
	}
	
	/**
	 * Attaching a column to a task whose reply already arrived (status 5) processes that reply
	 * now; a task still in its constructed state (status 1) is started instead.
	 */
	public void setGridColumn( FSGridColumn tGridColumn ) {
	    
	    column = tGridColumn;
	    if ( fusoStatus == 5 ) {
	        ProcessResult();
	    } else if ( fusoStatus == 1 ) {
	        Start();
	    }
	}
	
	public void setPrevNextButton( FSPrevNextButton tButton ) {
	    
	    button = tButton;
	    // A finished task refreshes the new button directly; an unstarted one is started.
	    if ( fusoStatus == 5 && button != null ) {
	        button.Update();
	    } else if ( fusoStatus == 1 && button != null ) {
	        Start();
	    }
	}
    
    @Override
    protected void onCancelled() {
        
        super.onCancelled();
        
        fusoStatus = 8;
        
        // Shutting down the connection manager here closes the connections the background request
        // is using, and clearing the field makes doInBackground's own cleanup skip it.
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
	    
	    Log.v( "FUSO GETBOOKMARK", "type == " + tParams[2] + " - page == " + tParams[3] + " - limit == " + tParams[4]);
	    
        if ( isCancelled() == false ) {
            try {
                
                httpclient = new DefaultHttpClient();
                HttpPost httppost = new HttpPost( tParams[0] );
                List< NameValuePair > nameValuePairs = new ArrayList< NameValuePair >();
                nameValuePairs.add( new BasicNameValuePair( "method", "GetBookmark" ) );
                nameValuePairs.add( new BasicNameValuePair( "sessionId", tParams[1] ) );
                nameValuePairs.add( new BasicNameValuePair( "type", tParams[2] ) );
                nameValuePairs.add( new BasicNameValuePair( "page", tParams[3] ) );
                nameValuePairs.add( new BasicNameValuePair( "limit", tParams[4] ) );
                httppost.setEntity( new UrlEncodedFormEntity( nameValuePairs ) );
                
                HttpResponse response = httpclient.execute( httppost );
                HttpEntity entity = response.getEntity();
                
                InputStream is = entity.getContent();
                try {
                
                // Cancellation is checked again after the response, so a cancelled task leaves
                // result untouched.
                if ( isCancelled() == false ) {

                    BufferedReader reader = new BufferedReader( new InputStreamReader( is, "utf-8" ), 8 );
                    StringBuilder sb = new StringBuilder();

                    String line = null;
                    while ( ( line = reader.readLine() ) != null ) {
                      sb.append( line + "\n" );
                    }
                    result = sb.toString();
                }
                } finally {
                    is.close();
                }
            } catch ( Exception e ) {
                
            }
        }

        // The field is read once into a local, so the null check and the shutdown act on the same
        // reference even if onCancelled clears the field meanwhile.
        HttpClient tClient = httpclient;
        if ( tClient != null ) {
            ( tClient.getConnectionManager() ).shutdown();
            httpclient = null;
        }

        return null;
	}

	public void ProcessResult() {
	    
        // Without an activity nothing happens and the status stays at 5, so a later setGridColumn
        // call can replay the reply.
        if ( currentActivity != null ) {
            if( column != null ) {
                if ( result != null ) {
                    try {
                        
                	    // Any exception from parsing, adding the items or refreshing the button
                	    // lands in the catch below, which shows the error and moves to the next
                	    // task instead of removing this one.
                	    column.AddFromJSON( new JSONObject( result ) );
                	    
                	    if ( button != null ) {
                	        button.Update();
                	    }
                	    
                	    column.removeTask( this );
                        
                    } catch ( Exception e ) {
                        Log.e( "FSGetBookmark()", "ERROR: " + e.getMessage() );
                        
                        column.setTitle( currentActivity.getResources().getString( R.string.titleError ), true );
                        column.getErrorText().setText( currentActivity.getResources().getString( R.string.text_Error_Folder ) );
                        column.getErrorText().setVisibility( View.VISIBLE );
                        
                        currentActivity.getFSServer().StartNextTask();
                    }
                } else {
                    Log.e( "FSGetBookmark()", "NULL" );
                    
                    column.setTitle( currentActivity.getResources().getString( R.string.titleError ), true );
                    column.getErrorText().setText( currentActivity.getResources().getString( R.string.text_Error_Folder ) );
                    column.getErrorText().setVisibility( View.VISIBLE );
                    
                    currentActivity.getFSServer().StartNextTask();
                }
                
                // Set after either branch, so a reply that failed to parse still counts as
                // processed.
                fusoStatus = 6;
                
            } else {
                // With no column the reply is dropped and the queue advanced; a column attached
                // later sees status 9 and neither starts nor processes.
                fusoStatus = 9;
                currentActivity.getFSServer().StartNextTask();
            }
        }
	}
	
}
