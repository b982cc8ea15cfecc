/*
 * Builds a popup menu anchored on an EPG item's view from the color-icon menu resource and
 * registers itself as the click listener. showColorIcons sets which of the four color entries are
 * visible and then shows the menu, and each click is routed to an action on the item.
 */
package tv.fuso.fuso.popup.epg;

import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

import tv.fuso.fuso.R;
import tv.fuso.fuso.item.epg.FSEPGItem;
import tv.fuso.fuso.scene.FSBaseScene;

/** Popup Menu für ein EPG-Element:
 *    erzeugt ein dem aufrufendem view repräsentierendes Popmenu und
 *    zeigt es an
 */
public class FSEPGItemMenu implements PopupMenu.OnMenuItemClickListener {
    FSBaseScene currentActivity = null;
    View anchor = null;
    PopupMenu popup = null;
    FSEPGItem item = null;
    MenuItem red = null;
    MenuItem greenVideo = null;
    MenuItem greenEpg = null;
    MenuItem blue = null;

    public FSEPGItemMenu(FSBaseScene pActivity, FSEPGItem pItem, View pAnchor) {
        currentActivity = pActivity;
        item = pItem;
        anchor = pAnchor;
        // The menu is inflated in the constructor, so showColorIcons can look up its entries on
        // any later call.
        popup = new PopupMenu(currentActivity, anchor);
        //registering popup with OnMenuItemClickListener
        popup.setOnMenuItemClickListener(this);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.epgprogram_coloricons, popup.getMenu());

    }

    /** setzt die Sichtbarkeit der Farbeinträge und zeigt das Menu danach an
     */
    public void showColorIcons(boolean pRedEnable, boolean pGreenVideoEnable, boolean pGreenEpgEnable, boolean pBlueEnable){
        // Entries are looked up again on each call; findItem returns null for an id the inflated
        // menu lacks, and the setVisible call that follows would then throw.
        red = popup.getMenu().findItem(R.id.cired);
        greenVideo = popup.getMenu().findItem(R.id.cigreen_video);
        greenEpg = popup.getMenu().findItem(R.id.cigreen_epg);
        blue = popup.getMenu().findItem(R.id.ciblue);
        red.setVisible(pRedEnable);
        greenVideo.setVisible(pGreenVideoEnable);
        greenEpg.setVisible(pGreenEpgEnable);
        blue.setVisible(pBlueEnable);
        popup.show();
    }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        boolean status = true;
        switch (menuItem.getItemId()) {
            case R.id.cired:
                item.Alarm();
                break;
            // Both green entries call Similar on the item, with true for the video entry and false
            // for the EPG entry.
            case R.id.cigreen_video:
                item.Similar(true);
                break;
            case R.id.cigreen_epg:
                item.Similar(false);
                break;
            case R.id.ciblue:
                break;
            // Unknown ids return false, so the click is not reported as handled.
            default:
                status = false;
                break;
        }

        return status;
    }
}
