/*
 * Holds the program list of one EPG column and the paging, scroll, time range and query state
 * around it. itemsAll collects every FSEPGItem parsed from server pages, and items is the filtered
 * subset the column shows. LoadFromJSON reads a page response and appends its items through
 * setItems. It then enables the filter and calls checkWithFilter, which rebuilds items through the
 * channel filter, picks the program airing now as the scroll target and refreshes the linked
 * FSEPGItemColumn. getJSONStringColumnData and getAdditionalColumnData turn the collected data and
 * state into strings, and loadAdditionalColumnData reads that state back. The prev and next
 * helpers walk the filtered list by position.
 */
package tv.fuso.fuso.type.epg;

import android.util.Log;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tv.fuso.fuso.FusoMainActivity;
import tv.fuso.fuso.R;
import tv.fuso.fuso.item.epg.FSEPGItem;
import tv.fuso.fuso.item.epg.FSEPGItemColumn;
import tv.fuso.fuso.popup.epg.FSEPGColumnFilterPopup;
import tv.fuso.fuso.scene.FSBaseScene;
import tv.fuso.fuso.scene.epg.FSEPGMainScene;
import tv.fuso.fuso.type.FSMenuData;
import tv.fuso.fuso.util.FSSettings;
import tv.fuso.fuso.util.FSTime;
import tv.fuso.fuso.util.epg.FSEPGChannelColumnFilter;

@SuppressWarnings("unused")
public class FSEPGColumnData extends FSMenuData {
    boolean isBlank = false;    
	boolean start = false;
	
	int newItemCount= 0;
	/**
	 * page and maxPage come from the "Page" and "MaxPage" fields of the last response.
	 */
	int page = 1;
	int maxPage = 1;
	
    String channelImageUrl = null;
    String programImageUrl = null;

    boolean isLimitLess = false;
    /**
     * -1 means no page has been loaded yet. Every reset path sets it back to -1 and sets maxPage
     * back to 1.
     */
    int lastPage = -1;
    /**
     * The scroll position is saved and restored through the additional column data.
     * checkWithFilter moves it to the program airing now.
     */
    int firstVisiblePos = 0;
    int firstVisibleOffset = 0;
    
    boolean filterEnbaled = false;
    
    private FSTime startTime = null;
    private FSTime stopTime = null;
    /**
     * -1 means no channel. getAdditionalColumnData writes the id only when it is positive.
     */
    private long channelId = -1;
    
    private String queryString = null;
    
	public boolean isBlank() {
		return isBlank;
	}

	public void setBlank(boolean isBlank) {
		this.isBlank = isBlank;
	}

    private FSEPGItemColumn itemColumn;
    @SuppressWarnings("unused")
	private FSEPGChannelColumnFilter columnFilter = null;
    
    public FSEPGChannelColumnFilter getColumnFilter() {
		return columnFilter;
	}

	public void setColumnFilter(FSEPGChannelColumnFilter pColumnFilter) {
		columnFilter = pColumnFilter;
	}
    
    public String getQueryString() {
		return queryString;
	}

	public void setQueryString(String queryString) {
		this.queryString = queryString;
	}

	public long getChannelId() {
		return channelId;
	}

	public void setChannelId(long channelId) {
		this.channelId = channelId;
	}

	public FSTime getStartTime() {
		return startTime;
	}

	public void setStartTime(FSTime startTime) {
		this.startTime = startTime;
	}

	public FSTime getStopTime() {
		return stopTime;
	}

	public void setStopTime(FSTime stopTime) {
		this.stopTime = stopTime;
	}

	public String getChannelImageUrl() {
		return channelImageUrl;
	}

	public void setChannelImageUrl(String channelImageUrl) {
		this.channelImageUrl = channelImageUrl;
	}

	public String getProgramImageUrl() {
		return programImageUrl;
	}

	public void setProgramImageUrl(String programImageUrl) {
		this.programImageUrl = programImageUrl;
	}
    
