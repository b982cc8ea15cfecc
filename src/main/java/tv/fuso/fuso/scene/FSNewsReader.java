/*
 * Shows one news item of a column as a reader page: a title, a subtitle made of the site name and
 * publish time, the item's HTML description split into text blocks and tappable images, and a bar
 * that links to the previous and next items. LoadCurrentItem is the hub. It shows the loading
 * overlay, moves the parent column's saved scroll position to the item and clears the old content.
 * It then queues the item load through the inherited LoadCurrentItem(Runnable, Runnable) and fills
 * the previous/next bar. The done callback moves to the UI thread and calls CreateContent, which
 * hands the description to CreateColumn for rendering. The previous/next click handlers and
 * onActivityCreated come back to LoadCurrentItem; the click handlers first make the chosen item
 * current.
 */
package tv.fuso.fuso.scene;

import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import tv.fuso.fuso.FusoMainActivity;
import tv.fuso.fuso.R;
import tv.fuso.fuso.item.FSItem;
import tv.fuso.fuso.popup.FSImageGallery;
import tv.fuso.fuso.type.FSParameters;
import tv.fuso.fuso.util.FSImageDownloader;
import tv.fuso.fuso.util.FSMetrics;

public class FSNewsReader extends FSGridColumnScene
{

    TextView newsProgressText;
    TextView prevNewsTitle;
    TextView nextNewsTitle;
    View prevNewsArrow;
    View nextNewsArrow;

    TextView newsTitle;
    TextView newsSubTitle;
    RelativeLayout prevNewsLayout;
    RelativeLayout nextNewsLayout;
    LinearLayout contentLayout;
    ScrollView contentScrollLayout;
    RelativeLayout loadingLayout;
    /**
     * Passed to getPrev and getNext to choose the neighbouring items; the constructor fills it
     * with the single entry "ri".
     */
    ArrayList<String> filter = null;
    /**
     * Source URLs of the images found in the current description, in document order. Each image
     * view's tag holds its index in this list, and the gallery receives the whole list.
     */
    List<String> imgUrls = null;

    public CheckBox getCbMenuSlide()
    {
        return cbMenuSlide;
    }

    public void setCbMenuSlide(CheckBox pMenuSlide)
    {
        cbMenuSlide = pMenuSlide;
    }

    private CheckBox cbMenuSlide;
    View menuBackView;


    /**
     * Builds the scene with the host activity and the new-scene flag, and stores the newsreader
     * layout id under the key "lri" in the fragment arguments.
     */
    public static FSNewsReader newInstance(FSBaseScene pActivity, boolean pNew)
    {
        Log.i("fuso", "FSNewsReader.newInstance()");
        FSNewsReader returnThis = new FSNewsReader();
        returnThis.isNewScene = pNew;
        returnThis.setCurrentActivity(pActivity);
        Bundle args = new Bundle();
        args.putInt("lri", R.layout.newsreader);
        returnThis.setArguments(args);
        return returnThis;
    }

    public FSNewsReader()
    {
        filter = new ArrayList<String>();
        filter.add("ri");
    }

