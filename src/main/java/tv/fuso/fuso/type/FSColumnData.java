/*
 * Holds the state of one content column and turns server responses into a filtered item list.
 * LoadFromJSON parses a response into the title, paging and ad fields, brands and the all-items
 * list, then checkWithFilter copies the items that pass the column filter into the visible list.
 * The visible list is what the index and previous/next lookups walk. getJSONStringColumnData
 * rebuilds the response text from the current items, and getAdditionalColumnData and
 * loadAdditionalColumnData save and restore paging, scroll, filter and query state as a small JSON
 * string. A linked FSItemColumn is refreshed after each filter pass.
 */
package tv.fuso.fuso.type;

import android.util.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tv.fuso.fuso.FusoMainActivity;
import tv.fuso.fuso.R;
import tv.fuso.fuso.item.FSItem;
import tv.fuso.fuso.item.FSItemColumn;
import tv.fuso.fuso.scene.FSBaseScene;
import tv.fuso.fuso.util.FSColumnFilter;

public class FSColumnData extends FSMenuData
{
	/**
	 * Only stored and returned by the accessors below; nothing else in this class reads it.
	 */
	boolean isBlank = false;
		
	public boolean isBlank() {
		return isBlank;
	}

	public void setBlank(boolean isBlank) {
		this.isBlank = isBlank;
	}

	boolean start = false;
	boolean hasAd = false;
	
	private String premiumStatus = null;
	int newItemCount = 0;
	/**
	 * maxPage and lastPage drive isMorePage and isPrevPage; the starting pair (-1, 1) makes
	 * isMorePage true, since 0 < 1.
	 */
	int maxPage = 1;
	String description = null;
	/**
	 * Saved by getAdditionalColumnData, rebuilt by loadAdditionalColumnData, and set to null by
	 * setFromJSON, setFromMenuData and failed restores.
	 */
	List<NameValuePair> query = null;
	int lastPage = -1;
	/**
	 * This and firstVisibleOffset are reset to 0 when checkWithFilter runs with pUpdate true.
	 */
	int firstVisiblePos = 0;
	int firstVisibleOffset = 0;
	/**
	 * Set to true by LoadFromJSON once a non-empty item array has been loaded; it gates the second
	 * filter pass after user data is applied.
	 */
	boolean filterEnbaled = false;
	public FSColumnFilter getColumnFilter() {
		return columnFilter;
	}

	public void setColumnFilter(FSColumnFilter pColumnFilter) {
		this.columnFilter = pColumnFilter;
	}

	/**
	 * Supplies the seven flags read by checkWithFilter; ResetData replaces it with a fresh
	 * instance.
	 */
	private FSColumnFilter columnFilter = null;

	public boolean isFilterEnbaled() {
		return filterEnbaled;
	}

