/*
 * Draws a bitmap as a square-sized tile: rotated by angle, scaled so its shorter side fits the
 * view's smaller dimension, centred, and tinted by multiplying with currentColor. The rotated and
 * scaled copy is cached in newImage and built lazily in onDraw; ReDraw drops that cache, while
 * setSrc drops both bitmaps and asks the activity's image loader for a new one. The view also
 * keeps FSAsyncTask entries; type 102 entries are bitmap downloads that setCurrentActivity
 * re-points at a new activity, and removing one starts the loader's next bitmap task. The context
 * must be a FusoMainActivity because init casts it.
 */
package tv.fuso.fuso.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

import java.util.Vector;

import tv.fuso.fuso.FusoMainActivity;
import tv.fuso.fuso.R;
import tv.fuso.fuso.util.FSAsyncTask;
import tv.fuso.fuso.util.server.FSDownloadBitmap;

public class FSExtendedImageView extends ImageView {
    FusoMainActivity currentActivity;
    /**
     * Wrapped tasks with a type code; only type 102 is acted on.
     */
    private Vector<FSAsyncTask> tasks;
    String url;
    /**
     * Cached rotated and scaled copy of the original; null means onDraw rebuilds it.
     */
    Bitmap newImage;
    /**
     * Raw spec sizes from the last onMeasure, used in onDraw only for logging.
     */
    int origWidth;
    int origHeight;
    /**
     * Translation that centres newImage, set whenever the cache is rebuilt.
     */
    Matrix matrix;
    private Paint mPaint;
    float angle = 0;
    private Bitmap originalImage;
    float pivX = 0, pivY = 0;
    private int currentColor;
    private int defColor;
    private int focusColor;

    public FSExtendedImageView(Context context) {
        super(context);
        init(context, null);
    }

