/*
 * Downloads an image from a URL on a background AsyncTask and decodes it into a Bitmap. Back on
 * the UI thread, it sets the bitmap as the original image of an FSExtendedImageView and redraws
 * the view. Queue turns go through the activity's image loader: a download that cannot start or
 * yields no bitmap calls StartNextTask on the loader, while a successful one is removed through
 * the view's removeTask. The fusoStatus byte lets setImage either apply a finished result to a
 * replacement view or start a task that has not yet run.
 */
package tv.fuso.fuso.util.server;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;

import java.io.InputStream;
import java.net.URL;

import tv.fuso.fuso.FusoMainActivity;
import tv.fuso.fuso.view.FSExtendedImageView;

public class FSDownloadBitmap extends AsyncTask<String, Void, Void> {
	
	static final byte type = 102;
	byte fusoStatus = 0;
	
	FusoMainActivity currentActivity;
	
	Bitmap bitmap;
	
	FSExtendedImageView image;
	String url;
	
	public FSDownloadBitmap(FusoMainActivity tActivity, FSExtendedImageView tImage, String tUrl){
		Log.d("FUSO - FSDownloadBitmap()", "START");
		
		this.currentActivity = tActivity;
		this.image = tImage;
		this.url = tUrl;
		this.bitmap = null;
		
		fusoStatus = 1;
	}
	
	public byte getFusoStatus(){
		return fusoStatus;
	}
	
	/**
	 * Returns true only when execute was called. A blank or whitespace-only URL counts as missing
	 * and, like cancellation or a missing view, passes the turn to the loader; without an activity
	 * nothing happens.
	 */
	public boolean Start(){
		boolean result = false;
		
		if (this.currentActivity != null){
			if ((!this.isCancelled()) && (this.image != null) && (this.url != null) && (!this.url.trim().isEmpty())){
				this.fusoStatus = 2;
				// The trimmed URL is sent, so surrounding spaces never reach the URL constructor.
				this.execute(this.url.trim());
					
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
	 * At status 5 the downloaded bitmap goes to the new view, and at status 1 the download starts.
	 * After cancellation (8) neither happens.
	 */
	public void setImage(FSExtendedImageView tImage){
		this.image = tImage;
		
		if (this.fusoStatus == 5)
			this.ProcessResult();
		else if (this.fusoStatus == 1)
			this.Start();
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
            // decodeStream returns null for data it cannot decode, which ProcessResult handles the
            // same way as a failed connection.
            this.bitmap = BitmapFactory.decodeStream(in);
		}catch(Exception e){
			// String.valueOf turns a null exception message into the text "null" for the log.
			Log.e("Error", String.valueOf(e.getMessage()));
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
	 * With both a view and a bitmap, the view shows the bitmap and drops this task. The status is
	 * 6 whenever a view exists and 9 when it does not, and a missing activity changes nothing.
	 */
	public void ProcessResult(){
		if (this.currentActivity != null){
			if (this.image != null){
				if (this.bitmap != null){
					this.image.setOriginalImage(this.bitmap);
					this.image.ReDraw();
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
