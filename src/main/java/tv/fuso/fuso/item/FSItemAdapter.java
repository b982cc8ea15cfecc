/*
 * Feeds one item column into a list or grid. Each row is an inflated container, and its
 * ItemViewHolder tag holds a view class chosen from the item's type id. getView either reuses a
 * recycled row, swapping its holder through SwitchHolder when the row now shows another item, or
 * inflates a new row and builds a holder with CreateHolder. It then plays an enter animation and
 * calls Draw. Items are read from the column's data, so setItemColumn and setCurrentActivity push
 * the new column or scene into every item.
 */
package tv.fuso.fuso.item;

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

public class FSItemAdapter extends ArrayAdapter<FSItem> {
    FusoMainActivity currentActivity;
    int layoutResourceId;
    /**
     * Source of the rows: getCount, getItem and getView read the list in columnData, and getView
     * hands back the recycled view unchanged while this or its data is null.
     */
    FSItemColumn itemColumn = null;
    private boolean creat = false;
    boolean destroy = false;
    /**
     * Position of the last row that getView returned. The next row animates up from the bottom
     * when its position is greater, and down from the top otherwise. Starting at -1 makes the
     * first row, position 0, animate up.
     */
    private int lastPosition = -1;
    /**
     * When true, getView skips the enter animation, but lastPosition is still updated.
     */
    private boolean loadMoreItemState = false;
    private boolean isMobilePortrait = false;

    /**
     * pColumn and its columnData must be non-null and pActivity must be a FusoMainActivity, or
     * construction throws a NullPointerException or ClassCastException.
     */
    public FSItemAdapter(Activity pActivity, int pLayoutResourceId, FSItemColumn pColumn, boolean pIsMobilePortrait) {
        super(pActivity, pLayoutResourceId, pColumn.columnData.getItems());
        currentActivity = (FusoMainActivity) pActivity;
        layoutResourceId = pLayoutResourceId;
        itemColumn = pColumn;
        isMobilePortrait = pIsMobilePortrait;
    }

    public boolean isMobilePortrait() {
        return isMobilePortrait;
    }

    public void setMobilePortrait(boolean isMobilePortrait) {
        this.isMobilePortrait = isMobilePortrait;
    }

    public boolean isLoadMoreItemState() {
        return loadMoreItemState;
    }

    public void setLoadMoreItemState(boolean loadMoreItemState) {
        this.loadMoreItemState = loadMoreItemState;
    }

    /**
     * Every type inflates the same default grid item layout; changing one getter gives that type
     * its own layout in both CreateHolder and SwitchHolder.
     */
    public int getAdLayoutId() {
        return R.layout.griditemdef;
    }

    public int getAudioLayoutId() {
        return R.layout.griditemdef;
    }

    public int getChannelLayoutId() {
        return R.layout.griditemdef;
    }

    public int getDefLayoutId() {
        return R.layout.griditemdef;
    }

    public int getFolderLayoutId() {
        return R.layout.griditemdef;
    }

    public int getNewsLayoutId() {
        return R.layout.griditemdef;
    }

    public int getVideoLayoutId() {
        return R.layout.griditemdef;
    }

    public FSBaseScene getCurrentActivity() {
        return currentActivity;
    }

    /**
     * Replaces the scene and hands it to every item in the current column's list; a null list is
     * skipped.
     */
    public void setCurrentActivity(FusoMainActivity pActivity) {
        this.currentActivity = pActivity;
        ArrayList<FSItem> tItems = this.itemColumn.columnData.getItems();
        if (tItems != null) {
            FSItem tmpItem = null;
            for (int i = 0; i < tItems.size(); i++) {
                tmpItem = tItems.get(i);
                tmpItem.setCurrentActivity(this.currentActivity);
            }
        }
    }

    public FSItemColumn getThisColumn() {
        return itemColumn;
    }