	public void setFilterEnbaled(boolean filterEnbaled) {
		this.filterEnbaled = filterEnbaled;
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

	/**
	 * The last response parsed by LoadFromJSON; getJSONStringColumnData overwrites its "Item"
	 * array, and "{}" is returned while it is null.
	 */
	private JSONObject jsonColumnData = null;
	Vector<FSBrand> brand;
	/**
	 * Every item parsed so far; setItems only appends, so repeated loads accumulate until
	 * ResetData or a new instance.
	 */
	private ArrayList<FSItem> itemsAll=null;

	/**
	 * Replaces the filter, brands and both item lists and restarts paging; query, scroll position,
	 * filterEnbaled, jsonColumnData and the linked column are kept.
	 */
	public void ResetData(FSBaseScene pActivity)
	{
		columnFilter = new FSColumnFilter(pActivity);
		brand = new Vector<FSBrand>();
		itemsAll = new ArrayList<FSItem>();

		items = new ArrayList<FSItem>();

		lastPage = -1;
		maxPage = 1;
	}
	/**
	 * The filtered subset that checkWithFilter rebuilds; getItemIndex, getPrevItem and getNextItem
	 * search this list, not itemsAll.
	 */
	private ArrayList<FSItem> items=null;

	/**
	 * Creates every container up front, so setBrand, setItems and checkWithFilter can add to them
	 * without null checks.
	 */
	public FSColumnData(FSBaseScene pActivity)
	{
		super(pActivity);

		columnFilter = new FSColumnFilter(pActivity);
		brand = new Vector<FSBrand>();
		itemsAll = new ArrayList<FSItem>();

		items = new ArrayList<FSItem>();
	}

	/**
	 * The same method string is given to both setMethodType and setSubMethodType; itemId comes
	 * from the superclass.
	 */
	public FSColumnData(FSBaseScene pActivity, String tMethod, String tType, String tTitle, String tId, List<NameValuePair> tQuery)
	{
		this(pActivity);
		this.lastPage = -1;
		this.maxPage = 1;
		setMethodType(tMethod);
		setSubMethodType(tMethod);
		setType(tType);
		setTitle(tTitle);
		itemId = tId;
		query = tQuery;
	}
	
	/**
	 * A malformed string throws JSONException before setFromJSON runs.
	 */
	public FSColumnData(FSBaseScene pActivity, String pJSONString) throws JSONException
	{
		this(pActivity);

		JSONObject pJSON = new JSONObject(pJSONString);
		
		setFromJSON(pJSON);
	}
	
	public FSColumnData(FSBaseScene pActivity, JSONObject pJSON)
	{
		this(pActivity);

		setFromJSON(pJSON);
	}
	
	public FSColumnData(FSBaseScene pActivity, FSMenuData pMenuData)
	{
		this(pActivity);

		setFromMenuData(pMenuData);
	}
	
	/**
	 * Writing the "Item" array changes jsonColumnData itself, so later calls see the replaced
	 * array; items whose JSON data is null are left out.
	 */
	public String getJSONStringColumnData()
	{
		String tResult;
		if(jsonColumnData != null)
		{
			// replace the item array with the current item data
			JSONArray tItems = new JSONArray();

			if(itemsAll != null && itemsAll.size() > 0)
			{
				for (int i=0; i<itemsAll.size(); i++) 
				{
					if(itemsAll.get(i).getJSONData() != null)
					{
						try
						{
							tItems.put(itemsAll.get(i).getJSONData());
						}
						catch (Exception e)
						{
							Log.d("getJSONColumnData - itemsAll.get("+i+")", "Exception  e - "+e);
						}
					}
				}
			}
			
			try
			{
				jsonColumnData.put("Item", tItems);
			}
			catch (Exception e)
			{
				Log.d("getJSONColumnData - itemsAll", "Exception  e - "+e);
			}

			tResult = jsonColumnData.toString();
		}
		else
		{
			tResult = new JSONObject().toString();
		}

		return tResult;
	}
	
	/**
	 * Query pairs are written only when the list is non-empty, so restoring the result of an empty
	 * or null query sets query back to null.
	 */
	public String getAdditionalColumnData()
	{
		JSONObject tObj = new JSONObject();
		
		try
		{
			tObj.put("lastPage", lastPage);
		}
		catch (Exception e)
		{
			Log.d("getAdditionalColumnData - lastPage", "Exception e - "+e);
		}
		
		try 
		{
			tObj.put("firstVisiblePos", firstVisiblePos);
		} 
		catch (Exception e)
		{
			Log.d("getAdditionalColumnData - firstVisiblePos", "Exception e - "+e);
		}

		try 
		{
			tObj.put("firstVisibleOffset", firstVisibleOffset);
		} 
		catch (Exception e)
		{
			Log.d("getAdditionalColumnData - firstVisibleOffset", "Exception e - "+e);
		}

		try 
		{
			tObj.put("filterEnbaled", filterEnbaled);
		} 
		catch (Exception e)
		{
			Log.d("getAdditionalColumnData - filterEnbaled", "Exception e - "+e);
		}

		try
		{
			tObj.put("lastPage", lastPage);
		}
		catch (Exception e)
		{
			Log.d("getAdditionalColumnData - lastPage", "Exception e - "+e);
		}

		// each query pair is stored as {"<index>": {"<name>": "<value>"}}
		JSONObject tQueries = new JSONObject();
		
		// Example: pairs (page, 2) and (sort, new) give "query": {"0": {"page": "2"}, "1":
		// {"sort": "new"}}.
		if (query != null && query.size() > 0) 
		{
			for (int i=0; i<query.size(); i++)
			{
				JSONObject tQuery = null;
				try
				{
					tQuery = new JSONObject().put(query.get(i).getName(), query.get(i).getValue());
					tQueries.put(""+i, tQuery);
				}
				catch (Exception e)
				{
					Log.d("getAdditionalColumnData - query("+i+")", "Exception e - "+e);
				}
			}
			try
			{
				tObj.put("query", tQueries);
			}
			catch (Exception e)
			{
				Log.d("getAdditionalColumnData - query", "Exception e - "+e);
			}
		}

		String tResult = "";
		
		tResult = tObj.toString();
		return tResult;
	}
	
	/**
	 * Each field is read in its own try, so a missing or mistyped key leaves that field at its
	 * current value while the others still load.
	 */
	public void loadAdditionalColumnData(String pJsonData)
	{
		JSONObject tObj = null;
		try
		{
			tObj = new JSONObject(pJsonData);
		}
		catch (Exception e)
		{
			Log.d("loadAdditionalColumnData - pJsonData", "Exception e - "+e);
		}
		
		if (tObj != null)
		{
			try
			{
				lastPage = tObj.getInt("lastPage");
			}
			catch (Exception e)
			{
				Log.d("loadAdditionalColumnData - lastPage", "Exception e - "+e);
			}
			
			try
			{
				firstVisiblePos = tObj.getInt("firstVisiblePos");
			}
			catch (Exception e)
			{
				Log.d("loadAdditionalColumnData - firstVisiblePos", "Exception e - "+e);
			}

			try
			{
				firstVisibleOffset = tObj.getInt("firstVisibleOffset");
			}
			catch (Exception e)
			{
				Log.d("loadAdditionalColumnData - firstVisibleOffset", "Exception e - "+e);
			}

			try
			{
				filterEnbaled = tObj.getBoolean("filterEnbaled");
			}
			catch (Exception e)
			{
				Log.d("loadAdditionalColumnData - filterEnbaled", "Exception e - "+e);
			}

			JSONObject tQueries = null;

			try
			{
				tQueries = tObj.getJSONObject("query");
			}
			catch (Exception e)
			{
				Log.d("loadAdditionalColumnData - query", "Exception e - "+e);
			}

			// The index keys only separate the entries; pairs are appended in the order keys()
			// yields them, and the key text itself is not used.
			if (tQueries != null)
			{
				query = new ArrayList<NameValuePair>();
				Iterator<String> tKeys = tQueries.keys();
				while (tKeys.hasNext()) 
				{
					String tKey = (String)tKeys.next();
					
					JSONObject tQuery = null;
					
					try
					{
						tQuery = tQueries.getJSONObject(tKey);
					}
					catch (Exception e)
					{
						Log.d("loadAdditionalColumnData - tQueries.getJSONObject(tKey)", "tKey == "+tKey);
					}
					
					if (tQuery != null)
					{
						// Every name in an inner object becomes its own pair, though
						// getAdditionalColumnData writes one name per index.
						Iterator<String> tQueryKeys = tQuery.keys();
						while (tQueryKeys.hasNext())
						{
							String tQueryName = null;
							String tQueryValue = null;
							try
							{
								// The name is taken before getString so the log can show it; when
								// getString fails the value stays null and the pair is skipped.
								tQueryName = tQueryKeys.next();
								tQueryValue = tQuery.getString(tQueryName);
							}
							catch (JSONException e)
							{
								Log.d("loadAdditionalColumnData - tQuery.getString(tQueryName)", "tQueryName == "+tQueryName);
							}
							
							if (tQueryName != null && tQueryValue != null)
							{
								query.add(new BasicNameValuePair(tQueryName, tQueryValue));
							}
						}
					}
					else
					{
						Log.d("loadAdditionalColumnData - tQueries.getJSONObject(tKey)", "tKey == "+tKey+" JSON == null");
					}
				}
			}
			else
			{
				Log.d("loadAdditionalColumnData - tQueries", "JSON == null");
				query = null;
			}
		}
		else
		{
			// An unparsable string clears only the query; paging, scroll and filter fields keep
			// their values.
			Log.d("loadAdditionalColumnData - pJsonData", "JSON == null");
			query = null;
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

	public boolean isHasAd() {
		return hasAd;
	}

	public void setHasAd(boolean pHasAd) {
		this.hasAd = pHasAd;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String pDescription) {
		this.description = pDescription;
	}


    /**
     * Returned as Object, so callers must cast it to List<NameValuePair>; it may be null.
     */
    public Object getQuery()
    {
        return query;
    }

	public String getPremiumStatus() {
		return premiumStatus;
	}

	public void setPremiumStatus(String pPremiumStatus) {
		this.premiumStatus = pPremiumStatus;
	}

	public ArrayList<FSItem> getItems() {
		return items;
	}

	public ArrayList<FSItem> getItemsAll() {
		return itemsAll;
	}


	/**
	 * Example: lastPage 2 and maxPage 4 give 3 < 4, so true; at lastPage 3 it becomes 4 < 4,
	 * false.
	 */
	public boolean isMorePage()
	{
		return (lastPage + 1) < maxPage;
	}
	
	/**
	 * True only when lastPage is 2 or more; at lastPage 1 the test is 0 > 0, false.
	 */
	public boolean isPrevPage()
	{
		return (lastPage - 1) > 0;
	}

	private FSItemColumn itemColumn;
	
	public FSItemColumn getItemColumn() {
		return itemColumn;
	}

	public void setItemColumn(FSItemColumn pItemColumn)
	{
		setItemColumn(pItemColumn, false);
	}
	
	/**
	 * Passing null unlinks the previous column's back-reference; a new non-null column gets a
	 * back-reference only when pLink is true, and the column it replaces is not unlinked.
	 */
	public void setItemColumn(FSItemColumn pItemColumn, boolean pLink)
	{
		FSItemColumn tItemColumn = itemColumn;
		
		itemColumn = pItemColumn;
		
		if(itemColumn == null)
		{
			if(tItemColumn != null)
				tItemColumn.setColumnData(null);
		}
		else
		{
			if(pLink)
				itemColumn.setColumnData(this);
		}
	}

	/**
	 * Appends to any brands already held; an entry that fails to parse is logged and skipped
	 * without stopping the loop.
	 */
	public void setBrand(JSONArray pJSONArray)
	{
		if(pJSONArray != null)
		{
			for (int index=0; index<pJSONArray.length(); index++)
			{
				try
				{
					brand.add(new FSBrand(pJSONArray.getJSONObject(index)));
				}
				catch (JSONException e)
				{
					Log.e("FSColumnData setBrand()", "ERROR: " + e.getMessage());
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Linear scan that returns the first brand with a matching id, or null when there is none.
	 */
	public FSBrand getBrandById(int pId)
	{
		if(this.brand != null && this.brand.size() > 0)
		{
			for (int i=0; i<brand.size(); i++)
			{
				if(brand.get(i).id == pId)
				{
					return brand.get(i);
				}
			}
		}
		
		return null;
		
	}
	/**
	 * The cast to FusoMainActivity is not caught here; when called from LoadFromJSON, its outer
	 * catch turns any failure into the empty-state path. Only itemsAll grows here; items changes
	 * on the next checkWithFilter.
	 */
	public void setItems(JSONArray pJSONArray)
	{
		if(pJSONArray != null)
		{
			for (int index=0; index<pJSONArray.length(); index++)
			{
				try
				{
					FSItem tItem = new FSItem((FusoMainActivity)currentActivity, pJSONArray.getJSONObject(index), this);
					itemsAll.add(tItem);
				}
				catch (JSONException e)
				{
					Log.e("FSColumnData setItems()", "ERROR: " + e.getMessage());
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * An item is tested only by the first branch whose type and status condition holds. Types
	 * starting with "a" are never added. An item without media is added whenever its branch's flag
	 * is on. Otherwise the first media entry decides HD or SD, and the view position decides the
	 * watch state.
	 */
	public void checkWithFilter(boolean pUpdate)
	{
		items.clear();
		
		boolean tPremium = columnFilter.usePremium();
		boolean tVideo = columnFilter.useVideo();
		boolean tHD = columnFilter.useHD();
		boolean tSD = columnFilter.useSD();
		boolean tNotWatched = columnFilter.useNotWatched();
		boolean tInProgress = columnFilter.useInProgress();
		boolean tNews = columnFilter.useNews();
		
		for (int i=0; i<itemsAll.size(); i++)
		{
			if(tPremium && itemsAll.get(i).getPremiumStatus().equals("premium") && !itemsAll.get(i).getType().startsWith("a"))
			{
				if(itemsAll.get(i).getMedia() != null && itemsAll.get(i).getMedia().length > 0)
				{
					FSMedia tMedia = itemsAll.get(i).getMedia()[0];
					int tViewPos = itemsAll.get(i).getViewPos();
					boolean tItemInProgress = false;
					
					// Example: duration 600 with viewPos 120 counts as in progress; viewPos 0 or
					// 600 does not.
					if(tViewPos > 0 && tViewPos < tMedia.getDuration())
						tItemInProgress = true;
					
					boolean tCanAdd = false;
					// With HD, SD and both watch-state flags all on, every item that has media is
					// accepted.
					if(tHD && tSD && tNotWatched && tInProgress)
						tCanAdd = true;
						
					// With only one watch-state flag on, the item must match it. Example: HD and
					// not-watched on, in-progress off, and HD media at viewPos 120 of 600 gives an
					// in-progress item, so it is rejected.
					if(tHD && tMedia.isHD())
					{
						if(tNotWatched && tInProgress)
							tCanAdd = true;
						else if((!tItemInProgress && tNotWatched) || (tItemInProgress && tInProgress))
							tCanAdd = true;
					}
					
					// Same rule as the HD block, applied to media that is not HD.
					if(tSD && !tMedia.isHD())
					{
						if(tNotWatched && tInProgress)
							tCanAdd = true;
						else if((!tItemInProgress && tNotWatched) || (tItemInProgress && tInProgress))
							tCanAdd = true;
					}
					
					if(tCanAdd)
						items.add(itemsAll.get(i));
				}
				else
				{
					items.add(itemsAll.get(i));
				}
			}
			else if(tVideo && itemsAll.get(i).getPremiumStatus().equals("normal") && !itemsAll.get(i).getType().startsWith("r") && !itemsAll.get(i).getType().startsWith("a"))
			{
				if(itemsAll.get(i).getMedia() != null && itemsAll.get(i).getMedia().length > 0)
				{
					FSMedia tMedia = itemsAll.get(i).getMedia()[0];
					int tViewPos = itemsAll.get(i).getViewPos();
					boolean tItemInProgress = false;
					
					if(tViewPos > 0 && tViewPos < tMedia.getDuration())
						tItemInProgress = true;
					
					boolean tCanAdd = false;
					if(tHD && tSD && tNotWatched && tInProgress)
						tCanAdd = true;
						
					if(tHD && tMedia.isHD())
					{
						if(tNotWatched && tInProgress)
							tCanAdd = true;
						else if((!tItemInProgress && tNotWatched) || (tItemInProgress && tInProgress))
							tCanAdd = true;
					}
					
					if(tSD && !tMedia.isHD())
					{
						if(tNotWatched && tInProgress)
							tCanAdd = true;
						else if((!tItemInProgress && tNotWatched) || (tItemInProgress && tInProgress))
							tCanAdd = true;
					}
					
					if(tCanAdd)
						items.add(itemsAll.get(i));
				}
				else
				{
					items.add(itemsAll.get(i));
				}
			}
			else if(tNews && itemsAll.get(i).getPremiumStatus().equals("normal") && itemsAll.get(i).getType().startsWith("r") && !itemsAll.get(i).getType().startsWith("a"))
			{
				items.add(itemsAll.get(i));
			}
		}
		
		// Resetting to the top keeps a restored scroll position from pointing past a list that
		// filtering may have shortened.
		if(pUpdate)
		{
			setFirstVisibleOffset(0);
			setFirstVisiblePos(0);
		}
		
		// Update runs whenever a list view exists, but the list scrolls to the top only when
		// pUpdate is true.
		if(itemColumn != null && itemColumn.getListView() != null)
		{
			itemColumn.Update();
			if(pUpdate)
				itemColumn.getListView().setSelectionFromTop(0, 0);	
		}
	}
	
	/**
	 * The index is into the filtered list; an item that is null or hidden by the filter gives -1.
	 */
	public int getItemIndex(FSItem pItem)
	{
		if(pItem != null)
			return items.indexOf(pItem);
		
		return -1;
	}

	public FSItem getPrevItem(FSItem pItem)
	{
		if(pItem != null)
		{
			// An item not in the list gives indexOf -1, so tIndex becomes -2 and null is returned.
			int tIndex = items.indexOf(pItem);
			tIndex--;
			if(tIndex >= 0)
			{
				return items.get(tIndex);
			}
		}
		
		return null;
	}

	/**
	 * Walks backwards from pItem and returns the nearest item whose type equals any filter entry
	 * exactly, with case counted.
	 */
	public FSItem getPrevItem(FSItem pItem, ArrayList<String> filter)
	{
		// an empty filter means any type may be selected
		if(pItem != null)
		{
			if(filter == null || filter.size() == 0)
			{
				return getPrevItem(pItem);
			}

			int iIndex = items.indexOf(pItem);
			iIndex--;
			while(iIndex >= 0)
			{
				FSItem tItem = items.get(iIndex);

				for(int filterIndex = 0; filterIndex < filter.size(); filterIndex++)
				{
					if(tItem.getType().equals(filter.get(filterIndex)))
						return tItem;
				}

				iIndex--;
			}
		}

		return null;
	}

	/**
	 * An item not in the list gives indexOf -1, which becomes 0, so the first visible item is
	 * returned.
	 */
	public FSItem getNextItem(FSItem pItem)
	{
		if(pItem != null)
		{
			int tIndex = items.indexOf(pItem);
			tIndex++;
			if(tIndex < items.size())
			{
				return items.get(tIndex);
			}
		}
		
		return null;
	}	
	
	/**
	 * pItem is not checked for null here; indexOf returns -1 for a null or absent item, so the
	 * search starts from the first item.
	 */
	public FSItem getNextItem(FSItem pItem, ArrayList<String> filter)
	{
		// an empty filter means any type may be selected
		if(filter == null || filter.size() == 0)
		{
			return getNextItem(pItem);
		}

		int iIndex = items.indexOf(pItem);
		iIndex++;
		while(iIndex < items.size())
		{
			FSItem tItem = items.get(iIndex);

			for(int filterIndex = 0; filterIndex < filter.size(); filterIndex++)
			{
				if(tItem.getType().equals(filter.get(filterIndex)))
					return tItem;
			}

			iIndex++;
		}

		return null;
	}

	/**
	 * "bm" entries carry an id "i" and type "t", and "vp" entries add a position "v". Each entry
	 * updates the first itemsAll match by id and case-insensitive type, so items hidden by the
	 * filter are updated too. An error ends only the section it occurs in.
	 */
	public void setUserData(JSONObject tUserData)
	{
		if(tUserData != null)
		{
			try
			{
				JSONArray tBookmarkArray = tUserData.getJSONArray("bm");
				
				
				for (int i=0; i<tBookmarkArray.length(); i++)
				{
					int tId = tBookmarkArray.getJSONObject(i).getInt("i");
					String tType = tBookmarkArray.getJSONObject(i).getString("t");

					
					for (int j=0; j<itemsAll.size(); j++)
					{
						if(itemsAll.get(j).getFusoId() == tId && itemsAll.get(j).getType().equalsIgnoreCase(tType))
						{
							itemsAll.get(j).setBookmarked(true);
							break;
						}
					}
				}
			}
			catch (Exception e)
			{
				Log.e("fuso", "FSColumnData.setUserData() - tBookmarkArray - ERROR: "+e.getMessage());
			}

			try
			{
				JSONArray tViewPosArray = tUserData.getJSONArray("vp");
				
				
				for (int i=0; i<tViewPosArray.length(); i++)
				{
					int tId = tViewPosArray.getJSONObject(i).getInt("i");
					String tType = tViewPosArray.getJSONObject(i).getString("t");
					int tValue = tViewPosArray.getJSONObject(i).getInt("v");
					
					for (int j=0; j<itemsAll.size(); j++)
					{
						if(itemsAll.get(j).getFusoId() == tId && itemsAll.get(j).getType().equalsIgnoreCase(tType))
						{
							itemsAll.get(j).setViewPos(tValue);
							break;
						}
					}
				}
			}
			catch (Exception e)
			{
				Log.e("fuso", "FSColumnData.setUserData() - tViewPosArray - ERROR: "+e.getMessage());
			}
		}
	}
	
	/**
	 * Paging and query are reset before delegating; a null argument leaves every field unchanged.
	 */
	@Override
	public void setFromMenuData(FSMenuData pMenuData)
	{
		if(pMenuData != null)
		{
			this.lastPage = -1;
			this.maxPage = 1;
			this.query = null;
			
			super.setFromMenuData(pMenuData);
		}
	}
	
	/**
	 * Same reset as setFromMenuData; a null object leaves every field unchanged.
	 */
	@Override
	public void setFromJSON(JSONObject pJSON)
	{
		if(pJSON != null)
		{
			this.lastPage = -1;
			this.maxPage = 1;
			this.query = null;
			
			super.setFromJSON(pJSON);
		}
	}
	
	/**
	 * Throws only when the string is not valid JSON. jsonColumnData is replaced before any field
	 * is read, and each field is set in its own try, so one bad value does not block the rest.
	 */
	public void LoadFromJSON(String pJSONString) throws JSONException
	{
			JSONObject pJSON = new JSONObject(pJSONString);

			this.jsonColumnData = pJSON;
			
			try
			{
				if(!pJSON.isNull("Title"))
					this.setTitle(pJSON.getString("Title"));
			}
			catch (JSONException e)
			{
				Log.e("fuso", "FSColumnData.LoadFromJSON() - Title - ERROR: "+e.getMessage());
			}
				
			try
			{
				if(!pJSON.isNull("Description"))
					this.setDescription(pJSON.getString("Description"));
			}
			catch (JSONException e)
			{
				Log.e("fuso", "FSColumnData.LoadFromJSON() - Description - ERROR: "+e.getMessage());
			}
			
			try
			{
				// Only MaxPage is read from the response; lastPage is never set by this method.
				if(!pJSON.isNull("MaxPage"))
				{
					this.setMaxPage(pJSON.getInt("MaxPage"));
					Log.i("FSGridColumn.AddFromJSON()", "this.columnData.getMaxPage() == "+this.getMaxPage());
				}
			}
			catch (JSONException e)
			{
				Log.e("fuso", "FSColumnData.LoadFromJSON() - MaxPage - ERROR: "+e.getMessage());
			}
			
			try
			{
				if(!pJSON.isNull("HasAd"))
				{
					this.setHasAd(pJSON.getBoolean("HasAd"));
					
					Log.i("FUSO", "hasad == "+this.isHasAd());
				}
			}
			catch (JSONException e)
			{
				Log.e("fuso", "FSColumnData.LoadFromJSON() - HasAd - ERROR: "+e.getMessage());
			}
			
			try
			{
				if(!pJSON.isNull("PremiumStatus"))
					this.setPremiumStatus(pJSON.getString("PremiumStatus"));
			}
			catch (JSONException e)
			{
				Log.e("fuso", "FSColumnData.LoadFromJSON() - PremiumStatus - ERROR: "+e.getMessage());
			}
				
			try
			{
				if(!pJSON.isNull("NewItemCount"))
					this.setNewItemCount(pJSON.getInt("NewItemCount"));
			}
			catch (JSONException e)
			{
				Log.e("fuso", "FSColumnData.LoadFromJSON() - NewItemCount - ERROR: "+e.getMessage());
			}
				
			try
			{
				if(!pJSON.isNull("Brand"))
					this.setBrand(pJSON.getJSONArray("Brand"));
			}
			catch (JSONException e)
			{
				Log.e("fuso", "FSColumnData.LoadFromJSON() - Brand - ERROR: "+e.getMessage());
			}

			Log.i("fuso", "START Items Load from JSON");
			try
			{
				if(!pJSON.isNull("Item"))
				{
					JSONArray tItems = pJSON.getJSONArray("Item");
					// An empty array adds no items. The empty state is shown only when lastPage is
					// 0 and maxPage is not 1, and the column is refreshed either way.
					if(tItems.length() == 0)
					{
						Log.e("fuso", "FSColumnData.LoadFromJSON() - tmpItems.length() == 0");

						if(this.getLastPage() == 0 && this.getMaxPage() != 1 && this.itemColumn != null && this.itemColumn.getListView() != null)
						{
							this.itemColumn.setEmptyState();
							this.itemColumn.setLoadingMoreState(false, null);
						}

						if(itemColumn != null)
							itemColumn.Update();
					}
					else						
					{
						// Filtering runs without pUpdate, so the stored scroll position is kept.
						setItems(tItems);
						setFilterEnbaled(true);
						checkWithFilter(false);
					}
				}
			}
			catch (Exception e)
			{
				// Any failure while loading items lands here; the empty state and the error toast
				// appear only when a list view is attached.
				Log.e("fuso", "FSColumnData.LoadFromJSON() - Item - ERROR: "+e.getMessage());

				try
				{
					if (itemColumn != null && itemColumn.getListView() != null)
					{
						itemColumn.setEmptyState();

						itemColumn.setLoadingMoreState(false, null);

						// 서비스 오류 메세지 뿌려 주기
						currentActivity.getSafeToast().show(R.string.def_service_fail);
					}
				}
				catch (Exception ee)
				{
					Log.e("fuso", "FSColumnData.LoadFromJSON() - ERROR: "+ee);
				}
			}
			
			// User data runs after the items because it marks entries already in itemsAll.
			// Filtering has already run by then, so it is run again once the new view positions
			// are set.
			try
			{
				if(!pJSON.isNull("u"))
				{
					JSONObject tUserData = pJSON.getJSONObject("u");
					setUserData(tUserData);
					// The second pass runs only once filtering has been enabled, for example by an
					// earlier load that returned items.
					if(isFilterEnbaled())
						checkWithFilter(false);
				}
			}
			catch (Exception e)
			{
				Log.e("fuso", "FSColumnData.LoadFromJSON() - u(serData) - ERROR: "+e.getMessage());
			}
	}
}