    @Override
    public void onResume()
    {
        super.onResume();

        ((FusoMainActivity)currentActivity).setDrawerAndActionVisibility(true, false, true, false, true, true, false);
        ((FusoMainActivity)currentActivity).setColorIconsEnabled(false, false, false, true);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        Log.i("fuso", "FSNewsReader.onCreateView");
        // The superclass call must come first because it leaves currentView set, and every
        // findViewById below reads from currentView.
        super.onCreateView(inflater, container, savedInstanceState);
        if(currentActivity!=null)
            currentActivity.setTitle(((FusoMainActivity)currentActivity).getCurrentColumn().getTitle(false));

        newsProgressText  = (TextView) currentView.findViewById(R.id.newsprogresstext);
        prevNewsTitle  = (TextView) currentView.findViewById(R.id.prevnewstitle);
        prevNewsTitle.setSelected(true);
        nextNewsTitle  = (TextView) currentView.findViewById(R.id.nextnewstitle);
        nextNewsTitle.setSelected(true);
        prevNewsArrow  = (ImageView) currentView.findViewById(R.id.prevnewsarrow);
        nextNewsArrow  = (ImageView) currentView.findViewById(R.id.nextnewsarrow);

        contentLayout  = (LinearLayout) currentView.findViewById(R.id.newscontent);
        contentScrollLayout  = (ScrollView) currentView.findViewById(R.id.newscontentscroll);
        loadingLayout  = (RelativeLayout) currentView.findViewById(R.id.newsloading);
        // Swallows clicks so that nothing behind the loading overlay is reachable
        loadingLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {

            }
        });

        newsTitle = (TextView) currentView.findViewById(R.id.newstitle);
        newsTitle.setSelected(true);
        newsTitle.setText(currentActivity.getCurrentItem().getTitle());
        newsSubTitle = (TextView) currentView.findViewById(R.id.newssubtitle);
        prevNewsLayout = (RelativeLayout) currentView.findViewById(R.id.newsprev);
        prevNewsLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // prevItem and nextItem are set by CreatePrevNextNews and CreateNextNews; while
                // one is null the tap on that side does nothing.
                if(prevItem!=null)
                    LoadCurrentItem(prevItem);
            }
        });

        nextNewsLayout = (RelativeLayout) currentView.findViewById(R.id.newsnext);
        nextNewsLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if(nextItem!=null)
                    LoadCurrentItem(nextItem);
            }
        });



        return currentView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        Log.i("fuso", "FSNewsReader.onActivityCreated");
        super.onActivityCreated(savedInstanceState);
        // A stored last item replaces the activity's current item once and is then cleared, so a
        // later call here does not apply it again.
        if(getLastItem()!=null){
            currentActivity.setCurrentItem(getLastItem());
            setLastItem(null);
        }
        LoadCurrentItem();


    }
    @Override
    public void LoadCurrentItem()
    {
        Log.i("fuso", "FSNewsReader.LoadCurrentItem()");
        // The overlay stays visible until one of three things happens: CreateColumn hides it when
        // the item has no images, the fail callback hides it, or it is passed to the image
        // downloaders.
        loadingLayout.setVisibility(View.VISIBLE);
        // Position of the item in its parent column, used to reopen the column scrolled to this
        // item with offset 0, e.g. index 7 gives position 7. A negative index falls back to
        // position 0.
        int tIdx = currentActivity.getCurrentItem().getColumnParent().getItemIndex(currentActivity.getCurrentItem());
        if(tIdx>=0){
            currentActivity.getCurrentItem().getColumnParent().setFirstVisibleOffset(0);
            currentActivity.getCurrentItem().getColumnParent().setFirstVisiblePos(tIdx);
        }else{
            currentActivity.getCurrentItem().getColumnParent().setFirstVisibleOffset(0);
            currentActivity.getCurrentItem().getColumnParent().setFirstVisiblePos(0);
        }



        // The old content is removed before the new load starts, so the previous article never
        // sits under the new title.
        contentLayout.removeAllViews();
        contentScrollLayout.invalidate();
        newsTitle.setText(currentActivity.getCurrentItem().getTitle());
        // The subtitle is the site name alone when there is no publish date; otherwise it reads
        // "site - time", with the time from getFormatedTime(false).
        newsSubTitle.setText(currentActivity.getCurrentItem().getSiteName() + (currentActivity.getCurrentItem().getFormatedPubDate() == null ? "" : " - " + currentActivity.getCurrentItem().getFormatedPubDate().getFormatedTime(false)));



        // This callback may run off the UI thread, so all view work is posted with runOnUiThread.
        // It renders through whatever scene is current at that moment and does nothing if that
        // scene is no longer a news reader.
        Runnable tDone= new Runnable(){
            public void run(){
                Log.d("fuso", "FSNewsReader.LoadCurrentItem() - tDone Run");
                // With no activity there is no thread to post to, so the callback ends here.
                if(currentActivity==null){
                    Log.d("fuso", "currentActivity == null --> return");
                    return;
                }
                Log.d("fuso", "currentActivity != null --> continue");
                currentActivity.runOnUiThread(new Runnable(){
                    public void run(){
                        if(currentActivity.getCurrentScene() instanceof FSNewsReader){
                            ((FSNewsReader)currentActivity.getCurrentScene()).CreateContent();
                        }
                    }
                });
            }
        };
        // Server tasks are cleared before this item's load is queued on the same server below.
        currentActivity.getFsServer().ClearTasks();
        Runnable tFail= new Runnable(){
            public void run(){
                if(currentActivity==null){
                    Log.d("fuso", "currentActivity == null --> return");
                    return;
                }
                Log.d("fuso", "currentActivity != null --> continue");
                currentActivity.runOnUiThread(new Runnable(){
                    public void run(){
                        // On failure the overlay is hidden and a service-failure toast is shown;
                        // the content area stays empty.
                        loadingLayout.setVisibility(View.GONE);
                        currentActivity.getSafeToast().show(R.string.def_service_fail);
                    }
                });
            }
        };

        LoadCurrentItem(tDone, tFail);
        // The neighbour bar is built straight away from the column's items, without waiting for
        // the content load to finish.
        CreatePrevNextNews();
    }
    @Override
    public void LoadCurrentItem(FSItem pItem){
        Log.i("fuso", "FSNewsReader.LoadCurrentItem( FSItem pItem )");
        if(pItem!=null){
            currentActivity.setCurrentItem(pItem);
            LoadCurrentItem();

        }

    }


    /**
     * Looks up the previous item through the filter and shows its title and arrow, or hides both
     * and makes the area unclickable. It then calls CreateNextNews to do the same for the other
     * side.
     */
    protected void CreatePrevNextNews()
    {
        prevItem = currentActivity.getCurrentItem().getPrev(filter);

        if(prevItem!=null)
        {
            prevNewsTitle.setText(prevItem.getTitle());
            prevNewsTitle.setVisibility(View.VISIBLE);
            prevNewsArrow.setVisibility(View.VISIBLE);
            prevNewsLayout.setClickable(true);
        }
        else
        {
            prevNewsTitle.setVisibility(View.INVISIBLE);
            prevNewsArrow.setVisibility(View.INVISIBLE);
            prevNewsLayout.setClickable(false);
        }
        CreateNextNews();
    }

    /**
     * Handles the next side, with one extra case. When there is no next item but the column
     * reports more pages, the title shows the loading-more text and a column load is queued. On
     * success, CreateNextNews runs again on the current reader to look for a next item. While that
     * load runs, the arrow stays hidden and the area stays unclickable.
     */
    protected void CreateNextNews(){

        nextItem = currentActivity.getCurrentItem().getNext(filter);

        if(nextItem==null)
        {
            nextNewsArrow.setVisibility(View.INVISIBLE);
            nextNewsLayout.setClickable(false);
            if(((FusoMainActivity) currentActivity).getCurrentColumn().isMorePage()){
                nextNewsTitle.setText(currentActivity.getString(R.string.loading_more));
                nextNewsTitle.setVisibility(View.VISIBLE);
                // Init LoadMore
                Runnable tDone= new Runnable(){
                    public void run(){
                        if(currentActivity==null){
                            Log.d("fuso", "currentActivity == null --> return");
                            return;
                        }
                        Log.d("fuso", "currentActivity != null --> continue");
                        currentActivity.runOnUiThread(new Runnable(){
                            public void run(){
                                if(currentActivity.getCurrentScene() instanceof FSNewsReader){
                                    ((FSNewsReader)currentActivity.getCurrentScene()).CreateNextNews();
                                }
                            }
                        });
                    }
                };
                Runnable tFail= new Runnable(){
                    public void run(){
                        if(currentActivity==null){
                            Log.d("fuso", "currentActivity == null --> return");
                            return;
                        }
                        Log.d("fuso", "currentActivity != null --> continue");
                        currentActivity.runOnUiThread(new Runnable(){
                            public void run(){
                                // A failed page load only shows a toast; the loading-more text
                                // stays in place.
                                currentActivity.getSafeToast().show(R.string.def_service_fail);
                            }
                        });
                    }
                };
                currentActivity.getFsServer().AddLoadColumn(((FusoMainActivity) currentActivity).getCurrentColumn(), tDone, tFail, false);

            }else{
                nextNewsTitle.setVisibility(View.INVISIBLE);
            }
        }
        else
        {
            nextNewsTitle.setText(nextItem.getTitle());
            nextNewsTitle.setVisibility(View.VISIBLE);
            nextNewsArrow.setVisibility(View.VISIBLE);
            nextNewsLayout.setClickable(true);
        }
    }

    /**
     * Renders the current item's description; it is reached from the done callback, already on the
     * UI thread.
     */
    protected void CreateContent(){
        Log.i("fuso", "FSNewsReader CreateContent START");
        CreateColumn(currentActivity.getCurrentItem().getDescription(), null);
    }

    /**
     * Splits the HTML at each img tag. Text before an image becomes a TextView, each image gets a
     * centred ImageView filled by an FSImageDownloader, and text left after the last image becomes
     * a final TextView.
     */
    protected void CreateColumn(CharSequence pText, TextView pTextView)
    {
        Log.i("fuso", "FSNewsReader CreateColumn START");
        if (currentActivity == null) return;
        if (imgUrls != null) imgUrls.clear();

        imgUrls = new ArrayList<String>();
        // Matches an img tag with a single- or double-quoted src. Group 1 is the URL; group 0, the
        // whole tag, is used later to find where to cut the HTML.
        String  imgRegex    = "<img[^>]+src\\s*=\\s*['\"]([^'\"]+)['\"][^>]*>";
        List<String> tImgData = new ArrayList<String>();
        Pattern pattern = Pattern.compile(imgRegex);
        Matcher matcher = pattern.matcher(pText);
        String tImgTag;

        //while some string match the regex
        while(matcher.find())
        {
            tImgTag = matcher.group();
            tImgData.add(tImgTag);
            imgUrls.add(matcher.group(1));
            Log.i("IMG_SRC", tImgTag);
        }

        // With no img tag, the whole description goes into one TextView, and the overlay is hidden
        // at the end of this method.
        if (tImgData.size() == 0) {
            TextView tTextView = new TextView(currentActivity);
            RelativeLayout.LayoutParams tTextViewParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            tTextView.setLayoutParams(tTextViewParams);
            tTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, FSParameters.getLandingTextSize());
            // The integer resource is a percentage turned into a line-spacing multiplier. The
            // float cast keeps the fraction: 130 gives 1.3, where integer division would give 1.
            tTextView.setLineSpacing(0, (float)currentActivity.getResources().getInteger(R.integer.landing_content_text_linespace)/100);
            int tTextColumnPad = (int) FSMetrics.convertDpToPixelMultiple(currentActivity.getResources().getDimension(R.dimen.newsreader_content_text_pad_r), currentActivity);
            tTextView.setPadding(0, 0, tTextColumnPad, 0);
            tTextView.setTextColor(currentActivity.getResources().getColor(R.color.text_dark));
            tTextView.setText(Html.fromHtml(pText.toString()));
            tTextView.setMovementMethod(new MovementCheck());
            contentLayout.addView(tTextView);
        } else{
            // tHtmlStr holds the HTML not yet placed. Each pass takes the text before the current
            // img tag and moves past that tag.
            String tHtmlStr = pText.toString();
            for (int imgIndex = 0; imgIndex < tImgData.size(); ++imgIndex)
            {

                // indexOf searches for the whole tag text, so each tag is found in the order the
                // regex matched it.
                String tBeforeImg = tHtmlStr.substring(0, tHtmlStr.indexOf(tImgData.get(imgIndex) ));

                //Cortar
                if (pText.toString().length()-1 > (tHtmlStr.indexOf(tImgData.get(imgIndex)) + tImgData.get(imgIndex).length())) {
                    tHtmlStr = tHtmlStr.substring(tHtmlStr.indexOf(tImgData.get(imgIndex))+tImgData.get(imgIndex).length());
                } else {
                    tHtmlStr = "";
                }

                //FECHAR TAG QUEBRADA
                Pattern tPtrClose   = Pattern.compile("</[^>]+>");
                Matcher tMcrcClose  = tPtrClose.matcher(tHtmlStr);
                // The close tag is taken only when this is the last image or the tag starts no
                // later than the next image's tag.
                if (tMcrcClose.find() && (imgIndex == tImgData.size()-1 || tMcrcClose.start() <= tHtmlStr.indexOf(tImgData.get(imgIndex+1)))) {
                    String tCloseTag = tMcrcClose.group();
                    tBeforeImg     += tHtmlStr.substring(0, tHtmlStr.indexOf(tCloseTag) + tCloseTag.length());
                    tHtmlStr          = tHtmlStr.substring(tHtmlStr.indexOf(tCloseTag) + tCloseTag.length());
                }

                // Nothing is added when the image is at the very start of the remaining HTML.
                if (tBeforeImg.length() > 0)
                {
                    TextView tTextView = new TextView(currentActivity);
                    RelativeLayout.LayoutParams tTextViewParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    tTextView.setLayoutParams(tTextViewParams);
                    tTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, FSParameters.getLandingTextSize());
                    tTextView.setLineSpacing(0, (float)currentActivity.getResources().getInteger(R.integer.landing_content_text_linespace)/100);
                    int tTextColumnPad = (int) FSMetrics.convertDpToPixelMultiple(currentActivity.getResources().getDimension(R.dimen.newsreader_content_text_pad_r), currentActivity);
                    tTextView.setPadding(0, 0, tTextColumnPad, 0);
                    tTextView.setTextColor(currentActivity.getResources().getColor(R.color.text_dark));
                    tTextView.setText(Html.fromHtml(tBeforeImg));
                    tTextView.setMovementMethod(new MovementCheck());
                    contentLayout.addView(tTextView);
                    Log.i("tBeforeImg", tBeforeImg);
                }

                LinearLayout tImageLayout   = new LinearLayout(currentActivity);
                RelativeLayout.LayoutParams tImageLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                tImageLayout.setLayoutParams(tImageLayoutParams);
                int tTextColumnPad = (int) FSMetrics.convertDpToPixelMultiple(currentActivity.getResources().getDimension(R.dimen.newsreader_content_text_pad_r), currentActivity);
                tImageLayout.setPadding(0, 0, 0 , tTextColumnPad);
                tImageLayout.setGravity(Gravity.CENTER);
                ImageView tImageView        = new ImageView(currentActivity);
                RelativeLayout.LayoutParams tImageViewParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                tImageView.setLayoutParams(tImageViewParams);
                tImageView.setPadding(5, 5, 5, 5);

                // The index stored as the tag lets the click handler open the gallery at this
                // image.
                tImageView.setTag(imgIndex);//Tag Position
                final FSImageDownloader imgDown = new FSImageDownloader(tImageView);
                imgDown.setBgColor("#a320c3");
                // Every downloader gets the overlay and the total image count; when images exist,
                // this method leaves the overlay visible.
                imgDown.setLoadingHideData(loadingLayout, imgUrls.size());
                imgDown.execute(imgUrls.get(imgIndex));

                tImageView.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        // A null drawable means the image has not arrived yet, so the gallery
                        // opens only for loaded images.
                        if (((ImageView) v).getDrawable() != null)
                        {
                            new FSImageGallery((Integer) v.getTag(), currentActivity, imgUrls);
                        }
                        else
                        {
                            currentActivity.getSafeToast().show(R.string.image_notloaded);
                        }
                    }
                });

                tImageLayout.addView(tImageView); //IMG
                contentLayout.addView(tImageLayout);
                Log.i("IsImage", "Img");

                // Leftover HTML is shown only after the last image; after earlier images it
                // carries over to the next pass.
                if ((tHtmlStr.length() > 0) && (imgIndex == tImgData.size()-1))
                {
                    TextView tTextView = new TextView(currentActivity);
                    RelativeLayout.LayoutParams tTextViewParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    tTextView.setLayoutParams(tTextViewParams);
                    tTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, FSParameters.getLandingTextSize());
                    tTextView.setLineSpacing(0, (float)currentActivity.getResources().getInteger(R.integer.landing_content_text_linespace)/100);
                    int tTextColumnPad2 = (int) FSMetrics.convertDpToPixelMultiple(currentActivity.getResources().getDimension(R.dimen.newsreader_content_text_pad_r), currentActivity);
                    tTextView.setPadding(0, 0, tTextColumnPad2, 0);
                    tTextView.setTextColor(currentActivity.getResources().getColor(R.color.text_dark));
                    tTextView.setText(Html.fromHtml(tHtmlStr));
                    tTextView.setMovementMethod(new MovementCheck());
                    contentLayout.addView(tTextView);
                    Log.i("tAfterImg", tHtmlStr);

                }
            }
        }



        // The scroll is posted so it runs after the new views are laid out, leaving the article at
        // its top.
        contentScrollLayout.post(new Runnable() { public void run() { contentScrollLayout.scrollTo(0, 0); } });
        if (imgUrls.size() == 0) loadingLayout.setVisibility(View.GONE);
    }


    /**
     * Wraps link handling so an exception thrown while following a tapped link becomes a toast
     * instead of spreading. Returning true marks the touch as handled.
     */
    private class MovementCheck extends LinkMovementMethod
    {
        @Override
        public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event)
        {
            try
            {
                return super.onTouchEvent(widget, buffer, event);
            }
            catch (Exception e) {
                currentActivity.getSafeToast().show(R.string.newsreader_link_fail);
                return true;
            }
        }
    }


}
