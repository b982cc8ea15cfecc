/*
 * Downloads one image off the UI thread and shows it in the ImageView given to the constructor.
 * doInBackground fetches and decodes the first URL passed to execute, and onPostExecute sets the
 * result, applies an optional background color and may hide a loading view. Set the optional
 * values before execute so they are in place when onPostExecute reads them.
 */
package tv.fuso.fuso.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class FSImageDownloader extends AsyncTask<String, Void, Bitmap> {
	private ImageView imageView = null;
	private String bgColor      = null; 
	/**
	 * -1 means no int color. Because -1 is also opaque white (0xFFFFFFFF), passing white to
	 * setBgColor(int) has no effect. A string color set with the other overload takes precedence.
	 */
	private int bgColorInt      = -1; 
	private int imgQuantity     = -1; 
	private View loadingView    = null;
	
	public FSImageDownloader(ImageView pImageView) { imageView = pImageView; }
	
	public void setLoadingHideData(View loadingView, int imgQuantity) { this.loadingView = loadingView; this.imgQuantity = imgQuantity; }
    
	public void setBgColor(String bgColor) { this.bgColor = bgColor; }
	public void setBgColor(int bgColorInt) { this.bgColorInt = bgColorInt; }

	@Override
	protected Bitmap doInBackground(String... urls) {
		String imgUrl = urls[0];
		 Bitmap tBitmap = null;
		 InputStream in = null;
		 // On any failure the exception is logged and null is returned, which onPostExecute passes
		 // to setImageBitmap.
		 try {
		        in = new URL(imgUrl).openStream();
		        tBitmap = BitmapFactory.decodeStream(in);
		    } catch (Exception e) {
		        Log.e("Error", e.getMessage());
		        e.printStackTrace();
		    } finally {
		        if (in != null) {
		            try { in.close(); } catch (IOException ignored) { }
		        }
		    }
		
		return tBitmap;
	}
	
	@Override
	public void onPreExecute() { }
	
	 @Override
     protected void onPostExecute(Bitmap result) {
         imageView.setImageBitmap(result);
         
         if(bgColor != null) imageView.setBackgroundColor(Color.parseColor(bgColor));
         else if(bgColorInt != -1) imageView.setBackgroundColor(bgColorInt);
         
         // Döljer loading bild
         if(loadingView != null) {
        	 // Hides the loading view only for the image whose tag equals imgQuantity - 1: with
        	 // imgQuantity 4, the view tagged 3 hides it. The tag must hold an Integer.
        	 if(imgQuantity > 0 && (int) imageView.getTag() == imgQuantity - 1) {
        		 loadingView.setVisibility(View.GONE);
        	 }
         }
     }

}
