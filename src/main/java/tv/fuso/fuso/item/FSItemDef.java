/*
 * Plain FSItemBase subclass adding nothing; its constructor passes all four arguments straight to
 * FSItemBase.
 */
package tv.fuso.fuso.item;

import android.view.ViewGroup;

import tv.fuso.fuso.scene.FSBaseScene;

public class FSItemDef extends FSItemBase {

	public FSItemDef(ViewGroup tParentView, FSBaseScene pActivity, int pResourceId, FSItem tItem) {
		super(tParentView, pActivity, pResourceId, tItem);
	}
	
}
