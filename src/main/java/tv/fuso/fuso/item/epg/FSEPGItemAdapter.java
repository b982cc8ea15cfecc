/*
 * Adapts an EPG column's items to list rows. Each row's view holder is chosen by the item's type
 * id: 1 uses the channel layout and 2 the program layout. getView reuses recycled rows, keeping a
 * holder of the matching type or rebuilding its views through SwitchHolder. Rows slide up or down
 * depending on whether the position moved past the last one drawn, unless the load-more state is
 * set. setCurrentActivity and setItemColumn also push the new activity or column data into every
 * item.
 */
package tv.fuso.fuso.item.epg;

import android.app.Activity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;

import java.util.ArrayList;

import tv.fuso.fuso.FusoMainActivity;
import tv.fuso.fuso.R;
import tv.fuso.fuso.scene.FSBaseScene;

public class FSEPGItemAdapter extends ArrayAdapter<FSEPGItem>
{
	FSEPGItemColumn	itemColumn	= null;
	
	private boolean	creat		= false;
	boolean			destroy		= false;
	FusoMainActivity	currentActivity;
	int				layoutResourceId;
	/**
	 * Starts at -1, so the first row drawn (position 0 > -1) slides up from the bottom.
	 */
	private int			lastPosition	= -1;
	/**
	 * While true, getView draws rows without animation.
	 */
	private boolean		loadMoreItemState	= false;
	private boolean		isMobilePortrait	= false;
	
	public FSEPGItemAdapter( Activity pActivity, int resource, FSEPGItemColumn pColumn, boolean pIsMobilePortrait )
	{
		super( pActivity, resource, pColumn.columnData.getItems() );
		
		currentActivity = (FusoMainActivity)pActivity;
		layoutResourceId = resource;
		itemColumn = pColumn;
		isMobilePortrait = pIsMobilePortrait;
	}
	
	public boolean isMobilePortrait()
	{
		return isMobilePortrait;
	}
	
	public void setMobilePortrait( boolean isMobilePortrait )
	{
		this.isMobilePortrait = isMobilePortrait;
	}
	
	public boolean isLoadMoreItemState()
	{
		return loadMoreItemState;
	}
	
	public void setLoadMoreItemState( boolean loadMoreItemState )
	{
		this.loadMoreItemState = loadMoreItemState;
	}
	
	public int getChannelLayoutId()
	{
		return R.layout.epgmaingriditemchannel;
	}
	
	public int getProgramLayoutId()
	{
		return R.layout.epggriditemprogram;
	}
	
	public FSBaseScene getCurrentActivity()
	{
		return currentActivity;
	}
	
	/**
	 * Each item gets the new activity too, since items use it in Open, Similar and the alarm
	 * methods.
	 */
	public void setCurrentActivity( FusoMainActivity pActivity )
	{
		currentActivity = pActivity;
		ArrayList<FSEPGItem> tItems = itemColumn.columnData.getItems();
		if( tItems != null )
			for( FSEPGItem tmpItem : tItems )
				tmpItem.setCurrentActivity( currentActivity );
	}
	
	public FSEPGItemColumn getThisColumn()
	{
		return itemColumn;
	}
	
	/**
	 * Re-parents every item to the new column's data, so getPrev and getNext on those items then
	 * navigate the new column.
	 */
	public void setItemColumn( FSEPGItemColumn pColumn )
	{
		itemColumn = pColumn;
		ArrayList<FSEPGItem> tItems = itemColumn.columnData.getItems();
		if( tItems != null )
			for( FSEPGItem tItem : tItems )
				tItem.setColumnParent( itemColumn.columnData );
	}
	
	/**
	 * Rows are counted and taken from the column's list, as getView reads them, also after
	 * setItemColumn; without column data, from the list the adapter was made with.
	 */
	@Override
	public int getCount()
	{
		if( itemColumn == null || itemColumn.columnData == null )
			return super.getCount();
		return itemColumn.columnData.getItems().size();
	}
	
	@Override
	public FSEPGItem getItem( int pPosition )
	{
		if( itemColumn == null || itemColumn.columnData == null )
			return super.getItem( pPosition );
		return itemColumn.columnData.getItems().get( pPosition );
	}
	
	public boolean isCreat()
	{
		return creat;
	}
	
	public void setCreat( boolean pCreat )
	{
		this.creat = pCreat;
	}
	
