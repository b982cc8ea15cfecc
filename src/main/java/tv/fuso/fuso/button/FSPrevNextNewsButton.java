/*
 * A prev/next button bound to a news reader scene. Update hides "more" and shows the filtered
 * neighbour of the reader's current news.
 */
package tv.fuso.fuso.button;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class FSPrevNextNewsButton extends FSPrevNextButton {
	
	public FSPrevNextNewsButton(Context context) {
		super(context);
	}
	
	public FSPrevNextNewsButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public FSPrevNextNewsButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public void Update() {
		HideMore();
		if(reader != null) {
			switch(direction) {
			case UP:
				setCurrentItem(reader.getNews().getPrev(filter));
				break;
			case DOWN:
				setCurrentItem(reader.getNews().getNext(this, filter));
			}
		}
	}
	
	
	/**
	 * On a click, the opposite reader button is pointed at the reader's current news, then
	 * reader.onFire gets code 0 and this button's item.
	 */
	protected final void onClickEvent(View tView, int tDirection) {
		if(currentItem != null) {
			if(reader != null) {
				switch (direction) {
				case UP:
					FSPrevNextButton tmpNN = reader.getNextNews(); 
					if(tmpNN != null) tmpNN.setCurrentItem(reader.getNews());
					reader.onFire(0, currentItem);
					break;
				case DOWN:
					FSPrevNextButton tmpPN = reader.getPrevNews();
					if(tmpPN != null) tmpPN.setCurrentItem(reader.getNews());
					reader.onFire(0, currentItem);
					break;
				}
			}
		}
	}

}