    /**
     * Swaps the column the adapter reads and sets the new columnData as the parent of each of its
     * items, skipping a null list.
     */
    public void setItemColumn(FSItemColumn pColumn) {
        itemColumn = pColumn;
        ArrayList<FSItem> tItems = itemColumn.columnData.getItems();
        if (tItems != null) {
            for (FSItem tItem : tItems) {
                tItem.setColumnParent(itemColumn.columnData);
            }
        }
    }

    /**
     * Rows are counted and taken from the column's list, as getView reads them, also after
     * setItemColumn; without column data, from the list the adapter was made with.
     */
    @Override
    public int getCount() {
        if (itemColumn == null || itemColumn.columnData == null)
            return super.getCount();
        return itemColumn.columnData.getItems().size();
    }

    @Override
    public FSItem getItem(int pPosition) {
        if (itemColumn == null || itemColumn.columnData == null)
            return super.getItem(pPosition);
        return itemColumn.columnData.getItems().get(pPosition);
    }

    public boolean isCreat() {
        return creat;
    }

    public void setCreat(boolean pCreat) {
        creat = pCreat;
    }

    @Override
    public View getView(int pPosition, View pConvertView, ViewGroup pParent) {
        Log.d("FUSO getView()", "START");
        View tRowView = pConvertView;
        // Without column data no row can be built, so pConvertView is returned as it came in.
        if (itemColumn == null || itemColumn.columnData == null)
            return tRowView;

        FSItem tItem = itemColumn.columnData.getItems().get(pPosition);
        ItemViewHolder tHolder = null;
        Log.w("FUSO", "tPosition == " + pPosition);
        // A recycled row carries the holder stored below as its tag. When that holder's item does
        // not equal the item at this position, SwitchHolder retargets or rebuilds it before
        // drawing.
        if (tRowView != null) {
            tHolder = (ItemViewHolder) tRowView.getTag();
            if (!tHolder.holderClass.item.equals(tItem))
                SwitchHolder(tHolder, (ViewGroup) tRowView, tItem);
        }

        if (tRowView == null) {
            LayoutInflater inflater = currentActivity.getLayoutInflater();
            // Inflated with no parent, so the row is not attached here. It must be a ViewGroup,
            // because the holder classes inflate their own layout into it.
            tRowView = inflater.inflate(layoutResourceId, null);
            if (!isLoadMoreItemState()) {
                // Example: with lastPosition 4, position 5 plays item_column_up_from_bottom and
                // position 3 plays item_column_down_from_top.
                Animation animation = AnimationUtils.loadAnimation(getContext(), (pPosition > lastPosition) ? R.anim.item_column_up_from_bottom : R.anim.item_column_down_from_top);
                tRowView.startAnimation(animation);
            }
            lastPosition = pPosition;
            tHolder = new ItemViewHolder();
            CreateHolder(tHolder, (ViewGroup) tRowView, tItem);
        } else {
            if (!isLoadMoreItemState()) {
                Animation animation = AnimationUtils.loadAnimation(getContext(), (pPosition > lastPosition) ? R.anim.item_column_up_from_bottom : R.anim.item_column_down_from_top);
                tRowView.startAnimation(animation);
            }
            lastPosition = pPosition;
        }
        // Needed for a new row so it can be recycled later; a recycled row gets the same holder
        // object back, whose holderClass SwitchHolder may have replaced.
        tRowView.setTag(tHolder);
        // Draw fills the views from the holder's current item on every call, whether the holder is
        // new, retargeted or rebuilt.
        tHolder.holderClass.Draw();

        return tRowView;
    }

