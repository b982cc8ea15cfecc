/*
 * Main-grid variant of FSEPGItemAdapter that only changes the channel and program row layouts,
 * picking the portrait versions when isMobilePortrait() is true.
 */
package tv.fuso.fuso.item.epg;

import android.app.Activity;

import tv.fuso.fuso.R;

public class FSEPGMainItemAdapter extends FSEPGItemAdapter {
	@Override
	public int getChannelLayoutId()	{ return isMobilePortrait() ? R.layout.epgmaingriditemchannel_portrait : R.layout.epgmaingriditemchannel; }
	@Override
	public int getProgramLayoutId()	{ return isMobilePortrait() ? R.layout.epgmaingriditemprogram_portrait : R.layout.epgmaingriditemprogram; }

	public FSEPGMainItemAdapter(Activity pContext, int pLayoutResourceId, FSEPGItemColumn pColumn, boolean pIsMobilePortrait) {
		super(pContext, pLayoutResourceId, pColumn, pIsMobilePortrait);
	}
}
