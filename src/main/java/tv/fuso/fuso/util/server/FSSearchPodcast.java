/*
 * Fetches one page of podcast search results for a grid column in the background and merges the
 * JSON reply into that column. Start picks the next page from the column's data and packs the URL,
 * session id, type, page, limit and any stored query pairs into a string array for execute.
 * doInBackground posts them with method SearchPodcast and keeps the raw body in result.
 * onPostExecute then hands the body to ProcessResult, which fills the column, or shows an error
 * and moves the server's task list on. fusoStatus records how far the task got, so setGridColumn
 * and setPrevNextButton can resume work when a column or button is attached later.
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

public class FSSearchPodcast extends AsyncTask<String, Void, Void> {
  /*
    parameters == [0] == service url, [1] == sessionId, [2] == type, [3] == page number, [4] == limit, [5..] == optional query name/value pairs
  */

  static final byte type = 4;

  FusoMainActivity currentActivity;
  FSGridColumn column;
  FSColumnData newColumnData;
  FSPrevNextButton button;

  /**
   * Progress marker set along the lifecycle: 1 after construction, 2 in Start, 3 before and 4
   * during the background run, 5 after it, 6 or 9 after ProcessResult, and 8 on cancellation.
   */
  byte fusoStatus = 0;
  /**
   * Raw response body. It stays empty if the request fails or is cancelled, and then the JSON
   * parse in ProcessResult throws and takes the error branch.
   */
  String result = "";
  /**
   * Shared with onCancelled, which shuts it down and clears it; doInBackground also shuts it down
   * when its request ends.
   */
  HttpClient httpclient = null;

  public FSSearchPodcast( FusoMainActivity tActivity, FSGridColumn tGridColumn, FSColumnData tColumnData, FSPrevNextButton tButton ){
    Log.d( "FUSO - FSGetPodcast()", "START" );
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
   * Returns true when a column and an activity are present, whether a request was sent or the
   * column had no pages left. Otherwise it asks the server to run its next task and returns false.
   * An AsyncTask can be executed only once, so each instance may reach execute here only once.
   */
  public boolean Start() {
    boolean result = false;
    if( !isCancelled() && column != null ) {
      if( currentActivity != null ) {
        fusoStatus = 2;
        if( newColumnData != null ) { // new data
          column.setColumnData( newColumnData );
        }
        // Example: lastPage 0 and maxPage 3 give tmpPage 1, which is stored and requested. With
        // lastPage 2, tmpPage 3 is not below 3, so nothing is fetched and the task removes itself
        // from the column.
        int tmpPage = column.getColumnData().getLastPage() + 1;
        if( tmpPage < column.getColumnData().getMaxPage() ) {
          column.getColumnData().setLastPage( tmpPage );
          // The stored query is cast to a List of NameValuePair. Its names and values are
          // flattened after the five fixed entries, so doInBackground can read them back two at a
          // time.
          Object tmpQuery = column.getColumnData().getQuery(); // object to List<NameValuePair>
          if( tmpQuery != null ) {
            ArrayList<String> tmpStrings = new ArrayList<String>();
            tmpStrings.add( currentActivity.getFSServer().getServiceUrl() );
            tmpStrings.add( currentActivity.getFSUser().getSessionId() );
            tmpStrings.add( column.getColumnData().getType() );
            tmpStrings.add( tmpPage + "" );
            tmpStrings.add( currentActivity.getFSUser().getItemPerPage() + "" );
            List<NameValuePair> tmpPairs = (List<NameValuePair>) tmpQuery;
            for( NameValuePair tmpPair : tmpPairs ) {
              tmpStrings.add( tmpPair.getName() );
              tmpStrings.add( tmpPair.getValue() );
            }
            String[] tmpArray = new String[ tmpStrings.size() ];
            tmpStrings.toArray( tmpArray );
            execute( tmpArray );
          }
          else {
            execute(
              new String[]{
                currentActivity.getFSServer().getServiceUrl(),
                currentActivity.getFSUser().getSessionId(),
                column.getColumnData().getType(),
                tmpPage + "",
                currentActivity.getFSUser().getItemPerPage() + ""              
              }
              );
          }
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
   * Status 1 means Start found no column and never ran, so it starts now. Status 5 means a result
   * arrived while no activity was set, so it is processed now.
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
   * A button attached after the result arrived but before it was processed is refreshed at once.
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
    ProcessResult();
  }

  @Override
  protected Void doInBackground( String... sParams ) {
    fusoStatus = 4;
    Log.v( "FUSO SEARCHPODCAT", "type == " + sParams[2] + " - page == " + sParams[3] + " - limit == " + sParams[4] );
    if( !isCancelled() ){
      // Works on a local copy, so if onCancelled later clears the field, this run still shuts down
      // the client it used.
      HttpClient httpclient = this.httpclient;
      try {
        HttpPost httppost = new HttpPost( sParams[0] );
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add( new BasicNameValuePair( "method", "SearchPodcast" ) );
        nameValuePairs.add( new BasicNameValuePair( "sessionId", sParams[1] ) );
        nameValuePairs.add( new BasicNameValuePair( "type", sParams[2] ) );
        nameValuePairs.add( new BasicNameValuePair( "page", sParams[3] ) );
        nameValuePairs.add( new BasicNameValuePair( "limit", sParams[4] ) );
        // Entries from index 5 on are read as name/value pairs. For example, {url, sid, type, 1,
        // 20, query, jazz} sends query=jazz. With exactly five entries, or a null sixth entry, an
        // empty query field is sent instead.
        if( sParams.length != 5 && sParams[5] != null ) {
          for( int pIndex = 5; pIndex < sParams.length; pIndex += 2 ) {
            nameValuePairs.add( new BasicNameValuePair( sParams[ pIndex ], sParams[ pIndex + 1 ] ) );
          }
        }
        else {
          nameValuePairs.add( new BasicNameValuePair( "query", "" ) );
        }
        httppost.setEntity( new UrlEncodedFormEntity( nameValuePairs ) );

        HttpResponse response = httpclient.execute( httppost );
        HttpEntity entity = response.getEntity();

        InputStream is = entity.getContent();
        try {
          if( !isCancelled() ) {
            // Each line is rejoined with a newline, so the stored body ends with one. Once the
            // task is cancelled, the body is not read at all.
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
      } catch ( Exception e ) {
      } finally {
        // Runs on success and on failure alike, so the client is shut down after this single
        // request.
        if( httpclient != null ) {
          httpclient.getConnectionManager().shutdown();
        }
      }
    }
    return null;
  }

  /**
   * Runs on the UI thread from onPostExecute, or later from setGridColumn. While no activity is
   * set it does nothing, which leaves the status at 5 so a later call can still process the
   * result.
   */
  public void ProcessResult(){

    if( currentActivity != null ) {
      if( column != null ) { // column can be null
        if( result != null ){
          try{
            // AddFromJSON and the button refresh run only when the body parses. Any exception,
            // including one from the empty body of a failed request, goes to the error branch.
            column.AddFromJSON( new JSONObject( result ) );

            if( button != null ) {
              button.Update();
            }

            // On success the task only leaves the column's task list. On failure it instead asks
            // the server to start the next task.
            column.removeTask( this );

          } catch( Exception e ) {
            Log.e( "FSSearchPodcast()", "ERROR: " + e.getMessage() );
            column.setTitle( currentActivity.getResources().getString( R.string.titleError ), true );
            column.getErrorText().setText( currentActivity.getResources().getString( R.string.text_Error_Folder ) );
            column.getErrorText().setVisibility( View.VISIBLE );
            currentActivity.getFSServer().StartNextTask();
          }
        }
        else{
          Log.e("FSSearchPodcast()", "NULL" );
          column.setTitle( currentActivity.getResources().getString( R.string.titleError ), true );
          column.getErrorText().setText( currentActivity.getResources().getString( R.string.text_Error_Folder ) );
          column.getErrorText().setVisibility( View.VISIBLE );
          currentActivity.getFSServer().StartNextTask();
        }
        fusoStatus = 6;
      }
      else {
        // With no column to fill, the task is marked 9 and the server moves on.
        fusoStatus = 9;
        currentActivity.getFSServer().StartNextTask();
      }
    }
  }
}
