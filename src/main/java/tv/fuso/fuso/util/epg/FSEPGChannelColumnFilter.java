/*
 * Keeps the set of EPG channel IDs the current user has chosen to show. The list comes from the
 * user's saved int list in FSSettings, stored under the user's name followed by
 * _channelFilterCondition. When nothing is saved, it comes from a comma-separated default string
 * resource instead. Edits change only the in-memory list until saveFilterCondition writes it back,
 * and removeFilterCondition deletes the saved copy so the next checkSavedList falls back to
 * defaults.
 */
package tv.fuso.fuso.util.epg;

import java.util.ArrayList;
import java.util.List;

import tv.fuso.fuso.R;
import tv.fuso.fuso.scene.FSBaseScene;
import tv.fuso.fuso.util.FSSettings;

public class FSEPGChannelColumnFilter {
	
	protected List<Integer> channelList;
	FSBaseScene currentActivity;
	

	public FSEPGChannelColumnFilter(FSBaseScene pActivity) {
		super();
		currentActivity = pActivity;
		channelList = new ArrayList<Integer>();
		
		// default channels for user
		checkSavedList();

	}
	

	// check if default list exists for user and load that
	public void checkSavedList() {
		// Cleared first so a reload replaces the current selection instead of appending to it.
		channelList.clear();
		List<Integer> tList = new ArrayList<Integer>();
		tList.addAll(FSSettings.GetIntList(currentActivity, "settings", currentActivity.getFsUser().getName() + "_channelFilterCondition"));
		// default list not saved, return XML list
		if(tList.size()>0) {
			channelList.addAll(tList);
		} else {
			String[] tDefIds = currentActivity.getString(R.string.epgchannelfilter_defchannels).split(",");
			for(int i=0; i<tDefIds.length; i++) {
				// Duplicates in the resource are skipped, e.g. 5,12,5 yields [5, 12]; each entry
				// must parse as an integer or Integer.valueOf throws NumberFormatException.
				if(!channelList.contains(Integer.valueOf(tDefIds[i]))) {
					channelList.add(Integer.valueOf(tDefIds[i]));
				}
			}
		}
	}
	

	
	
	// using channel yes/no?
	public boolean useChannel(int pId) {
		return channelList.contains(pId);
	}
	
	
	
	
	// add/remove channel
	public void setUseChannel(boolean pAdd, int pId) {
		if(pAdd) {
			if(!channelList.contains(pId)) {
				if(!channelList.contains(pId)) {
					channelList.add(pId);
				}
			}
		} else {
			// The Integer cast makes remove match by value; without it remove(int) would drop the
			// element at index pId.
			channelList.remove((Integer)pId);
		}
	}
	
	
	
	
	// user chose no channels??
	public boolean isChannelListEmpty() {
		return channelList.isEmpty();
	}
	
	
	
	
	
	// channel list saved??
	public boolean isChannelSaved() {
		boolean tResult = false;
		List<Integer> tList = new ArrayList<Integer>();
		tList.addAll(FSSettings.GetIntList(currentActivity, "settings", currentActivity.getFsUser().getName() + "_channelFilterCondition"));
		// An empty saved list counts as not saved, just as checkSavedList treats it.
		if(tList.size()>0) {
			tResult = true;
		}

		return tResult;
	}
	
	
	
	

	
	// save as default
	public void saveFilterCondition() {
		if(channelList != null) {
			FSSettings.SetIntList(currentActivity, "settings", currentActivity.getFsUser().getName() + "_channelFilterCondition", channelList);
		}
	}
	
	
	

	// procedure to remove default list 
	public void removeFilterCondition() {
		FSSettings.RemoveIntList(currentActivity, "settings", currentActivity.getFsUser().getName() + "_channelFilterCondition");
	}
	
	
	
}
