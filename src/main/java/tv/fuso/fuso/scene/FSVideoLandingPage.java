/*
 * Shows the landing page of one video item in one of two inflated layouts, portrait or landscape,
 * and runs the play flow from it. onCreateView binds every widget field to the selected layout.
 * LoadCurrentItem and setInitItemInfo fill that layout from the activity's current item. Server
 * answers then lead to CreateContent, which pages the description and then the creator list into
 * text columns through CreateColumn. After each change, refreshUnSelectedView copies the selected
 * layout's state into the hidden one and forwards its clicks. Play goes through resume and
 * parental checks into StartPlay, and the VOD path chains StartWVM, CheckDevice, RegisterDevice,
 * GetLicense and setLicense through server callbacks.
 */
package tv.fuso.fuso.scene;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.drm.DrmManagerClient;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import tv.fuso.fuso.FusoMainActivity;
import tv.fuso.fuso.R;
import tv.fuso.fuso.item.FSItem;
import tv.fuso.fuso.popup.FSImageGallery;
import tv.fuso.fuso.popup.FSInfoPopup;
import tv.fuso.fuso.type.FSBrand;
import tv.fuso.fuso.type.FSColumnData;
import tv.fuso.fuso.type.FSCreator;
import tv.fuso.fuso.type.FSImage;
import tv.fuso.fuso.type.FSMedia;
import tv.fuso.fuso.type.FSParameters;
import tv.fuso.fuso.type.FSPortData;
import tv.fuso.fuso.util.FSMetrics;
import tv.fuso.fuso.util.FSWidevine;

/**
 * currentActivity, currentView, prevItem and nextItem are used throughout but are not declared
 * here; they come from the scene classes this one extends.
 */
public class FSVideoLandingPage extends FSGridColumnScene
{
	/**
	 * Menu view that onActivityCreated inflates into the activity's context menu layout. Null
	 * means it has not been built yet. onDestroyView sets it back to null after removing it, so a
	 * recreated view builds the menu again.
	 */
	View landingMenu;

	LinearLayout menuLayout;
	View portraitView;
	View landscapeView;
	/**
	 * Whichever of portraitView and landscapeView onCreateView picked. All widget fields below are
	 * looked up inside it, so they keep pointing into that layout even after changeOrientation
	 * changes which layout is visible.
	 */
	View selectedView;
	ImageView brandImg;
	Button bImages, bSeason, bSeries;
	ImageButton bPlay;
	LinearLayout licenseStatusLayout;
	ImageView licenseStatus;
	TextView currentTitle;
	TextView currentSubTitle;
	TextView durationText;
	TextView viewCountText;
	LinearLayout contentLayout;
	TextView prevVideoTitle;
	TextView nextVideoTitle;
	RelativeLayout loadingLayout;
	LinearLayout prevNextLayout;
	RelativeLayout prevVideoLayout;
	RelativeLayout nextVideoLayout;
	// InfoLineView
	TextView statusText;
	ImageView viewedImg;
	TextView pubDate;
	ImageView statusIcon;
	ImageView coverImg;
	ProgressBar viewedProgress;
	ImageView premiumTypeImg;
	ImageView qualityIcon;
	ImageView parentalIcon;
	View prevVideoArrow;
	View nextVideoArrow;
	FrameLayout castLayout;

	boolean isColumnMenuLoaded = false;

	/**
	 * Playability code returned by FSItem.setAvailableViews in setInitItemInfo. The play button
	 * treats 0 and 1 as not available and 2 as coming soon. StartPlay acts only on 3, the free
	 * path, and 4, the VOD path. The field starts at 0, so pressing play before an item has been
	 * shown only gives the not-available toast.
	 */
	byte playable = 0;

	final static byte STATUS_DESC  = 1;
    final static byte STATUS_CREATORS = 2;
	/**
	 * Tells CreateColumn which text is being paged into contentLayout. With STATUS_DESC, running
	 * out of text starts CreateCreators. With STATUS_CREATORS, it hides the loading overlay.
	 */
	byte createStatus = 0;

	/**
	 * Set by StartPlay to the item's first media entry. setLicense later reads its address for
	 * acquireRights, so the license chain needs StartPlay to have run first.
	 */
	FSMedia currentMedia;

	/**
	 * One-entry filter list passed to getPrev and getNext when choosing the neighbouring items.
	 */
	ArrayList<String> filter = null;
	/**
	 * Picture links that CreateMovieInfo collects from port data for the image gallery button.
	 */
	List<String> portImages = null;

	/**
	 * Builds the neighbour filter, holding only "vi", and an empty picture list. The activity and
	 * layout arguments are attached later by newInstance.
	 */
	public FSVideoLandingPage()
	{
		filter = new ArrayList<String>();
		filter.add("vi");

		portImages = new ArrayList<String>();
	}

	
	/**
	 * Handles a rotation by switching which layout is visible, without rebinding any field; the
	 * widget fields still point into selectedView. When selectedView ends up hidden, the layout
	 * now on screen shows current data only after refreshUnSelectedView has copied it over.
	 */
	public void changeOrientation()
	{
		if(((FusoMainActivity)currentActivity).isScreenNormalOrSmallAndPortrait())
		{
			portraitView.setVisibility(View.VISIBLE);
			landscapeView.setVisibility(View.GONE);
		}
		else
		{
			portraitView.setVisibility(View.GONE);
			landscapeView.setVisibility(View.VISIBLE);
		}

		if(selectedView.getVisibility() == View.GONE)
		{
			refreshUnSelectedView();
		}
	}