    public boolean isFilterEnbaled() {
		return filterEnbaled;
	}

	/**
	 * When the flag is turned on for a non-guest user, with the menu filter state on and the EPG
	 * main scene current, the filter popup opens once per user name. The cast requires
	 * currentActivity to be a FusoMainActivity.
	 */
	public void setFilterEnbaled(boolean filterEnbaled) {
		this.filterEnbaled = filterEnbaled;
		
		if (this.filterEnbaled) {
	    	if (
	    			currentActivity != null
	    			&& (!currentActivity.getFsUser().isGuest())
					&&
					(
						((FusoMainActivity) currentActivity).getMenuFilterState()
						&& currentActivity.getCurrentScene() instanceof FSEPGMainScene
					)
				)
	    	{
		    	// The settings key is built per user, so a user named u1 uses "u1_firstStartEpg".
		    	// It defaults to true when it has never been written.
		    	boolean tFirstStartEpg = FSSettings.GetBoolean(currentActivity, "settings", currentActivity.getFsUser().getName() + "_" + "firstStartEpg", true);
		    	
		    	if (tFirstStartEpg) {
		    		// The key is set to false before the popup opens, so the popup never appears
		    		// again for that user.
		    		FSSettings.SetBoolean(currentActivity, "settings", currentActivity.getFsUser().getName() + "_" + "firstStartEpg", false);
		    		new FSEPGColumnFilterPopup(currentActivity);
		    	}
	    	}
		}
	}

	public int getFirstVisiblePos() {
		return firstVisiblePos;
	}

	public void setFirstVisiblePos(int firstVisiblePos) {
		this.firstVisiblePos = firstVisiblePos;
	}

	public int getFirstVisibleOffset() {
		return firstVisibleOffset;
	}

	public void setFirstVisibleOffset(int firstVisibleOffset) {
		this.firstVisibleOffset = firstVisibleOffset;
	}
	
	public boolean getLimitLess() {
		return isLimitLess;
	}

	public void setLimitLess(boolean isLimitLess) {
		this.isLimitLess = isLimitLess;
	}
	
	@SuppressWarnings("unchecked")
	public void ResetData(FSBaseScene pActivity) {
    	columnFilter = new FSEPGChannelColumnFilter(pActivity);
    	itemsAll = new ArrayList<FSEPGItem>();
    	items = new ArrayList<FSEPGItem>();
    	
    	lastPage = -1;
    	maxPage = 1;
	}
	
	@SuppressWarnings("unchecked")
	public FSEPGColumnData(FSBaseScene pActivity) {
		super(pActivity);
    	// Every other constructor chains here, so itemsAll, items and columnFilter are never null
    	// after construction.
    	columnFilter = new FSEPGChannelColumnFilter(pActivity);
    	itemsAll = new ArrayList<FSEPGItem>();
    	items = new ArrayList<FSEPGItem>();
    	
    	lastPage = -1;
    	maxPage = 1;
    }
    
    public FSEPGColumnData(FSBaseScene pActivity, String tMethod, long pChannelId, long pStart, long pStop) {
    	this(pActivity);
    	
    	this.channelId = pChannelId;
    	// pStart and pStop are epoch milliseconds. The same tMethod is used as both the method
    	// type and the sub-method type.
    	this.startTime = new FSTime(currentActivity, new Date(pStart));
    	this.stopTime = new FSTime(currentActivity, new Date(pStop));
    	
    	setMethodType(tMethod);
    	setSubMethodType(tMethod);
    }
    
    public FSEPGColumnData(FSBaseScene pActivity, String tMethod, String tType, String tTitle, String tQueryString) {
    	this(pActivity);
    	
    	this.lastPage = -1;
    	this.maxPage = 1;

    	setMethodType(tMethod);
    	setSubMethodType(tMethod);
    	
    	setType(tType);
    	setTitle(tTitle);
    	
    	queryString = tQueryString;
    }
    
