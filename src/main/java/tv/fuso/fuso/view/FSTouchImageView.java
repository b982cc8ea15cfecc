package tv.fuso.fuso.view;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * ImageView that fits its drawable to the view and lets the user pinch-zoom it up to maxZoom times
 * that size; a zoomed image can be dragged, but never past its edges.
 */
public class FSTouchImageView extends ImageView {
    private Matrix matrix = new Matrix();
    private ScaleGestureDetector scaleDetector;
    private float zoom = 1f;
    private float maxZoom = 3f;
    private boolean maintainZoom = false;
    private float lastX, lastY;
    private int lastPointerCount = 0;

    public FSTouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector pDetector) {
                // Clamped so that the zoom stays between 1 and maxZoom.
                float tScale = Math.max(1f / zoom, Math.min(pDetector.getScaleFactor(), maxZoom / zoom));
                zoom *= tScale;
                matrix.postScale(tScale, tScale, pDetector.getFocusX(), pDetector.getFocusY());
                fixTranslation();
                return true;
            }
        });
    }

    public void setMaxZoom(float pMaxZoom) {
        maxZoom = pMaxZoom;
    }

    /**
     * false: every new image starts fitted (zoom 1); true: a new image keeps the current zoom.
     */
    public void maintainZoomAfterSetImage(boolean pMaintain) {
        maintainZoom = pMaintain;
    }

    @Override
    public void setImageDrawable(Drawable pDrawable) {
        super.setImageDrawable(pDrawable);
        // The super constructor may call this before the fields are set.
        if (matrix != null && !maintainZoom) resetZoom();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        resetZoom();
    }

    private void resetZoom() {
        Drawable tDrawable = getDrawable();
        if (tDrawable == null || getWidth() == 0 || getHeight() == 0) return;
        matrix.setRectToRect(new RectF(0, 0, tDrawable.getIntrinsicWidth(), tDrawable.getIntrinsicHeight()),
                new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        zoom = 1f;
        setImageMatrix(matrix);
    }

    /**
     * Centres the image on an axis where it is smaller than the view, otherwise keeps the view
     * covered.
     */
    private void fixTranslation() {
        Drawable tDrawable = getDrawable();
        if (tDrawable == null) return;
        RectF tRect = new RectF(0, 0, tDrawable.getIntrinsicWidth(), tDrawable.getIntrinsicHeight());
        matrix.mapRect(tRect);
        matrix.postTranslate(fixOffset(tRect.left, tRect.right, getWidth()), fixOffset(tRect.top, tRect.bottom, getHeight()));
        setImageMatrix(matrix);
    }

    private static float fixOffset(float pStart, float pEnd, int pSize) {
        if (pEnd - pStart <= pSize) return (pSize - (pEnd - pStart)) / 2 - pStart;
        if (pStart > 0) return -pStart;
        if (pEnd < pSize) return pSize - pEnd;
        return 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent pEvent) {
        scaleDetector.onTouchEvent(pEvent);
        // One-finger drag; the first move after a pinch only takes the new start point.
        if (pEvent.getActionMasked() == MotionEvent.ACTION_MOVE && pEvent.getPointerCount() == 1 && lastPointerCount == 1 && zoom > 1f) {
            matrix.postTranslate(pEvent.getX() - lastX, pEvent.getY() - lastY);
            fixTranslation();
        }
        lastX = pEvent.getX();
        lastY = pEvent.getY();
        lastPointerCount = pEvent.getPointerCount();
        return true;
    }
}
