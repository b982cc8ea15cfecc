/*
 * A custom ViewGroup that shows one neighbouring item, previous or next, with an arrow, title,
 * info line, optional thumbnail and a "more" label, and steps to the next neighbour on each click.
 * Construction reads the direction, a graph direction and an underscore-separated tag filter from
 * XML attributes. onFinishInflate then finds the child views by id. setCurrentItem stores an item
 * and redraws the children through initViews. A click calls the onClickEvent hook with the old
 * item and then moves to that item's previous or next neighbour under the filter. Children are
 * placed at absolute x and y offsets from their LayoutParams.
 */
package tv.fuso.fuso.button;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import tv.fuso.fuso.FusoMainActivity;
import tv.fuso.fuso.R;
import tv.fuso.fuso.item.FSItem;
import tv.fuso.fuso.scene.FSNewsReaderScene;
import tv.fuso.fuso.type.FSImageView;
import tv.fuso.fuso.view.FSExtendedImageView;

public class FSPrevNextButton extends ViewGroup {
	
	FusoMainActivity currentActivity;
	TextView moreView;
	TextView titleView;
	TextView infoView;
	FSExtendedImageView arrowView;
	FSImageView iconView;
	FSItem currentItem;
	FSNewsReaderScene reader;
	/**
	 * Only UP and DOWN act on clicks. The XML default is UP, but a button built without attributes
	 * keeps 0, which is LEFT, so its clicks do nothing.
	 */
	byte direction;
	protected static final byte LEFT = 0;
	protected static final byte RIGHT = 1;
	protected static final byte UP = 2;
	protected static final byte DOWN = 3;
	byte graphDirection;
	
	/**
	 * Tags passed to getPrev and getNext. init sets it to an empty list, so it is non-null unless
	 * setFilter is given null.
	 */
	protected ArrayList<String> filter;
	
	
	public byte getDirection() {
		return direction;
	}

	public void setDirection(byte direction) {
		this.direction = direction;
	}

	public FSItem getCurrentItem() {
		return currentItem;
	}

	/**
	 * Passing null hides the arrow, title, info and icon.
	 */
	public void setCurrentItem(FSItem tItem) {
		currentItem = tItem;
		initViews();
	}

	public ArrayList<String> getFilter() {
		return filter;
	}

	public void setFilter(ArrayList<String> filter) {
		this.filter = filter;
	}

	public FSPrevNextButton(Context context) {
	    super(context);
	    
	    init(context, null);
	  }

	  public FSPrevNextButton(Context context, AttributeSet attrs) {
		  super(context, attrs);
		  
		  init(context, attrs);
	  }
	  
	  public FSPrevNextButton(Context context, AttributeSet attrs, int defStyle) {
		  super(context, attrs, defStyle);
		  
		  init(context, attrs);
	  }
	  