    /**
     * Type ids map as 6 ad, 4 audio, 1 channel, 2 folder, 5 news and 3 video; anything else gets
     * the default class. If the holder already has the matching class, only its item is swapped
     * and the views it looked up are kept. Otherwise the row is emptied and the new class inflates
     * into it. The default case always rebuilds, even over an FSItemDef.
     */
    public void SwitchHolder(ItemViewHolder pHolder, ViewGroup pViewGroup, FSItem pItem) {
        switch (pItem.getTypeId()) {
            case 6:
                // If the view has been recycled before, reuse as much as possible
                if (pHolder.holderClass instanceof FSItemAd)
                    ((FSItemAd) pHolder.holderClass).item = pItem;
                else {
                    // The old children must go first, because the new class inflates into this
                    // same row and would otherwise stack on the previous type's views.
                    pViewGroup.removeAllViews();
                    pHolder.holderClass = new FSItemAd(pViewGroup, currentActivity, getAdLayoutId(), pItem);
                }
                break;
            case 4:
                // If the view has been recycled before, reuse as much as possible
                if (pHolder.holderClass instanceof FSItemAudio)
                    ((FSItemAudio) pHolder.holderClass).item = pItem;
                else {
                    pViewGroup.removeAllViews();
                    pHolder.holderClass = new FSItemAudio(pViewGroup, currentActivity, getAudioLayoutId(), pItem);
                }
                break;
            case 1:
                // If the view has been recycled before, reuse as much as possible
                if (pHolder.holderClass instanceof FSItemChannel)
                    ((FSItemChannel) pHolder.holderClass).item = pItem;
                else {
                    pViewGroup.removeAllViews();
                    pHolder.holderClass = new FSItemChannel(pViewGroup, currentActivity, getChannelLayoutId(), pItem);
                }
                break;
            case 2:
                // If the view has been recycled before, reuse as much as possible
                if (pHolder.holderClass instanceof FSItemFolder)
                    ((FSItemFolder) pHolder.holderClass).item = pItem;
                else {
                    pViewGroup.removeAllViews();
                    pHolder.holderClass = new FSItemFolder(pViewGroup, currentActivity, getFolderLayoutId(), pItem);
                }
                break;
            case 5:
                // If the view has been recycled before, reuse as much as possible
                if (pHolder.holderClass instanceof FSItemNews)
                    ((FSItemNews) pHolder.holderClass).item = pItem;
                else {
                    pViewGroup.removeAllViews();
                    pHolder.holderClass = new FSItemNews(pViewGroup, currentActivity, getNewsLayoutId(), pItem);
                }
                break;
            case 3:
                // If the view has been recycled before, reuse as much as possible
                if (pHolder.holderClass instanceof FSItemVideo)
                    ((FSItemVideo) pHolder.holderClass).item = pItem;
                else {
                    pViewGroup.removeAllViews();
                    pHolder.holderClass = new FSItemVideo(pViewGroup, currentActivity, getVideoLayoutId(), pItem);
                }
                break;
            default:
                pViewGroup.removeAllViews();
                pHolder.holderClass = new FSItemDef(pViewGroup, currentActivity, getDefLayoutId(), pItem);
                break;
        }
    }

    /**
     * Uses the same type-to-class mapping as SwitchHolder, for a freshly inflated row that has
     * nothing to remove.
     */
    public void CreateHolder(ItemViewHolder pHolder, ViewGroup pViewGroup, FSItem pItem) {
        switch (pItem.getTypeId()) {
            case 6:
                pHolder.holderClass = new FSItemAd(pViewGroup, currentActivity, getAdLayoutId(), pItem);
                break;
            case 4:
                pHolder.holderClass = new FSItemAudio(pViewGroup, currentActivity, getAudioLayoutId(), pItem);
                break;
            case 1:
                pHolder.holderClass = new FSItemChannel(pViewGroup, currentActivity, getChannelLayoutId(), pItem);
                break;
            case 2:
                pHolder.holderClass = new FSItemFolder(pViewGroup, currentActivity, getFolderLayoutId(), pItem);
                break;
            case 5:
                pHolder.holderClass = new FSItemNews(pViewGroup, currentActivity, getNewsLayoutId(), pItem);
                break;
            case 3:
                pHolder.holderClass = new FSItemVideo(pViewGroup, currentActivity, getVideoLayoutId(), pItem);
                break;
            default:
                pHolder.holderClass = new FSItemDef(pViewGroup, currentActivity, getDefLayoutId(), pItem);
                break;
        }
    }

    /**
     * Row tag. holderClass is the view object bound to the row, and it is replaced or retargeted
     * as rows are recycled.
     */
    public static class ItemViewHolder {
        public FSItemBase holderClass;
    }
}
