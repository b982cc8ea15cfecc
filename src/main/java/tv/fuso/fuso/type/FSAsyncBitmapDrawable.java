/*
 * Bitmap drawable that also remembers the image download task that produced it, holding that task
 * only weakly so the drawable does not keep it reachable.
 */
package tv.fuso.fuso.type;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import java.lang.ref.WeakReference;

import tv.fuso.fuso.service.FSCachedDownloadImage;

public class FSAsyncBitmapDrawable extends BitmapDrawable {
    private final WeakReference<FSCachedDownloadImage> fsCachedDownloadImageReference;

    public FSAsyncBitmapDrawable (Resources res, Bitmap bitmap, FSCachedDownloadImage tCachedDownloadImage){
        super(res, bitmap);
        fsCachedDownloadImageReference = new WeakReference<FSCachedDownloadImage>(tCachedDownloadImage);
    }

    /**
     * Returns null once the download task has been garbage-collected.
     */
    public FSCachedDownloadImage getBitmapWorkerTask() {
        return fsCachedDownloadImageReference.get();
    }
}
