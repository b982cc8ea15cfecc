/*
 * Pairs an image view with a done flag and an optional task. FSImage.UpdateTargetViews reads the
 * flag to skip views it has already filled and sets it after filling one.
 */
package tv.fuso.fuso.type;

import android.widget.ImageView;

public class FSImageView {
    /* Reference to the View */
    private ImageView imageView = null;
    private boolean done = false;
    private Runnable task = null;

    /* Constructors */
    public FSImageView(){
    };

    public FSImageView(ImageView tImageView, boolean tDone, Runnable tTask){
        imageView = tImageView;
        done = tDone;
        task = tTask;
    }

    /* Getters and Setters */
    public ImageView getImageView() {
        return imageView;
    }

    public void setImageView(ImageView tImageView) {
        imageView = tImageView;
    }

    public boolean isDone() {
        return this.done;
    }

    public void setDone(boolean tDone) {
        this.done = tDone;
    }

    /**
     * The task is stored and returned as given; nothing in this class runs it.
     */
    public Runnable getTask() {
        return task;
    }

    public void setTask(Runnable tTask) {
        task = tTask;
    }
}
