/*
 * Builds each row of the full-screen audio list from a list of FSItem objects and wires the row's
 * buttons to players shared through FusoMainActivity. getView fills a new or recycled row through
 * ViewHolder, then compares the row position with the full player's activeItem and currItem to
 * decide which panels to show. For the row that is both current and active, it hands its seek bar,
 * control buttons and site-name text over to the full player. The button handlers read and write
 * shared state: the activity's static audio player, the full player, and its loop mode iLoop (0, 1
 * or 2), which also sets the loop button's look. A static helper returns a rounded-corner copy of
 * a bitmap.
 */
package tv.fuso.fuso.item;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import tv.fuso.fuso.FusoMainActivity;
import tv.fuso.fuso.R;
import tv.fuso.fuso.fsFullAudioPlayer;
import tv.fuso.fuso.fsUtil;
import tv.fuso.fuso.grid.FSGrid;
import tv.fuso.fuso.type.FSColumnData;
import tv.fuso.fuso.type.FSImageView;

/**
 * Keeps its own reference to the backing list so click handlers can index it by the full player's
 * currItem, not only by the row position.
 */
public class FSSoundAdapter extends ArrayAdapter<FSItem>
{
	/**
	 * Every lookup of a player, image loader, server or user goes through this activity reference.
	 */
	FusoMainActivity	currentActivity;
	int									layoutResourceId;

	/**
	 * The same list that is passed to the superclass, so items.get(position) matches the rows that
	 * ArrayAdapter counts.
	 */
	private ArrayList<FSItem>	items									= null;
	
	public FSSoundAdapter (Context context, int layoutResourceId, ArrayList<FSItem> items)
	{
		super(context, layoutResourceId, items);
    Log.e("SOUND", "areAllItemsEnabled() == " + this.areAllItemsEnabled());
	  // The cast throws ClassCastException for any other Context, so the adapter can only be built
	  // from a FusoMainActivity.
	  currentActivity = (FusoMainActivity)context;
		this.layoutResourceId = layoutResourceId;
		this.items = items;
	}

	/**
	 * Draws an opaque rounded rectangle as a mask, then draws the source with SRC_IN so only the
	 * pixels inside the mask survive. The result is a new ARGB_8888 bitmap of the same size with
	 * corner radius pixels. A recycled input is returned unchanged.
	 */
	public static Bitmap getRoundedCornerBitmap(Bitmap bitmap, int pixels)
	{
	    Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(),
	    		Bitmap.Config.ARGB_8888);
	    Canvas canvas = new Canvas(output);
	
	    final Paint paint = new Paint();
	    final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
	    final RectF rectF = new RectF(rect);
	    final float roundPx = pixels;
			if (bitmap.isRecycled())		return bitmap;
	
	    paint.setAntiAlias(true);
	    // Starts from fully transparent pixels, so the area outside the rounded rectangle has
	    // alpha 0 and SRC_IN keeps it clear.
	    canvas.drawARGB(0, 0, 0, 0);
	    paint.setColor(0xff424242);
	    canvas.drawRoundRect(rectF, roundPx, roundPx, paint);
	
	    canvas.drawRect(bitmap.getWidth() / 2, bitmap.getHeight() / 2, bitmap.getWidth() / 2, bitmap.getHeight() / 2, paint);
	    
	    // With SRC_IN, each source pixel is scaled by the destination alpha. A corner pixel
	    // outside the arc has alpha 0 and stays transparent, while a pixel inside the opaque mask
	    // is copied as it is.
	    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
	    canvas.drawBitmap(bitmap, 0, 0, paint);
	