	// Mirrors the state of the visible (selected) layout onto the hidden orientation layout
	@SuppressLint("NewApi")
	private void refreshUnSelectedView()
	{
		View tUnselected;

		if(selectedView.equals(portraitView))
			tUnselected = landscapeView;
		else
			tUnselected = portraitView;


		LinearLayout tLicenseStatusLayout = (LinearLayout)tUnselected.findViewById(R.id.topinfosubscriptionlayout);
		// The mirrored layout has no behaviour of its own. Each click is forwarded with
		// performClick to the matching view in the selected layout, whose listeners do the real
		// work. Listeners are replaced on every refresh, so calling this method repeatedly does
		// not stack them.
		tLicenseStatusLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				licenseStatusLayout.performClick();

			}
		});
		tLicenseStatusLayout.setVisibility(licenseStatusLayout.getVisibility());
		ImageView tLicenseStatus = (ImageView)tUnselected.findViewById(R.id.topinfosubscription);
		TextView tCurrentTitle = (TextView)tUnselected.findViewById(R.id.videotitle);
		tCurrentTitle.setSelected(true);
		TextView tCurrentSubTitle = (TextView)tUnselected.findViewById(R.id.videosubtitle);
		tCurrentSubTitle.setSelected(true);
		TextView tDurationText = (TextView)tUnselected.findViewById(R.id.topinfolinedurationtext);
		TextView tViewCountText = (TextView)tUnselected.findViewById(R.id.topinfolineviewcounttext);
		LinearLayout tContentLayout = (LinearLayout)tUnselected.findViewById(R.id.videocontent);

		TextView tPrevVideoTitle = (TextView)tUnselected.findViewById(R.id.prevvideotitle);
		tPrevVideoTitle.setSelected(true);
		TextView tNextVideoTitle = (TextView)tUnselected.findViewById(R.id.nextvideotitle);
		tNextVideoTitle.setSelected(true);
		TextView tStatusText = (TextView)tUnselected.findViewById(R.id.topinfolinestatustext);
		ImageView tViewedImg = (ImageView)tUnselected.findViewById(R.id.topinfolineviewed);
		TextView tPubDate = (TextView)tUnselected.findViewById(R.id.topinfolinepubdate);
		ImageView tStatusIcon = (ImageView)tUnselected.findViewById(R.id.topinfolinestatus);
		ImageView tCoverImg = (ImageView)tUnselected.findViewById(R.id.videolandingcover);
		// The gallery button reads the cover's tag as an Integer, so both layouts keep an Integer
		// there.
		tCoverImg.setTag(0);
		ProgressBar tViewedProgress = (ProgressBar)tUnselected.findViewById(R.id.videolandingviewedprogress);
		ImageView tPremiumTypeImg = (ImageView)tUnselected.findViewById(R.id.videolandingpremiumtype);
		ImageView tQualityIcon = (ImageView)tUnselected.findViewById(R.id.topinfolinequality);
		ImageView tParentalIcon = (ImageView)tUnselected.findViewById(R.id.topinfolineparentalage);

		View tPrevVideoArrow = (ImageView)tUnselected.findViewById(R.id.prevvideoarrow);
		View tNextVideoArrow = (ImageView)tUnselected.findViewById(R.id.nextvideoarrow);

		LinearLayout tPrevNextLayout = (LinearLayout)tUnselected.findViewById(R.id.videoprevnext);
		RelativeLayout tPrevVideoLayout = (RelativeLayout)tUnselected.findViewById(R.id.videoprev);
		// Clickability is copied so the mirror's prev and next areas are disabled exactly when
		// CreatePrevNextVideo disabled the selected ones.
		tPrevVideoLayout.setClickable(prevVideoLayout.isClickable());
		tPrevVideoLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				prevVideoLayout.performClick();

			}
		});
		RelativeLayout tNextVideoLayout = (RelativeLayout)tUnselected.findViewById(R.id.videonext);
		tNextVideoLayout.setClickable(nextVideoLayout.isClickable());
		tNextVideoLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				nextVideoLayout.performClick();

			}
		});
		ImageButton tPlay = (ImageButton)tUnselected.findViewById(R.id.videolandingplay);
		tPlay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				bPlay.performClick();

			}
		});
		FrameLayout tCastLayout = (FrameLayout)tUnselected.findViewById(R.id.videolandingcast);
		tCastLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				castLayout.performClick();

			}
		});
		
		tPrevVideoArrow.setVisibility(prevVideoArrow.getVisibility());
		tNextVideoArrow.setVisibility(nextVideoArrow.getVisibility());

		tPrevVideoTitle.setVisibility(prevVideoTitle.getVisibility());
		tPrevVideoTitle.setText(prevVideoTitle.getText());
		tNextVideoTitle.setVisibility(nextVideoTitle.getVisibility());
		tNextVideoTitle.setText(nextVideoTitle.getText());

		tCurrentTitle.setText(currentTitle.getText());
		tCurrentSubTitle.setText(currentSubTitle.getText());
		tDurationText.setText(durationText.getText());
		tViewCountText.setText(viewCountText.getText());

		tStatusText.setText(statusText.getText());
		tPubDate.setText(pubDate.getText());

		// Description columns are rebuilt, not moved. Each child of contentLayout is read as a
		// TextView, and a new TextView with the same text and styling is added here. The padding
		// side follows the mirror's own orientation.
		tContentLayout.setVisibility(contentLayout.getVisibility());
		tContentLayout.removeAllViews();


		for(int i=0; i<contentLayout.getChildCount(); i++)
		{
			LayoutParams tLayoutparams = new LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.MATCH_PARENT);
			TextView tTextView = new TextView(currentActivity);
			tTextView.setLayoutParams(tLayoutparams);
			tTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, FSParameters.getLandingTextSize());
			// The line-spacing multiplier is the integer resource divided by 100; a value of 120
			// gives 1.2 times normal spacing.
			tTextView.setLineSpacing(0, (float)currentActivity.getResources().getInteger(R.integer.landing_content_text_linespace) / 100);

			int tTop, tLeft;
			// Portrait columns get top padding and landscape columns get left padding, both from
			// the same dimension converted through FSMetrics.
			if(tUnselected.equals(portraitView))
			{
				tTop = (int)FSMetrics.convertDpToPixelMultiple(currentActivity.getResources().getDimension(R.dimen.videolanding_content_first_pl), currentActivity);
				tLeft = 0;
			}
			else
			{
				tTop = 0;
				tLeft = (int)FSMetrics.convertDpToPixelMultiple(currentActivity.getResources().getDimension(R.dimen.videolanding_content_first_pl), currentActivity);
			}
			tTextView.setPadding(tLeft,
					tTop,
					0,
					0);
			
			tTextView.setTextColor(currentActivity.getResources().getColor(R.color.text_dark));
			tTextView.setText(((TextView)contentLayout.getChildAt(i)).getText());
			tContentLayout.addView(tTextView);
		}

		// setBackground exists only from Jelly Bean on, so older releases use
		// setBackgroundDrawable. Either way the same drawable object is then used by both layouts.
		int tSdk = android.os.Build.VERSION.SDK_INT;
		if(tSdk < android.os.Build.VERSION_CODES.JELLY_BEAN)
		{
			tPrevNextLayout.setBackgroundDrawable(prevNextLayout.getBackground());
		}
		else
		{
			tPrevNextLayout.setBackground(prevNextLayout.getBackground());
		}

		tStatusIcon.setImageDrawable(statusIcon.getDrawable());

		// Cover choice: portrait always uses the item image. Landscape uses the cover image when
		// its address is non-null and non-empty, and falls back to the item image otherwise.
		// setInitItemInfo applies the same rule to the selected layout.
		FSImage tiImage = currentActivity.getCurrentItem().getImage();
		FSImage tiCoverImage = currentActivity.getCurrentItem().getCoverImage();
		if(tUnselected.equals(portraitView))
		{
			if(tiImage != null)
				currentActivity.getFSImageLoader().LoadImage(tCoverImg, tiImage.getUrl());
		}
		else
		{
			if(tiCoverImage != null && tiCoverImage.getUrl() != null && !tiCoverImage.getUrl().isEmpty())
				currentActivity.getFSImageLoader().LoadImage(tCoverImg, tiCoverImage.getUrl());
			else
				if(tiImage != null)
					currentActivity.getFSImageLoader().LoadImage(tCoverImg, tiImage.getUrl());
		}

		tViewedImg.setImageDrawable(viewedImg.getDrawable());


		// Premium badge by VOD type: 0, 1 and 4 get the free badge, 2 the premium badge and 3 the
		// kiemelt badge. Portrait badges also get a matching solid background colour; landscape
		// badges get a transparent one. Any other type keeps only the transparent image set first.
		tPremiumTypeImg.setImageResource(R.color.transbg);
		if(tUnselected.equals(portraitView))
		{
			switch(currentActivity.getCurrentItem().getVodTypeId())
			{
				case 0:
				{
					tPremiumTypeImg.setBackgroundColor(getResources().getColor(R.color.landing_vod_free));
					tPremiumTypeImg.setImageResource(R.drawable.status_free_hor_portrait);
					break;
				}
				case 1:
				{
					tPremiumTypeImg.setBackgroundColor(getResources().getColor(R.color.landing_vod_free));
					tPremiumTypeImg.setImageResource(R.drawable.status_free_hor_portrait);
					break;
				}
				case 2:
				{
					tPremiumTypeImg.setBackgroundColor(getResources().getColor(R.color.landing_vod_premium));
					tPremiumTypeImg.setImageResource(R.drawable.status_premium_hor_portrait);
					break;
				}
				case 3:
				{
					tPremiumTypeImg.setBackgroundColor(getResources().getColor(R.color.landing_vod_kiemelt));
					tPremiumTypeImg.setImageResource(R.drawable.status_kiemelt_hor_portrait);
					break;
				}
				case 4:
				{
					tPremiumTypeImg.setBackgroundColor(getResources().getColor(R.color.landing_vod_free));
					tPremiumTypeImg.setImageResource(R.drawable.status_free_hor_portrait);
					break;
				}
			}
		}
		else
		{
			tPremiumTypeImg.setBackgroundColor(getResources().getColor(R.color.transbg));
			switch(currentActivity.getCurrentItem().getVodTypeId())
			{
				case 0:
				{
					tPremiumTypeImg.setImageResource(R.drawable.status_free_hor);
					break;
				}
				case 1:
				{
					tPremiumTypeImg.setImageResource(R.drawable.status_free_hor);
					break;
				}
				case 2:
				{
					tPremiumTypeImg.setImageResource(R.drawable.status_premium_hor);
					break;
				}
				case 3:
				{
					tPremiumTypeImg.setImageResource(R.drawable.status_kiemelt_hor);
					break;
				}
				case 4:
				{
					tPremiumTypeImg.setImageResource(R.drawable.status_free_hor);
					break;
				}
			}
		}

		tQualityIcon.setImageDrawable(qualityIcon.getDrawable());
		tParentalIcon.setImageDrawable(parentalIcon.getDrawable());

		tLicenseStatus.setImageDrawable(licenseStatus.getDrawable());

		// Max is copied before progress because a ProgressBar clamps progress to its current
		// maximum, and the mirror's old maximum could cut the value.
		tViewedProgress.setMax(viewedProgress.getMax());
		tViewedProgress.setProgress(viewedProgress.getProgress());
	}

	/**
	 * Factory used in place of the constructor. It resets the player's test item, records whether
	 * the scene is new, attaches the hosting activity, and stores the landing layout resource
	 * under the key lri in the fragment arguments.
	 */
	public static FSVideoLandingPage newInstance(FSBaseScene pActivity, boolean pNew)
	{
		Log.i("fuso", "FSVideoLandingPage.newInstance()");

		FSVideoLandingPage returnThis = new FSVideoLandingPage();
		// Plays from a landing page are not the settings' premium test: its cached item must not take their place.
		FSVideoPlayer.resetTestItem();

		returnThis.isNewScene = pNew;
		returnThis.setCurrentActivity(pActivity);
		Bundle args = new Bundle();
				args.putInt("lri", R.layout.videolandingpage);
		returnThis.setArguments(args);

		return returnThis;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		Log.i("fuso", "FSVideoLandingPage.onCreate()");
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onResume()
	{
		Log.i("fuso", "FSVideoLandingPage.onResume()");
		super.onResume();

		((FusoMainActivity)currentActivity).setDrawerAndActionVisibility(true, true, true, false, true, true, false);
		((FusoMainActivity)currentActivity).setColorIconsEnabled(true, true, false, true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		Log.i("fuso", "FSVideoLandingPage.onCreateView");
		// currentView is read right after the base call, so that call must have set it.
		super.onCreateView(inflater, container, savedInstanceState);

		if(currentActivity != null)
			currentActivity.setTitle(((FusoMainActivity)currentActivity).getCurrentColumn().getTitle(false));

		portraitView = currentView.findViewById(R.id.videolanding_portrait);
		landscapeView = currentView.findViewById(R.id.videolanding_landscape);

		loadingLayout = (RelativeLayout)currentView.findViewById(R.id.videoloading);

		// The landscape branch does not settle the layout. The check that follows picks
		// selectedView on its own: portrait when the screen counts as normal or small and
		// portrait, landscape otherwise. The setVisibility call after it makes the chosen layout
		// visible even if the first branch had hidden it.
		if(currentActivity.getScreenOrientation() == Configuration.ORIENTATION_LANDSCAPE)
		{
			portraitView.setVisibility(View.GONE);
			selectedView = landscapeView;
		}


		if(((FusoMainActivity)currentActivity).isScreenNormalOrSmallAndPortrait())
		{
			landscapeView.setVisibility(View.GONE);
			selectedView = portraitView;
		}
		else
		{
			portraitView.setVisibility(View.GONE);
			selectedView = landscapeView;
		}
		selectedView.setVisibility(View.VISIBLE);



		// Every widget field comes from selectedView. setInitItemInfo and the Create methods
		// therefore write only into the visible layout and rely on refreshUnSelectedView for the
		// other one.
		licenseStatusLayout = (LinearLayout)selectedView.findViewById(R.id.topinfosubscriptionlayout);

		// Tapping the subscription status opens a fixed web page through a view intent, and does
		// so only while the scene still has an activity.
		licenseStatusLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (currentActivity != null) {
					Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://vod-portal.example/about"));
					currentActivity.startActivity(browserIntent);
				}
			}
		});

		licenseStatus = (ImageView)selectedView.findViewById(R.id.topinfosubscription);

		currentTitle = (TextView)selectedView.findViewById(R.id.videotitle);
		currentTitle.setSelected(true);
		currentSubTitle = (TextView)selectedView.findViewById(R.id.videosubtitle);
		currentSubTitle.setSelected(true);
		durationText = (TextView)selectedView.findViewById(R.id.topinfolinedurationtext);
		viewCountText = (TextView)selectedView.findViewById(R.id.topinfolineviewcounttext);
		contentLayout = (LinearLayout)selectedView.findViewById(R.id.videocontent);

		prevVideoTitle = (TextView)selectedView.findViewById(R.id.prevvideotitle);
		prevVideoTitle.setSelected(true);
		nextVideoTitle = (TextView)selectedView.findViewById(R.id.nextvideotitle);
		nextVideoTitle.setSelected(true);

		statusText = (TextView)selectedView.findViewById(R.id.topinfolinestatustext);
		viewedImg = (ImageView)selectedView.findViewById(R.id.topinfolineviewed);
		pubDate = (TextView)selectedView.findViewById(R.id.topinfolinepubdate);
		statusIcon = (ImageView)selectedView.findViewById(R.id.topinfolinestatus);
		coverImg = (ImageView)selectedView.findViewById(R.id.videolandingcover);
		coverImg.setTag(0);
		viewedProgress = (ProgressBar) selectedView.findViewById(R.id.videolandingviewedprogress);
		premiumTypeImg = (ImageView) selectedView.findViewById(R.id.videolandingpremiumtype);
		qualityIcon = (ImageView) selectedView.findViewById(R.id.topinfolinequality);
		parentalIcon = (ImageView) selectedView.findViewById(R.id.topinfolineparentalage);

		prevVideoArrow = (ImageView) selectedView.findViewById(R.id.prevvideoarrow);
		nextVideoArrow = (ImageView) selectedView.findViewById(R.id.nextvideoarrow);

		loadingLayout = (RelativeLayout)currentView.findViewById(R.id.videoloading);
		loadingLayout.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Swallow touches while the loading overlay is shown
			}
		});

		prevNextLayout = (LinearLayout) selectedView.findViewById(R.id.videoprevnext);
		prevVideoLayout = (RelativeLayout) selectedView.findViewById(R.id.videoprev);
		// prevItem and nextItem are set by CreatePrevNextVideo. A click with no neighbour does
		// nothing, and the layout is made unclickable in that case anyway. The neighbour is handed
		// to the LoadCurrentItem overload that takes an item.
		prevVideoLayout.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if(prevItem != null)
					LoadCurrentItem(prevItem);
			}
		});

		nextVideoLayout = (RelativeLayout) selectedView.findViewById(R.id.videonext);
		nextVideoLayout.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if(nextItem != null) {
					LoadCurrentItem(nextItem);

				}
			}
		});

		castLayout = (FrameLayout) selectedView.findViewById(R.id.videolandingcast);
		// The cast area acts as the play button. bPlay is assigned only just below, which works
		// because the listener runs on a later click.
		castLayout.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				bPlay.performClick();
			}
		});
		
		bPlay = (ImageButton) selectedView.findViewById(R.id.videolandingplay);
		// Decides on the playable code from setInitItemInfo: 0 and 1 show the not-available toast,
		// 2 shows the coming-soon toast, and any other value continues to playback. StartPlay then
		// acts only on 3 and 4, so other values end there without effect.
		bPlay.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if(playable == 0)
				{
					Log.e("fuso", "FSVideoLandingPage.StartWVM - playable == FSItem.NOT_PLAYABLE");
					currentActivity.getSafeToast().show(currentActivity.getString(R.string.videoplayer_info_notavailable));
				}
				else
				{
					if(playable == 1)
					{
						Log.e("fuso", "FSVideoLandingPage.StartWVM - playable == FSItem.NOT_PLAYABLE_FREE");
						currentActivity.getSafeToast().show(currentActivity.getString(R.string.videoplayer_info_notavailable));
					}
					else
					{
						if(playable == 2)
						{
							Log.e("fuso", "FSVideoLandingPage.StartWVM - playable == FSItem.NOT_PLAYABLE_VOD");
							currentActivity.getSafeToast().show(currentActivity.getString(R.string.videoplayer_info_soon));
						}
						else
						{
							// Offer to resume when a partially watched position is stored
							if(currentActivity.getCurrentItem().getMedia() != null && currentActivity.getCurrentItem().getMedia().length > 0
									&& currentActivity.getCurrentItem().getMedia()[0].getDuration() > 0
									&& currentActivity.getCurrentItem().getViewPos() > 0
									&& (currentActivity.getCurrentItem().getMedia()[0].getDuration() > currentActivity.getCurrentItem().getViewPos()))
							{
								// Reached only when the first media has a positive duration and
								// the stored position is positive but below it. With a duration of
								// 3600 and a position of 1200 the popup appears; a position of 0
								// or of 3600 goes straight to StartPlayWithParental. The continue
								// button keeps the stored position.
								Runnable tDone = new Runnable()
								{
									@Override
									public void run()
									{
										Log.d("FSItem", "tDone Run");

										// Like every callback in this class, it returns early when
										// currentActivity is null and otherwise does its view work
										// through runOnUiThread, so it does not depend on the
										// thread the popup calls it on.
										if(currentActivity == null)
										{
											Log.d("fuso", "currentActivity == null --> return");
											return;
										}
										else
										{
											Log.d("fuso", "currentActivity != null --> continue");
										}

										currentActivity.runOnUiThread(new Runnable() {
											@Override
											public void run() {
												StartPlayWithParental();
											}
										});
									}
								};

								// The begin button sets the stored view position to 0 before
								// playing, so playback starts from the beginning.
								Runnable tCancel = new Runnable()
								{
									@Override
									public void run()
									{
										Log.d("FSItem", "tDone Run");

										if(currentActivity == null)
										{
											Log.d("fuso", "currentActivity == null --> return");
											return;
										}
										else
										{
											Log.d("fuso", "currentActivity != null --> continue");
										}

										currentActivity.runOnUiThread(new Runnable() {
											@Override
											public void run() {
												currentActivity.getCurrentItem().setViewPos(0);
												StartPlayWithParental();
											}
										});
									}
								};

								FSInfoPopup tPopup = currentActivity.getNewInfoPopup();
								tPopup.setDoneBtnText(currentActivity.getString(R.string.play_check_continue));
								tPopup.setDone(tDone);
								tPopup.setCancelBtnText(currentActivity.getString(R.string.play_check_begin));
								tPopup.setCancel(tCancel);
								tPopup.setTitleText(currentActivity.getString(R.string.play_check_title));
								tPopup.setMsgText(currentActivity.getString(R.string.play_check_msg));
								tPopup.showPopup(true, false, true, true);
							}
							else
							{
								StartPlayWithParental();
							}
						}
					}
				}

			}
		});
		
		return currentView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		Log.i("fuso", "FSVideoLandingPage.onActivityCreated");
		super.onActivityCreated(savedInstanceState);

		// An item stored with setLastItem becomes current once and is then cleared, so a later
		// onActivityCreated does not restore it again.
		if(getLastItem() != null)
		{
			currentActivity.setCurrentItem(getLastItem());
			setLastItem(null);
		}

		// The menu is built once per view lifetime; onDestroyView removes it and nulls landingMenu
		// so a recreated view builds it again.
		if(landingMenu == null)
		{
			Log.i("fuso", "FSSettignsProfile.onActivityCreated - settingsMenu == null");
			if(((FusoMainActivity)currentActivity).getMainMenu() != null)
				((FusoMainActivity)currentActivity).hideMainMenu();

			landingMenu = (View)currentActivity.getLayoutInflater().inflate(R.layout.videolandingpagemenu,
					((FusoMainActivity)currentActivity).getContextMenuLayout());

			menuLayout = (LinearLayout)landingMenu.findViewById(R.id.videolandingmenulayout);
			brandImg = (ImageView)landingMenu.findViewById(R.id.brandimage);

			bImages = (Button)landingMenu.findViewById(R.id.bvideolandingmenuimages);
			// Placeholder listener only. LoadCurrentItem, CreateContent and CreateMovieInfo
			// replace it once an item is loading or loaded.
			bImages.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					((FusoMainActivity) currentActivity).getDrawerLayout().closeDrawer(((FusoMainActivity) currentActivity).getMainMenuLayout());
				}
			});
			bSeason = (Button)landingMenu.findViewById(R.id.bvideolandingmenuseason);
			bSeason.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// Acts only for items with a parent id above 0, the same test setInitItemInfo
					// uses to hide this button. The scene stack is cleared and scene 1 is
					// requested with tDone. If the current scene is then an FSMainScene, tDone
					// opens a GetPodcast column with "vc" and the parent id, titled with the
					// button text.
					if(currentActivity.getCurrentItem().getParentId() > 0)
					{
						((FusoMainActivity) currentActivity).getDrawerLayout().closeDrawer(((FusoMainActivity) currentActivity).getMainMenuLayout());

						Runnable tDone = new Runnable()
						{
							@Override
							public void run()
							{
								if (((FusoMainActivity) currentActivity).getCurrentScene() instanceof FSMainScene)
								{
									((FusoMainActivity) currentActivity).setCurrentColumn(new FSColumnData(currentActivity, "GetPodcast",
											"vc", bSeason.getText().toString(), currentActivity.getCurrentItem().getParentId() + "", null), true, false, true);
								}
							}
						};

						((FusoMainActivity) currentActivity).ClearScenes(true);
						((FusoMainActivity) currentActivity).SceneChange(1, true, tDone);

					}
				}
			});

			bSeries = (Button)landingMenu.findViewById(R.id.bvideolandingmenuseries);
			bSeries.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// Same flow as the season button, keyed on the series id instead of the parent
					// id.
					if(currentActivity.getCurrentItem().getSeriesId() > 0)
					{
						((FusoMainActivity) currentActivity).getDrawerLayout().closeDrawer(((FusoMainActivity) currentActivity).getMainMenuLayout());

						Runnable tDone = new Runnable()
						{
							@Override
							public void run()
							{
								if (((FusoMainActivity) currentActivity).getCurrentScene() instanceof FSMainScene)
								{
									((FusoMainActivity) currentActivity).setCurrentColumn(new FSColumnData(currentActivity, "GetPodcast",
											"vc", bSeries.getText().toString(), currentActivity.getCurrentItem().getSeriesId() + "", null), true, false, true);
								}
							}
						};
						((FusoMainActivity) currentActivity).ClearScenes(true);
						((FusoMainActivity) currentActivity).SceneChange(1, true, tDone);
					}
				}
			});
		}

		// Fills the freshly bound views with the current item.
		LoadCurrentItem();
	}

	@Override
	public void onDestroyView()
	{
		Log.i("fuso", "FSVideoLandingPage.onDestroyView()");
		// Clears every view of the activity's context menu layout, not only the landing menu.
		if(landingMenu != null)
		{
			((FusoMainActivity)currentActivity).getContextMenuLayout().removeAllViews();
			landingMenu = null;
		}

		super.onDestroyView();
	}

	@Override
	public void onDestroy()
	{
		Log.i("fuso", "FSVideoLandingPage.onDestroy()");
		super.onDestroy();
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		Log.i("fuso", "FSVideoLandingPage.onSaveInstanceState()");
		super.onSaveInstanceState(outState);
	}

	public void hideConent()
	{
		// Uses INVISIBLE rather than GONE, so the layout keeps its space and the GONE test in
		// changeOrientation does not treat it as the hidden layout.
		selectedView.setVisibility(View.INVISIBLE);
	}

	public void StartPlayWithParental()
	{
		// A user parental age of 0 means no limit. Otherwise an item rated above the limit asks
		// for the password, which checkParentalDone verifies. With a limit of 12, an item rated 16
		// brings up the popup and an item rated 12 does not. Guests who pass this test still
		// cannot play items rated above 12.
		if(currentActivity.getFsUser().getParentalAge() != 0 && currentActivity.getFsUser().getParentalAge() < currentActivity.getCurrentItem().getParentalAge())
		{
			FSInfoPopup tPopup = currentActivity.getNewInfoPopup();
			tPopup.setDone(checkParentalDone);
			tPopup.setInputHint(currentActivity.getString(R.string.checkpwd_curr));
			tPopup.setTitleText(currentActivity.getString(R.string.parental_check_title));
			tPopup.setMsgText(currentActivity.getString(R.string.parental_check_msg));
			tPopup.showPopup(true, true, true, true);
		}
		else
		{
			if(currentActivity.getFsUser().isGuest() && currentActivity.getCurrentItem().getParentalAge() > 12)
			{
				((FusoMainActivity)currentActivity).showGuestPopup();
			}
			else
			{
				StartPlay();
			}
		}
	}

	public void StartPlay()
	{
		// Reads the first media entry unconditionally, so the item must have at least one;
		// setLicense uses this entry later.
		currentMedia = currentActivity.getCurrentItem().getMedia()[0];
		// Free content (3) goes to the cast remote when the activity's API client is connected;
		// otherwise this page is hidden and scene 4 is shown. VOD content (4) needs a signed-in
		// user and then runs the license chain in StartWVM. Any other code does nothing here.
		if (playable == 3)
		{
			Log.e("fuso", "FSVideoLandingPage.StartWVM - playable == FSItem.PLAYABLE_FREE");

			// Play Free content
			if(((FusoMainActivity) currentActivity).getmApiClient() != null && ((FusoMainActivity) currentActivity).getmApiClient().isConnected())
			{
				((FusoMainActivity) currentActivity).startCastRemote(true);
			}
			else
			{
				hideConent();
				((FusoMainActivity) currentActivity).SceneChange(4, true);
			}
		}
		else
		{
			if(playable == 4)
			{
				if(currentActivity.getFsUser().isGuest())
				{
					((FusoMainActivity)currentActivity).showGuestPopup();
				}
				else
				{
					Log.e("fuso", "FSVideoLandingPage.StartWVM - playable == FSItem.PLAYABLE_VOD");
					StartWVM();

				}
			}
		}
	}
	
	/**
	 * Starts a view intent for the address only when at least one activity resolves it with
	 * MATCH_DEFAULT_ONLY, and shows a toast otherwise. Any exception from the lookup or the start
	 * is printed and swallowed.
	 */
	private static void playInExternalPlayer(String pPath, FSBaseScene pActivity)
	{
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(pPath));

		try {
			List<ResolveInfo> intents = pActivity.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
			if(intents != null && intents.size() > 0)
				pActivity.startActivity(intent);
			else
				pActivity.getSafeToast().show("Please download a video player");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void StartWVM()
	{
		Log.i("fuso", "FSVideoLandingPage.StartWVM()");
		boolean tHasWidevine = false;
		// The engine names are read first and the client is released before the loop, which needs
		// only the returned array. The match is a case-insensitive search for the substring
		// widevine.
		DrmManagerClient tDrmManagerClient = new DrmManagerClient(currentActivity);
		String[] engines = tDrmManagerClient.getAvailableDrmEngines();
		tDrmManagerClient.release();

		for (String engine : engines)
		{
			Log.d("DRM Engine", engine);
			if(engine.toLowerCase().contains("widevine"))
			{
				tHasWidevine = true;
				break;
			}
		}

		// Playback goes on when either a matching local engine exists or the activity's API client
		// is connected. With neither, the progress popup is closed, a missing-engine popup is
		// shown and the flow stops.
		if(!tHasWidevine && (((FusoMainActivity) currentActivity).getmApiClient() == null || !((FusoMainActivity) currentActivity).getmApiClient().isConnected()))
		{
			currentActivity.hideProgressPopup();
			FSInfoPopup tPopup = currentActivity.getNewInfoPopup();
			tPopup.setTitleText(currentActivity.getString(R.string.widevine_check_title));
			tPopup.setMsgText(currentActivity.getString(R.string.widevine_check_msg_none));
			tPopup.showPopup(true, false, true, false);
		}
		else
		{
			Log.i("fuso", "FSVideoLandingPage.StartWVM - User Mode");

			// Result of the item's own license check: 0 starts the server subscription check, -1
			// shows the not-yet-available popup, and 1 shows the expired popup. Any other value is
			// only logged.
			int tItemLicenseState = currentActivity.getCurrentItem().CheckLicense();
			if (tItemLicenseState == 0)
			{
				Log.i("fuso", "FSVideoLandingPage.StartWVM - Item License Ok");
				// A progress popup that is already open, for example from the parental password
				// check, is retitled instead of opening a second one. Otherwise a non-cancelable
				// progress popup without buttons is opened. Each later step of the chain reuses
				// the popup in the same way.
				if (currentActivity.getProgressPopup() != null)
				{
					currentActivity.getProgressPopup().changeTitleText(currentActivity.getString(R.string.subscription_check));
				}
				else
				{
					FSInfoPopup tPopup = currentActivity.getNewInfoPopup();
					tPopup.setIsCancelable(false);
					tPopup.setShowProgress(true);
					tPopup.setHideUI(true);
					tPopup.setTitleText(currentActivity.getString(R.string.subscription_check));
					tPopup.showPopup(false, false, false, false);
				}

				// After a positive server license check, the progress is retitled for the device
				// check and CheckDevice runs on the current scene.
				Runnable tOk = new Runnable()
				{
					@Override
					public void run()
					{
						if(currentActivity == null)
						{
							Log.d("fuso", "currentActivity == null --> return");
							return;
						}
						else
						{
							Log.d("fuso", "currentActivity != null --> continue");
						}

						currentActivity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Log.d("fuso", "fsUser.CheckLicense - Done");
								if(currentActivity.getProgressPopup() != null)
								{
									currentActivity.getProgressPopup().changeTitleText(currentActivity.getString(R.string.check_device));
								}
								else
								{
									FSInfoPopup tPopup = currentActivity.getNewInfoPopup();
									tPopup.setIsCancelable(false);
									tPopup.setShowProgress(true);
									tPopup.setHideUI(true);
									tPopup.setTitleText(currentActivity.getString(R.string.check_device));
									tPopup.showPopup(false, false, false, false);
								}
								((FSVideoLandingPage) (currentActivity.getCurrentScene())).CheckDevice();
							}
						});
					}
				};

				// A negative check closes the progress and explains why. Type 3 items get the
				// not-rented text and a button to a rental page. Other types get the
				// no-subscription text and a button to a subscription page. Both buttons open a
				// fixed web address through a view intent.
				Runnable tWrong = new Runnable()
				{
					@Override
					public void run()
					{
						if(currentActivity == null)
						{
							Log.d("fuso", "currentActivity == null --> return");
							return;
						}
						else
						{
							Log.d("fuso", "currentActivity != null --> continue");
						}

						currentActivity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								currentActivity.hideProgressPopup();

								Log.e("fuso", "fsUser.CheckLicense - Failed");

								FSInfoPopup tPopup = currentActivity.getNewInfoPopup();
								tPopup.setTitleText(currentActivity.getString(R.string.subscription_check_title));

								if(currentActivity.getCurrentItem().getVodTypeId() == 3)
								{
									Runnable tBrowser = new Runnable() {
										@Override
										public void run() {
											if (currentActivity == null) {
												Log.d("fuso", "currentActivity == null --> return");
												return;
											} else {
												Log.d("fuso", "currentActivity != null --> continue");
											}

											currentActivity.runOnUiThread(new Runnable() {
												@Override
												public void run() {
													Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://vod-portal.example/about"));
													currentActivity.startActivity(browserIntent);
												}
											});
										}
									};

									tPopup.setDoneBtnText(currentActivity.getString(R.string.subscription_check_btn_not_rented));
									tPopup.setDone(tBrowser);
									tPopup.setCancelBtnText(currentActivity.getString(R.string.defpopup_ok));
									tPopup.setMsgText(currentActivity.getString(R.string.subscription_check_msg_not_rented));
									tPopup.showPopup(true, false, true, true);
								}
								else
								{
									Runnable tBrowser = new Runnable() {
										@Override
										public void run() {
											if (currentActivity == null) {
												Log.d("fuso", "currentActivity == null --> return");
												return;
											} else {
												Log.d("fuso", "currentActivity != null --> continue");
											}

											currentActivity.runOnUiThread(new Runnable() {
												@Override
												public void run() {
													Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://vod-portal.example/elofizetes/kezeles"));
													currentActivity.startActivity(browserIntent);
												}
											});
										}
									};

									tPopup.setDoneBtnText(currentActivity.getString(R.string.subscription_check_btn_free_period));
									tPopup.setDone(tBrowser);
									tPopup.setCancelBtnText(currentActivity.getString(R.string.defpopup_ok));
									tPopup.setMsgText(currentActivity.getString(R.string.subscription_check_msg_none));
									tPopup.showPopup(true, false, true, true);
								}
							}
						});
					}
				};

				// The user's license check on the server answers through tOk or tWrong; nothing
				// else moves the chain forward from here.
				currentActivity.fsUser.CheckLicenseWithItem(currentActivity.getCurrentItem(),
						currentActivity, tOk, tWrong);
			}
			else
			{
				Log.e("fuso", "FSVideoLandingPage.StartWVM - Item License Wrong");
				if(tItemLicenseState == -1)
				{
					FSInfoPopup tPopup = currentActivity.getNewInfoPopup();
					tPopup.setTitleText(currentActivity.getString(R.string.subscription_check_title));
					tPopup.setMsgText(currentActivity.getString(R.string.subscription_check_soon));
					tPopup.showPopup(true, false, true, false);
				}
				else if(tItemLicenseState == 1)
				{
					FSInfoPopup tPopup = currentActivity.getNewInfoPopup();
					tPopup.setTitleText(currentActivity.getString(R.string.subscription_check_title));
					tPopup.setMsgText(currentActivity.getString(R.string.subscription_check_exp));
					tPopup.showPopup(true, false, true, false);
				}
			}
		}
	}


	/**
	 * Asks the server whether this device is registered for VOD. When it is, the progress shows
	 * the content check, then the cast remote starts if an API client is connected, and GetLicense
	 * runs otherwise. When it is not, or the request fails, the progress closes and RegisterDevice
	 * offers registration.
	 */
	protected void CheckDevice()
	{
		Log.i("fuso", "FSVideoLandingPage.CheckDevice()");

		Runnable tOk = new Runnable()
		{
			@Override
			public void run()
			{
				if(currentActivity == null)
				{
					Log.d("fuso", "currentActivity == null --> return");
					return;
				}
				else
				{
					Log.d("fuso", "currentActivity != null --> continue");
				}

				currentActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Log.d("fuso", "fsUser.CheckDevice - Done");
						if(currentActivity.getProgressPopup() != null)
						{
							currentActivity.getProgressPopup().changeTitleText(currentActivity.getString(R.string.content_check_title));
						}
						else
						{
							FSInfoPopup tPopup = currentActivity.getNewInfoPopup();
							tPopup.setIsCancelable(false);
							tPopup.setShowProgress(true);
							tPopup.setHideUI(true);
							tPopup.setTitleText(currentActivity.getString(R.string.content_check_title));
							tPopup.showPopup(false, false, false, false);
						}

						if(((FusoMainActivity) currentActivity).getmApiClient() != null && ((FusoMainActivity) currentActivity).getmApiClient().isConnected())
						{
							currentActivity.hideProgressPopup();
							((FusoMainActivity) currentActivity).startCastRemote(true);
						}
						else
						{
							((FSVideoLandingPage) (currentActivity.getCurrentScene())).GetLicense();
						}
					}
				});
			}
		};

		Runnable tFail = new Runnable()
		{
			@Override
			public void run()
			{
				if(currentActivity == null)
				{
					Log.d("fuso", "currentActivity == null --> return");
					return;
				}
				else
				{
					Log.d("fuso", "currentActivity != null --> continue");
				}

				currentActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Log.d("fuso", "fsUser.CheckDevice - Failed");
						currentActivity.hideProgressPopup();

						((FSVideoLandingPage) (currentActivity.getCurrentScene())).RegisterDevice();
					}
				});
			}
		};

		currentActivity.getFsServer().AddIsRegisteredVodDevice(tOk, tFail);
	}

	protected void RegisterDevice()
	{
		Log.i("fuso", "FSVideoLandingPage.RegisterDevice()");

		// Registration starts only after the user confirms the popup built at the end of this
		// method. tReg then shows progress and asks the server to register the device.
		Runnable tReg = new Runnable()
		{
			@Override
			public void run()
			{
				if(currentActivity.getProgressPopup() != null)
				{
					currentActivity.getProgressPopup().changeTitleText(currentActivity.getString(R.string.reg_device_ongoing));
				}
				else
				{
					FSInfoPopup tPopup = currentActivity.getNewInfoPopup();
					tPopup.setIsCancelable(false);
					tPopup.setShowProgress(true);
					tPopup.setHideUI(true);
					tPopup.setTitleText(currentActivity.getString(R.string.reg_device_ongoing));
					tPopup.showPopup(false, false, false, false);
				}

				// On success the flow continues exactly as after CheckDevice's success:
				// content-check progress, then the cast remote or GetLicense.
				Runnable tOk = new Runnable()
				{
					@Override
					public void run()
					{
						if (currentActivity == null) {
							Log.d("fuso", "currentActivity == null --> return");
							return;
						} else {
							Log.d("fuso", "currentActivity != null --> continue");
						}

						currentActivity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Log.d("fuso", "FSRegisterVodDevice - Done");

								if(currentActivity.getProgressPopup() != null)
								{
									currentActivity.getProgressPopup().changeTitleText(currentActivity.getString(R.string.content_check_title));
								}
								else
								{
									FSInfoPopup tPopup = currentActivity.getNewInfoPopup();
									tPopup.setIsCancelable(false);
									tPopup.setShowProgress(true);
									tPopup.setHideUI(true);
									tPopup.setTitleText(currentActivity.getString(R.string.content_check_title));
									tPopup.showPopup(false, false, false, false);
								}

								if(((FusoMainActivity) currentActivity).getmApiClient() != null && ((FusoMainActivity) currentActivity).getmApiClient().isConnected())
								{
									currentActivity.hideProgressPopup();
									((FusoMainActivity) currentActivity).startCastRemote(true);
								}
								else
								{
									((FSVideoLandingPage) (currentActivity.getCurrentScene())).GetLicense();
								}
							}
						});
					}
				};

				Runnable tFail = new Runnable()
				{
					@Override
					public void run()
					{
						if(currentActivity == null)
						{
							Log.d("fuso", "currentActivity == null --> return");
							return;
						}
						else
						{
							Log.d("fuso", "currentActivity != null --> continue");
						}

						currentActivity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								currentActivity.hideProgressPopup();

								Log.e("fuso", "FSRegisterVodDevice - Failed");

								FSInfoPopup tPopup = currentActivity.getNewInfoPopup();
								tPopup.setTitleText(currentActivity.getString(R.string.reg_device_title_fail));
								tPopup.setMsgText(currentActivity.getString(R.string.reg_device_msg_fail));
								tPopup.showPopup(true, false, true, false);
							}
						});
					}
				};

				// A full device list gets its own failure message; other failures use the generic
				// registration-failed text.
				Runnable tFull = new Runnable()
				{
					@Override
					public void run()
					{
						if(currentActivity == null)
						{
							Log.d("fuso", "currentActivity == null --> return");
							return;
						}
						else
						{
							Log.d("fuso", "currentActivity != null --> continue");
						}

						currentActivity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								currentActivity.hideProgressPopup();

								Log.e("fuso", "FSRegisterVodDevice - Failed");

								FSInfoPopup tPopup = currentActivity.getNewInfoPopup();
								tPopup.setTitleText(currentActivity.getString(R.string.reg_device_title_fail));
								tPopup.setMsgText(currentActivity.getString(R.string.reg_device_msg_full));
								tPopup.showPopup(true, false, true, false);
							}
						});
					}
				};

				// The callbacks are passed in the order success, full, failure.
				currentActivity.getFsServer().AddRegisterVodDevice(tOk, tFull, tFail);
			}
		};

		FSInfoPopup tPopup = currentActivity.getNewInfoPopup();
		tPopup.setTitleText(currentActivity.getString(R.string.reg_device_title));
		tPopup.setMsgText(currentActivity.getString(R.string.reg_device_msg));
		tPopup.setDone(tReg);
		tPopup.setDoneBtnText(currentActivity.getString(R.string.reg_device_btn));
		tPopup.showPopup(true, false, true, true);
	}

	@Override
	public void LoadCurrentItem(Runnable pDone, Runnable pFaild)
	{
		Log.i("fuso", "FSVideoLandingPage.LoadCurrentItem");
		// The loading overlay stays up until CreateColumn, CreateCreators or a failure callback
		// hides it.
		loadingLayout.setVisibility(View.VISIBLE);
		final FSItem tItem = currentActivity.getCurrentItem();

		// Scrolls the parent column to this item with offset 0. An index of 7 sets first visible
		// position 7; an item not found in the column (negative index) resets to position 0.
		int tIdx = tItem.getColumnParent().getItemIndex(tItem);
		if(tIdx >= 0)
		{
			tItem.getColumnParent().setFirstVisibleOffset(0);
			tItem.getColumnParent().setFirstVisiblePos(tIdx);
		}
		else
		{
			tItem.getColumnParent().setFirstVisibleOffset(0);
			tItem.getColumnParent().setFirstVisiblePos(0);
		}

		// Shows what the cached item already holds before the refresh answers. CreateContent calls
		// setInitItemInfo again with the refreshed data.
		setInitItemInfo();

		// Until content arrives, the images button only says pictures are loading.
		bImages.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				((FusoMainActivity) currentActivity).getDrawerLayout().closeDrawer(((FusoMainActivity) currentActivity).getMainMenuLayout());
				currentActivity.getSafeToast().show(currentActivity.getString(R.string.load_port_images));
			}
		});

		Runnable tDone = new Runnable()
		{
			@Override
			public void run()
			{
				Log.d("FSItem", "tDone Run");

				if(currentActivity == null)
				{
					Log.d("fuso", "currentActivity == null --> return");
					return;
				}
				else
				{
					Log.d("fuso", "currentActivity != null --> continue");
				}

				currentActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Log.i("fuso", "FSVideoLandingPage.LoadCurrentItem run");

						// CreateContent runs only if the landing page is still the current scene,
						// so an answer that comes back after navigating away is dropped.
						if (currentActivity.getCurrentScene() instanceof FSVideoLandingPage)
							((FSVideoLandingPage) (currentActivity.getCurrentScene())).CreateContent();
					}
				});
			}
		};

		Runnable tFail = new Runnable()
		{
			@Override
			public void run()
			{
				if(currentActivity == null)
				{
					Log.d("fuso", "currentActivity == null --> return");
					return;
				}
				else
				{
					Log.d("fuso", "currentActivity != null --> continue");
				}

				currentActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						loadingLayout.setVisibility(View.GONE);
						currentActivity.getSafeToast().show(R.string.def_service_fail);
						refreshUnSelectedView();
					}
				});

			}
		};

		currentActivity.getFsServer().ClearTasks();
		currentActivity.getFsServer().AddRefreshPodcastItem(tItem, tDone, tFail, true);

		// Only types 2 and 3 show a subscription status; its icon is decided once the user's
		// licenses arrive.
		if(tItem.getVodTypeId() == 3 || tItem.getVodTypeId() == 2)
		{
			licenseStatusLayout.setVisibility(View.VISIBLE);

			FSInfoPopup.FSParamTask tGetPodcastLicensesDone = new FSInfoPopup.FSParamTask()
			{
				// Keeps a reference to the task itself, because inside the nested Runnable this
				// refers to the Runnable, while getParamString must be called on the task.
				FSInfoPopup.FSParamTask tThis = this;

				@Override
				public void run()
				{
					if(currentActivity == null)
					{
						Log.d("fuso", "currentActivity == null --> return");
						return;
					}
					else
					{
						Log.d("fuso", "currentActivity != null --> continue");
					}

					currentActivity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// When setLicenses accepts the answer: a type 3 item with active rent
							// status 3 shows the rented icon; otherwise an active license status
							// of 2 shows premium active; anything else shows premium inactive. A
							// rejected answer or a failed request also shows the inactive icon.
							if (currentActivity.getFsUser().setLicenses(tThis.getParamString(), currentActivity))
							{
								if (currentActivity.getCurrentScene() instanceof FSVideoLandingPage)
								{
									if (tItem.getVodTypeId() == 3 && currentActivity.getFsUser().CheckActiveRent(tItem) == 3)
										licenseStatus.setImageResource(R.drawable.status_rented_hor);
									else if (currentActivity.getFsUser().CheckActiveLicense() == 2)
										licenseStatus.setImageResource(R.drawable.status_premium_active);
									else
										licenseStatus.setImageResource(R.drawable.status_premium_inactive);
									refreshUnSelectedView();
								}
							}
							else
							{
								if(currentActivity.getCurrentScene() instanceof FSVideoLandingPage)
								{
									licenseStatus.setImageResource(R.drawable.status_premium_inactive);
									refreshUnSelectedView();
								}
							}
						}
					});
				}
			};

			Runnable tGetPodcastLicensesFail = new Runnable()
			{
				@Override
				public void run()
				{
					if(currentActivity == null)
					{
						Log.d("fuso", "currentActivity == null --> return");
						return;
					}
					else
					{
						Log.d("fuso", "currentActivity != null --> continue");
					}

					currentActivity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if(currentActivity.getCurrentScene() instanceof FSVideoLandingPage)
							{
								licenseStatus.setImageResource(R.drawable.status_premium_inactive);
								refreshUnSelectedView();
							}
						}
					});
				}
			};
			currentActivity.getFsServer().AddGetPodcastLicenses(tGetPodcastLicensesDone, tGetPodcastLicensesFail);
		}
		else
		{
			// Other types hide the status and clear its image, so the mirror also drops any icon
			// left from a previous item.
			licenseStatusLayout.setVisibility(View.GONE);
			licenseStatus.setImageResource(0);
		}

		// Neighbours are set up without waiting for the refresh, and the mirror is synced right
		// away.
		CreatePrevNextVideo();
		refreshUnSelectedView();
	}

	@SuppressLint("NewApi")
	public void setInitItemInfo()
	{
		// The content stays hidden and the subtitle empty until CreateContent refills them.
		contentLayout.setVisibility(View.GONE);
		currentSubTitle.setText("");

		FSItem tItem = currentActivity.getCurrentItem();

		// Types 2 and 3 with season and episode numbers both above 0 get a season label of prefix,
		// number and postfix, for example prefix 2. postfix. They also get the series label when a
		// series id exists. All other items get a folder label on the season button. A button
		// whose id is not above 0 is hidden.
		if(tItem.getVodTypeId() == 2 || tItem.getVodTypeId() == 3)
		{
			if(tItem.getSeasonNumber() > 0 && tItem.getEpisodeNumber() > 0)
			{
				if(tItem.getParentId() > 0)
					bSeason.setText(currentActivity.getString(R.string.videolanding_season_prefix) + " " + tItem.getSeasonNumber() + ". " + currentActivity.getString(R.string.videolanding_season_postfix));
				else
					bSeason.setVisibility(View.GONE);
				if(tItem.getSeriesId() > 0)
					bSeries.setText(currentActivity.getString(R.string.videolanding_series));
				else
					bSeries.setVisibility(View.GONE);
			}
			else
			{
				if(tItem.getParentId() > 0)
					bSeason.setText(currentActivity.getString(R.string.videolanding_folder));
				else
					bSeason.setVisibility(View.GONE);
				bSeries.setVisibility(View.GONE);
			}
		}
		else
		{
			if(tItem.getParentId() > 0)
				bSeason.setText(currentActivity.getString(R.string.videolanding_folder));
			else
				bSeason.setVisibility(View.GONE);
			bSeries.setVisibility(View.GONE);
		}

		// Types 2 and 3, and items without one, show no publication date.
		if(tItem.getVodTypeId() == 2 || tItem.getVodTypeId() == 3 || tItem.getFormatedPubDate() == null)
			pubDate.setText("");
		else
			pubDate.setText(currentActivity.getString(R.string.videolanding_pubdate_prefix) + " " + tItem.getFormatedPubDate().getFormatedTime(false));

		// Live items hide the bar. Otherwise a duration of 3600 and a position of 1200 show a bar
		// one third full. Missing media, a zero duration or a zero position show an empty bar with
		// a maximum of 100.
		if(tItem.isLive())
		{
			viewedProgress.setVisibility(View.INVISIBLE);
		}
		else
		{
			if(tItem.getMedia() != null && tItem.getMedia().length > 0 && tItem.getMedia()[0].getDuration() > 0 && tItem.getViewPos() > 0)
			{
				viewedProgress.setMax(tItem.getMedia()[0].getDuration());
				viewedProgress.setProgress(tItem.getViewPos());
			}
			else
			{
				viewedProgress.setMax(100);
				viewedProgress.setProgress(0);
			}
		}

		if(tItem.isViewed())
			viewedImg.setImageResource(R.drawable.ii_eye_viewed);
		else
			viewedImg.setImageResource(R.drawable.ii_eye_def);

		if(currentActivity.getCurrentItem().getVodTypeId() == 2 || currentActivity.getCurrentItem().getVodTypeId() == 3)
		{
			// For types 2 and 3 the title drops the parenthesised original title and keeps what
			// follows it. Heist (The Job) S2E4 shows as Heist followed by S2E4, with both
			// surrounding spaces kept. The original title appears in the subtitle instead.
			FSVideoTitleData tTitleData = getTitleData(tItem);
			if(tTitleData.placeInSeries != null)
				currentTitle.setText(tTitleData.title + tTitleData.placeInSeries);
			else
				currentTitle.setText(tTitleData.title);
		}
		else
		{
			currentTitle.setText(tItem.getTitle());
			currentSubTitle.setText("");
		}

		FSBrand tBrand = tItem.getColumnParent().getBrandById(tItem.getBrandId());
		final int tSdk = android.os.Build.VERSION.SDK_INT;

		if(tBrand != null)
		{
			// An empty or missing brand landing image falls back to the bundled default picture,
			// as does a missing brand.
			if(tBrand.landingPage != null && tBrand.landingPage.length() > 0)
				currentActivity.getFSImageLoader().LoadImage(brandImg, tBrand.landingPage);
			else
				brandImg.setImageResource(R.drawable.fuso01);

			// Brand colours are only applied when the full set of brand assets is present
			if(tBrand.landingPrev != null && tBrand.landingPrev.length() > 0 && tBrand.landingNext != null && tBrand.landingNext.length() > 0 && tBrand.landingPageTopColor != null && tBrand.landingPageTopColor.length == 4
						&& tBrand.landingPageBottomColor != null && tBrand.landingPageBottomColor.length == 4)
			{
				menuLayout.setBackgroundColor(currentActivity.getResources().getColor(android.R.color.transparent));

				// Only the first three entries of each four-entry colour array are used, as red,
				// green and blue.
				int tTopColor = Color.rgb(tBrand.landingPageTopColor[0], tBrand.landingPageTopColor[1], tBrand.landingPageTopColor[2]);
				int tBottomColor = Color.rgb(tBrand.landingPageBottomColor[0], tBrand.landingPageBottomColor[1], tBrand.landingPageBottomColor[2]);

				GradientDrawable tMenuBg = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
							new int[]{
									tTopColor,
									tBottomColor
							});
				tMenuBg.setCornerRadius(0f);

				if(tSdk < android.os.Build.VERSION_CODES.JELLY_BEAN)
				{
					menuLayout.setBackgroundDrawable(tMenuBg);
					prevNextLayout.setBackgroundDrawable(null);
				}
				else
				{
					menuLayout.setBackground(tMenuBg);
					prevNextLayout.setBackground(null);
				}

				// setBackgroundColor replaces the background that was just cleared, so the
				// prev/next bar becomes a solid colour equal to the gradient's bottom colour.
				prevNextLayout.setBackgroundColor(tBottomColor);
			}
			else
			{
				// Without complete brand assets the later calls win: prevNextLayout ends with the
				// landing_bg drawable and menuLayout with the defpopup_main colour.
				prevNextLayout.setBackgroundColor(currentActivity.getResources().getColor(android.R.color.transparent));
				if(tSdk < android.os.Build.VERSION_CODES.JELLY_BEAN)
				{
					menuLayout.setBackgroundDrawable(null);
					prevNextLayout.setBackgroundDrawable(currentActivity.getResources().getDrawable(R.drawable.landing_bg));
				}
				else
				{
					menuLayout.setBackground(null);
					prevNextLayout.setBackground(currentActivity.getResources().getDrawable(R.drawable.landing_bg));
				}

				menuLayout.setBackgroundColor(currentActivity.getResources().getColor(R.color.defpopup_main));
			}
		}
		else
		{
			brandImg.setImageResource(R.drawable.fuso01);
			prevNextLayout.setBackgroundColor(currentActivity.getResources().getColor(android.R.color.transparent));
			if(tSdk < android.os.Build.VERSION_CODES.JELLY_BEAN)
			{
				menuLayout.setBackgroundDrawable(null);
				prevNextLayout.setBackgroundDrawable(currentActivity.getResources().getDrawable(R.drawable.landing_bg));
			}
			else
			{
				menuLayout.setBackground(null);
				prevNextLayout.setBackground(currentActivity.getResources().getDrawable(R.drawable.landing_bg));
			}

			menuLayout.setBackgroundColor(currentActivity.getResources().getColor(R.color.defpopup_main));
		}
		
		((FusoMainActivity)currentActivity).UpdateBookmarkedState();
		
		if(durationText != null)
		{
			if(tItem.isLive())
				durationText.setText(currentActivity.getString(R.string.maingriditemvideo_live));
			else
				durationText.setText(tItem.getDurationText());
		}
		
		if(viewCountText != null)
			viewCountText.setText(Integer.toString(tItem.getViewCount()));

		// The item sets the status icon and text itself and returns the playable code that the
		// play button checks.
		playable = tItem.setAvailableViews(statusIcon, statusText);

		if(premiumTypeImg != null)
		{
			premiumTypeImg.setImageResource(R.color.transbg);
			// Same VOD-type badge mapping as in refreshUnSelectedView, applied to the selected
			// layout.
			if(selectedView.equals(portraitView))
			{
				switch(tItem.getVodTypeId())
				{
					case 0:
					{
						premiumTypeImg.setBackgroundColor(getResources().getColor(R.color.landing_vod_free));
						premiumTypeImg.setImageResource(R.drawable.status_free_hor_portrait);
						break;
					}
					case 1:
					{
						premiumTypeImg.setBackgroundColor(getResources().getColor(R.color.landing_vod_free));
						premiumTypeImg.setImageResource(R.drawable.status_free_hor_portrait);
						break;
					}
					case 2:
					{
						premiumTypeImg.setBackgroundColor(getResources().getColor(R.color.landing_vod_premium));
						premiumTypeImg.setImageResource(R.drawable.status_premium_hor_portrait);
						break;
					}
					case 3:
					{
						premiumTypeImg.setBackgroundColor(getResources().getColor(R.color.landing_vod_kiemelt));
						premiumTypeImg.setImageResource(R.drawable.status_kiemelt_hor_portrait);
						break;
					}
					case 4:
					{
						premiumTypeImg.setBackgroundColor(getResources().getColor(R.color.landing_vod_free));
						premiumTypeImg.setImageResource(R.drawable.status_free_hor_portrait);
						break;
					}
				}
			}
			else
			{
				premiumTypeImg.setBackgroundColor(getResources().getColor(R.color.transbg));

				switch(tItem.getVodTypeId())
				{
					case 0:
					{
						premiumTypeImg.setImageResource(R.drawable.status_free_hor);
						break;
					}
					case 1:
					{
						premiumTypeImg.setImageResource(R.drawable.status_free_hor);
						break;
					}
					case 2:
					{
						premiumTypeImg.setImageResource(R.drawable.status_premium_hor);
						break;
					}
					case 3:
					{
						premiumTypeImg.setImageResource(R.drawable.status_kiemelt_hor);
						break;
					}
					case 4:
					{
						premiumTypeImg.setImageResource(R.drawable.status_free_hor);
						break;
					}
				}
			}
		}

		// Clears the cover first, so the previous item's picture does not stay visible while the
		// new one loads.
		coverImg.setImageResource(R.color.transbg);

		if(coverImg != null)
		{
			if(selectedView.equals(portraitView))
			{
				FSImage tImage = tItem.getImage();
				if (tImage != null)
					currentActivity.getFSImageLoader().LoadImage(coverImg, tImage.getUrl());
			}
			else
			{
				FSImage tCoverImage = tItem.getCoverImage();
				if (tCoverImage != null && tCoverImage.getUrl() != null && !tCoverImage.getUrl().isEmpty())
					currentActivity.getFSImageLoader().LoadImage(coverImg, tCoverImage.getUrl());
				else
				{
					FSImage tImage = tItem.getImage();
					if (tImage != null)
						currentActivity.getFSImageLoader().LoadImage(coverImg, tImage.getUrl());
				}
			}
		}

		if(qualityIcon != null)
		{
			// Quality comes from the first media entry; an empty media list shows the SD icon.
			if(tItem.getMedia().length > 0)
				qualityIcon.setImageResource(tItem.getMedia()[0].getQualityResourceId());
			else
				qualityIcon.setImageResource(R.drawable.ii_sd);
		}

		if(parentalIcon != null)
			parentalIcon.setImageResource(tItem.getParentalAgeResourceId());
	}

	/**
	 * Runs after the item refresh. It reapplies the header with fresh data and starts the text
	 * columns. Types 2 and 3 build subtitle, pictures, description and creators from port data.
	 * Other types page only the HTML description, and their images button reports that there are
	 * no pictures.
	 */
	protected void CreateContent()
	{
		setInitItemInfo();

		Log.i("fuso", "FSVideoLandingPage.CreateContent");
		contentLayout.removeAllViews();
		contentLayout.setVisibility(View.VISIBLE);
		Log.i("fuso", "contentLayout.getWidth() == " + contentLayout.getWidth());

		FSItem tItem = currentActivity.getCurrentItem();
		if(tItem.getVodTypeId() == 2 || tItem.getVodTypeId() == 3)
			CreateMovieInfo(true);
		else
		{
			CreateColumn(Html.fromHtml(tItem.getDescription()), null);
			bImages.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					((FusoMainActivity) currentActivity).getDrawerLayout().closeDrawer(((FusoMainActivity) currentActivity).getMainMenuLayout());
					currentActivity.getSafeToast().show(currentActivity.getString(R.string.no_port_images));
				}
			});
		}
	}

	// Splits "Title (Original title) rest" into title, original title and the trailing series position
	private FSVideoTitleData getTitleData(FSItem tItem)
	{
		// Splits at the last parentheses. For Heist (The Job) S2E4 the indexes are 6 and 14,
		// giving the title Heist with a trailing space and the original title The Job.
		int iIdxOpen = tItem.getTitle().lastIndexOf('(');
		int iIdxClose = tItem.getTitle().lastIndexOf(')');
		FSVideoTitleData tTitleData = new FSVideoTitleData();

		if(iIdxOpen > -1 && iIdxClose > -1)
		{
			tTitleData.title = tItem.getTitle().substring(0, iIdxOpen);
			tTitleData.origTitle = tItem.getTitle().substring(iIdxOpen+1, iIdxClose);
		}
		else
		{
			tTitleData.title = tItem.getTitle();
			tTitleData.origTitle = null;
		}

		// placeInSeries is everything after the last ')', leading space included; here it is S2E4
		// with a leading space. A title ending in ')' or having no ')' gives null.
		if(tItem.getTitle().length()-1 > iIdxClose && iIdxClose != -1)
			tTitleData.placeInSeries = tItem.getTitle().substring(iIdxClose+1);
		else
			tTitleData.placeInSeries = null;

		return tTitleData;
	}

	/**
	 * Builds the subtitle from the original title and the port attributes. The original title is
	 * taken from the parsed item title first, then from port data. The parts are joined with " -
	 * ", for example The Job - Drama. Only attributes give the attributes alone; neither gives an
	 * empty string. A null pPortData is allowed.
	 */
	private String getSubTitleData(FSPortData pPortData, FSVideoTitleData pTitleData)
	{
		String tInfo = "";
		String tReturnStr = "";
		if(pPortData != null && pPortData.getAttributes() != null && pPortData.getAttributes().length() > 0)
			tInfo += pPortData.getAttributes();

		if(pTitleData.origTitle != null)
			tReturnStr += pTitleData.origTitle;
		else
			if(pPortData != null && pPortData.getTitle_original() != null && pPortData.getTitle_original().length() > 0)
				tReturnStr += pPortData.getTitle_original();

		if(tReturnStr.length() > 0 && tInfo.length() > 0)
			tReturnStr += " - " + tInfo;
		else
			if(tReturnStr.length() == 0 && tInfo.length() > 0)
				tReturnStr = tInfo;
				
		return tReturnStr;
	}
	
	protected void CreateMovieInfo(boolean canTryAgain)
	{
		// Marks the description phase, so CreateColumn follows the description with
		// CreateCreators.
		createStatus = STATUS_DESC;

		FSPortData tPortData = currentActivity.getCurrentItem().getPortData();
		if(tPortData != null && tPortData.getDescription() != null)
		{
			currentSubTitle.setText(getSubTitleData(tPortData, getTitleData(currentActivity.getCurrentItem())));

			// The picture list is rebuilt on every call. The gallery opens at the index stored as
			// the cover's tag.
			if(tPortData.getImages() != null) {
				if(portImages != null)
					portImages.clear();

				portImages = new ArrayList<String>();
				for (int i = 0; i < tPortData.getImages().length; i++) {
					portImages.add(tPortData.getImages()[i].getPicLink());
				}

				bImages.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						((FusoMainActivity) currentActivity).getDrawerLayout().closeDrawer(((FusoMainActivity) currentActivity).getMainMenuLayout());
						new FSImageGallery((Integer) coverImg.getTag(), currentActivity, portImages);
					}
				});
			}
			else
			{
				bImages.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						((FusoMainActivity) currentActivity).getDrawerLayout().closeDrawer(((FusoMainActivity) currentActivity).getMainMenuLayout());
						currentActivity.getSafeToast().show(currentActivity.getString(R.string.no_port_images));
					}
				});
			}

			CreateColumn(Html.fromHtml(tPortData.getDescription()), null);
		}
		else
		{
			// Missing port data is fetched once. The answer reruns this method with canTryAgain
			// false, so a second miss falls back to a subtitle from the title alone, no pictures
			// and a hidden overlay, instead of fetching again.
			if(canTryAgain)
			{
				Log.w("fuso", "FSVideoLandingPage.CreateMovieInfo() - currentItem.getPortData() == null - canTryAgain == true");
				Runnable tDone = new Runnable()
				{
					@Override
					public void run()
					{
						Log.d("FSGetMovieInfo", "tDone Run");

						if(currentActivity == null)
						{
							Log.d("fuso", "currentActivity == null --> return");
							return;
						}
						else
						{
							Log.d("fuso", "currentActivity != null --> continue");
						}

						currentActivity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if (currentActivity.getCurrentScene() instanceof FSVideoLandingPage)
									((FSVideoLandingPage) (currentActivity.getCurrentScene())).CreateMovieInfo(false);
							}
						});
					}
				};

				Runnable tFail = new Runnable()
				{
					@Override
					public void run()
					{
						if(currentActivity == null)
						{
							Log.d("fuso", "currentActivity == null --> return");
							return;
						}
						else
						{
							Log.d("fuso", "currentActivity != null --> continue");
						}

						currentActivity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								loadingLayout.setVisibility(View.GONE);
								currentActivity.getSafeToast().show(R.string.def_service_fail);
								refreshUnSelectedView();
							}
						});
					}
				};

				currentActivity.getFsServer().AddGetMovieInfo(currentActivity.getCurrentItem(), tDone, tFail);
			}
			else
			{
				Log.w("fuso", "FSVideoLandingPage.CreateMovieInfo() - currentItem.getPortData() == null - canTryAgain == false");
				currentSubTitle.setText(getSubTitleData(tPortData, getTitleData(currentActivity.getCurrentItem())));
				bImages.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						((FusoMainActivity) currentActivity).getDrawerLayout().closeDrawer(((FusoMainActivity) currentActivity).getMainMenuLayout());
						currentActivity.getSafeToast().show(currentActivity.getString(R.string.no_port_images));
					}
				});
				loadingLayout.setVisibility(View.GONE);
				refreshUnSelectedView();
			}
		}
	}

	protected void CreateCreators()
	{
		// Switching to STATUS_CREATORS makes CreateColumn hide the overlay once the creator text
		// is used up.
		createStatus = STATUS_CREATORS;

		FSPortData tPortData = currentActivity.getCurrentItem().getPortData();
		if(tPortData != null)
		{
			FSCreator[] tCreators = tPortData.getCreators();
			if(tCreators != null && tCreators.length > 0)
			{
				String tCreatorText = "";
				boolean tIsActor = false;
				Vector<String> tTitles = new Vector<String>();

				String tActorText = "";

				for(int cIndex=0; cIndex<tCreators.length; cIndex++)
				{
					FSCreator tCreator = tCreators[cIndex];

					// Non-actors are grouped by position, and each position is listed once with
					// all names holding it. For Director A, Writer B, Director C and actor D as X,
					// the text is a newline, Director: A, C, newline, Writer: B, newline. The
					// inner scan does not skip actors, so an actor sharing a listed position also
					// appears under it.
					if(tCreator.getRoles() == null || tCreator.getRoles().length() == 0) // Not actor
					{
						String tPosition = tCreator.getPosition();
						if(tTitles.indexOf(tPosition) < 0)
						{
							tTitles.add(tPosition);
							tCreatorText += tPosition + ":";

							for(FSCreator tSubCreator : tCreators)
							{
								if(tSubCreator.getPosition().equals(tPosition))
								{
									tCreatorText += " " + tSubCreator.getName()+ ",";
								}
							}

							// The final character removed here is the trailing comma after the
							// last name. A leading newline is added only when the first creator in
							// the array is a non-actor.
							if(cIndex == 0)
								tCreatorText = "\n" + tCreatorText.substring(0, tCreatorText.length()-1) + "\n";
							else
								tCreatorText = tCreatorText.substring(0, tCreatorText.length()-1) + "\n";
						}
					}
				}

				// Actors are joined as name (roles) with ", "; the trailing separator is cut, so
				// actor D as X gives D (X) under the actors heading.
				for(FSCreator tCreator : tCreators) {
					if (tCreator.getRoles() != null && tCreator.getRoles().length() > 0) {
						tActorText += tCreator.getName() + " (" + tCreator.getRoles() + "), ";
						tIsActor = true;
					}
				}

				if(tIsActor)
				{
					tActorText = tActorText.substring(0, tActorText.length() - 2);
					tCreatorText += "\n" + currentActivity.getString(R.string.actors) + ":\n" + tActorText;
				}

				CreateColumn(tCreatorText, null);
			}
			else
			{
				loadingLayout.setVisibility(View.GONE);
			}
		}
		else
		{
			loadingLayout.setVisibility(View.GONE);
		}
	}

	protected void CreateColumn(CharSequence pText, TextView pTextView)
	{
		if(currentActivity != null) {
			// Paging protocol: a call with text lays out a new column. The posted task then calls
			// back with null text and that column, and getInvisibleText returns the part that did
			// not fit, which becomes the next column. Null text with no column only hides the
			// overlay.
			if (pText == null) {
				Log.e("fuso", "if( pText == null )");
				if (pTextView == null)
				{
					loadingLayout.setVisibility(View.GONE);
					return;
				}

				// Continue with the part of the text that did not fit into the previous column
				pText = currentActivity.getInvisibleText(pTextView);
			}

			if (pText != null && pText.length() > 0) {
				LayoutParams tLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT,
						LayoutParams.MATCH_PARENT);
				final TextView tTextView = new TextView(currentActivity);
				tTextView.setLayoutParams(tLayoutParams);
				tTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, FSParameters.getLandingTextSize());
				tTextView.setLineSpacing(0, (float) currentActivity.getResources().getInteger(R.integer.landing_content_text_linespace) / 100);

				int tTop, tLeft;
				if (selectedView.equals(portraitView)) {
					tTop = (int) FSMetrics.convertDpToPixelMultiple(currentActivity.getResources().getDimension(R.dimen.videolanding_content_first_pl), currentActivity);
					tLeft = 0;
				} else {
					tTop = 0;
					tLeft = (int) FSMetrics.convertDpToPixelMultiple(currentActivity.getResources().getDimension(R.dimen.videolanding_content_first_pl), currentActivity);
				}
				tTextView.setPadding(tLeft,
						tTop,
						0,
						0);

				tTextView.setTextColor(currentActivity.getResources().getColor(R.color.text_dark));
				tTextView.setText(pText);
				// post defers the follow-up call rather than measuring now, before the view has
				// even been added to contentLayout. The call is dropped if the landing page is no
				// longer current.
				tTextView.post(new Runnable() {
					@Override
					public void run() {
						Log.d("fuso", "FSVideoLandingPage.CreateColumn() - Run");

						if (currentActivity == null) {
							Log.d("fuso", "currentActivity == null --> return");
							return;
						} else {
							Log.d("fuso", "currentActivity != null --> continue");
						}

						currentActivity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if (currentActivity.getCurrentScene() instanceof FSVideoLandingPage)
									CreateColumn(null, tTextView);
							}
						});
					}
				});
				contentLayout.addView(tTextView);
			} else {
				// When a phase's text runs out, the description is followed by CreateCreators, and
				// the creators are followed by hiding the overlay.
				if (createStatus == STATUS_DESC) {
					if (currentActivity.getCurrentScene() instanceof FSVideoLandingPage)
						CreateCreators();
				} else {
					loadingLayout.setVisibility(View.GONE);
				}
			}

			refreshUnSelectedView();
		}
	}
	
	protected void CreatePrevNextVideo()
	{
		// A missing neighbour hides its title and arrow and makes its area unclickable, so the
		// click listener is never reached.
		prevItem = currentActivity.getCurrentItem().getPrev(filter);
		if(prevItem != null)
		{
			prevVideoTitle.setText(prevItem.getTitle());
			prevVideoTitle.setVisibility(View.VISIBLE);
			prevVideoArrow.setVisibility(View.VISIBLE);
			prevVideoLayout.setClickable(true);
		}
		else
		{
			prevVideoTitle.setVisibility(View.INVISIBLE);
			prevVideoArrow.setVisibility(View.INVISIBLE);
			prevVideoLayout.setClickable(false);
		}

		CreateNextVideo();
	}
	
	protected void CreateNextVideo()
	{
		nextItem = currentActivity.getCurrentItem().getNext(filter);
		// With no next item, as long as the column reports more pages, the title shows a loading
		// text and the next page is requested. This method runs again when the page arrives,
		// repeating until a next item appears or no pages remain.
		if(nextItem == null)
		{
			nextVideoArrow.setVisibility(View.INVISIBLE);
			nextVideoLayout.setClickable(false);
			// Load the next page of the column and retry
			if(((FusoMainActivity)currentActivity).getCurrentColumn().isMorePage())
			{
				nextVideoTitle.setText(currentActivity.getString(R.string.loading_more));
				nextVideoTitle.setVisibility(View.VISIBLE);
				Runnable tDone = new Runnable()
				{
					@Override public void run()
					{
						if(currentActivity == null)
							Log.d("tDone", "currentActivity == null");
						else
						{
							Log.d("tDone", "currentActivity != null");

							currentActivity.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									if (currentActivity.getCurrentScene() instanceof FSVideoLandingPage)
										((FSVideoLandingPage) (currentActivity.getCurrentScene())).CreateNextVideo();

								}
							});
						}
					}
				};
				
				Runnable tFail = new Runnable()
				{
					@Override public void run()
					{
						if(currentActivity == null)
						{
							Log.d("fuso", "currentActivity == null --> return");
							return;
						}
						else
						{
							Log.d("fuso", "currentActivity != null --> continue");
						}

						currentActivity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								currentActivity.getSafeToast().show(R.string.def_service_fail);
								refreshUnSelectedView();
							}
						});
					}
				};

				currentActivity.getFsServer().AddLoadColumn(((FusoMainActivity)currentActivity).getCurrentColumn(), tDone,	tFail, false);
			}
			else
			{
				nextVideoTitle.setVisibility(View.INVISIBLE);
			}
		}
		else
		{
			nextVideoTitle.setText(nextItem.getTitle());
			nextVideoTitle.setVisibility(View.VISIBLE);
			nextVideoArrow.setVisibility(View.VISIBLE);
			nextVideoLayout.setClickable(true);
		}

		refreshUnSelectedView();
	}

	public void GetLicense()
	{
		// The helper is created once per activity, with a fixed portal name and the item current
		// at that moment; registerPortal is called on every attempt.
		if(currentActivity.widevine == null)
		{
			currentActivity.widevine = new FSWidevine(currentActivity, "WIDEVINE_PORTAL_NAME", currentActivity.getCurrentItem());
		}
		currentActivity.widevine.registerPortal();

		FSInfoPopup.FSParamTask tDone = new FSInfoPopup.FSParamTask()
		{
			@Override
			public void run()
			{
				if(currentActivity == null)
				{
					Log.d("fuso", "currentActivity == null --> return");
					return;
				}
				else
				{
					Log.d("fuso", "currentActivity != null --> continue");
				}

				currentActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// The server's answer string reaches setLicense only while this page is
						// current.
						if (currentActivity.getCurrentScene() instanceof FSVideoLandingPage)
							((FSVideoLandingPage) (((FusoMainActivity) currentActivity).getCurrentScene())).setLicense(getParamString());
					}
				});
			}
		};

		Runnable tFail = new Runnable()
		{
			@Override
			public void run()
			{
				if(currentActivity == null)
				{
					Log.d("fuso", "currentActivity == null --> return");
					return;
				}
				else
				{
					Log.d("fuso", "currentActivity != null --> continue");
				}

				currentActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						currentActivity.hideProgressPopup();
						currentActivity.getSafeToast().show(R.string.def_service_fail);
					}
				});
			}
		};

		currentActivity.getFsServer().AddGetWidevineLicenseUrl(currentActivity.getCurrentItem(), tDone, tFail);
	}

	public void setLicense(String pLicense)
	{
		// Three exact answer strings count as errors and end the flow with a service toast. Any
		// other string is taken as the license value and passed to acquireRights together with the
		// stream address of currentMedia.
		if(pLicense.equals("Invalid subscription"))
		{
			Log.e("fuso", "FSVideoLandingPage.setLicense() - Invalid subscription");
			currentActivity.hideProgressPopup();
			currentActivity.getSafeToast().show(R.string.def_service_fail);
		}
		else
		{
			if(pLicense.equals("license_url missing"))
			{
				Log.e("fuso", "FSVideoLandingPage.setLicense() - license_url missing");
				currentActivity.hideProgressPopup();
				currentActivity.getSafeToast().show(R.string.def_service_fail);
			}
			else
			{
				if(pLicense.equals("Invalid item id"))
				{
					Log.e("fuso", "FSVideoLandingPage.setLicense() - Invalid item id");
					currentActivity.hideProgressPopup();
					currentActivity.getSafeToast().show(R.string.def_service_fail);
				}
				else
				{
					currentActivity.widevine.acquireRights(currentMedia.getUrl(), pLicense);
					Log.i("fuso", "FSVideoLandingPage.setLicense() - OK");
				}
			}
		}
	}

	/**
	 * Checks the entered password by asking the server whether the current user name with this
	 * password logs in. The three callbacks are field initializers, so they exist as soon as the
	 * task is constructed, before run uses them.
	 */
	class LoginExistsTask implements Runnable
	{
		String password;

		LoginExistsTask(String pwd)
		{
			password = pwd;
		}

		@Override
		public void run()
		{
			currentActivity.getFsServer().AddLoginExists(currentActivity.getFsUser().getName(), password, tOk, tWrong, tFail);
		}

		Runnable tOk = new Runnable()
		{
			@Override
			public void run()
			{
				Log.d("LoginExistsTask", "tOk Run");

				if(currentActivity == null)
				{
					Log.d("fuso", "currentActivity == null --> return");
					return;
				}
				else
				{
					Log.d("fuso", "currentActivity != null --> continue");
				}

				currentActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Log.d("LoginExistsTask", "tOk runOnUiThread Run");

						// Types 2 and 3 keep the progress popup open because StartPlay goes on
						// into the license chain, which retitles it; other types close it.
						// StartPlay is called directly, so the parental check is not repeated.
						if (currentActivity.getCurrentItem().getVodTypeId() != 2 && currentActivity.getCurrentItem().getVodTypeId() != 3)
							currentActivity.hideProgressPopup();

						StartPlay();
					}
				});
			}
		};

		Runnable tWrong = new Runnable()
		{
			@Override
			public void run()
			{
				Log.d("LoginExistsTask", "tWrong Run");

				if(currentActivity == null)
				{
					Log.d("fuso", "currentActivity == null --> return");
					return;
				}
				else
				{
					Log.d("fuso", "currentActivity != null --> continue");
				}

				currentActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Log.d("LoginExistsTask", "tWrong runOnUiThread Run");

						// A wrong password closes the progress and shows the wrong-data toast; a
						// failed request gets a different service message in tFail.
						currentActivity.hideProgressPopup();
						currentActivity.getSafeToast().show(R.string.setupuserdata_wrong);
					}
				});
			}
		};

		Runnable tFail = new Runnable()
		{
			@Override
			public void run()
			{
				Log.d("LoginExistsTask", "tFail Run");

				if(currentActivity == null)
				{
					Log.d("fuso", "currentActivity == null --> return");
					return;
				}
				else
				{
					Log.d("fuso", "currentActivity != null --> continue");
				}

				currentActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Log.d("LoginExistsTask", "tFail runOnUiThread Run");

						currentActivity.hideProgressPopup();
						currentActivity.getSafeToast().show(R.string.setupuserdata_fail_2);
					}
				});
			}
		};
	}

	/**
	 * Parts of an item title as split by getTitleData: the text before the last '(', the text
	 * between it and the last ')', and what follows. origTitle and placeInSeries are null when
	 * absent.
	 */
	private class FSVideoTitleData
	{
		public String title;
		public String origTitle;
		public String placeInSeries;
	}

	/**
	 * Done handler of the parental password popup. The typed password arrives as the task's param
	 * string and is checked through LoginExistsTask under a progress popup. tThis is needed
	 * because inside the nested Runnable this is not the task.
	 */
	final FSInfoPopup.FSParamTask checkParentalDone = new FSInfoPopup.FSParamTask()
	{
		FSInfoPopup.FSParamTask tThis = this;

		@Override
		public void run()
		{
			Log.d("FSItem", "tDone Run");

			if(currentActivity == null)
			{
				Log.d("fuso", "currentActivity == null --> return");
				return;
			}
			else
			{
				Log.d("fuso", "currentActivity != null --> continue");
			}

			currentActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (currentActivity.getProgressPopup() != null)
					{
						currentActivity.getProgressPopup().changeTitleText(currentActivity.getString(R.string.setupuserdata_pwdcheck_start));
					}
					else
					{
						FSInfoPopup tPopup = currentActivity.getNewInfoPopup();
						tPopup.setIsCancelable(false);
						tPopup.setShowProgress(true);
						tPopup.setHideUI(true);
						tPopup.setTitleText(currentActivity.getString(R.string.setupuserdata_pwdcheck_start));
						tPopup.showPopup(false, false, false, false);
					}
					new LoginExistsTask(tThis.getParamString()).run();
				}
			});
		}
	};
}
