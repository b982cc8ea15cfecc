/*
 * Draws a header tile whose badge count and title come either from a parent column's data or from
 * the item itself. The constructor stores the optional column and looks up the child views. Draw
 * then chooses the data source, preferring the column over the item. It does not call the base
 * Draw.
 */
package tv.fuso.fuso.item;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import tv.fuso.fuso.R;
import tv.fuso.fuso.scene.FSBaseScene;

public class FSItemHeader extends FSItemBase{

	/**
	 * When this is set, the badge count and title come from the column's data and the thumbnail is
	 * not loaded from the item.
	 */
	FSItemColumn parentColumn = null;
	FrameLayout itemLayout = null;
	ImageView thumbImage = null;
	RelativeLayout newTabLayout = null;
	TextView newTabText = null;
	TextView title=null;
	
	public FSItemHeader(ViewGroup pParentView, FSBaseScene pActivity,
			int pResourceId, FSItem pItem,FSItemColumn pParentColumn) {
		super(pParentView, pActivity, pResourceId, pItem);
		
		parentColumn = pParentColumn;
		thumbImage = (ImageView)currentView.findViewById(R.id.thumb);
		newTabLayout = (RelativeLayout) currentView.findViewById(R.id.newTab);
		newTabText = (TextView) currentView.findViewById(R.id.newTabText);
		itemLayout = (FrameLayout)currentView.findViewById(R.id.griditemframe);
		title=(TextView)currentView.findViewById(R.id.title);
	}

	@Override
	public void Draw(){
		// A thumbnail loads only when there is no parent column and the item has a non-empty image
		// URL.
		if (thumbImage != null) {
			Log.e("FUSO HEADER DRAW","thumbImage != null");
			if (parentColumn != null){
				Log.e("FUSO HEADER DRAW","gridColumn != null");
			}else if(item != null && item.getImage() != null && (item.getImage().getUrl()!=null && !item.getImage().getUrl().isEmpty())){
					currentActivity.getFSImageLoader().LoadImage(thumbImage, item.getImage().getUrl());
			}
		}
		// new item
		if (newTabLayout != null) {
			int tmpCount = 0;
			String tTitle = null;
			// The column's data takes precedence; if neither the column data nor the item is
			// available, the count stays 0 and the title stays null, so both the badge and the
			// title are hidden.
			if (parentColumn != null && parentColumn.getColumnData() != null) {
				tmpCount = parentColumn.getColumnData().getNewItemCount();
				tTitle = parentColumn.getColumnData().getTitle(false);
			} else if(item!=null){
				tmpCount = item.getNewItemCount();
				tTitle = item.getTitle();
			}
			if (tmpCount <= 0) {
				newTabLayout.setVisibility(View.INVISIBLE);
			} else {
				if (newTabText != null) {
					newTabText.setText("" + tmpCount);
					newTabText.setVisibility(View.VISIBLE);
				}
				newTabLayout.setVisibility(View.VISIBLE);
			}
			// The title is set only inside the newTabLayout branch, so a layout without a newTab
			// view leaves it unchanged.
			if(tTitle!=null){
				this.title.setText(tTitle);
			}else{
				// GONE removes the title from the layout so it takes no space.
				this.title.setVisibility(View.GONE);
			}
		}
	}
}
