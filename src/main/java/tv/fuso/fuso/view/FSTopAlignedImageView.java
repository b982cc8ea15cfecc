/*
 * An ImageView that scales its drawable to cover the whole view, keeping the aspect ratio, centres
 * it horizontally and pins it to the top edge. The image matrix is recomputed both when the frame
 * is set and after layout, so it follows every change of bounds.
 */
package tv.fuso.fuso.view;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.widget.ImageView;

public class FSTopAlignedImageView extends ImageView {
	
    public FSTopAlignedImageView(Context context) {
        super(context);
        setup();
    }

    public FSTopAlignedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup();
    }

    public FSTopAlignedImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setup();
    }

    private void setup() {
        // MATRIX makes the view draw through the image matrix built in computeImageMatrix rather
        // than a built-in fit.
        setScaleType(ScaleType.MATRIX);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom){
        super.onLayout(changed, left, top, right, bottom);
        computeImageMatrix(left, top, right, bottom);
    }

    @Override
    protected boolean setFrame(int l, int t, int r, int b) {
        // Computed before the superclass stores the new frame, so the matrix already matches the
        // new bounds.
        computeImageMatrix( l,  t,  r, b);
        return super.setFrame(l, t, r, b);
    }

    private void computeImageMatrix(int l, int t, int r, int b) {
        if (getDrawable() == null) {
            // Nothing to scale until a drawable is set
            return;
        }

        int availableWidth = r - l;
        int availableHeight = b - t;

        float originalImageWidth = getDrawable().getIntrinsicWidth();
        float originalImageHeight = getDrawable().getIntrinsicHeight();

        float fitHorizontallyScaleFactor = availableWidth / originalImageWidth;
        float fitVerticallyScaleFactor = availableHeight / originalImageHeight;

        // The larger factor makes the image cover the view, cropping the overflow. Example: a
        // 300x400 view and a 200x200 image give factors 1.5 and 2; with 2 the image is 400x400.
        float usedScaleFactor = Math.max(fitHorizontallyScaleFactor, fitVerticallyScaleFactor);

        float newImageWidth = originalImageWidth * usedScaleFactor;
        float newImageHeight = originalImageHeight * usedScaleFactor;

        float leftRightMargin = (availableWidth - newImageWidth);

        Matrix matrix = getImageMatrix();
        matrix.setScale(usedScaleFactor, usedScaleFactor, 0, 0);
        // Only a horizontal shift is applied, so any vertical overflow is cut at the bottom. In
        // the example above the margin is -100, giving a shift of -50 that crops 50 pixels from
        // each side.
        matrix.postTranslate(leftRightMargin / 2, 0);
        setImageMatrix(matrix);
    }
}
