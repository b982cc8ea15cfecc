/*
 * Loads a bitmap for an ImageView in the background, from a URL or a drawable resource id, and
 * then shows it. Start passes the URL and the id as strings. doInBackground tries the memory
 * cache, then the disk cache, then the network, and stores new bitmaps in the scene's bitmap
 * cache. ProcessResult sets the bitmap only if the view's drawable still points back to this task,
 * then runs the done or failure callback. The view is held through a WeakReference target, so the
 * task does not keep it alive.
 */
package tv.fuso.fuso.service;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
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

import tv.fuso.fuso.R;
import tv.fuso.fuso.scene.FSBaseScene;
import tv.fuso.fuso.type.FSAsyncBitmapDrawable;

public class FSCachedDownloadImage extends FSAsyncService {
    String url = "";
    /**
     * Hides the inherited currentActivity. The constructors set both to the same scene, and base
     * methods such as Start read the inherited one.
     */
    FSBaseScene currentActivity;
	/**
	 * The constructors set either a URL (resourceId stays 0) or a resource id (url stays empty).
	 */
	int resourceId = 0;
	Runnable taskDone;
	Runnable taskFaild;

    public FSCachedDownloadImage(FSBaseScene pActivity, ImageView pImageView, int pResourceId, Runnable pDone, Runnable pFaild) {
        super(pActivity, new WeakReference<ImageView>(pImageView));
        currentActivity = pActivity;

		resourceId = pResourceId;
		taskDone = pDone;
		taskFaild = pFaild;

        // IMAGE_SERVICE keeps a cancelled Start from advancing the server's task queue.
        setServiceType(IMAGE_SERVICE);
    }

    public FSCachedDownloadImage(FSBaseScene pActivity, ImageView pImageView, String pUrl, Runnable pDone, Runnable pFaild) {
        super(pActivity, new WeakReference<ImageView>(pImageView));
        currentActivity = pActivity;

		url = pUrl;
		taskDone = pDone;
		taskFaild = pFaild;

        setServiceType(IMAGE_SERVICE);
    }

	public String getUrl() { return url; }
	public int getResourceId() { return resourceId; }


	@Override
	public boolean Start() {
		if (super.Start()) {
			// The id goes in as a string, for example 0 becomes "0", and doInBackground parses it
			// back.
			execute(url, resourceId + "");

			return true;
		}

		return false;
	}

