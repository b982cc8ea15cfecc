/*
 * Holds one main menu entry: the JSON fields come from FSMenuData, and this class adds a selected
 * flag and a list of sub-entries.
 */
package tv.fuso.fuso.menu;

import java.util.ArrayList;

import org.json.JSONObject;

import tv.fuso.fuso.scene.FSBaseScene;
import tv.fuso.fuso.type.FSMenuData;

public class FSMainMenuPoint extends FSMenuData
{
	private boolean selected;
	/**
	 * Starts as an empty list; setSubMenuData replaces the reference.
	 */
	ArrayList<FSMainMenuPoint> subMenuData = new ArrayList<FSMainMenuPoint>();
	
	public FSMainMenuPoint(FSBaseScene pActivity)
	{
		super(pActivity);
	}
	
	public FSMainMenuPoint(FSBaseScene pActivity, JSONObject pJSON)
	{
		super(pActivity, pJSON);
		this.selected = false;
	}
	

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean tSelected) {
		this.selected = tSelected;
	}
	
	public ArrayList<FSMainMenuPoint> getSubMenuData()
	{
		return subMenuData;
	}

	public void setSubMenuData(ArrayList<FSMainMenuPoint> subMenuData) {
		this.subMenuData = subMenuData;
	}
	
}
