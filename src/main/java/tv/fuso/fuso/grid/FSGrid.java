/*
 * Hosts a row of column fragments inside the gridColumns container, tracking them in a Vector
 * alongside a separate counter. Columns are added one at a time (a third add first clears both
 * existing ones), the last one can be swapped out, or the whole set can be reconciled against a
 * list of column data. Existing columns are refreshed by clearing the image loader's images and
 * handing each column with its new data to the activity's server through AddRefreshColumn. The
 * activity reference is read on creation and can be pushed down to every column through
 * setCurrentActivity.
 */
package tv.fuso.fuso.grid;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.Vector;

import tv.fuso.fuso.FusoMainActivity;
import tv.fuso.fuso.R;
import tv.fuso.fuso.type.FSColumnData;

public class FSGrid extends Fragment {

    FusoMainActivity currentActivity;
    int columnFragmentsNumber = 0;
    /**
     * Every entry is cast to FSGridColumn elsewhere, and each method here that changes this Vector
     * adjusts columnFragmentsNumber to match its size.
     */
    Vector<Fragment> columnFragments = new Vector<Fragment>();

    public FSGrid() { }

    public FusoMainActivity getCurrentActivity(){
        return currentActivity;
    }

    public void setCurrentActivity(FusoMainActivity tActivity){
        currentActivity = tActivity;
        if ( columnFragments != null ) {
            for ( int fIndex = 0 ; fIndex < columnFragments.size() ; fIndex++ ){
                FSGridColumn tmpColumn = (FSGridColumn) columnFragments.get(fIndex);
                tmpColumn.setCurrentActivity(currentActivity);
            }
        }
    }

    @Override
    public void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        currentActivity = (FusoMainActivity) getActivity();
    }

    @Override
    public View onCreateView(  LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState )  {
        View currentView = inflater.inflate( R.layout.fsgrid, container, false );
        currentView.setVisibility(View.VISIBLE);
        return currentView;
    }

    public void ALERT(){
        Log.e("FSGrid()", "ALERT");
    }

    public void addColumn( int tIndex, FSColumnData tColumnData){
        Log.i("FUSO", "addColumn( " +  tIndex + ", " + tColumnData + " )");
        //by now we manage 2 columns only
        if ( columnFragmentsNumber == 2 ){
            removeColumns();
        }
        columnFragmentsNumber++;
        // An index of -1 means use the updated count, e.g. with one column already present the
        // count becomes 2 and the new column gets index 2.
        Fragment newFragment = FSGridColumn.newInstance( (tIndex == -1 ? columnFragmentsNumber : tIndex), tColumnData);
        ((FSGridColumn)newFragment).setColumnData(tColumnData);
        columnFragments.add( newFragment );
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.add(R.id.gridColumns, newFragment);
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        ft.commit();
    }

    public void removeColumns(){
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        for ( Fragment tmpFragment : columnFragments ){
            ft.remove( tmpFragment );
        }
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE);
        ft.commit();
        columnFragments.clear();
        columnFragmentsNumber = 0;
    }

    public void SwitchColumn(FSColumnData tColumnData){
       SwitchColumn(tColumnData, 1);
    }

    public void SwitchColumn(FSColumnData tColumnData, int tIndex){
        //replaces the last column with a new one
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        // Requires at least one column, since lastElement throws on an empty Vector; the removal
        // is committed in its own transaction before addColumn commits the replacement.
        ft.remove( columnFragments.lastElement() );
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE);
        ft.commit();

        columnFragments.remove( columnFragments.lastElement() );
        columnFragmentsNumber--;
        // Because the count was just decremented, a grid holding two columns drops to one here and
        // addColumn does not clear the remaining column.
        addColumn( tIndex, tColumnData);
    }

    public void RefreshColumnAt(FSColumnData tColumn, int tIndex){
        // Indices at or beyond the current column count are ignored, so nothing is cleared or
        // queued for them.
        if ( columnFragmentsNumber > tIndex ) {
            currentActivity.getFSImageLoader().ClearImages();
            FSGridColumn tmpFragment = (FSGridColumn) columnFragments.get( tIndex );
            currentActivity.getFSServer().AddRefreshColumn( tmpFragment, tColumn );
        }
    }

    public void RefreshColumn(Vector<FSColumnData> tColumn){
        currentActivity.getFSImageLoader().ClearImages();
        int cSize = tColumn.size();
        int fSize = columnFragments.size();
        Log.v("FUSO - FSGrid.RefreshColumn()", "cSize == " + cSize + " - fSize == " + fSize);
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        //first of all we remove eventual unuseful fragments
        if ( cSize < fSize ) {
            // Surplus columns are removed from the end downward so the remaining indices stay
            // valid, e.g. three fragments and one data entry removes index 2 and then 1, each told
            // to clear through the server first.
            for ( int fIndex = fSize - 1 ; fIndex >= cSize ; fIndex-- ) {
                FSGridColumn tmpFragment = (FSGridColumn) columnFragments.get( fIndex );
                currentActivity.getFSServer().SendClearColumn(tmpFragment);
                ft.remove(tmpFragment);
                columnFragmentsNumber--;
                columnFragments.remove( fIndex );
            }
        }
        for ( int cIndex = 0 ; cIndex < cSize ; cIndex++ ){
            // Columns that already exist are refreshed through the server, while missing positions
            // get new columns in the same transaction, e.g. one fragment and three entries
            // refreshes index 0 and creates 1 and 2.
            if ( columnFragmentsNumber > cIndex ){
                FSGridColumn tmpFragment = (FSGridColumn)columnFragments.get( cIndex );
                tmpFragment.getErrorText().setVisibility( View.INVISIBLE );
                if ( currentActivity == null ) { Log.i("FUSO GRID", "currentActivity == null");
                }else if ( currentActivity.getFSServer() == null ) { Log.i("FUSO GRID", "currentActivity.getFSServer() == null"); }
                if ( tColumn == null ) { Log.i("FUSO GRID", "tColumn == null"); }
                Log.v("FUSO GRID", "tColumn.size() == " + tColumn.size());
                currentActivity.getFSServer().AddRefreshColumn( tmpFragment, tColumn.get(cIndex) );
            }else{
                columnFragmentsNumber++;
                Fragment newFragment = FSGridColumn.newInstance(cIndex, tColumn.get(cIndex));
                ((FSGridColumn)newFragment).setColumnData(tColumn.get(cIndex));
                columnFragments.add( newFragment );
                ft.add(R.id.gridColumns, newFragment);
            }
        }
        // One commit applies all removals and additions together with no transition animation.
        ft.setTransition(FragmentTransaction.TRANSIT_NONE);
        ft.commit();
    }
}