    public FSEPGColumnData(FSBaseScene pActivity, String pJSONString) throws JSONException {
    	this(pActivity);

		JSONObject pJSON;
		// A string that is not valid JSON throws here, before any field is set.
		pJSON = new JSONObject(pJSONString);
		
        setFromJSON(pJSON);
    }
    
    public FSEPGColumnData(FSBaseScene pActivity, FSMenuData pMenuData) {
    	this(pActivity);
    	this.setFromMenuData(pMenuData);
    }
    
	/**
	 * Returns "{}" when LoadFromJSON has never stored a response. Otherwise it writes the JSON of
	 * every item in itemsAll, not just the filtered ones, into the stored response under "Item".
	 * That replaces the page's own array, so the string holds every page collected so far. Items
	 * without JSON data are skipped.
	 */
	public String getJSONStringColumnData() {
		String jsonStringData = "";
		
		if (jsonColumnData != null) {		
			JSONArray tItems = new JSONArray();
    		
    		if (itemsAll != null && itemsAll.size() > 0) {
    			for(int i = 0 ; i < itemsAll.size(); i++) {
    				if (itemsAll.get(i).getJSONData() != null) {
	    				try {
							tItems.put(itemsAll.get(i).getJSONData());
						} catch (Exception e) {
	    					Log.d("getJSONColumnData - itemsAll.get(" + i + ")", "Exception  e - " + e);
						}
    				}
    			}
    		}
    		
    		try {
    			jsonColumnData.put("Item", tItems);
			} catch (Exception e) {
				Log.d("getJSONColumnData - itemsAll", "Exception  e - " + e);
			}
    		
    		jsonStringData = jsonColumnData.toString();
		} else {
			jsonStringData = (new JSONObject()).toString();
		}
		
		return jsonStringData;
	}
	
	/**
	 * lastPage, the scroll fields, filterEnbaled and isLimitLess are always written. The times are
	 * written as epoch milliseconds only when set, channelId only when positive, and queryString
	 * only when it is not null. The keys match the ones loadAdditionalColumnData reads.
	 */
	public String getAdditionalColumnData() {
		JSONObject tObj = new JSONObject();
		
		try {
			tObj.put("lastPage", lastPage);
		} catch (Exception e) {
			Log.d("getAdditionalColumnData - lastPage", "Exception e - " + e);
		}
		
		try {
			tObj.put("firstVisiblePos", firstVisiblePos);
		} catch (Exception e) {
			Log.d("getAdditionalColumnData - firstVisiblePos", "Exception e - " + e);
		}
		
		try {
			tObj.put("firstVisibleOffset", firstVisibleOffset);
		} catch (Exception e) {
			Log.d("getAdditionalColumnData - firstVisibleOffset", "Exception e - " + e);
		}
		
		try {
			tObj.put("filterEnbaled", filterEnbaled);
		} catch (Exception e) {
			Log.d("getAdditionalColumnData - filterEnbaled", "Exception e - " + e);
		}

		if (startTime != null) {
			try {
				tObj.put("startTime", startTime.getpDate().getTime());
			} catch (JSONException e) {
				Log.e("getAdditionalColumnData", "ERROR: " + e.getMessage());
				e.printStackTrace();
			}
		}

		if (stopTime != null) {
			try {
				tObj.put("stopTime", stopTime.getpDate().getTime());
			} catch (JSONException e) {
				Log.e("getAdditionalColumnData", "ERROR: " + e.getMessage());
				e.printStackTrace();
			}
		}
		
		if (channelId > 0) {
			try {
				tObj.put("channelId", channelId);
			} catch (JSONException e) {
				Log.e("getAdditionalColumnData", "ERROR: " + e.getMessage());
				e.printStackTrace();
			}
		}
		
		if (queryString != null) {
			try {
				tObj.put("queryString", queryString);
			} catch (JSONException e) {
				Log.e("getAdditionalColumnData", "ERROR: " + e.getMessage());
				e.printStackTrace();
			}
		}
		
		try {
			tObj.put("isLimitLess", isLimitLess);
		} catch (JSONException e) {
			Log.e("getAdditionalColumnData", "ERROR: " + e.getMessage());
			e.printStackTrace();
		}
		
		return tObj.toString();
	}
	
