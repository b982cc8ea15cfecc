/*
 * Binds images to ImageView widgets: a non-empty URL or a non-zero resource id starts an
 * FSCachedDownloadImage task, and the view gets an FSAsyncBitmapDrawable holding that task;
 * otherwise the view shows R.drawable.fuso01 at once. Before a task starts, CancelConcurrentTask
 * looks up the task already tied to the view through
 * FSCachedDownloadImage.getCachedDownloadImageTask. If that task has the same URL or id, no new
 * task starts; if not, the old task is cancelled. The scene in currentActivity supplies the
 * context and resources for each task. While it is null, no new task is started, though an older
 * task may already have been cancelled.
 */
package tv.fuso.fuso.util;

import android.os.Handler;
import android.util.Log;
import android.widget.ImageView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import tv.fuso.fuso.R;
import tv.fuso.fuso.scene.FSBaseScene;
import tv.fuso.fuso.service.FSCachedDownloadImage;
import tv.fuso.fuso.type.FSAsyncBitmapDrawable;

    public class FSImageLoader {
        final Handler handler = new Handler();
        FSBaseScene currentActivity;

        public FSImageLoader(FSBaseScene pActivity) {
            currentActivity = pActivity;
        }

        public FSBaseScene getCurrentActivity() {
            return currentActivity;
        }

        public void setCurrentActivity(FSBaseScene pActivity) {
            currentActivity = pActivity;
        }

        public void LoadImage(ImageView pImageView, String pUrl) {
            Log.d("", "LoadImage() - pUrl == " + pUrl);

            if( pUrl != null && !pUrl.isEmpty() ) {
                String tmpFileName = null;
                try {
                    tmpFileName = URLEncoder.encode(pUrl, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                Log.d("LoadImageNew()", "tmpFileName == " + tmpFileName);
                // A false result means the view already has a task for this same URL, so the call
                // returns and leaves that task and its drawable in place.
                if( CancelConcurrentTask(pUrl, pImageView) ) {
                    if( currentActivity != null ) {
                        FSCachedDownloadImage task = new FSCachedDownloadImage(currentActivity, pImageView, pUrl, null, null);
                        FSAsyncBitmapDrawable asyncDrawable = new FSAsyncBitmapDrawable(currentActivity.getResources(), null, task);
                        // The view gets the drawable carrying the task before the task is started.
                        pImageView.setImageDrawable(asyncDrawable);
                        task.Start();
                    }
                }
            } else {
                // For a null or empty URL no task is started, and CancelConcurrentTask is not
                // called, so nothing already tied to the view is cancelled.
                pImageView.setImageResource(R.drawable.fuso01);
            }
        }

        public void LoadImage(ImageView pImageView, int pResourceId) {
            Log.d("", "LoadImage() - pResourceId == " + pResourceId);
            // Resource id 0 is not a valid Android resource id and is handled like an empty URL.
            if( pResourceId != 0 ) {
                if( CancelConcurrentTask(pResourceId, pImageView) ) {
                    if( currentActivity != null ) {
                        FSCachedDownloadImage task = new FSCachedDownloadImage(currentActivity, pImageView, pResourceId, null, null);
                        FSAsyncBitmapDrawable asyncDrawable = new FSAsyncBitmapDrawable(currentActivity.getResources(), null, task);
                        pImageView.setImageDrawable(asyncDrawable);
                        task.Start();
                    }
                }
            } else {
                pImageView.setImageResource(R.drawable.fuso01);
            }
        }

        /**
         * Checks whether a download task is already attached to this imageview.
         * If it loads the same url, returns false. If it loads something else, cancels it and returns true.
         * @param tUrl
         * @param tImageView
         * @return true if a new download should be started
         */
        public static boolean CancelConcurrentTask(String tUrl, ImageView tImageView) {
            // Example: a view whose task loads "a.jpg" gives false for "a.jpg" and keeps the task,
            // while for "b.jpg" it calls cancel(true) on the old task and gives true. A view with
            // no task gives true.
            boolean ret = true;
            FSCachedDownloadImage tmpCachedDownloadImage = FSCachedDownloadImage.getCachedDownloadImageTask(tImageView);
            if( tmpCachedDownloadImage != null ) {
                String tmpUrl = tmpCachedDownloadImage.getUrl();
                if( tmpUrl.equals(tUrl) ) {
                    ret = false;
                } else {
                    tmpCachedDownloadImage.cancel(true);
                }
            }
            return ret;
        }

        /**
         * The same rule applies to resource ids: a task with id 5 gives false for request 5, and
         * for request 7 it is cancelled and the method gives true.
         */
        public static boolean CancelConcurrentTask(int pResourceId, ImageView tImageView) {
            boolean ret = true;
            FSCachedDownloadImage tmpCachedDownloadImage = FSCachedDownloadImage.getCachedDownloadImageTask(tImageView);
            if( tmpCachedDownloadImage != null ) {
                int tId = tmpCachedDownloadImage.getResourceId();
                if( tId == pResourceId ) {
                    ret = false;
                } else {
                    tmpCachedDownloadImage.cancel(true);
                }
            }
            return ret;
        }
    }