	  private final void init(Context context, AttributeSet attrs) {
		  // The context must be a FusoMainActivity or this cast throws.
		  currentActivity = (FusoMainActivity) context;
		  this.setFilter(new ArrayList<String>());
		  
		  if(attrs != null) {
		 
			  TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FSPrevNextButton);
			  try
			  {
			    // Indices 4, 5 and 6 are raw positions in the styleable array and must match the
			    // order of its declared attributes.
			    this.direction = (byte) a.getInt(4, UP);
			    this.graphDirection = (byte) a.getInt(5, LEFT);
			    Log.v("FUSO filter", "BEFORE filterString");
			    // Filter attribute is a list of tags separated by "_"
			    String filterString = a.getString(6);
			    Log.v("FUSO", "filterString == " + filterString);
			    if(filterString != null) {
				    // For example, "world_sport" becomes the tags "world" and "sport";
				    // "world__sport" also adds an empty tag between them.
				    String[] tmpFilters = filterString.split("_");			    
				    for(String newFilter : tmpFilters) {
				    	Log.v("FUSO", "newFilter == " + newFilter);
				    	this.getFilter().add(newFilter);
				    }
			    }
			    
			  }
			  finally
			  {
			    // release the TypedArray so that it can be reused.
			    a.recycle();
			  }
		  }
		  setClickable(true);
		  this.setOnClickListener(new View.OnClickListener() {			
			  public void onClick(View v) {
				  Log.v("FUSO", "PrevNext onClick()");
				  // With no current item a click does nothing.
				  if(currentItem != null) {
					  switch (direction) {
					  
					  case UP:
						  // The hook runs before the item changes, so a subclass still sees the
						  // clicked item in currentItem.
						  onClickEvent(v, UP);
						  // If the neighbour is null, initViews hides the views and later clicks
						  // are ignored.
						  setCurrentItem(currentItem.getPrev(getFilter()));
						  break;
					  case DOWN:
						  onClickEvent(v, DOWN);
						  setCurrentItem(currentItem.getNext(FSPrevNextButton.this, getFilter()));
						  break;
					  }
				  }
			  }
		  });
		  
	  }
	  
  	private final void initViews() {
   		if(currentActivity != null) {
	   		if(currentItem == null) {
	   			if(arrowView != null) arrowView.setVisibility(INVISIBLE);
	   			if(titleView != null) titleView.setVisibility(INVISIBLE);
	   			if(infoView != null) infoView.setVisibility(INVISIBLE);
	   			if(iconView != null) iconView.getImageView().setVisibility(INVISIBLE);
	   		} else {
	   			if(arrowView != null) arrowView.setVisibility(VISIBLE);
	   			if(titleView != null) {
	   				titleView.setText(currentItem.getTitle());
	   				titleView.setVisibility(VISIBLE);
	   			}
	   			if(infoView != null) {
	   				// Info reads as the column title, two spaces, then the formatted publication
	   				// time.
	   				infoView.setText(currentItem.getColumnParent().getColumnData().getTitle() + "  " + currentItem.getFormatedPubDate().getFormatedTime());
	   				infoView.setVisibility(VISIBLE);
	   			}
	   			
		   		if(iconView != null) {
		   			// The icon is hidden first and shown only after a load starts, so an item with
		   			// an empty image URL does not keep the previous thumbnail.
		   			iconView.getImageView().setVisibility(INVISIBLE);
			 		if(!currentItem.getImage().getUrl().isEmpty()) {
			 			Log.v("FUSO PREVNEXT", "1 - " + currentItem.getImage().getUrl());
			 			Log.v("FUSO PREVNEXT", "2 - " + currentItem.getImage().getUrl());
			 			Log.v("FUSO PREVNEXT", "3 - " + currentItem.getImage().getUrl());
			 			Log.v("FUSO PREVNEXT", "4 - " + currentItem.getImage().getUrl());
			 			Log.v("FUSO PREVNEXT", "5 - " + currentItem.getImage().getUrl());
			 			currentActivity.getFSImageLoader().LoadImage(iconView, currentItem.getImage().getUrl(), currentItem);
			 			iconView.getImageView().setVisibility(VISIBLE);
				 	}
		   		}  			
	   		}
   		}
  		
  }
  	
	/**
	 * No effect when the layout has no view with id more.
	 */
	public final void ShowMore() {
		if(moreView != null) moreView.setVisibility(VISIBLE);
		
	}
	
	public final void HideMore() {
		if(moreView != null) moreView.setVisibility(INVISIBLE);
	}
	
	
	/**
	 * Every child is measured with this view's own specs. resolveSize with the spec's own size
	 * always returns that size, so AT_MOST 300 wide measures as 300.
	 */
	@Override 
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) { 
		
	  int wsize = MeasureSpec.getSize(widthMeasureSpec); 
	  int wmode = MeasureSpec.getMode(widthMeasureSpec); 
	  int hsize = MeasureSpec.getSize(heightMeasureSpec); 
	  int hmode = MeasureSpec.getMode(heightMeasureSpec); 
	  
	  switch (wmode){ 
	    case MeasureSpec.AT_MOST: 
	      break; 
	    case MeasureSpec.EXACTLY: 
	      break; 
	    case MeasureSpec.UNSPECIFIED: 
	      break; 
	  } 
	  
	  switch (hmode){ 
	    case MeasureSpec.AT_MOST: 
	      break; 
	    case MeasureSpec.EXACTLY: 
	      break; 
	    case MeasureSpec.UNSPECIFIED: 
	      break; 
	  } 
	  
	  int count = this.getChildCount(); 
	  for (int i = 0; i < count; i++) { 
	    View child = this.getChildAt(i); 
	    this.measureChild(child, widthMeasureSpec, heightMeasureSpec);   
	  } 
	  
	  setMeasuredDimension(resolveSize(wsize, widthMeasureSpec), resolveSize(hsize, heightMeasureSpec)); 
	} 
	
	@Override 
	protected boolean checkLayoutParams(ViewGroup.LayoutParams p) { 
	  // Other LayoutParams make addView convert them through generateLayoutParams, so onLayout's
	  // cast always finds this class.
	  return p instanceof LayoutParams; 
	} 
	
	@Override 
	protected LayoutParams generateDefaultLayoutParams(){ 
	  return new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT); 
	} 
	
	@Override 
	public LayoutParams generateLayoutParams(AttributeSet attrs) { 
	  return new LayoutParams(getContext(), attrs); 
	} 
	
	@Override 
	protected LayoutParams generateLayoutParams(final ViewGroup.LayoutParams p) { 
	  // Copying keeps only width and height, leaving x and y at 0.
	  return new LayoutParams(p.width, p.height); 
	} 
	
	public static class LayoutParams extends ViewGroup.LayoutParams { 
	  /**
	   * Offsets from this view's top-left corner. The constructors leave them at 0, so by default
	   * every child is stacked at the origin.
	   */
	  int x, y; 
	  
	  public LayoutParams(Context context, AttributeSet attrs){ 
	    super(context, attrs); 
	  } 
	  public LayoutParams(int w, int h){ 
	    super(w, h); 
	  } 
	} 
	
	@Override 
	protected void onLayout(boolean changed, int l, int t, int r, int b) { 
	  int count = getChildCount(); 
	  for(int i = 0; i < count; i++){ 
	    View child = getChildAt(i); 
	    LayoutParams lp = (LayoutParams) child.getLayoutParams();     
	    child.layout(lp.x, lp.y, lp.x + child.getMeasuredWidth(), lp.y + child.getMeasuredHeight()); 
	  } 
	} 
	
	@Override 
	protected void onDraw(Canvas canvas) { 
	  super.onDraw(canvas);
	}
	
	@Override
	protected void onFinishInflate() {
	  super.onFinishInflate();
	  // A missing id leaves the field null, and initViews, ShowMore and HideMore skip null views.
	  arrowView = (FSExtendedImageView) findViewById(R.id.arrow);
	  titleView = (TextView) findViewById(R.id.title);
	  infoView = (TextView) findViewById(R.id.info);
	  moreView = (TextView) findViewById(R.id.more);
	  ImageView tmpIconView = (ImageView) findViewById(R.id.icon);
	  if(tmpIconView == null) {
		  iconView = null;
	  } else {
		  // The ImageView is wrapped so the image loader can be given an FSImageView.
		  iconView = new FSImageView();
		  iconView.setImageView(tmpIconView);
	  }
	  
	}
	
	public void setReader(FSNewsReaderScene tReaderScene) {
		reader = tReaderScene;
	}
 
	/**
	 * Hook for refreshing the shown item; it does nothing here.
	 */
	public void Update() {
		
	}
	
	/**
	 * Called on UP or DOWN clicks before the item moves; it does nothing here.
	 */
	protected void onClickEvent(View tView, int tDirection) {
		
	}

}
