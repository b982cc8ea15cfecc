package tv.fuso.fuso.scene.mainmenu;

import android.app.Activity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import tv.fuso.fuso.FusoMainActivity;
import tv.fuso.fuso.R;

/**
 * Adapter rows are counted, taken and shown from its own `points` list, so setPoints changes what
 * the list shows.
 */
public class FSSubMenuAdapter extends ArrayAdapter<FSMainMenuPoint>
{
	int layoutResourceId = 0;
	private boolean creat = false;
	boolean destroy = false;
	FusoMainActivity fsMainActivity = null;
	ArrayList<FSMainMenuPoint> points = null;
	
	public FSSubMenuAdapter(Activity context, int layoutResourceId, ArrayList<FSMainMenuPoint> data)
	{
		super(context, layoutResourceId, data);
		// The context must be a FusoMainActivity; any other Activity makes this cast throw
		// ClassCastException.
		this.fsMainActivity = (FusoMainActivity) context;
		this.layoutResourceId = layoutResourceId;
		this.points = data;
	}
	
	
	@Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
		ViewHolder holder = null;
		Log.i("FUSO", "getView - " + position);
		
        View rowView = convertView;

        // A row is inflated only when the list has none to recycle; a recycled row reuses the
        // ViewHolder already stored in its tag.
        if (rowView == null) {
            // inflate the layout
            LayoutInflater inflater = fsMainActivity.getLayoutInflater();
            rowView = inflater.inflate(layoutResourceId, null);

            // Set up the ViewHolder
            holder = new ViewHolder();
            holder.title = (TextView) rowView.findViewById(R.id.title);
            
            ColorHolder colorHolder = new ColorHolder();
            // Each newly inflated row gets one ColorHolder on its title, and recycled rows keep
            // theirs.
            holder.title.setTag(colorHolder);

            // Save the ViewHolder in the row's tag
            rowView.setTag(holder);
        }
        else
        {
        	holder = (ViewHolder) rowView.getTag();
        }
        
        // creat only affects logging here; rows are filled in either way.
        if (!this.creat)
        {
        	Log.e("FUSO", "creat == false");
        }
 
        // Colocar os textos do item da lista de menu principal
        FSMainMenuPoint tmpPoint = this.points.get(position);
        // limpar qualquer animacao que possa estar em andamento no titulo
        holder.title.clearAnimation();
        holder.title.setText(tmpPoint.title);
		
        return rowView;
    }

    public boolean isCreat() 
    {
    	return this.creat;
    }

    public void setCreat(boolean creat)
    {
    	this.creat = creat;
    }
    
    public ArrayList<FSMainMenuPoint> getPoints()
    {
    	return(this.points);
    }
    
    public void setPoints(ArrayList<FSMainMenuPoint> tPoints)
    {
    	this.points = tPoints;
    }

    @Override
    public int getCount()
    {
    	return points.size();
    }

    @Override
    public FSMainMenuPoint getItem(int position)
    {
    	return points.get(position);
    }

    
    // ViewHolder para auxiliar na identificaco dos valores para Personalizar o Menu Lateral
    static class ViewHolder
    {
        public TextView title;
    }
    
    // Componentes de cor guardados no tag do titulo
    static class ColorHolder
    {
    	/**
    	 * Integer rather than int, so a colour component that was never set is null, not 0.
    	 */
    	public Integer alpha;
    	public Integer red;
    	public Integer green;
    	public Integer blue;
    }	
}
