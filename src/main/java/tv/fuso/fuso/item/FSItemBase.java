/*
 * Base for the per-type row classes. It inflates a layout into the given row and keeps the item,
 * scene and view, and subclasses override the empty Focus and Draw hooks.
 */
package tv.fuso.fuso.item;

import android.view.View;
import android.view.ViewGroup;

import tv.fuso.fuso.scene.FSBaseScene;

public class FSItemBase {

    ViewGroup parentView = null;
    FSItem item;
    FSBaseScene currentActivity;
    View currentView;

    public FSItemBase(ViewGroup tParentView, FSBaseScene pActivity, int pResourceId, FSItem tItem) {
        item = tItem;
        parentView = tParentView;
        currentActivity = pActivity;
        // With a non-null parent, inflate attaches the layout and returns the parent itself, so
        // the subclasses' findViewById calls search the whole row.
        currentView = currentActivity.getLayoutInflater().inflate(pResourceId, parentView);
    }

    public void Focus(boolean tFocus) {
    }

    public void Draw() {
    }
}