	/**
	 * A string that does not parse changes nothing. Each key is read on its own, so a missing key
	 * is logged and its field keeps its current value; an absent "startTime" leaves the previous
	 * startTime in place.
	 */
	public void loadAdditionalColumnData(String pJsonData) {
		JSONObject tObj = null;
		
		try {
			tObj = new JSONObject(pJsonData);
		} catch (Exception e) {
			Log.d("loadAdditionalColumnData - pJsonData", "Exception e - " + e);
		}
		
		if (tObj != null) {
			try {
				lastPage = tObj.getInt("lastPage");
			} catch (Exception e) {
				Log.d("loadAdditionalColumnData - lastPage", "Exception e - " + e);
			}
			
			try {
				firstVisiblePos = tObj.getInt("firstVisiblePos");
			} catch (Exception e) {
				Log.d("loadAdditionalColumnData - firstVisiblePos", "Exception e - " + e);				
			}
			
			try {
				firstVisibleOffset = tObj.getInt("firstVisibleOffset");
			} catch (Exception e) {
				Log.d("loadAdditionalColumnData - firstVisibleOffset", "Exception e - " + e);
			}
			
			try {
				filterEnbaled = tObj.getBoolean("filterEnbaled");
			} catch (Exception e) {
				Log.d("loadAdditionalColumnData - filterEnbaled", "Exception e - " + e);
			}
			
            try {
            	startTime = new FSTime(currentActivity, new Date(tObj.getLong("startTime")));
            }
            catch (JSONException e) {
            	Log.e( "loadAdditionalColumnData", "startTime - " + e.getMessage());
            	e.printStackTrace();
            }
			
            try {
            	stopTime = new FSTime(currentActivity, new Date(tObj.getLong("stopTime")));
            }
            catch (JSONException e) {
            	Log.e( "loadAdditionalColumnData", "stopTime - " + e.getMessage());
            	e.printStackTrace();
            }
            
            try {
            	channelId = tObj.getInt("channelId");
            }
            catch (JSONException e) {
            	Log.e( "loadAdditionalColumnData", "channelId - " + e.getMessage());
            	e.printStackTrace();
            }
            
            try {
            	queryString = tObj.getString("queryString");
            }
            catch (JSONException e) {
            	Log.e( "loadAdditionalColumnData", "queryString - " + e.getMessage());
            	e.printStackTrace();
            }
            
            try {
            	isLimitLess = tObj.getBoolean("isLimitLess");
            }
            catch (JSONException e) {
            	Log.e( "loadAdditionalColumnData", "isLimitLess - " + e.getMessage());
            	e.printStackTrace();
            }
		}
	}
	
	public int getNewItemCount() {
		return newItemCount;
	}

	public void setNewItemCount(int pNewItemCount) {
		this.newItemCount = pNewItemCount;
	}
	
	public int getLastPage() {
		return lastPage;
	}

	public void setLastPage(int pLastPage) {
		this.lastPage = pLastPage;
	}

	public int getMaxPage() {
		return maxPage;
	}

	public void setMaxPage(int pMaxPage) {
		this.maxPage = pMaxPage;
	}

	public int getPage() {
		return page;
	}

	public void setPage(int pPage) {
		this.page = pPage;
	}

	public ArrayList<FSEPGItem> getItems() {
		return items;
	}
	
	public ArrayList<FSEPGItem> getItemsAll() {
		return itemsAll;
	}
	
	/**
	 * Fresh data (lastPage -1, maxPage 1) gives 0 < 1, which is true. With lastPage 2 and maxPage
	 * 3 it gives 3 < 3, which is false.
	 */
	public boolean isMorePage() {
		return (lastPage + 1) < maxPage;
	}
	
