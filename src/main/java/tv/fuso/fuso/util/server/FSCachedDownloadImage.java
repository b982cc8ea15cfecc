/*
 * Loads a bitmap for an ImageView on a background thread. It looks first in the activity's disk
 * cache, keyed by the URL-encoded address, then downloads the image if it is not there, and adds
 * the result to the cache. The view is held weakly. onPostExecute shows the bitmap only if the
 * view's drawable still points to this task, which getCachedDownloadImageTask finds through
 * FSAsyncBitmapDrawable.
 */
package tv.fuso.fuso.util.server;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;

import tv.fuso.fuso.FusoMainActivity;
import tv.fuso.fuso.type.FSAsyncBitmapDrawable;

public class FSCachedDownloadImage extends AsyncTask<String, Void, Bitmap>
{
	/**
	 * Weak, so a pending download does not keep a discarded view from being collected.
	 */
	private final WeakReference<ImageView> imageViewReference;
	public  String data = "";
	
	FusoMainActivity currentActivity;

	public FSCachedDownloadImage(FusoMainActivity tActivity, ImageView imageView)
	{
		this.currentActivity = tActivity;
		imageViewReference = new WeakReference<ImageView>(imageView);
	}

	@Override
	protected Bitmap doInBackground(String... params)
	{
	    String tmpFileName = null;

		// Create file name
	    try
		{
	        tmpFileName = URLEncoder.encode(params[0], "UTF-8");
		}
	    catch (UnsupportedEncodingException e)
		{
	        e.printStackTrace();
		}
	    
	    Log.d("LoadImageNew()", "tmpFileName == " + tmpFileName);
		
	    // A null file name skips both the cache lookup and the save, but the download still runs.
	    // The save also runs after a disk hit, not only after a download.
	    Bitmap tmpBitmap = null;
	    
	    // Get file from disk cache
	    if (tmpFileName != null)
		    tmpBitmap = this.currentActivity.fsBitmapCache.getImageFromDiskCache(tmpFileName);
	
		// Else it downloads the image
	    if (tmpBitmap == null)
	    	tmpBitmap = this.decodeBitmapFromUrl(params[0], 100, 100);

		// Save file to disk cache
	    if (tmpFileName != null && tmpBitmap != null)
	    	this.currentActivity.fsBitmapCache.AddImageToCache(tmpFileName, tmpBitmap);
	    else
    		Log.d("FSCachedDownloadImage", "tmpFileName == " + tmpFileName + " - tmpBitmap == " + tmpBitmap);
	    
		// Null when the cache missed and the download or the decoding failed.
		return(tmpBitmap);
	}

	@Override
	protected void onPostExecute(Bitmap bitmap) 
	{
	    // A cancelled task never touches the view, even if its download finished.
	    if (isCancelled())
	    	bitmap = null;

		//Se o bitmap não for nulo e o imageViewReference estiver correto, definimos o bitmap
	    if (bitmap != null && this.imageViewReference != null)
	    {
			// Verificar se existe imagem caregando neste ImageView
	        ImageView imageView = this.imageViewReference.get();
	        // A recycled view that has since started a newer download returns that newer task, so
	        // this older result is dropped.
	        FSCachedDownloadImage bitmapWorkerTask = getCachedDownloadImageTask(imageView);

			// Se esta nao for a tarefa que esta fazendo o download do bitmap não devemos setar sua imagem no ImageView!
	        if (this == bitmapWorkerTask && imageView != null)
	        {
	            imageView.setImageBitmap(bitmap);
	            imageView.setVisibility(View.VISIBLE);
	            // Fades the view to full opacity over 500 ms. setListener(null) removes any
	            // listener left on the view's shared animator.
	            imageView.animate().alpha(1.0f).setDuration(500).setListener(null);
	        }
	    }
	}

	/**
	 * Returns null when the URL is malformed or reading fails. BitmapFactory also returns null for
	 * data it cannot decode. The stream is closed in finally even when decoding throws.
	 */
	private Bitmap decodeBitmapFromUrl(String tUrl, int reqWidth, int reqHeight)
	{
		Log.d("decodeBitmapFromUrl()", "START");
		Log.d("decodeBitmapFromUrl()", "tUrl == " + tUrl);
		
	    BitmapFactory.Options options = new BitmapFactory.Options();
	    
    	Log.d("decodeBitmapFromUrl()", "1");
	    options.inJustDecodeBounds = true;
    	Log.d("decodeBitmapFromUrl()", "2");
   
	    try
		{
	    	InputStream in = new URL(tUrl).openStream();
	    	Log.d("decodeBitmapFromUrl()", "3");

			    Log.d("decodeBitmapFromUrl()", "4");
			    
			    options.inJustDecodeBounds = false;
		    	Log.d("decodeBitmapFromUrl()", "5");
			    
		    	Log.d("decodeBitmapFromUrl()", "6");
			    
			    // The stream is decoded at full size; options are not applied
			    Bitmap tBitmap;
			    try
			    {
			    	tBitmap = BitmapFactory.decodeStream(in);
			    }
			    finally
			    {
			    	in.close();
			    }
			    return tBitmap;
		}
	    catch (MalformedURLException e)
		{
    		Log.d("decodeBitmapFromUrl()", "MalformedURLException == " + e.toString());
			e.printStackTrace();
		}
	    catch (IOException e)
		{
    		Log.d("decodeBitmapFromUrl()", "IOException == " + e.toString());
	        e.printStackTrace();
		}
	    
	    Log.d("decodeBitmapFromUrl()", "ERROR END");
	    return null;
	}
	
    /**
     * Returns the smaller of the rounded height and width ratios, or 1 when the image already
     * fits. For example, 400x300 against 100x100 gives ratios 3 and 4, so the result is 3. It
     * reads outHeight and outWidth, which a bounds-only decode fills in.
     */
    public int calculateSize(BitmapFactory.Options options, int reqWidth, int reqHeight) 
    {
        int returnSize = 1;
		
		final int height = options.outHeight;
	    final int width  = options.outWidth;
	    
	    if ((height > reqHeight) || (width > reqWidth))
		{
            final int heightRatio = Math.round((float) height / (float) reqHeight);
            final int widthRatio  = Math.round((float) width  / (float) reqWidth);
            returnSize = heightRatio < widthRatio ? heightRatio : widthRatio;
        }
        return returnSize;
    }
	
	/**
	 * Returns the task recorded in the view's FSAsyncBitmapDrawable, or null for a null view or
	 * any other drawable.
	 */
	public static FSCachedDownloadImage getCachedDownloadImageTask(ImageView tImageView)
	{
	    if (tImageView != null)
		{
	        final Drawable drawable = tImageView.getDrawable();
	        if (drawable instanceof FSAsyncBitmapDrawable)
			{
	            final FSAsyncBitmapDrawable asyncBitmapDrawable = (FSAsyncBitmapDrawable) drawable;
	            return asyncBitmapDrawable.getBitmapWorkerTask();
	        }
	    }

	    return null;
	}
}
