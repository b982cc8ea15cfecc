/*
 * Follows the same status lifecycle as the neighbouring server tasks but sends no request.
 * doInBackground only marks status 4, and ProcessResult only marks status 6, reached through
 * onPostExecute once the task executes. Start never calls execute itself: it reports whether the
 * task could run, and on cancellation it passes the turn to the activity's server.
 */
package tv.fuso.fuso.util.server;

import android.os.AsyncTask;
import android.util.Log;

import tv.fuso.fuso.FusoMainActivity;

public class FSDefTask extends AsyncTask<String, Void, Void> {
	
	byte fusoStatus = 0;
	
	FusoMainActivity currentActivity;
	
	String result = "";
	
	public FSDefTask(FusoMainActivity tActivity){
		Log.d("FUSO - FSGetPodcast()", "START");
		
		this.currentActivity = tActivity;
		
		fusoStatus = 1;
	}
	
	public byte getFusoStatus(){
		return fusoStatus;
	}
	
	/**
	 * A cancelled task returns false after starting the server's next task. A task that is not
	 * cancelled returns true when an activity is set and false otherwise.
	 */
	public boolean Start(){
		boolean result = false;
		
		if (this.isCancelled()){
			if (this.currentActivity != null) this.currentActivity.getFsServer().StartNextTask();
		} else {
			if (this.currentActivity != null)	result = true;
		}
		
		return result;
	}
	
	public void setActivity(FusoMainActivity tActivity){
		this.currentActivity = tActivity;
	}
	
    @Override
    protected void onCancelled() {
        super.onCancelled();
        
        fusoStatus = 8;
    }
     
    @Override
    protected void onCancelled(Void result) {
        super.onCancelled(result);
        
        fusoStatus = 8;
    }
    
    @Override
    protected void onPreExecute() {
    	fusoStatus = 3;
    	
        super.onPreExecute();
    }
	 
    @Override
    protected void onProgressUpdate(Void... one) {
        super.onProgressUpdate(one);
    }
	 
    @Override
    protected void onPostExecute(Void unused) {
    	fusoStatus = 5;

    	this.ProcessResult();
    }
    
	@Override
	protected Void doInBackground(String... values) {
		fusoStatus = 4;
				 
		return null;
	}
	
	public void ProcessResult(){		
		fusoStatus = 6;
	}
}
