/*
 * Turns the list of menu points into rows of two kinds, top-level and sub-entries, told apart by
 * parent id. getView inflates the matching layout only when no recycled view is given. It loads
 * the icon from a URL, a drawable name or nothing, and slides rows in from below the screen while
 * the creat flag is set. FSMainMenu sets that flag around the first fill of the list.
 */
package tv.fuso.fuso.menu;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import tv.fuso.fuso.R;
import tv.fuso.fuso.scene.FSBaseScene;

public class FSMainMenuAdapter extends ArrayAdapter<FSMainMenuPoint> 
{
	private static final int TYPE_MAIN = 0;
	private static final int TYPE_SUB = 1;
    private static final int TYPE_MAX_COUNT = 2;

    private boolean creat = false;
	boolean destroy = false;
	Activity currentActivity = null;
	ArrayList<FSMainMenuPoint> points = null;
	int layoutResourceId;
	
	public FSMainMenuAdapter(Activity pActivity, int pLayoutResourceId, ArrayList<FSMainMenuPoint> pData, FSMainMenu pMainMenu) 
    {
		super(pActivity, pLayoutResourceId, pData);
		this.currentActivity = pActivity;
		this.layoutResourceId = pLayoutResourceId;
		this.points = pData;
	}
	
    @Override
    public int getItemViewType(int position) 
    {
        // A parent id above zero marks a sub-entry, and zero or less a main row; declaring two
        // view types keeps the list from recycling a main layout for a sub row.
        return points.get(position).getParentId() > 0 ? TYPE_SUB : TYPE_MAIN;
    }

    @Override
    public int getViewTypeCount() 
    {
        return TYPE_MAX_COUNT;
    }
    
    @SuppressLint("DefaultLocale")
	@Override
    public View getView(int position, View convertView, ViewGroup parent) 
    {	
    	Log.i("FUSO", "getView - " + position);
    	FSMainMenuPoint tmpPoint = points.get(position);

        View rowView = convertView;
        ViewHolder holder;
        if (rowView == null) 
        {
            LayoutInflater inflater = currentActivity.getLayoutInflater();
            Log.e("FSMainMenuAdapter", "tmpPoint.getParentId() == " + tmpPoint.getParentId());
            if(getItemViewType(position) == TYPE_SUB){
            	rowView = inflater.inflate(R.layout.mainmenupoint_sub, null);
            }
            else{
            	rowView = inflater.inflate(layoutResourceId, null);
            }
            holder = new ViewHolder();
            holder.title = (TextView) rowView.findViewById(R.id.title);
            holder.title.setTag(position);
            holder.full = true;
            rowView.setTag(holder);
        } 
        else 
        {
            holder = (ViewHolder) rowView.getTag();
        }

        // The icon view is looked up again on every call rather than once at inflation.
        holder.icon = (ImageView) rowView.findViewById(R.id.icon);
        if(tmpPoint.getIcon() != null && !tmpPoint.getIcon().isEmpty())
        {
        	// Icons starting with http, in any letter case, go to the image loader; any other
        	// string is looked up as a drawable name, and an unknown name gives id 0, which clears
        	// the image.
        	if(tmpPoint.getIcon().toLowerCase().startsWith("http"))
        	{
        		((FSBaseScene) currentActivity).getFSImageLoader().LoadImage(holder.icon, tmpPoint.getIcon());
        	}
        	else
        	{
        		int drawableResourceId = currentActivity.getResources().getIdentifier(tmpPoint.getIcon(), "drawable", currentActivity.getPackageName());
        		if(drawableResourceId != 0){
        			holder.icon.setImageResource(drawableResourceId);
        		}
        		else
        		{
        			holder.icon.setImageResource(0);
        		}
        	}
        }
        else
        {
        	holder.icon.setImageResource(0);
        }
        
        if(creat)
        {
        	DisplayMetrics dm = new DisplayMetrics();
        	currentActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        	
        	// The Y offset starts at the row's Y plus the screen height in pixels and ends at the
        	// row's Y, over 250 ms with easing at both ends.
        	TranslateAnimation tmpAnimation = new TranslateAnimation(rowView.getX(), rowView.getX(), rowView.getY() + dm.heightPixels, rowView.getY());
	    	tmpAnimation.setDuration(250);
	    	tmpAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
	    	rowView.startAnimation(tmpAnimation);
        }
        else
        {
        	Log.e("FUSO", "creat == false");
        }
        
        holder.title.setText(tmpPoint.getTitle(false));
        holder.title.setSelected(true);
        if(getItemViewType(position) == TYPE_SUB){
        	// Text colour comes from a colour state list resource chosen by row type.
        	holder.title.setTextColor(currentActivity.getResources().getColorStateList(R.drawable.defmenu_sub_buttontextstates));	
        }
        else{
        	holder.title.setTextColor(currentActivity.getResources().getColorStateList(R.drawable.defmenu_buttontextstates));	
        }
        
        return rowView;
    }
	
	public boolean isCreat() {
		return creat;
	}


	public void setCreat(boolean pCreat) {
		this.creat = pCreat;
	}


	public ArrayList<FSMainMenuPoint> getPoints() {
		return points;
	}


	public void setPoints(ArrayList<FSMainMenuPoint> pPoints) {
		this.points = pPoints;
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


	/**
	 * Caches a row's title view across recycling; the icon field is refreshed on every getView
	 * call.
	 */
	public static class ViewHolder 
	{
        public TextView title;
        public ImageView icon;
        public boolean full;
    }
}
