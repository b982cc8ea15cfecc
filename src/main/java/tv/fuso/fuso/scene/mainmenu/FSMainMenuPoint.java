/*
 * Holds one menu entry parsed from JSON: id, method, type, title, a column flag, and a selected
 * flag read by the list adapter. SetFromJSON splits the Children array. Children whose Column is
 * true become FSColumnData for the grid. The rest become nested FSMainMenuPoint submenu entries,
 * parsed recursively in the same way.
 */
package tv.fuso.fuso.scene.mainmenu;

import java.util.ArrayList;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tv.fuso.fuso.FusoMainActivity;
import tv.fuso.fuso.type.FSColumnData;

public class FSMainMenuPoint 
{
	FusoMainActivity fsMainActivity = null;
	
    int id;
    String method;
    String type;
	String title;
	
	private boolean column;
	private boolean selected;
	
    private Vector<FSColumnData> columnData = new Vector<FSColumnData>();    
	ArrayList<FSMainMenuPoint> subMenuData = new ArrayList<FSMainMenuPoint>();
	
	/**
	 * Leaves every field at its default, to be filled through the setters.
	 */
	public FSMainMenuPoint(FusoMainActivity tActivity)
	{
		fsMainActivity = tActivity;
	}
	
	public FSMainMenuPoint(FusoMainActivity tActivity, JSONObject tJSON)
	{
		fsMainActivity = tActivity;

		SetFromJSON(tJSON);
		
		// Set after parsing, so a parsed point always starts unselected.
		selected = false;
	}
	
    public boolean isColumn() {
		return column;
	}

	public void setColumn(boolean tColumn) {
		column = tColumn;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean tSelected) {
		selected = tSelected;
	}

	public int getId() {
		return id;
	}

	public void setId(int tId) {
		id = tId;
	}

	public Vector<FSColumnData> getColumnData() {
		return columnData;
	}

	public void setColumnData(Vector<FSColumnData> columnData) {
		this.columnData = columnData;
	}

	public ArrayList<FSMainMenuPoint> getSubMenuData() {
		return subMenuData;
	}

	public void setSubMenuData(ArrayList<FSMainMenuPoint> subMenuData) {
		this.subMenuData = subMenuData;
	}

	/**
	 * Keys are read in order, and one catch covers the whole object: a missing key keeps what was
	 * read before it and skips later fields and the remaining children. Children are appended, so
	 * calling this again adds to the existing lists.
	 */
	public void SetFromJSON(JSONObject tJSON)
	{
		try
		{			
			id = tJSON.getInt("Id");
			
			method = tJSON.getString("Method");
			type = tJSON.getString("Type");
						
			title = tJSON.getString("Title");
			
			column = tJSON.getBoolean("Column");
			
			JSONArray tmpChildrenArray = tJSON.getJSONArray("Children");
			
			for (int cIndex=0; cIndex < tmpChildrenArray.length(); cIndex++)
			{
				JSONObject tmpChild = tmpChildrenArray.getJSONObject(cIndex);

				// Oszlop gyerekből oszlopadat lesz, a többiből almenüpont
				if (tmpChild.getBoolean("Column"))
				{
					// A column child keeps its own Method, Type, Title and Id, and null is passed
					// as the last argument.
					getColumnData().add(new FSColumnData(tmpChild.getString("Method"), 
							tmpChild.getString("Type"), 
							tmpChild.getString("Title"), 
							tmpChild.getInt("Id"),
							null));					
				}
				else
				{
					// Each submenu child shares the parent's activity reference.
					this.subMenuData.add(new FSMainMenuPoint(fsMainActivity, tmpChild));
				}
			}			
		
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}		
	}
		
}
