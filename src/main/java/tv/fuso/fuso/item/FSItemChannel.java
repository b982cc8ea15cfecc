/*
 * Binds a channel item to its row. The constructor finds the views and wires the menu button,
 * Focus resizes the frame, and Draw shows the thumbnail on the item's background colour plus a
 * badge with the new-item count. The static Save asks the server to flip the item's bookmark. On
 * success it refreshes the bookmarks column on the UI thread, and on failure it shows a toast
 * there.
 */
package tv.fuso.fuso.item;

import android.app.Activity;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import tv.fuso.fuso.FusoMainActivity;
import tv.fuso.fuso.R;
import tv.fuso.fuso.popup.FSColorIconsMenu;
import tv.fuso.fuso.scene.FSBaseScene;

public class FSItemChannel extends FSItemBase {

    FrameLayout itemLayout = null;
    ImageView bgImage = null;
    ImageView thumbImage = null;
    RelativeLayout newTabLayout = null;
    TextView newTabText = null;
    ImageButton itemMenuBtn = null;

    public FSItemChannel(ViewGroup tParentView, FSBaseScene pActivity, int pResourceId,
            FSItem tItem) {
        super(tParentView, pActivity, pResourceId, tItem);

        bgImage = currentView.findViewById(R.id.bg);
        thumbImage = currentView.findViewById(R.id.thumb);
        newTabLayout = currentView.findViewById(R.id.newTab);
        newTabText = currentView.findViewById(R.id.newTabText);
        itemLayout = currentView.findViewById(R.id.griditemframe);
        itemMenuBtn = currentView.findViewById(R.id.itemMenu);
        // Items of type "rs", compared ignoring case, get no menu button; getType must not return
        // null here.
        if (item.getType().equalsIgnoreCase("rs"))
            itemMenuBtn.setVisibility(View.GONE);
        else {
            itemMenuBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The item field is read at click time, so a holder retargeted by SwitchHolder
                    // opens the menu for its current item.
                    new FSColorIconsMenu(currentActivity, item, itemMenuBtn).showColorIcons(true, false, false, false);
                }
            });
        }
    }

    @Override
    public void Focus(boolean tFocus) {
        super.Focus(tFocus);

        // Heights are raw pixels, 200 focused and 150 otherwise.
        ViewGroup.LayoutParams prevParams = itemLayout.getLayoutParams();
        if (tFocus)
            prevParams.height = 200;

        else
            prevParams.height = 150;
        itemLayout.setLayoutParams(prevParams);
    }

    @Override
    public void Draw() {
        super.Draw();

        if (thumbImage != null) {
            if ((item.getImage() != null)) {
                // A null or empty URL hides the background image view, so that view must exist in
                // the layout. The thumbnail is still coloured, and the loader is still called with
                // that URL.
                if ((item.getImage().getUrl() == null) || item.getImage().getUrl().isEmpty()) {
                    bgImage.setVisibility(View.GONE);
                }
                // getBgColor must return a string Color.parseColor accepts, such as #RRGGBB, or
                // this throws IllegalArgumentException.
                thumbImage.setBackgroundColor(Color.parseColor(item.getBgColor()));
                currentActivity.getFSImageLoader().LoadImage(thumbImage, item.getImage().getUrl());
            }
        }

        if (newTabLayout != null) {
            int tmpCount = item.getNewItemCount();
            // A count of zero or less hides the badge but keeps its space; a count of 3 shows "3".
            if (tmpCount <= 0)
                newTabLayout.setVisibility(View.INVISIBLE);
            else {
                if (newTabText != null) {
                    newTabText.setText("" + tmpCount);
                    newTabText.setVisibility(View.VISIBLE);
                }
                newTabLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Sends the opposite of the item's current bookmark flag, so each call requests the other
     * state. pActivity must be a FusoMainActivity.
     */
    public static void Save(final Activity pActivity, final FSItem pItem) {
        Runnable tDone = new Runnable() {
            @Override
            public void run() {
                // Both callbacks go through runOnUiThread before touching columns or toasts; it
                // runs the work at once when already on the UI thread and posts it otherwise.
                if ((FusoMainActivity) pActivity == null) {
                    Log.d("fuso", "currentActivity == null --> return");
                    return;
                }
                Log.d("fuso", "currentActivity != null --> continue");
                ((FusoMainActivity) pActivity).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Sub method type 6: the bookmarks column is shown and needs a refresh
                        if (((FusoMainActivity) pActivity).getCurrentColumn() != null
                                && ((FusoMainActivity) pActivity).getCurrentColumn().getSubMethodType() == 6) {
                            ((FusoMainActivity) pActivity).RefreshColumn();
                        }
                    }
                });
            }
        };

        Runnable tFail = new Runnable() {
            @Override
            public void run() {
                if ((FusoMainActivity) pActivity == null) {
                    Log.d("fuso", "currentActivity == null --> return");
                    return;
                }
                Log.d("fuso", "currentActivity != null --> continue");
                ((FusoMainActivity) pActivity).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ((FusoMainActivity) pActivity).getSafeToast().show(R.string.def_service_fail);
                    }
                });
            }
        };

        ((FusoMainActivity) pActivity).getFsServer().AddModifyBookmark(pItem, !pItem.isBookmarked(), tDone, tFail);
    }
}
