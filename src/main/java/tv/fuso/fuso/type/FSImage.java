/*
 * Tracks one image: its URL, requested size and loaded bitmap, plus the views waiting to show it
 * and the items that use it. Callers register views with setTargetView and later call
 * UpdateTargetViews. That call pushes the bitmap into each view not yet marked done and then marks
 * it, so a view filled once is skipped on later updates unless all are forced. The done flag lives
 * in each FSImageView, not here.
 */
package tv.fuso.fuso.type;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import java.util.Vector;

import tv.fuso.fuso.item.FSItem;
import tv.fuso.fuso.scene.FSBaseScene;
import tv.fuso.fuso.service.FSAsyncServiceHandler;

public class FSImage extends FSAsyncServiceHandler {
    /**
     * Items that use this image; addItem's contains check keeps an equal item from being added
     * twice.
     */
    private Vector<FSItem> items;
    String url = null;
    int width = 0;
    int height = 0;
    Bitmap bitmap = null;
    /**
     * Views that receive the bitmap. setTargetView skips a holder already present, compared by
     * identity because FSImageView does not override equals.
     */
    Vector<FSImageView> target;

    /* Constructors */
    public FSImage(FSBaseScene pActivity){
        super(pActivity);
        this.setItems(new Vector<FSItem>());
        target = new Vector<FSImageView>();
    }

    public FSImage(FSBaseScene pActivity, String pUrl, int pWidth, int pHeight){
        this(pActivity);

        url = pUrl;
        width = pWidth;
        height = pHeight;
    }
    /* Getters and Setters */
    public String getUrl(){
        return url;
    }
    public void setUrl(String pUrl){
        url = pUrl;
    }
    public int getWidth(){
        return width;
    }
    public void setWidth(int pWidth){
        width = pWidth;
    }
    public int getHeight(){
        return height;
    }
    public void setHeight(int pHeight){
        height = pHeight;
    }
    public Bitmap getBitmap(){
        return bitmap;
    }
    public void setBitmap(Bitmap pBitmap){
        bitmap = pBitmap;
    }
    /**
     * Recycles and drops the bitmap only if it is not already recycled; a bitmap that was already
     * recycled stays referenced.
     */
    public void ClearBitmap(){
        if(bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
            bitmap = null;
        }
    }

    public FSImageView getTargetLocation(int tPosition) {
        return this.target.get(tPosition);
    }
    public Vector<FSImageView> getTarget() {
        return this.target;
    }

    /**
     * Stores the caller's vector itself, so later changes the caller makes to it show up here.
     */
    public void setTargetView(Vector<FSImageView> tTargetView) {
        this.target = tTargetView;
    }

    public void setTargetView(FSImageView tTargetView) {
        if(!this.target.contains(tTargetView))
            this.target.add(tTargetView);
    }

    public void removeTargetView(FSImageView tTargetView){
        this.target.remove(tTargetView);
    }

    /**
     * Matches holders by their ImageView. The index steps back after a removal because the next
     * holder shifts into the freed slot and would otherwise be skipped.
     */
    public void removeTargetView(ImageView tTargetImageView){
        for(int tIndex = 0; tIndex < this.target.size(); tIndex++){
            FSImageView tmpImage = this.target.get(tIndex);
            if(tmpImage.getImageView().equals(tTargetImageView)){
                this.target.remove(tmpImage);
                tIndex--;
            }
        }
    }

    /**
     * Removes by position and throws for an index outside the vector.
     */
    public void removeTargetView(int tPosition){
        this.target.remove(tPosition);
    }

    public void UpdateTargetViews() {
        UpdateTargetViews(false);
    }

    /**
     * Does nothing until a bitmap is set. With tAll true, views already marked done are refreshed
     * as well; each filled view is faded to full opacity over 500 ms.
     */
    public void UpdateTargetViews(boolean tAll) {
        if(this.target.size() > 0 && bitmap != null) {

            for (FSImageView tmpImage : this.target) {
                if(!tmpImage.isDone() || tAll) {
                    tmpImage.getImageView().setImageBitmap(bitmap);
                    tmpImage.getImageView().setVisibility(View.VISIBLE);
                    tmpImage.getImageView().animate().alpha(1.0f).setDuration(500).setListener(null);
                    tmpImage.setDone(true);
                }
            }

        }
    }

    public void addItem(FSItem tItem){
        if(!this.getItems().contains(tItem))
            this.getItems().add(tItem);
    }
    public void removeItem(FSItem tItem){
        this.getItems().remove(tItem);
    }
    public Vector<FSItem> getItems() {
        return items;
    }

    public void setItems(Vector<FSItem> items) {
        this.items = items;
    }
}
