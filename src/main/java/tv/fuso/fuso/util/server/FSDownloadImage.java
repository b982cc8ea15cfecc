/*
 * Downloads the bitmap behind an FSImage's URL on a background AsyncTask. On the UI thread it
 * stores the bitmap in the FSImage and refreshes the views that show it. The task also keeps the
 * FSItem it belongs to: clearing that item cancels the download and removes it from the activity's
 * image loader. The fusoStatus byte lets setImage either apply a finished result to a replacement
 * image or start a task that has not run. Failed starts and downloads without a bitmap pass the
 * turn through the loader's StartNextTask.
 */
package tv.fuso.fuso.util.server;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;

import java.io.InputStream;
import java.net.URL;

import tv.fuso.fuso.FusoMainActivity;
import tv.fuso.fuso.item.FSItem;
import tv.fuso.fuso.type.FSImage;

public class FSDownloadImage extends AsyncTask<String, Void, Void> {
	
	static final byte type = 101;
	byte fusoStatus = 0;
	
	FusoMainActivity currentActivity;
	
	FSImage image;
	FSItem item;
	
	Bitmap bitmap;
	
	public FSDownloadImage(FusoMainActivity tActivity, FSImage tImage, FSItem tItem){
		Log.d("FUSO - FSDownloadImage()", "START");
		this.currentActivity = tActivity;
		this.image = tImage;
		this.item = tItem;
		
		this.bitmap = null;
		
		fusoStatus = 1;
	}
	
	public byte getFusoStatus(){
		return fusoStatus;
	}
	
	/**
	 * Returns true only once execute is called with the image's URL. A cancelled task or a missing
	 * image passes the turn to the loader, and without an activity nothing happens.
	 */
	public boolean Start(){
		boolean result = false;
		
		if (this.currentActivity != null){
			if ((!this.isCancelled()) && (this.image != null)){
				this.fusoStatus = 2;
				this.execute(this.image.getUrl());
					
				result = true;
			} else {
				this.currentActivity.getFSImageLoader().StartNextTask();
			}
		}
		
		return result;
	}
	
	public void setActivity(FusoMainActivity tActivity){
		this.currentActivity = tActivity;
	}
	
	/**
	 * At status 5 the downloaded bitmap is applied to the new image, and at status 1 the download
	 * starts. At any other status only the field changes.
	 */
	public void setImage(FSImage tImage){
		this.image = tImage;
		
		if (this.fusoStatus == 5)
			this.ProcessResult();
		else if (this.fusoStatus == 1)
			this.Start();
	}
	
	public FSItem getItem(){
		return this.item;
	}
	
	public void setItem(FSItem tItem){
		this.item = tItem;
		
		// A null item cancels the download with interruption allowed, so onCancelled replaces
		// onPostExecute and ProcessResult is not reached through it. The task is also dropped from
		// the loader's queue. A non-null item only replaces the field.
		if (this.item == null){//Item Erased
			this.cancel(true);
			
			if (this.currentActivity != null)
				this.currentActivity.getFSImageLoader().removeTask(this);
		}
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
	protected Void doInBackground(String... tmpParams) {
		fusoStatus = 4;
		
		InputStream in = null;
		try{
			in = new URL(tmpParams[0]).openStream();
            // decodeStream yields null for undecodable data, leaving bitmap null just as a failed
            // connection does.
            this.bitmap = BitmapFactory.decodeStream(in);
		}catch(Exception e){
            e.printStackTrace();
		}finally{
			if (in != null){
				try{
					in.close();
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		}
		
		return null;
	}
	
	/**
	 * Called from onPostExecute or setImage. With an image present, the status ends at 6; without
	 * one it is 9 and the loader moves on. A missing activity leaves state unchanged.
	 */
	public void ProcessResult(){
		if (this.currentActivity != null){
			if (this.image != null){
				if (this.bitmap != null){
					Log.v("FUSO DI ProcessResult", "SetBitmap");
					this.image.setBitmap(this.bitmap);
					// The bitmap is stored before the target views are refreshed, so the refreshed
					// views can draw it; only then does the image drop this task.
					this.image.UpdateTargetViews(true);
					
					this.image.removeTask(this);
				} else {
					this.currentActivity.getFSImageLoader().StartNextTask();
				}
				
				this.fusoStatus = 6;
			} else {
				this.fusoStatus = 9;
				this.currentActivity.getFSImageLoader().StartNextTask();
			}
		}
	}
}