	/**
	 * lastPage 2 gives 1 > 0, which is true. lastPage 1 or -1 gives false.
	 */
	public boolean isPrevPage() {
		return (lastPage - 1) > 0;
	}
    
    public FSEPGItemColumn getItemColumn() {
		return itemColumn;
	}

	public void setItemColumn(FSEPGItemColumn pItemColumn) {
        setItemColumn(pItemColumn, false);
	}
	
	/**
	 * Passing null unlinks the previously held column by setting its column data to null. A new
	 * column is pointed back at this object only when pLink is true; the one-argument form passes
	 * false.
	 */
	public void setItemColumn(FSEPGItemColumn pItemColumn, boolean pLink) {
        FSEPGItemColumn tItemColumn = itemColumn;
        itemColumn = pItemColumn;
        if (itemColumn == null) {
        	if (tItemColumn != null) {
        		tItemColumn.setColumnData(null);
        	}
        } else if (pLink) {
        	itemColumn.setColumnData(this);
        }
	}

	/**
	 * jsonColumnData is the last response given to LoadFromJSON. itemsAll only grows through
	 * setItems, and items is rebuilt from it by checkWithFilter.
	 */
	private JSONObject jsonColumnData = null;
    private ArrayList<FSEPGItem> itemsAll;
    private ArrayList<FSEPGItem> items;
	
	/**
	 * Appends without clearing, so successive pages pile up in itemsAll. A null array is ignored,
	 * and an entry that fails to parse is logged and skipped. items stays unchanged until
	 * checkWithFilter runs.
	 */
	public void setItems(JSONArray pJSONArray) {
		if (pJSONArray != null) {
			for (int index = 0; index < pJSONArray.length(); index++) {
			    try {
			    	FSEPGItem tItem = new FSEPGItem((FusoMainActivity) currentActivity, pJSONArray.getJSONObject(index), this);
					itemsAll.add(tItem);					
			    } catch (JSONException e) {
	            	Log.e( "FSColumnData setItems()", "ERROR: " + e.getMessage());
	                e.printStackTrace();
	            }
			}
		}
	}
	
	/**
	 * Keeps the order of itemsAll and only the items whose channel passes the filter. The
	 * airing-now check runs only when both times are set and the item has a program; other passing
	 * items are added without it.
	 */
	public void checkWithFilter(boolean pUpdate, boolean pSave) {
		items.clear();
		
		int tScrollTo = 0;
		
		for(int i = 0 ; i < itemsAll.size(); i++) {
			if (columnFilter.useChannel(itemsAll.get(i).getSearchItem().getChannel().getId())) {
				if (startTime != null && stopTime != null && itemsAll.get(i).getSearchItem().getProgram() != null) {
					items.add(itemsAll.get(i));
					
					// Запомнить позицию передачи, которая идёт сейчас
					if (
						   itemsAll.get(i).getSearchItem().getProgram().getStartDate().getTime() <= (new Date()).getTime() 
						&& (new Date()).getTime() <= itemsAll.get(i).getSearchItem().getProgram().getStopDate().getTime()
					) {
						// A later match overwrites an earlier one, so the last program airing now
						// wins. For a filtered list [A, B, C] where only B is airing, the target
						// is 1.
						tScrollTo = items.size() - 1;
					}
				} else {
					items.add(itemsAll.get(i));
				}
			}
		}
		
		if (pSave) {
			columnFilter.saveFilterCondition();
		}
		
		// A program airing now at position 0 leaves tScrollTo at 0, so the position is reset only
		// when pUpdate is true.
		if (pUpdate || tScrollTo > 0) {
			setFirstVisibleOffset(0);
			setFirstVisiblePos(tScrollTo);
		}
		
		// Without a list view only the stored position changes, and the column can restore it
		// later from firstVisiblePos.
		if (itemColumn != null && itemColumn.getListView() != null) {
			itemColumn.Update();
			
			if (pUpdate || tScrollTo > 0) {
				itemColumn.getListView().setSelectionFromTop(tScrollTo, 0);
			}
		}
	}
	