	@Override
	public View getView( int pPosition, View pConvertView, ViewGroup pParent )
	{
		Log.d( "FUSO getView()", "START" );
		View tRowView = pConvertView;
		// Without column data the recycled view is returned as is, which may be null.
		if( itemColumn == null || itemColumn.columnData == null )
			return tRowView;
		FSEPGItem tItem = itemColumn.columnData.getItems().get( pPosition );
		Log.w( "FUSO", "tPosition == " + pPosition );
		ItemViewHolder tHolder = null;
		// A recycled row carries its holder as the tag; if it shows a different item, the holder
		// is switched before drawing.
		if( tRowView != null )
		{
			tHolder = (ItemViewHolder)tRowView.getTag();
			if( !tHolder.holderClass.item.equals( tItem ) )
			{
				SwitchHolder( tHolder, (ViewGroup)tRowView, tItem );
			}
		}
		if( tRowView == null )
		{
			LayoutInflater inflater = currentActivity.getLayoutInflater();
			// Inflated with a null root, so the row is not attached here; the list adds it.
			tRowView = inflater.inflate( layoutResourceId, null );
			if( !isLoadMoreItemState() )
			{
				// New rows slide up from the bottom when moving past the last position and down
				// from the top otherwise.
				Animation animation = AnimationUtils.loadAnimation( getContext(), pPosition > lastPosition ? R.anim.item_column_up_from_bottom : R.anim.item_column_down_from_top );
				tRowView.startAnimation( animation );
			}
			lastPosition = pPosition;
			tHolder = new ItemViewHolder();
			CreateHolder( tHolder, (ViewGroup)tRowView, tItem );
		}
		else
		{
			if( !isLoadMoreItemState() )
			{
				// For recycled rows, e.g. last position 10: position 9 or 10 slides down from the
				// top, position 11 slides up from the bottom.
				Animation animation = AnimationUtils.loadAnimation( getContext(), pPosition <= lastPosition ? R.anim.item_column_down_from_top :R.anim.item_column_up_from_bottom );
				tRowView.startAnimation( animation );
			}
			lastPosition = pPosition;
		}
		// The holder is stored on every path so the next recycle of this view can find it.
		tRowView.setTag( tHolder );
		tHolder.holderClass.Draw();
		return tRowView;
	}
	
	public void SwitchHolder( ItemViewHolder pHolder, ViewGroup pViewGroup, FSEPGItem pItem )
	{
		// An existing FSEPGGridItem holder of the same type is kept and only its item is replaced.
		// Views are re-inflated when the holder has another class or type. Unknown types leave
		// the holder untouched.
		switch( pItem.getSearchItem().getTypeId() )
		{
			// Type 1 with a type-1 grid holder keeps the views and swaps only the item; otherwise
			// the row's children are cleared and channel views are inflated.
			case 1 :
				if( pHolder.holderClass instanceof FSEPGGridItem && pHolder.holderClass.item.getSearchItem().getTypeId() == 1 )
					pHolder.holderClass.item = pItem;
				else
				{
					pViewGroup.removeAllViews();
					pHolder.holderClass = new FSEPGGridItem( pViewGroup, currentActivity, getChannelLayoutId(), pItem );
				}
				break;
			case 2 :
				if( pHolder.holderClass instanceof FSEPGGridItem && pHolder.holderClass.item.getSearchItem().getTypeId() == 2 )
					pHolder.holderClass.item = pItem;
				else
				{
					// Clearing first matters because the holder inflates its layout into this same
					// row view.
					pViewGroup.removeAllViews();
					pHolder.holderClass = new FSEPGGridItem( pViewGroup, currentActivity, getProgramLayoutId(), pItem );
				}
				break;
			default :
				break;
		}
	}

	
	/**
	 * Type 1 gets the channel layout, type 2 the program layout; any other type leaves the
	 * holder's class unset.
	 */
	public void CreateHolder( ItemViewHolder pHolder, ViewGroup pViewGroup, FSEPGItem pItem )
	{
		switch( pItem.getSearchItem().getTypeId() )
		{
			case 1 :
				pHolder.holderClass = new FSEPGGridItem( pViewGroup, currentActivity, getChannelLayoutId(), pItem );
				break;
			case 2 :
				pHolder.holderClass = new FSEPGGridItem( pViewGroup, currentActivity, getProgramLayoutId(), pItem );
				break;
			default :
				break;
		}
	}
	
	/**
	 * Stored as the row view's tag, so getView can find the holder again when the row is recycled.
	 */
	public static class ItemViewHolder
	{
		public FSEPGItemBase holderClass;
	}
}
