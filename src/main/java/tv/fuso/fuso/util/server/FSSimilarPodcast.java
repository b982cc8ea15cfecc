/*
 * Fetches one page of podcasts similar to a given item for a grid column and merges the JSON reply
 * into it. Start advances the column's page, then passes the URL, session id, type, the column
 * data's id, the page and the per-page limit to execute. doInBackground posts them with method
 * SimilarPodcast and keeps the body in result. onPostExecute shuts the client down and calls
 * ProcessResult, which fills the column and refreshes the button, or shows an error. fusoStatus
 * records progress, so setGridColumn and setPrevNextButton can resume work when a column or button
 * is attached late.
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

public class FSSimilarPodcast extends AsyncTask<String, Void, Void> {
  /*
    parameters == [0] == service url, [1] == sessionId, [2] == type, [3] == id, [4] == page number, [5] == limit
  */

  static final byte type = 5;

  FusoMainActivity currentActivity;
  FSGridColumn column;
  FSColumnData newColumnData;
  FSPrevNextButton button;

  /**
   * Progress marker: 1 after construction, 2 in Start, 3 and 4 around the background run, 5 after
   * it, 6 or 9 after ProcessResult, and 8 on cancellation.
   */
  byte fusoStatus = 0;
  String result = "";
  /**
   * Shut down and cleared by onCancelled or by onPostExecute; doInBackground only uses it.
   */
  HttpClient httpclient = null;

  public FSSimilarPodcast( FusoMainActivity tActivity, FSGridColumn tGridColumn, FSColumnData tColumnData, FSPrevNextButton tButton ){
    Log.d( "FUSO - FSSimilarPodcast()", "START" );
    currentActivity = tActivity;
    column = tGridColumn; // column can be null
    newColumnData = tColumnData;
    button = tButton;
    httpclient = new DefaultHttpClient();
    fusoStatus = 1;
  }

  public byte getFusoStatus(){
    return fusoStatus;
  }

  /**
   * Returns true when a column and an activity exist, even if no page was left to fetch. Otherwise
   * it hands control to the server's next task and returns false.
   */
  public boolean Start() {
    boolean result = false;
    if( !isCancelled() && column != null ) {
      if( currentActivity != null ) {
        fusoStatus = 2;
        if( newColumnData != null ) { // new data
          column.setColumnData( newColumnData );
        }
        // Example: lastPage 4 and maxPage 10 give page 5, which is stored and requested. With
        // lastPage 9, page 10 is not below 10, so the task removes itself instead.
        int tmpPage = column.getColumnData().getLastPage() + 1;
        if( tmpPage < column.getColumnData().getMaxPage() ) {
          column.getColumnData().setLastPage( tmpPage );
          // Exactly six entries, matching the fixed indexes that doInBackground reads. The numeric
          // id becomes a string through concatenation.
          execute(
            new String[]{
              currentActivity.getFSServer().getServiceUrl(),
              currentActivity.getFSUser().getSessionId(),
              column.getColumnData().getType(),
              column.getColumnData().getId() + "",
              tmpPage + "",
              currentActivity.getFSUser().getItemPerPage() + ""
            }
          );
        }
        else {
          column.removeTask( this );
        } 
        result = true;
      }
    }
    else {
      if( currentActivity != null ){
        currentActivity.getFSServer().StartNextTask();
      }
    }
    return result;
  }

  public void setActivity( FusoMainActivity tActivity ) {
    currentActivity = tActivity;
  }

  /**
   * Status 1 means Start never ran for lack of a column, so it runs now. Status 5 means a result
   * is waiting because no activity was set, so it is processed now.
   */
  public void setGridColumn( FSGridColumn tGridColumn ) {
    column = tGridColumn;
    if( fusoStatus == 5 ){
      ProcessResult();
    }
    else if( fusoStatus == 1 ) {
      Start();
    }
  }

  /**
   * A button attached while a result waits at status 5 is refreshed immediately.
   */
  public void setPrevNextButton( FSPrevNextButton tButton ) {
    button = tButton;
    if( fusoStatus == 5 && button != null ) {
      button.Update();
    }
  }

  @Override
  protected void onCancelled() {
    super.onCancelled();
    fusoStatus = 8;
    if( httpclient != null ) {
      httpclient.getConnectionManager().shutdown();
      httpclient = null;
    }
  }

  @Override
  protected void onCancelled( Void unused ) {
    super.onCancelled( unused );
    fusoStatus = 8;
  }

  @Override
  protected void onPreExecute(){
    fusoStatus = 3;
    super.onPreExecute();
  }

  @Override
  protected void onProgressUpdate( Void... unused ) {
    super.onProgressUpdate( unused );
  }

  @Override
  protected void onPostExecute( Void unused ) {
    fusoStatus = 5;
    // Shutting the client down here, after the body has been read, is the only place outside
    // cancellation where its connections are closed.
    if( httpclient != null ) {
      httpclient.getConnectionManager().shutdown();
      httpclient = null;
    }
    ProcessResult();
  }

  @Override
  protected Void doInBackground( String... sParams ) {
    fusoStatus = 4;
    Log.v( "FUSO SIMILARPODCAST", "type == " + sParams[2] + " - id == " + sParams[3] + " - page == " + sParams[4] + " - limit == " + sParams[5] );
    if( !isCancelled() ){
      try {
        // If onCancelled has already cleared the field, the call below throws and the catch leaves
        // the result empty.
        HttpClient httpclient = this.httpclient;
        HttpPost httppost = new HttpPost( sParams[0] );
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add( new BasicNameValuePair( "method", "SimilarPodcast" ) );
        nameValuePairs.add( new BasicNameValuePair( "sessionId", sParams[1] ) );
        nameValuePairs.add( new BasicNameValuePair( "type", sParams[2] ) );
        nameValuePairs.add( new BasicNameValuePair( "id", sParams[3] ) );
        nameValuePairs.add( new BasicNameValuePair( "page", sParams[4] ) );
        nameValuePairs.add( new BasicNameValuePair( "limit", sParams[5] ) );
        httppost.setEntity( new UrlEncodedFormEntity( nameValuePairs ) );

        HttpResponse response = httpclient.execute( httppost );
        HttpEntity entity = response.getEntity();

        InputStream is = entity.getContent();
        try {
          // A task cancelled while waiting for the reply skips reading the body, so the result
          // stays empty.
          if( !isCancelled() ) {
            BufferedReader reader = new BufferedReader( new InputStreamReader( is, "utf-8" ), 8 );
            StringBuilder sb = new StringBuilder();

            String line = null;

            while( ( line = reader.readLine() ) != null ) {
              sb.append( line + "\n" );
            }
            result = sb.toString();
          }
        } finally {
          is.close();
        }
      } catch ( Exception e ) { }
    }
    return null;
  }

  /**
   * Runs from onPostExecute or from setGridColumn. It does nothing while the activity is null,
   * which keeps status 5 so the result can be processed later.
   */
  public void ProcessResult(){

    if( currentActivity != null ) {
      if( column != null ) { // column can be null
        if( result != null ){
          try{
            Log.v( "FUSO SIMILAR", "result == " + result );
            // An empty or non-JSON body throws here and goes to the error branch, which shows the
            // error title and text in the column.
            column.AddFromJSON( new JSONObject( result ) );

            if( button != null ) {
              button.Update();
            }

            // Success only removes the task from the column. Failure instead asks the server to
            // start its next task.
            column.removeTask( this );

          } catch( Exception e ) {
            Log.e( "FSGetPodcast()", "ERROR: " + e.getMessage() );
            column.setTitle( currentActivity.getResources().getString( R.string.titleError ), true );
            column.getErrorText().setText( currentActivity.getResources().getString( R.string.text_Error_Folder ) );
            column.getErrorText().setVisibility( View.VISIBLE );
            currentActivity.getFSServer().StartNextTask();
          }
        }
        else{
          Log.e("FSGetPodcast()", "NULL" );
          column.setTitle( currentActivity.getResources().getString( R.string.titleError ), true );
          column.getErrorText().setText( currentActivity.getResources().getString( R.string.text_Error_Folder ) );
          column.getErrorText().setVisibility( View.VISIBLE );
          currentActivity.getFSServer().StartNextTask();
        }
        fusoStatus = 6;
      }
      else {
        // With no column, status 9 is set and the server moves on to its next task.
        fusoStatus = 9;
        currentActivity.getFSServer().StartNextTask();
      }
    }
  }
}