	/**
	 * Gives the position in the filtered list, or -1 when pItem is null or not shown.
	 */
	public int getItemIndex(FSEPGItem pItem) {
		int tId = -1;
		
		if (pItem != null) {
			tId = items.indexOf(pItem);
		}
		
		return tId;
	}
	
	/**
	 * Returns the first shown item whose channel id equals pId, or null when none does.
	 */
	public FSEPGItem getItemByIndex(int pId) {
		FSEPGItem tItem = null;
		
		for (int i = 0; i < items.size(); i++) {
			if (items.get(i).getSearchItem().getChannel().getId() == pId) {
				tItem = items.get(i);
				break;
			}
		}
		
		return tItem;
	}
	
	public FSEPGItem getPrevItem(FSEPGItem pItem) {
		FSEPGItem tItem = null;
		
		if (pItem != null) {
			// An item that is absent gives -1 - 1 = -2, and the first item gives -1, so both
			// return null.
			int tIndex = items.indexOf(pItem) - 1;
			
			if (tIndex >= 0) {
				tItem = items.get(tIndex);
			}
		}
		
		return tItem; 
	}
	
	public FSEPGItem getPrevItem(FSEPGItem pItem, ArrayList<String> filter) {
		FSEPGItem tItem = null;
		
		if (pItem != null) {
			
			if (filter == null || filter.size() == 0) {
				tItem = getPrevItem(pItem);
			} else {
				// Scans backwards for the nearest item whose search type equals any filter entry,
				// and returns null when none is found. A null or empty filter falls back to plain
				// previous-item lookup.
				int tIndex = items.indexOf(pItem) - 1;
				
				for (int iIndex = tIndex; iIndex >= 0; iIndex--) {
					tItem = items.get(iIndex);
					for (int i = 0; i < filter.size(); i++) {
						if (tItem.getSearchItem().getType().equals(filter.get(i))) {
							return tItem;
						}
					}
				}
				
				tItem = null;
			}
		}
		
		return tItem; 
	}
	
	public FSEPGItem getNextItem(FSEPGItem pItem) {
		FSEPGItem tItem = null;
		
		if (pItem != null) {
			// An item that is absent gives indexOf -1, which makes the index 0, so the first shown
			// item is returned.
			int tIndex = items.indexOf(pItem) + 1;
			
			if (tIndex < items.size()) {
				tItem = items.get(tIndex);	
			}
		}
		
		return tItem;
	}
	
	public FSEPGItem getNextItem(FSEPGItem pItem, ArrayList<String> filter) {
		FSEPGItem tItem = null;
		
		if (filter == null || filter.size() == 0) {
			tItem = getNextItem(pItem);
		} else {
			// pItem is not null-checked here. A null or absent pItem gives indexOf -1, so the scan
			// for a matching type starts at index 0.
			int tIndex = items.indexOf(pItem) + 1;
			
			for (int iIndex = tIndex; iIndex < items.size(); iIndex++) {
				tItem = items.get(iIndex);
				for (int i = 0; i < filter.size(); i++) {
					if (tItem.getSearchItem().getType().equals(filter.get(i))) {
						return tItem;
					}
				}
			}
			
			tItem = null;
		}
		
		return tItem;
	}
	
	@Override
    public void setFromMenuData(FSMenuData pMenuData) {
    	if (pMenuData != null) {
    		this.lastPage = -1;
    		this.maxPage = 1;
    		super.setFromMenuData(pMenuData);
    	}
    }

    @Override
    public void setFromJSON(JSONObject pJSON) {
        if (pJSON != null) {
    		this.lastPage = -1;
    		this.maxPage = 1;
            super.setFromJSON(pJSON);
        }
    }
	
