/*
 * Binds an audio item to its row. The constructor finds the thumbnail, title and frame views.
 * Focus grows or shrinks the frame, and Draw loads the images and fills the text views from the
 * item.
 */
package tv.fuso.fuso.item;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import tv.fuso.fuso.R;
import tv.fuso.fuso.scene.FSBaseScene;

public class FSItemAudio extends FSItemBase {
    FrameLayout itemLayout = null;
    ImageView channelImage = null;
    ImageView thumbImage = null;
    TextView artistText = null;
    TextView timeText = null;
    TextView titleText = null;

    public FSItemAudio(ViewGroup tParentView, FSBaseScene pActivity, int pResourceId,
            FSItem tItem) {
        super(tParentView, pActivity, pResourceId, tItem);

        // Only these three views are looked up. channelImage, artistText and timeText stay null
        // here, so Draw skips their branches unless they are assigned elsewhere.
        thumbImage = currentView.findViewById(R.id.thumb);
        titleText = currentView.findViewById(R.id.title);
        itemLayout = currentView.findViewById(R.id.griditemframe);
    }

    @Override
    public void Focus(boolean tFocus) {
        super.Focus(tFocus);

        // Heights are raw pixels, 170 focused and 120 otherwise; the other layout params are kept.
        ViewGroup.LayoutParams prevParams = itemLayout.getLayoutParams();
        if (tFocus)
            prevParams.height = 170;

        else
            prevParams.height = 120;
        itemLayout.setLayoutParams(prevParams);


    }

    @Override
    public void Draw() {
        super.Draw();

        if (thumbImage != null) {
            // A missing image, or a null or empty URL, leaves the thumbnail as it was.
            if (item.getImage() != null && (item.getImage().getUrl() != null) && !item.getImage().getUrl().isEmpty()) {
                currentActivity.getFSImageLoader().LoadImage(thumbImage, item.getImage().getUrl());
            }
        }

        if (channelImage != null) {
            if ((item.getSiteImage().getUrl() != null) && !item.getSiteImage().getUrl().isEmpty()) {
                currentActivity.getFSImageLoader().LoadImage(channelImage, item.getSiteImage().getUrl());
            }
        }

        // Example: artist "A" with album "B" gives "A - B". An album alone gives the album, an
        // artist alone gives the artist, and neither gives "-".
        if (artistText != null) {
            String tmpArtist = item.getArtist();
            String tmpAlbum = item.getAlbum();
            if (tmpAlbum == null) {
                if (tmpArtist == null) {
                    tmpArtist = "-";
                }
            } else {
                if (tmpArtist == null) {
                    tmpArtist = tmpAlbum;
                } else {
                    tmpArtist += " - ";
                    tmpArtist += tmpAlbum;
                }
            }

            artistText.setText(tmpArtist);
        }

        if (titleText != null) {
            String tmpTitle = item.getTitle();
            if ((tmpTitle == null) || tmpTitle.isEmpty()) {
                // INVISIBLE rather than GONE, so the row keeps the title's space and height.
                titleText.setVisibility(View.INVISIBLE);
            } else {
                titleText.setText(tmpTitle);
                titleText.setVisibility(View.VISIBLE);
            }
        }

        if (timeText != null) {
            // Durations of all media are summed and read as milliseconds. Example: 3,723,000
            // formats as 01:02:03. HH is the hour of day, so totals of 24 hours or more wrap
            // around.
            int tmpDuration = 0;
            if ((item.getMedia() != null)) {
                for (int mIndex = 0; mIndex < item.getMedia().length; mIndex++) {
                    tmpDuration += item.getMedia()[mIndex].getDuration();
                }
            }
            // Only a total of exactly -1, such as a single medium with duration -1, shows Live;
            // zero or any other negative shows a dash.
            if (tmpDuration > 0) {
                final SimpleDateFormat outFormat = new SimpleDateFormat("HH:mm:ss");
                // UTC keeps the device's time zone offset out of the formatted duration.
                outFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                timeText.setText("" + outFormat.format(new Date(tmpDuration)));
            } else if (tmpDuration == -1)
                timeText.setText("Live");
            else
                timeText.setText("-");
        }
    }
}