    public FSExtendedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public FSExtendedImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    /**
     * The cast throws ClassCastException for any other context.
     */
    private final void init(Context context, AttributeSet attrs) {
        currentActivity = (FusoMainActivity)context;
        tasks = new Vector<FSAsyncTask>();
        url = null;
        newImage = null;
        setOriginalImage(null);
        matrix = new Matrix();
        setScaleType(ScaleType.MATRIX);
        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.FSExtendedImageView);
            try {
                // Attributes are read by position: 0 angle, 3 image resource, 4 default colour, 5
                // focus colour. Without attributes, all three colours stay 0.
                angle = typedArray.getFloat(0, 0);
                setOriginalImage(BitmapFactory.decodeResource(getResources(), typedArray.getResourceId(3, -1)));
                defColor = typedArray.getColor(4, Color.LTGRAY);
                focusColor = typedArray.getColor(5, 0xFFA320C3);
                currentColor = defColor;
            } finally {
                typedArray.recycle();
            }
        }
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width;
        int height;
        origWidth = MeasureSpec.getSize(widthMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        origHeight = MeasureSpec.getSize(heightMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        Log.v("FUSO", "width == "+origWidth+" - height == "+origHeight);
        switch (widthMode) {
            case MeasureSpec.EXACTLY:
                width = origWidth;
                break;
            case MeasureSpec.AT_MOST:
                width = origWidth;
                break;
            default:
                width = origWidth;
                break;
        }
        // The height follows the width so the view is laid out square
        switch (heightMode) {
            case MeasureSpec.EXACTLY:
                height = origWidth;
                break;
            case MeasureSpec.AT_MOST:
                height = origWidth;
                break;
            default:
                height = origWidth;
                break;
        }
        // resolveSize still clamps each side to its spec, so the result is not always square:
        // width EXACTLY 300 with height AT_MOST 200 gives 300x200.
        setMeasuredDimension(resolveSize(width, widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (getOriginalImage() != null) {
            int tmpHeight = getHeight();
            int tmpWidth = getWidth();
            Log.v("FUSO", "width == "+tmpWidth);
            Log.v("FUSO", "height == "+tmpHeight);
            Log.v("FUSO", "origWidth == "+origWidth);
            Log.v("FUSO", "origHeight == "+origHeight);
            // size is the smaller of the view's two sides.
            int size = tmpWidth;
            if (tmpWidth>tmpHeight) {
                size = tmpHeight;
            }
            if (newImage == null) {
                int width = getOriginalImage().getWidth();
                int height = getOriginalImage().getHeight();

                float newHeight = height;
                float newWidth = width;
                Log.v("FUSO", "newWidth == "+newWidth);
                Log.v("FUSO", "newHeight == "+newHeight);
                // Scale the shorter side to the view's smaller dimension
                if (width<height) {
                    // When the short side already equals size, both stay at the bitmap's own size,
                    // so the scale is 1.
                    if (width != size) {
                        newWidth = size;
                        newHeight = (newHeight/width)*size;
                    }
                }
                else {
                    // Example: a 400x200 bitmap with size 100 gives newHeight 100 and newWidth
                    // (400/200)*100 = 200, so both scales are 0.5.
                    newHeight = size;
                    newWidth = (newWidth/height)*size;
                }
                Log.v("FUSO", "newWidth == "+newWidth);
                Log.v("FUSO", "newHeight == "+newHeight);
                float scaleWidth = newWidth / width;
                float scaleHeight = newHeight / height;
                Matrix matrixB = new Matrix();
                // The rotation pivots on the bitmap centre before scaling; createBitmap sizes its
                // output to enclose the rotated image, so the centring below uses the real output
                // size.
                matrixB.setRotate(angle, width/2f, height/2f);
                matrixB.postScale(scaleWidth, scaleHeight);
                newImage = Bitmap.createBitmap(getOriginalImage(), 0, 0, width, height, matrixB, true);
                // Example: a 300x300 view and a 200x100 image give a translation of (50, 100).
                matrix.setTranslate((tmpWidth-newImage.getWidth())/2f, (tmpHeight-newImage.getHeight())/2f);
            }

            // The filter is rebuilt on every draw, so a colour change needs only invalidate and
            // the cached bitmap stays valid.
            mPaint.setColorFilter(new PorterDuffColorFilter(currentColor, PorterDuff.Mode.MULTIPLY));
            if (newImage != null) {
                canvas.drawBitmap(newImage, matrix, mPaint);
            }
        }
    }

    public FusoMainActivity getCurrentActivity() {
        return currentActivity;
    }

    /**
     * Re-points each type 102 download task at the new activity and back at this view.
     */
    public void setCurrentActivity(FusoMainActivity tCurrentActivity) {
        currentActivity = tCurrentActivity;
        for(FSAsyncTask tmpTask : tasks) {
            switch (((FSAsyncTask) tmpTask).type) {
                case 102:
                    FSDownloadBitmap tmpT = (FSDownloadBitmap)tmpTask.task;
                    tmpT.setActivity(tCurrentActivity);
                    tmpT.setImage(this);
                    break;
            }
        }
    }

    public Bitmap getOriginalImage() {
        return originalImage;
    }

    public void setOriginalImage(Bitmap originalImage) {
        this.originalImage = originalImage;
    }

    public float getAngle() {
        return angle;
    }

    public void setAngle(float tAngle) {
        angle = tAngle;
    }

    public int getCurrentColor() {
        return currentColor;
    }

    public void setCurrentColor(int tCurrentColor) {
        currentColor = tCurrentColor;
    }

    public int getDefColor() {
        return defColor;
    }

    public void setDefColor(int tDefColor) {
        defColor = tDefColor;
    }

    public int getFocusColor() {
        return focusColor;
    }

    public void setFocusColor(int tFocusColor) {
        focusColor = tFocusColor;
    }

    /**
     * Repeating the current URL does nothing. With no activity, the URL is stored but nothing is
     * loaded.
     */
    public void setSrc(String tmpUrl) {
        if (url==null || !url.equals(tmpUrl)) {
            url = tmpUrl;
            if (getOriginalImage() != null) {
                getOriginalImage().recycle();
                setOriginalImage(null);
            }
            if (newImage!=null) {
                newImage.recycle();
                newImage = null;
            }
            if (currentActivity!=null) {
                currentActivity.getFSImageLoader().LoadBitmap(this, url);
            }
        }
    }

    public void ReDraw() {
        if (newImage!=null) {
            // createBitmap can return its source bitmap itself, for example with no rotation and a
            // scale of 1, so the original is not recycled through the cache.
            if (newImage != getOriginalImage()) {
                newImage.recycle();
            }
            newImage = null;
        }
        invalidate();
    }

    /**
     * Only redraws, because the tint is applied at draw time.
     */
    public void ReDrawColor() {
        invalidate();
    }

    public Vector<FSAsyncTask> getTasks() {
        return tasks;
    }

    public void addTask(FSAsyncTask tTask) {
        tasks.add(tTask);
    }

    public void removeTask(FSAsyncTask tTask) {
        tasks.remove(tTask);
    }

    /**
     * Finds the entry whose wrapped task equals tTask and removes the entry at the index where the
     * search stopped. For a type 102 entry, it then starts the loader's next bitmap task unless
     * that download's status is 9.
     */
    public void removeTask(AsyncTask tTask) {
        int aIndex;
        FSAsyncTask tmpFSAsyncTask = null;
        for(aIndex=0; aIndex < tasks.size(); aIndex++) {
            tmpFSAsyncTask = tasks.get(aIndex);
            if (tmpFSAsyncTask.task.equals(tTask)) {
                break;
            }
        }
        tasks.remove(aIndex);
        if (tmpFSAsyncTask!=null) {
            switch (tmpFSAsyncTask.type) {
                case 102:
                    FSDownloadBitmap tmpT = (FSDownloadBitmap)tTask;
                    if (tmpT.getFusoStatus() != 9) {
                        currentActivity.getFSImageLoader().StartNextBitmapTask();
                    }
                    break;
            }
        }
    }
}
