/*
 * Binds FSMainMenuPoint objects to list rows, keeping each row's views in a ViewHolder stored as
 * the row's tag. getView sets the title, icon, arrow and colours from the point's selected flag
 * and the row's focus. While creat is set, it also slides the row up from below the screen.
 * FSMainMenu turns creat on around a data change and reads the holders directly to animate and
 * reset rows.
 */
package tv.fuso.fuso.scene.mainmenu;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import tv.fuso.fuso.FusoMainActivity;
import tv.fuso.fuso.R;
import tv.fuso.fuso.view.FSClippedImageView;
import tv.fuso.fuso.view.FSExtendedImageView;

public class FSMainMenuAdapter extends ArrayAdapter<FSMainMenuPoint> {
	
	int layoutResourceId;
	FusoMainActivity fsMainActivity = null;	
	ArrayList<FSMainMenuPoint> points = null;

	/**
	 * While true, every getView call starts the slide-in animation; FSMainMenu sets it only until
	 * a posted runnable runs.
	 */
	private boolean creat = false;
	
	boolean destroy = false;
	
	/**
	 * full gates the arrow. A newly inflated row starts true and FSMainMenu clears it when it
	 * slides titles; a reused row keeps whatever value it had.
	 */
	public static class ViewHolder {
	
		public TextView title;
		
		public FSExtendedImageView arrow;
		public boolean full;
		
	    FSExtendedImageView icon;
	    FSClippedImageView iconBGFocus;
	}
	
	public FSMainMenuAdapter(Activity context, int layoutResourceId, ArrayList<FSMainMenuPoint> data) {
	
	    super(context, layoutResourceId, data);
	    this.fsMainActivity = (FusoMainActivity) context;
	    
	    this.layoutResourceId = layoutResourceId;
	    // Keeps the caller's list object, so appends made by FSMainMenu show up after
	    // notifyDataSetChanged.
	    this.points = data;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
	
	    ViewHolder holder;
	    View rowView = convertView;
	    // reuse views
	    
	    Log.i("FUSO","getView - " + position);
	    
		if (rowView == null) {
	
	    	// inflate the layout
	    	LayoutInflater inflater = fsMainActivity.getLayoutInflater();
	        // Inflated without a parent, so the inflater does not apply layout params from a
	        // parent to the row's root.
	        rowView = inflater.inflate(layoutResourceId, null);
	        
	        // configure view holder
	        holder = new ViewHolder();
	        holder.title = (TextView) rowView.findViewById(R.id.title);

	        holder.arrow = (FSExtendedImageView) rowView.findViewById(R.id.arrow);
	        holder.icon = (FSExtendedImageView) rowView.findViewById(R.id.iconOnMainMenuPoint);
	        holder.iconBGFocus = (FSClippedImageView) rowView.findViewById(R.id.iconBGFocus);
	        	        
	        holder.full = true;
	        	        
	        rowView.setTag(holder);	        
	    } else {	    	
	    	holder = (ViewHolder) rowView.getTag();
	    }	
	    
	    // Létrehozáskor a sor alulról csúszik be
	    if (creat)
	    {
	    	
	    	DisplayMetrics dm = new DisplayMetrics();
	    	
	    	this.fsMainActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
	    	
	    	// Deltas are relative to the row's own position: X stays at getX() and Y runs from
	    	// getY() plus the screen height back to getY(). For a new row with getY() 0 and a 1920
	    	// px screen, the row starts 1920 px lower and rises over 250 ms.
	    	TranslateAnimation tmpAnimation = new TranslateAnimation(
	    			rowView.getX(), rowView.getX(), 
	    			rowView.getY() + dm.heightPixels, rowView.getY());
	    	
	    	tmpAnimation.setDuration(250);
	    	tmpAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
	    	
	    	rowView.startAnimation(tmpAnimation);

	    } else {
	    	Log.e("FUSO","creat == false");
	    }

	    // set data to holder
	    
	    FSMainMenuPoint tmpPoint = points.get(position);
		
	    holder.title.setText(tmpPoint.title);
	    
	    // OnClick happened...
	    
	    if (tmpPoint.isSelected())
	    {
	    	// The arrow shows only for a selected row whose holder still has full set.
	    	if (holder.full)
		    {
	    		holder.arrow.setVisibility(View.VISIBLE);
		    }
	    	
	    	// A selected row swaps the colours: the default colour when focused and the focus
	    	// colour when not. Unselected rows always use the default colour.
	    	if (rowView.isFocused())
	    	{
	    		Log.i("FUSO","rowView.isFocused() == true");
	    		
	    		holder.arrow.setCurrentColor(holder.icon.getDefColor());
	    		holder.icon.setCurrentColor(holder.icon.getDefColor());
	    		holder.title.setTextColor(holder.icon.getDefColor());
	    	} else {	    		
	    		Log.i("FUSO","rowView.isFocused() == false");
	    		
	    		holder.arrow.setCurrentColor(holder.icon.getFocusColor());
	    		holder.icon.setCurrentColor(holder.icon.getFocusColor());
	    		holder.title.setTextColor(holder.icon.getFocusColor());	    		
	    	}
	    
			holder.iconBGFocus.setVisibility(View.VISIBLE);
	    	
	    } else {	    	
	    	
	    	holder.icon.setCurrentColor(holder.icon.getDefColor());
	    	holder.title.setTextColor(holder.icon.getDefColor());
	    	  
	    	holder.arrow.setVisibility(View.INVISIBLE);
		
	    	holder.iconBGFocus.setVisibility(View.INVISIBLE);
	    }

	    // Icon source and colour are set on every bind, because a reused row may still show
	    // another point's icon.
	    holder.icon.setSrc("http://media.example/app/menu/" + tmpPoint.id + ".png");

		holder.icon.ReDrawColor();

	    return rowView;
	}

	public boolean isCreat() {
		return creat;
	}

	public void setCreat(boolean creat) {
		this.creat = creat;
	}

	public ArrayList<FSMainMenuPoint> getPoints() {
		return points;
	}

	public void setPoints(ArrayList<FSMainMenuPoint> points) {
		this.points = points;
	}

	// rows are counted and taken from points, as getView reads them, also after setPoints
	@Override
	public int getCount() {
		return points.size();
	}

	@Override
	public FSMainMenuPoint getItem(int position) {
		return points.get(position);
	}
	
	
}