	    return output;
	}

	/**
	 * Rebinds every text, visibility and listener on each call, because a recycled row still
	 * carries the values and listeners of an earlier position.
	 */
	@Override 
	public View getView(final int position, final View convertView, ViewGroup parent)
	{ 
		View v = convertView;
		// Final copy of the position, captured by the save button's listener.
		final int pos = position;
		final FSItem o = items.get(position);

	  ViewHolder holder;

		// On first use, inflates the row, finds its views once and stores them in the tag. Later
		// calls with this view skip the findViewById work for these fields.
		if (v == null)
		{
			holder = new ViewHolder();

	    LayoutInflater inflater = (LayoutInflater)currentActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Inflated with a null parent, so the root's XML layout params are not resolved
			// against the list.
			v = inflater.inflate(R.layout.fsfullaudioplayer_row, null);
			
	    holder.fullaudio_nr_textView = (TextView)v.findViewById(R.id.fullaudio_nr_textView);
	  	holder.fullaudio_title_textView = (TextView)v.findViewById(R.id.fullaudio_title_textView);
	  	holder.fullaudio_artist_textView = (TextView)v.findViewById(R.id.fullaudio_artist_textView);
	  	holder.fullaudio_album_textView = (TextView)v.findViewById(R.id.fullaudio_album_textView);
	  	holder.fullaudio_sitename_textView = (TextView)v.findViewById(R.id.fullaudio_sitename_textView);
	  	holder.bg = (ImageView)v.findViewById(R.id.fullaudio_bg);
	  	holder.image = new FSImageView();
	  	holder.image.setImageView((ImageView)v.findViewById(R.id.fullaudio_thumb));
	  	holder.fullaudio_row_ad_imageview = new FSImageView();
	  	holder.fullaudio_row_ad_imageview.setImageView((ImageView)v.findViewById(R.id.fullaudio_row_ad_imageview));
	  	
			v.setTag(holder);
		}
		else
			{ holder = (ViewHolder)v.getTag();	currentActivity.getFSImageLoader().removeTarget(holder.image);	holder.image.setDone(false);}

    // The row number is one-based with a leading space: position 0 shows " 1".
    holder.fullaudio_nr_textView.setText(" " + (position + 1));
	  holder.fullaudio_title_textView.setText(o.getTitle()==null?"":o.getTitle());
	  holder.fullaudio_row_ad_imageview.getImageView().setImageDrawable(null);
  	holder.fullaudio_artist_textView.setText(o.getArtist()==null?"":o.getArtist());
	  holder.fullaudio_album_textView.setText(o.getAlbum()==null?"":o.getAlbum());
		// The site-name line has three cases. With no first media it is empty. With a duration of
		// 0 it shows the title. Otherwise it shows the site name, two spaces, then the duration
		// formatted by fsUtil.GetTimeFormat.
		if (o.getMediaByIndex(0)!=null)
	  {
	  if (o.getMediaByIndex(0).getDuration()==0) 
	  	holder.fullaudio_sitename_textView.setText(o.getTitle()==null?"":o.getTitle());
	  else
	  	holder.fullaudio_sitename_textView.setText((o.getSiteName()==null?"":o.getSiteName()) + "  " + fsUtil.GetTimeFormat( o.getMediaByIndex(0).getDuration()));
		}
		else
			holder.fullaudio_sitename_textView.setText("");
		
    // A load is requested only for a non-empty URL. The thumbnail is then set to alpha 0 over the
    // defaudio background, so at this point only the background is visible.
    if (!o.getImage().getUrl().isEmpty())		currentActivity.getFSImageLoader().LoadImageNew(o.getImage().getUrl(), holder.image.getImageView());
    holder.bg.setImageResource(R.drawable.defaudio);
    holder.image.getImageView().setAlpha(0.0f);
  	holder.image.getImageView().setVisibility(View.VISIBLE);

	  // These panels are looked up on every call rather than cached in the holder.
	  RelativeLayout rlpb, rlcp, rrl;
    rlpb = (RelativeLayout)v.findViewById(R.id.fullaudio_progress_panel);
    rlcp = (RelativeLayout)v.findViewById(R.id.fullaudio_control_panel);
    rrl = (RelativeLayout)v.findViewById(R.id.fullaudio_row_layout);
    RelativeLayout rl = (RelativeLayout)v.findViewById(R.id.fullaudio_bottom_panel);
    
    // There are three cases. The current and active row shows every panel and owns the player
    // controls. A row that is current but not active shows only the bottom panel. Every other row
    // hides all three. Example: with currItem 3 and activeItem 5, row 3 shows its bottom panel and
    // row 5 hides everything.
    if(position == currentActivity.getFsFullAudioPlayer().activeItem && position == currentActivity.getFsFullAudioPlayer().currItem)
    {
        
			rrl.setSelected(true);
      rl.setVisibility(View.VISIBLE);
    	rlpb.setVisibility(View.VISIBLE);
    	rlcp.setVisibility(View.VISIBLE);
    	// The full player keeps references to this row's seek bar and buttons and listens to the
    	// seek bar. Because rows are recycled, these references are reassigned whenever the
    	// playing row is rebuilt.
    	currentActivity.getFsFullAudioPlayer().pbar = (SeekBar)v.findViewById(R.id.fullaudio_seekBar);
      currentActivity.getFsFullAudioPlayer().pbar.setOnSeekBarChangeListener(currentActivity.getFsFullAudioPlayer());
      currentActivity.getFsFullAudioPlayer().pbar.setFocusable(true);
      currentActivity.getFsFullAudioPlayer().pbar.setFocusableInTouchMode(true);
      
      final Button button = (Button)v.findViewById(R.id.fullaudio_loop_button);
    	currentActivity.getFsFullAudioPlayer().rew_b = (Button)v.findViewById(R.id.fullaudio_rew_button);
    	currentActivity.getFsFullAudioPlayer().play_b = (Button)v.findViewById(R.id.fullaudio_play_button);
    	currentActivity.getFsFullAudioPlayer().ffwd_b = (Button)v.findViewById(R.id.fullaudio_fwd_button);
    	currentActivity.getFsFullAudioPlayer().stop_b = (Button)v.findViewById(R.id.fullaudio_stop_button);
    	currentActivity.getFsFullAudioPlayer().loop_b = (Button)v.findViewById(R.id.fullaudio_loop_button);
    	currentActivity.getFsFullAudioPlayer().fullaudio_sitename_textView =  (TextView)v.findViewById(R.id.fullaudio_sitename_textView);
    }
    else
       if(position == currentActivity.getFsFullAudioPlayer().currItem && position != currentActivity.getFsFullAudioPlayer().activeItem)
       { 
        rrl.setSelected(true);
        rl = (RelativeLayout)v.findViewById(R.id.fullaudio_bottom_panel);
        rl.setVisibility(View.VISIBLE);
        rlpb.setVisibility(View.GONE);
        rlcp.setVisibility(View.GONE);
      	 }
      	 else
         {
			    rrl.setSelected(false);
          rl.setVisibility(View.GONE);
      	  rlpb.setVisibility(View.GONE);
       	  rlcp.setVisibility(View.GONE);
         }

    final Button saveb = (Button)v.findViewById(R.id.fullaudio_save_button);
    // The label shows the bookmark state. The click handler then compares the label text with the
    // save string to choose between create and delete, so the label decides the action.
    saveb.setText(o.isBookmarked() ? getContext().getResources().getString(R.string.fullaudio_delete) : getContext().getResources().getString(R.string.fullaudio_save));
    saveb.setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View v) 
      { 
    		// These are static fields on fsFullAudioPlayer shared by all rows, so a click on
    		// another row overwrites the saved position and button.
    		fsFullAudioPlayer.SavedItem = pos;
    		fsFullAudioPlayer.saveb = saveb;
      	if(saveb.getText().toString().equals(getContext().getResources().getString(R.string.fullaudio_save)))
      	{
          
      		// The first element is the service URL, followed by alternating key and value pairs
      		// for method, sessionId, type and id. A new task object is fetched for each click.
      		String tmpParams[] = new String[]{currentActivity.getFSServer().getServiceUrl(), "method", "CreateBookmark", "sessionId", currentActivity.getFSUser().getSessionId(), "type", o.getType(), "id", "" + o.getFusoId()};
					fsFullAudioPlayer.SaveBookmark sbm = currentActivity.getFsFullAudioPlayer().GetNewSaveBookmark();
					sbm.execute(tmpParams);
      		Log.e("FULLAUDIO", "savebookmark");
      	}
      	else
      	{
      		// Same layout as the create request, with method DeleteBookmark.
      		String tmpParams[] = new String[]{currentActivity.getFSServer().getServiceUrl(), "method", "DeleteBookmark", "sessionId", currentActivity.getFSUser().getSessionId(), "type", o.getType(), "id", "" + o.getFusoId()};
					fsFullAudioPlayer.DeleteBookmark dbm = currentActivity.getFsFullAudioPlayer().GetNewDeleteBookmark();
					dbm.execute(tmpParams);
      		Log.e("FULLAUDIO", "delbookmark");
      	}
      }
    }); 
 
    Button sb = (Button)v.findViewById(R.id.fullaudio_share_button);
    sb.setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View v) 
      {
    		// Asks the share popup's handler to share this item, with msgType and shareType both
    		// 1. The image URL, title and album are sent as URL, title and description.
    		final Message msg = FusoMainActivity.fsSharePopUp.handler.obtainMessage();
    		final Bundle bundle = new Bundle();
    		bundle.putByte	("msgType", (byte) 1);
    		bundle.putString("msgUrl", o.getImage().getUrl());
    		bundle.putString("msgTitle", o.getTitle());
    		bundle.putString("msgDesc", o.getAlbum());
    		bundle.putInt("shareType", 1);
    		msg.setData(bundle);
     		FusoMainActivity.fsSharePopUp.handler.sendMessage(msg);
      }
    }); 

    Button greenButton = (Button)v.findViewById(R.id.fullaudio_similar_button);
    greenButton.setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View v) 
      {
    		// Replaces column 1 of the main grid with a SearchPodcast query by this item's artist,
    		// with song and album left empty. It then sets the full player's search flag and calls
    		// onBackPressed on the custom media player.
    		FSGrid tmpGrid = (FSGrid)currentActivity.getFragmentManager().findFragmentById(R.id.mainGrid);
    		
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("query[artist]", o.getArtist()));
        nameValuePairs.add(new BasicNameValuePair("query[song]", ""));
      	nameValuePairs.add(new BasicNameValuePair("query[album]", ""));
        
        tmpGrid.RefreshColumnAt(new FSColumnData("SearchPodcast", o.getParentType(), currentActivity.getResources().getString(R.string.titleSearch), 0, nameValuePairs), 1);
      	currentActivity.getFsFullAudioPlayer().setSearch(true);
      	
      	FusoMainActivity.fsCustomMediaPlayer.onBackPressed();
    }}); 

    Button listenb = (Button)v.findViewById(R.id.fullaudio_listen_button);
    listenb.setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View v) 
      {      	
      	// Does nothing until the shared player exists. It plays the full player's currItem, which
      	// may differ from this row's position, and makes that item the active one.
      	if (FusoMainActivity.fsAudioPlayer.player!=null)
        {      
          FusoMainActivity.fsAudioPlayer.player.stop();
      					
	        FusoMainActivity.fsAudioPlayer.playAudio(items.get(currentActivity.getFsFullAudioPlayer().currItem).getMediaByIndex(0).getUrl());
	        currentActivity.getFsFullAudioPlayer().activeItem = currentActivity.getFsFullAudioPlayer().currItem; 
	        currentActivity.getFSServer().AddSendFeedView(items.get(currentActivity.getFsFullAudioPlayer().currItem));   
					currentActivity.getFsFullAudioPlayer().StartItem(currentActivity.getFsFullAudioPlayer().activeItem);
        	FusoMainActivity.fsAudioPlayer.currentItem = items.get(currentActivity.getFsFullAudioPlayer().currItem);
			    String tmpArtist = items.get(currentActivity.getFsFullAudioPlayer().currItem).getArtist();
          // The mini player's title reads "Artist: Title", or just the title when the artist is
          // null or empty.
          if (tmpArtist == null || tmpArtist.isEmpty() )FusoMainActivity.fsAudioPlayer.audiotitle.setText(items.get(currentActivity.getFsFullAudioPlayer().currItem).getTitle());
          else FusoMainActivity.fsAudioPlayer.audiotitle.setText(tmpArtist + ": " + items.get(currentActivity.getFsFullAudioPlayer().currItem).getTitle());
      	}
   	}});
    
    Button _rew_b = (Button)v.findViewById(R.id.fullaudio_rew_button);
    _rew_b.setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View v) 
      {
      	// Steps the mini seek bar back by 5 with a floor of 1. Example: progress 20 goes to 15,
      	// and progress 4 goes to 1.
      	if (FusoMainActivity.fsAudioPlayer.miniaudio_seekBar.getProgress() > 5)
      		FusoMainActivity.fsAudioPlayer.setPbar(FusoMainActivity.fsAudioPlayer.miniaudio_seekBar.getProgress() -5, -1);
      	else FusoMainActivity.fsAudioPlayer.setPbar(1, -1);
      }});

    final Button _play_b = (Button)v.findViewById(R.id.fullaudio_play_button);
      // The initial icon matches whether the shared player is playing. With no player, the
      // layout's own background stays.
      if (FusoMainActivity.fsAudioPlayer.player!=null)
      	_play_b.setBackgroundResource((FusoMainActivity.fsAudioPlayer.player.isPlaying()? R.drawable.control_pause : R.drawable.control_play));

    _play_b.setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View v) 
      {
      	// Toggles between pause and start and swaps the icon to match the new state.
      	if( FusoMainActivity.fsAudioPlayer.player!=null)
      	{
          Log.e("...", "FusoMainActivity.fsAudioPlayer.player.isPlaying()==" + FusoMainActivity.fsAudioPlayer.player.isPlaying());
        	if( FusoMainActivity.fsAudioPlayer.player.isPlaying())
        	{
        		FusoMainActivity.fsAudioPlayer.player.pause();
            _play_b.setBackgroundResource(R.drawable.control_play);
        	}
        	else
        	{
        		FusoMainActivity.fsAudioPlayer.player.start();
            _play_b.setBackgroundResource(R.drawable.control_pause);
        	}
        }
    }});
     
    Button _ffwd_b = (Button)v.findViewById(R.id.fullaudio_fwd_button);
    _ffwd_b.setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View v) 
      {
          // Steps forward by 5 with a ceiling of 99. Example: 50 goes to 55, and 97 goes to 99.
          if(  FusoMainActivity.fsAudioPlayer.miniaudio_seekBar.getProgress() < 95)
              FusoMainActivity.fsAudioPlayer.setPbar(FusoMainActivity.fsAudioPlayer.miniaudio_seekBar.getProgress() + 5, -1);
          else  FusoMainActivity.fsAudioPlayer.setPbar(99, -1);
      }});
   
    final Button _stop_b = (Button)v.findViewById(R.id.fullaudio_stop_button);
    _stop_b.setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View v) 
      {

      	// What stop does depends on the loop mode. Mode 0 resets progress, sets cancelStart, seeks
      	// to 1 ms, pauses, shows the play icon and hides the stop button. Mode 1 restarts the same
      	// sound. Mode 2 moves on through SetPrevNextItem.
      	if( FusoMainActivity.fsAudioPlayer.player!=null)
      	{
      		if (currentActivity.getFsFullAudioPlayer().iLoop == 0)
      		{    
      			currentActivity.getFsFullAudioPlayer().setPbar(0,-1);
      			FusoMainActivity.fsAudioPlayer.cancelStart = true;
      			FusoMainActivity.fsAudioPlayer.player.seekTo(1);
            if( FusoMainActivity.fsAudioPlayer.player.isPlaying())
            	FusoMainActivity.fsAudioPlayer.player.pause();
        		_play_b.setBackgroundResource(R.drawable.control_play);
  		      _stop_b.setVisibility(View.INVISIBLE);
          }
      		else
      			if (currentActivity.getFsFullAudioPlayer().iLoop == 1)
      			{
      				FusoMainActivity.fsAudioPlayer.player.seekTo(1);
      				FusoMainActivity.fsAudioPlayer.player.start();
      			}
      			else
      				if (currentActivity.getFsFullAudioPlayer().iLoop == 2)
      				{
                 // After SetPrevNextItem, currItem is set to activeItem and that sound is played
                 // from the full player's m_Sounds list, not this adapter's items. The list then
                 // scrolls so that item sits 160 pixels from the top.
                 currentActivity.getFsFullAudioPlayer().SetPrevNextItem();
                 currentActivity.getFsFullAudioPlayer().currItem = currentActivity.getFsFullAudioPlayer().activeItem;
                 FusoMainActivity.fsAudioPlayer.player.stop();
               	 FusoMainActivity.fsAudioPlayer.playAudio(fsFullAudioPlayer.m_Sounds.get(currentActivity.getFsFullAudioPlayer().currItem).getMediaByIndex(0).getUrl());
                 currentActivity.getFsFullAudioPlayer().StartItem((currentActivity.getFsFullAudioPlayer().currItem));
        		 		 currentActivity.getFsFullAudioPlayer().getListView().setSelectionFromTop(currentActivity.getFsFullAudioPlayer().currItem, 160);
                }
      	}
    }});
   
    final Button _loop_b = (Button)v.findViewById(R.id.fullaudio_loop_button);
  
    // Sets the loop button's initial look from the shared mode. Mode 0 is loop_off with a width of
    // 138 pixels. Modes 1 and 2 are loop_on with a width of 158, and they differ only in label.
    if (fsFullAudioPlayer.iLoop == 0)
   	{
      _loop_b.setBackgroundResource(R.drawable.loop_off);
      _loop_b.setText(R.string.loop_list_off);
      RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) _loop_b.getLayoutParams();
      params.width = 138;
      _loop_b.setLayoutParams(params);
    }
    else
    	if (fsFullAudioPlayer.iLoop == 1)
      {
    		_loop_b.setBackgroundResource(R.drawable.loop_on);
       	_loop_b.setText(R.string.loop_item_on);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) _loop_b.getLayoutParams();
        params.width = 158;
        _loop_b.setLayoutParams(params);
      }
      else
      	if (fsFullAudioPlayer. iLoop== 2)
      	{
          _loop_b.setBackgroundResource(R.drawable.loop_on);
          _loop_b.setText(R.string.loop_list_on);
          RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) _loop_b.getLayoutParams();
          params.width = 158;
          _loop_b.setLayoutParams(params);
      	}
   
    // Each click moves the shared mode 0 to 1 to 2 to 0, restyling the button as above. Any other
    // value is left unchanged. The stop handler of every row reads the new value.
    _loop_b.setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View v) 
      {
        if (fsFullAudioPlayer.iLoop == 0)
        {
          _loop_b.setBackgroundResource(R.drawable.loop_on);
          _loop_b.setText(R.string.loop_item_on);
          RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) _loop_b.getLayoutParams();
          params.width = 158;
          _loop_b.setLayoutParams(params);
          fsFullAudioPlayer.iLoop = 1;
        }
        else
        	if (fsFullAudioPlayer.iLoop == 1)
        	{
            _loop_b.setBackgroundResource(R.drawable.loop_on);
            _loop_b.setText(R.string.loop_list_on);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) _loop_b.getLayoutParams();
            params.width = 158;
            _loop_b.setLayoutParams(params);
            fsFullAudioPlayer.iLoop = 2;
        	}
        	else
        		if (fsFullAudioPlayer.iLoop == 2)
        		{
              _loop_b.setBackgroundResource(R.drawable.loop_off);
              _loop_b.setText(R.string.loop_list_off);
              RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) _loop_b.getLayoutParams();
              params.width = 138;
              _loop_b.setLayoutParams(params);
              fsFullAudioPlayer.iLoop = 0;
        		}
    }});
    
    return v;
	}
	
	/**
	 * Holds the views found once per inflated row. Panels and buttons are not cached here and are
	 * looked up again on each getView call.
	 */
	static class ViewHolder
	{
		public TextView 				fullaudio_nr_textView,
  		                  		fullaudio_title_textView,
  		                  		fullaudio_artist_textView,
  	                    		fullaudio_album_textView,
  	                    		fullaudio_sitename_textView;
	
		public ImageView			bg;
		public FSImageView		image;
		public FSImageView		fullaudio_row_ad_imageview;
	}
}
