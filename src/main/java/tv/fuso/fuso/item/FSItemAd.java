/*
 * Ad row that only inflates its layout through the base constructor, so its Focus and Draw do
 * nothing.
 */
package tv.fuso.fuso.item;

import android.view.ViewGroup;

import tv.fuso.fuso.scene.FSBaseScene;

public class FSItemAd extends FSItemBase {

    public FSItemAd(ViewGroup tParentView, FSBaseScene pActivity, int pResourceId,
            FSItem tItem) {
        super(tParentView, pActivity, pResourceId, tItem);

    }

}
