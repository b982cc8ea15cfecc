/*
 * An ImageView whose background, a ClipDrawable, is clipped to a stored level, and which can be
 * measured as a square taken from its width or its height. Both values come from layout attributes
 * in init. onDraw reapplies the level on every draw through SetPercent, which callers also use to
 * change it.
 */
package tv.fuso.fuso.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.ClipDrawable;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

import tv.fuso.fuso.R;

public class FSClippedImageView extends ImageView {
    private static final int NORMAL = 0;
    private static final int WIDTH  = 1;
    private static final int HEIGHT = 2;

    int percent;
    int dimension;
    
    public FSClippedImageView(Context context) {
      super(context);
      init(context, null);
    }

    public FSClippedImageView(Context context, AttributeSet attrs) {
      super(context, attrs);
      init(context, attrs);
    }

    public FSClippedImageView(Context context, AttributeSet attrs, int defStyle) {
      super(context, attrs, defStyle);
      init(context, attrs);
    }
    
    private final void init(Context context, AttributeSet attrs) {
        // 10000 is the highest ClipDrawable level, so the background starts fully shown.
        percent = 10000;
        dimension = NORMAL;
        
        if (attrs != null) {
          TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FSClippedImageView);
          try {
            // attribute indices: 0 = percent, 1 = dimension
            percent = a.getInt(0, 10000);
            dimension = a.getInt(1, NORMAL);
          } finally {
            a.recycle();
          }
        }
    }
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width  = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        // Only the spec sizes are used; for example, a 300 by 500 spec measures 300x300 under
        // WIDTH and 500x500 under HEIGHT.
        switch (dimension) {
          case WIDTH:
            setMeasuredDimension(width, width);
          break;  
            
          case HEIGHT:
            setMeasuredDimension(height, height);
          break;
          
          case NORMAL:
          default:
            setMeasuredDimension(
                resolveSize(width, widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
          break;
        }
      }

    @Override
    protected void onDraw(Canvas canvas) {
    	Log.i("FUSO","FSClippedImageView - onDraw()");
        // Reapplying the level before each draw keeps the clip right even if the background was
        // replaced after SetPercent.
        SetPercent(percent);
        super.onDraw(canvas);
    }

    /**
     * The level runs from 0, nothing shown, to 10000, all shown. The background must be a
     * ClipDrawable or null, since the cast accepts nothing else.
     */
    public void SetPercent(int tPercent) {
    	this.percent=tPercent;
    	
    	ClipDrawable drawable=(ClipDrawable)this.getBackground();
    	
    	if (drawable!=null) {
    		drawable.setLevel(tPercent);
    	}
    }
}
