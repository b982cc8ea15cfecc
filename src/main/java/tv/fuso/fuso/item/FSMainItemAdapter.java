/*
 * Supplies the main grid's layout resource id for each item kind. Video, news, folder and channel
 * items get a portrait layout when the adapter was built for mobile portrait. Default, audio and
 * ad items always use griditemdef.
 */
package tv.fuso.fuso.item;

import android.app.Activity;

import tv.fuso.fuso.R;

public class FSMainItemAdapter extends FSItemAdapter {

	public FSMainItemAdapter(Activity pContext, int pResourceId, FSItemColumn pColumn, boolean pIsMobilePortrait) {
		super(pContext, pResourceId, pColumn, pIsMobilePortrait);
	}


	@Override
	public int getDefLayoutId() {
		return R.layout.griditemdef;
	}

	@Override
	public int getVideoLayoutId() {
		// The adapter's portrait flag, fixed at construction, chooses between the two video
		// layouts.
		return isMobilePortrait()?R.layout.maingriditemvideo_portrait:R.layout.maingriditemvideo;
	}

	@Override
	public int getNewsLayoutId() {
		return isMobilePortrait()?R.layout.maingriditemnews_portrait:R.layout.maingriditemnews;
	}

	@Override
	public int getFolderLayoutId() {
		return isMobilePortrait()?R.layout.maingriditemfolder_portrait:R.layout.maingriditemfolder;
	}

	@Override
	public int getAudioLayoutId() {
		return R.layout.griditemdef;
	}

	@Override
	public int getChannelLayoutId() {
		return isMobilePortrait()?R.layout.maingriditemchannel_portrait:R.layout.maingriditemchannel;
	}

	@Override
	public int getAdLayoutId() {		
		return R.layout.griditemdef;
	}
	

}