	@Override
    protected Void doInBackground(String... params) {
		if (!isCancelled()) {
			if (currentActivity != null) {
                Bitmap tmpBitmap = null;

				// Any non-empty URL wins, and the resource id is then ignored.
				if ((params[0] != null) && !params[0].isEmpty()) {
                    String tmpFileName = null;
                    try {
                        // The URL-encoded string is the key for both caches. If encoding throws,
                        // the key is null, both caches are skipped and only the network is tried.
                        tmpFileName = URLEncoder.encode(params[0], "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    Log.d("LoadImageNew()", "tmpFileName == " + tmpFileName);
                    if (tmpFileName != null) {
                        tmpBitmap = currentActivity.fsBitmapCache.getImageFromMemCache(tmpFileName);
                        if (tmpBitmap == null) {
                            tmpBitmap = currentActivity.fsBitmapCache.getImageFromDiskCache(tmpFileName);
                        }
                    }

                    if (tmpBitmap == null) {
                        tmpBitmap = decodeBitmapFromUrl(params[0], 100, 100);
                    }

					if (tmpFileName != null && tmpBitmap != null) {
						// Bitmaps that came from a cache are added again on each load. The flag
						// passed here is true for URL images and false for resource images.
						currentActivity.fsBitmapCache.AddImageToCache(tmpFileName, tmpBitmap, true);
					} else {
						Log.d("FSCachedDownloadImage", "tmpFileName == " + tmpFileName + " - tmpBitmap == " + tmpBitmap);
					}
					// Fall back to the bundled placeholder image, which is shown but not cached
					if (tmpBitmap == null) {
						tmpBitmap = BitmapFactory.decodeResource(currentActivity.getResources(), R.drawable.fuso01);
					}
				} else {
					// An id of "0" loads nothing, so resultBitmap stays null and ProcessResult
					// runs the failure callback.
					if (Integer.valueOf(params[1]) != 0) {
						// Resource bitmaps are keyed by the decimal id string, for example
						// "2130837504" for a resource whose id has that value.
						tmpBitmap = currentActivity.fsBitmapCache.getImageFromMemCache(params[1]);
						if (tmpBitmap == null) {
							tmpBitmap = BitmapFactory.decodeResource(currentActivity.getResources(), Integer.valueOf(params[1]));
						}

						if (tmpBitmap != null) {
							currentActivity.fsBitmapCache.AddImageToCache(params[1], tmpBitmap, false);
						}
					}
				}

                // If the task was cancelled before this point, resultBitmap keeps its initial
                // null.
                resultBitmap = tmpBitmap;
			}
		}

        return null;
    }

	@Override
	public void ProcessResult() {
		if (currentActivity != null) {
			if (isCancelled()) {
				resultBitmap = null;
			}

			if (resultBitmap == null) {
				if (taskFaild != null) {
					taskFaild.run();
				}
			} else {
				if (target != null) {
					ImageView imageView = (ImageView)((WeakReference)target).get();
					FSCachedDownloadImage bitmapWorkerTask = getCachedDownloadImageTask(imageView);
					// Only update the view if it is still bound to this task
					if (this == bitmapWorkerTask && imageView != null) {
                        imageView.setImageBitmap(resultBitmap);

                        // Shows the view and fades it to full opacity over 500 ms. Clearing the
                        // listener keeps any listener from an earlier animation from firing.
                        imageView.setVisibility(View.VISIBLE);
                        imageView.animate()
                                .alpha(1.0f)
                                .setDuration(500)
                                .setListener(null);
					}

					if (taskDone != null) {
						taskDone.run();
					}
				} else {
					if (taskFaild != null) {
						taskFaild.run();
					}
				}
			}

            // Set on failure as well as success. The server queue is not advanced here.
            fusoStatus = 6; // STATUS_PROCESS_RESULT
		}
	}

    /**
     * Decodes the whole stream at full size. Returns null on a malformed URL, on an I/O error, or
     * when BitmapFactory cannot decode the data. The stream is closed in the finally block.
     */
    private Bitmap decodeBitmapFromUrl(String tUrl, int tWidth, int tHeight) {
        Log.d("decodeBitmapFromUrl()", "START");
        Log.d("decodeBitmapFromUrl()", "tUrl == " + tUrl);
        BitmapFactory.Options options = new BitmapFactory.Options();

        Log.d("decodeBitmapFromUrl()", "1");
        options.inJustDecodeBounds = true;

        Log.d("decodeBitmapFromUrl()", "2");
        try {
            URL  tHttpUrl = new URL(tUrl);
            InputStream in = tHttpUrl.openStream();

            Log.d("decodeBitmapFromUrl()", "3");

            Log.d("decodeBitmapFromUrl()", "4");

            Log.d("decodeBitmapFromUrl()", "5");
            options.inJustDecodeBounds = false;

            Log.d("decodeBitmapFromUrl()", "6");

            try {
                return BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
        } catch (MalformedURLException e) {
            Log.d("decodeBitmapFromUrl()", "MalformedURLException == " + e.toString());
            e.printStackTrace();
        } catch (IOException e) {
            Log.d("decodeBitmapFromUrl()", "IOException == " + e.toString());
            e.printStackTrace();
        }

        Log.d("decodeBitmapFromUrl()", "ERROR END");
        // No image could be loaded
        return null;
    }

    /**
     * Returns the smaller of the rounded height and width ratios, or 1 when the image fits. For a
     * 400 by 250 image with a 100 by 100 target, heightRatio is round(2.5) = 3 and widthRatio is
     * 4, so the result is 3. For a width of 120 and a height of 40, it returns round(0.4) = 0.
     */
    public int calculateSize(BitmapFactory.Options options, int tWidth, int tHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int returnSize = 1;

        if (height > tHeight || width > tWidth) {
            final int heightRatio = Math.round((float) height / (float) tHeight);
            final int widthRatio = Math.round((float) width / (float) tWidth);
            if (heightRatio < widthRatio) {
                returnSize = heightRatio;
            } else {
                returnSize = widthRatio;
            }
        }
        return returnSize;
    }

	/**
	 * Reads the owning task back from the FSAsyncBitmapDrawable the view currently shows. Returns
	 * null for a null view or for any other drawable.
	 */
	public static FSCachedDownloadImage getCachedDownloadImageTask(ImageView tImageView) {
		if (tImageView != null) {
			Drawable drawable = tImageView.getDrawable();
			if (drawable instanceof FSAsyncBitmapDrawable) {
				FSAsyncBitmapDrawable asyncBitmapDrawable = (FSAsyncBitmapDrawable) drawable;
				return asyncBitmapDrawable.getBitmapWorkerTask();
			}
		}

		return null;
	}
}