    /**
     * Invalid JSON throws before the stored response changes. After that, each field is read on
     * its own and a failure is only logged.
     */
    public void LoadFromJSON(String pJSONString) throws JSONException {
		JSONObject tJSON;
		tJSON = new JSONObject(pJSONString);
		this.jsonColumnData = tJSON;
		
		try {
			if (!tJSON.isNull("Page")) {           		
				this.setPage(tJSON.getInt("Page"));
				
				Log.e("fuso", "FSColumnData.LoadFromJSON() - Page = " + page);
			}
        }
        catch (JSONException e) {
        	Log.e("fuso", "FSColumnData.LoadFromJSON() - MaxPage - ERROR: " + e.getMessage());
        }
		
		try {
			if (!tJSON.isNull("MaxPage")) {           		
				this.setMaxPage(tJSON.getInt("MaxPage"));
				
				Log.e("fuso", "FSColumnData.LoadFromJSON() - MaxPage = " + maxPage);
			}
        }
        catch (JSONException e) {
        	Log.e("fuso", "FSColumnData.LoadFromJSON() - MaxPage - ERROR: " + e.getMessage());
        }
        
		try {
			if (!tJSON.isNull("ChannelImageUrl")) {
				this.setChannelImageUrl(tJSON.getString("ChannelImageUrl"));
				
				Log.e("fuso", "FSColumnData.LoadFromJSON() - ChannelImageUrl = " + channelImageUrl);
			}
        }
		catch (JSONException e) {
        	Log.e("fuso", "FSColumnData.LoadFromJSON() - ChannelImageUrl - ERROR: " + e.getMessage());
        }
        
		try {
			if (!tJSON.isNull("ProgramImageUrl")) {
				this.setProgramImageUrl(tJSON.getString("ProgramImageUrl"));
				
				Log.e("fuso", "FSColumnData.LoadFromJSON() - ProgramImageUrl = " + programImageUrl);
			}
        }
		catch (JSONException e) {
        	Log.e("fuso", "FSColumnData.LoadFromJSON() - ProgramImageUrl - ERROR: " + e.getMessage());
        }
		
		try {
			if (!tJSON.isNull("Item")) {           		
				JSONArray tItems = tJSON.getJSONArray("Item");
				if (tItems.length() == 0) {
					Log.e("fuso", "FSColumnData.LoadFromJSON() - tmpItems.length() == 0");
					
					// An empty page shows the empty state and stops the loading indicator only
					// when lastPage is 0 and maxPage is not 1. The column is refreshed either way.
					if (
						this.getLastPage() == 0
						&& this.getMaxPage() != 1
					) {
						if (itemColumn != null && itemColumn.getListView() != null) {
			        		itemColumn.setEmptyState();
			        		itemColumn.setLoadingMoreState(false, null);
			        	}
					}
					
					if (itemColumn != null) {
						itemColumn.Update();
					}
				} else {
					// Turning the filter on can open the first-start popup, and checkWithFilter
					// then rebuilds the shown list from every page collected so far.
					this.setItems(tItems);
					
					// Выставить флаг применения фильтра
					this.setFilterEnbaled(true);
				
					// Применить фильтр и отфильтровать данные
					this.checkWithFilter(false, false);
				}
			}
        }
        catch (Exception e) {
        	// Any exception while handling items, including one from the filter step, shows the
        	// empty state and a service-failure toast when a list view exists.
        	Log.e("fuso", "FSColumnData.LoadFromJSON() - Item - ERROR: " + e.getMessage());
        	
        	try {
				if (itemColumn != null && itemColumn.getListView() != null) {
					itemColumn.setEmptyState();
					itemColumn.setLoadingMoreState(false, null);
					
					currentActivity.getSafeToast().show(R.string.def_service_fail);
				}
			} catch (Exception e1) {
				Log.e("fuso", "FSColumnData.LoadFromJSON() - ERROR: " + e1);
			}
        }
    }
}
