/*
 * Lays out the current news item's HTML description as a horizontal row of fixed-width columns
 * inside a horizontal scroll view, with separate text and image columns. LoadCurrentItem resets
 * the screen, asks the base-class loader to fetch the item, and from its callback runs
 * CreateContent and then CreateColumn. CreateColumn collects the img tags into imgData and either
 * shows the text alone or starts processHtml at image 0. processHtml and TextWrapping then call
 * each other through the shared fields copyHtml, origHtml, imgData and processIdx, so each image
 * column is added only after the text before it has fully flowed into columns. Image bitmaps
 * download in background tasks, and tapping one opens a zoom dialog.
 */
package tv.fuso.fuso.scene;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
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
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import tv.fuso.fuso.FusoMainActivity;
import tv.fuso.fuso.R;
import tv.fuso.fuso.item.FSItem;
import tv.fuso.fuso.type.FSParameters;
import tv.fuso.fuso.util.FSMetrics;

public class FSNewsReader_HorizScroll_test extends FSGridColumnScene {
	
	TextView newsTitle;
	TextView newsSubTitle;
	
	LinearLayout contentLayout;
	HorizontalScrollView contentScrollLayout;
	RelativeLayout loadingLayout;

	RelativeLayout prevNewsLayout;
	RelativeLayout nextNewsLayout;
        
    View menuBackView;
    private CheckBox cbMenuSlide;

	
	TextView newsProgressText;
	
	TextView prevNewsTitle;
	TextView nextNewsTitle;
	View prevNewsArrow;
	View nextNewsArrow;
	
    ImageButton bShare;

	/**
	 * Passed to getPrev and getNext when choosing the neighbouring items; the constructor fills it
	 * with the single entry "ri".
	 */
	ArrayList<String> filter = null;

	// each entry: [0] whole img tag, [1] src link
	List<Object[]> imgData = null;
	/**
	 * Remaining part of the description that is not laid out yet; processHtml cuts consumed text
	 * off its front, and the trailing column is built from whatever is left.
	 */
	String copyHtml = null;
	/**
	 * Full description as set by CreateColumn; processHtml uses only its length when deciding
	 * whether anything follows an image tag.
	 */
	String origHtml = null;
	
	/**
	 * Index into imgData of the image being laid out; CreateColumn resets it to 0, and it advances
	 * only after that image's column has been added.
	 */
	int processIdx = 0;

    boolean isLoaded = false;

	
	/**
	 * The filter list is built here, so getPrev and getNext always receive a non-null list.
	 */
	public FSNewsReader_HorizScroll_test() {
		filter =  new ArrayList<String>();
		filter.add( "ri" );
	}

    public CheckBox getCbMenuSlide() {
        return cbMenuSlide;
    }

    public void setCbMenuSlide(CheckBox pMenuSlide) {
        this.cbMenuSlide = pMenuSlide;
    }

	/**
	 * Stores the layout resource id in the arguments bundle under the key "lri" and records
	 * whether this is a new scene.
	 */
	public static FSNewsReader_HorizScroll_test newInstance( FSBaseScene pActivity, boolean pNew  ) {
		Log.i( "fuso", "FSNewsReader.newInstance()" );

		FSNewsReader_HorizScroll_test returnThis = new FSNewsReader_HorizScroll_test();
		returnThis.isNewScene = pNew;
		returnThis.setCurrentActivity( pActivity );
		
		Bundle args = new Bundle();
		args.putInt( "lri", R.layout.newsreader );
		returnThis.setArguments( args );
		
		return returnThis;
	}

	@Override
	public void onResume() {
		// The casts below require the host activity to be a FusoMainActivity; the flags set which
		// drawer, action and colour icons show while the reader is visible.
		super.onResume();

		((FusoMainActivity) getActivity()).setDrawerAndActionVisibility(true, true, true, false, false, true, false);
		((FusoMainActivity) getActivity()).setColorIconsEnabled(false,false,false,true);

	}

	@Override
	public View  onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState ) {
		Log.i( "fuso", "FSNewsReader.onCreateView" );
		// The view lookups below all go through currentView, so the base call has to come first.
		super.onCreateView( inflater, container, savedInstanceState );
		
		newsProgressText = (TextView)currentView.findViewById( R.id.newsprogresstext );
		
		prevNewsTitle = (TextView)currentView.findViewById( R.id.prevnewstitle );
		nextNewsTitle = (TextView)currentView.findViewById( R.id.nextnewstitle );
		
		prevNewsArrow = (ImageView)currentView.findViewById( R.id.prevnewsarrow );
		nextNewsArrow = (ImageView)currentView.findViewById( R.id.nextnewsarrow );

		contentLayout = (LinearLayout)currentView.findViewById(R.id.newscontent);
		contentScrollLayout = (HorizontalScrollView)currentView.findViewById(R.id.newscontentscroll);
		loadingLayout = (RelativeLayout) currentView.findViewById(R.id.newsloading);
		
		newsTitle = (TextView)currentView.findViewById( R.id.newstitle );
		// Shows the title at once; LoadCurrentItem sets it again whenever the item changes.
		newsTitle.setText(currentActivity.getCurrentItem().getTitle());
		
		newsSubTitle = (TextView)currentView.findViewById( R.id.newssubtitle );

		prevNewsLayout = (RelativeLayout)currentView.findViewById( R.id.newsprev );
		prevNewsLayout.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick( View v ) {
				
				// prevItem is filled by CreatePrevNextNews; a tap with no previous item does
				// nothing.
				if( prevItem != null ) {
					LoadCurrentItem( prevItem );
				}
			}
		});

		nextNewsLayout = (RelativeLayout)currentView.findViewById( R.id.newsnext );
		nextNewsLayout.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick( View v ) {
				
				if( nextItem != null ) {
					LoadCurrentItem( nextItem );
				}
			}
		});


        bShare = (ImageButton)currentView.findViewById( R.id.ciblue );
		// Sharing always acts on the activity's current item, which changes when prev or next is
		// tapped.
		bShare.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick( View v ) {
                currentActivity.getCurrentItem().Share();
			}
		});

		return currentView;
	}

	@Override
	public void onActivityCreated( Bundle savedInstanceState ) {
		Log.i( "fuso", "FSNewsReader.onActivityCreated" );
		super.onActivityCreated( savedInstanceState );
		
		// A stored last item takes over as the current item and is then cleared, so it is applied
		// only once.
		if( getLastItem() != null ) {
			currentActivity.setCurrentItem( getLastItem() );
			setLastItem( null );
		}

		LoadCurrentItem();

	}

	/**
	 * The transaction is committed even when there is no item column, in which case it is empty.
	 */
	public void removeItemColumn() {
		FragmentTransaction ft = getChildFragmentManager().beginTransaction();
		if( itemColumn != null ) {
			ft.remove( itemColumn );
			itemColumn = null;
		}
		ft.commit();
	}

	@Override
	public void LoadCurrentItem() {
		Log.i( "fuso", "FSNewsReader.LoadCurrentItem()" );
		// The loading overlay stays visible until TextWrapping finishes the last text column; old
		// columns are removed so a new item starts from an empty row.
		loadingLayout.setVisibility( View.VISIBLE );
		contentLayout.removeAllViews();
		contentScrollLayout.invalidate();
		

		newsTitle.setText( currentActivity.getCurrentItem().getTitle() );
		newsSubTitle.setText( "dghshgkdfhfgkfdhgklfhdsghaskghsd" );
				


		// The callback may run when the activity is gone, so it checks first and then moves onto
		// the UI thread before touching any views.
		Runnable tDone = new Runnable() {
			@Override
			public void run() {
				Log.d( "fuso", "FSNewsReader.LoadCurrentItem() - tDone Run" );

				if( currentActivity == null ) {
					Log.d( "fuso", "currentActivity == null --> return" );
					return;
				}
				Log.d( "fuso", "currentActivity != null --> continue" );

				currentActivity.runOnUiThread( new Runnable() {
					@Override
					public void run() {
						// The scene is checked again on the UI thread because the user may have
						// left the reader; CreateContent is called on the scene that is current at
						// that moment.
						if( currentActivity.getCurrentScene() instanceof FSNewsReader_HorizScroll_test ) {
							((FSNewsReader_HorizScroll_test)currentActivity.getCurrentScene()).CreateContent();
						}
					}
				});
			}
		};

		LoadCurrentItem(tDone, null );

		
		// Runs straight away without waiting for the load, so the prev and next links reflect the
		// newly chosen item.
		CreatePrevNextNews();
	}



	@Override
	public void LoadCurrentItem( FSItem pItem ) {
		Log.i( "fuso", "FSNewsReader.LoadCurrentItem( FSItem pItem )" );

		if(pItem != null) {
			currentActivity.setCurrentItem( pItem );
			LoadCurrentItem();
		}
	}
	
	
	/**
	 * A previous item, if any, shows its title and arrow and makes the area clickable; otherwise
	 * both are hidden and taps are disabled. CreateNextNews follows in either case.
	 */
	protected void CreatePrevNextNews() {
		
		prevItem = currentActivity.getCurrentItem().getPrev(filter);
		
		if( prevItem != null ) {
			
			prevNewsTitle.setText( prevItem.getTitle() );
			prevNewsTitle.setVisibility(View.VISIBLE);
			prevNewsArrow.setVisibility( View.VISIBLE );
			
			prevNewsLayout.setClickable( true );
		}
		else{
			prevNewsTitle.setVisibility( View.INVISIBLE );
			prevNewsArrow.setVisibility( View.INVISIBLE );
			prevNewsLayout.setClickable( false );
		}
		
		CreateNextNews();
	}
	
	
	/**
	 * When there is no next item but the column has more pages, it shows the loading text and asks
	 * the server to load the column. The callback reruns this method on the UI thread, which then
	 * shows the new next item or, if there is still none and more pages remain, requests another
	 * page.
	 */
	protected void CreateNextNews() {
		
		nextItem = currentActivity.getCurrentItem().getNext( filter );
		
		if( nextItem == null ) {
			
			nextNewsArrow.setVisibility( View.INVISIBLE );
			nextNewsLayout.setClickable( false );

			// The cast requires the activity to be a FusoMainActivity, whose current column knows
			// whether more pages exist.
			if( ((FusoMainActivity)currentActivity).getCurrentColumn().isMorePage()) {
				nextNewsTitle.setText( currentActivity.getString( R.string.loading_more ) );
				nextNewsTitle.setVisibility(View.VISIBLE);
			

				Runnable tDone = new Runnable() {
					@Override
					public void run() {
		
						if( currentActivity == null ) {
							Log.d( "fuso", "currentActivity == null --> return" );
							return;
						}

						Log.d( "fuso", "currentActivity != null --> continue" );
		
						currentActivity.runOnUiThread( new Runnable() {
							@Override
							public void run() {
								if( currentActivity.getCurrentScene() instanceof FSNewsReader_HorizScroll_test ) {
									((FSNewsReader_HorizScroll_test)currentActivity.getCurrentScene()).CreateNextNews();
								}
							}
						});
					}
				};
		
				currentActivity.getFsServer().AddLoadColumn( ((FusoMainActivity)currentActivity).getCurrentColumn(), tDone, null, false );
			}
			else {
				nextNewsTitle.setVisibility( View.INVISIBLE );
			}
		}
		else{
			
			nextNewsTitle.setText( nextItem.getTitle() );
			nextNewsTitle.setVisibility(View.VISIBLE);
			
			nextNewsArrow.setVisibility( View.VISIBLE );
			nextNewsLayout.setClickable( true );
		}
	}
	

	/**
	 * Starts the layout from the current item's description; no text view is passed because no
	 * column exists yet.
	 */
	protected void CreateContent() {
		Log.i("fuso", "FSNewsReader CreateContent START");
		CreateColumn( currentActivity.getCurrentItem().getDescription(), null );
		
	}

	// Continues the text that did not fit into pTextView in a new column; once done, adds pImage and goes on with the next image
	protected void TextWrapping( CharSequence pText, final TextView pTextView, final View pImage, final boolean pIsLast ) {
		// With pText null, the text is taken from getInvisibleText on pTextView, that is, what did
		// not fit in that column; a non-null pText is used as given.
		Log.i("fuso", "FSNewsReader CreateColumn START");
		if(getActivity() == null)
			return;
		
		if( pText == null ){
			Log.e( "fuso", "if( pText == null )" );
				
			if( pTextView == null ) {
				return;
			}
			pText = currentActivity.getInvisibleText( pTextView);
		}
		
		// Non-empty overflow gets a new column, and after it has been laid out the posted runnable
		// calls this method again on it. Example: text needing two and a half columns fills the
		// first column, overflows into a second, overflows again into a third, and then the
		// overflow is empty and the else branch runs.
		if( pText != null  &&  pText.length() > 0 ) {
			final RelativeLayout.LayoutParams tLayoutparams = new RelativeLayout.LayoutParams(
					(int)FSMetrics.convertDpToPixelMultiple( currentActivity.getResources().getDimension( R.dimen.newsreader_content_column_w ), currentActivity ), 
					RelativeLayout.LayoutParams.MATCH_PARENT );
			

			final TextView tTextView = new TextView( currentActivity );
			
			tTextView.setLayoutParams( tLayoutparams );
			tTextView.setTextSize( TypedValue.COMPLEX_UNIT_PX, FSParameters.getLandingTextSize() );
			// The line spacing multiplier is an integer resource read as a percentage, so a value
			// of 120 gives 1.2.
			tTextView.setLineSpacing( 0, (float)currentActivity.getResources().getInteger( R.integer.landing_content_text_linespace ) / 100 );
			tTextView.setPadding( 0, 0, (int)FSMetrics.convertDpToPixelMultiple( currentActivity.getResources().getDimension( R.dimen.newsreader_content_text_pad_r ), currentActivity ), 0 );
			tTextView.setTextColor( currentActivity.getResources().getColor( R.color.text_dark ) );
			tTextView.setText( pText );

			// post delays the overflow check until this view has been measured and laid out, since
			// the invisible part can only be known after layout.
			tTextView.post(new Runnable() {
				@Override
				public void run() {
					Log.d( "fuso", "FSNewsReader.CreateColumn() - Run" );

					if( currentActivity == null ) {
						Log.d( "fuso", "currentActivity == null --> return" );
						return;
					}

					Log.d( "fuso", "currentActivity != null --> continue" );
					currentActivity.runOnUiThread( new Runnable() {
						@Override
						public void run() {
							if( currentActivity.getCurrentScene() instanceof FSNewsReader_HorizScroll_test ) {
								TextWrapping( null, tTextView, pImage, pIsLast );
							}
						}
					});

				}
			});

			contentLayout.addView( tTextView );
		}

		else{
			
			// All text before the image has now been placed, so the image column goes right after
			// it.
			if(pImage != null){
				contentLayout.addView( pImage );
			}
			// With three images, indices run from 0 to 2; only when processIdx is 2 does the code
			// move on to the trailing text.
			if(processIdx < imgData.size()-1){
				processIdx++;
				processHtml( processIdx );
			}
			else{
				// pIsLast is false only while wrapping the text before an image, so the trailing
				// text column is created once; when the trailing column itself finishes wrapping,
				// pIsLast is true and the loading overlay is hidden instead.
				if( copyHtml.length() > 0  && !pIsLast) {
					final RelativeLayout.LayoutParams tLayoutparams = new RelativeLayout.LayoutParams(
							(int) FSMetrics.convertDpToPixelMultiple(currentActivity.getResources().getDimension(R.dimen.newsreader_content_column_w), currentActivity),
							RelativeLayout.LayoutParams.MATCH_PARENT);

					final TextView tTextView = new TextView(currentActivity);
					tTextView.setLayoutParams(tLayoutparams);
					tTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, FSParameters.getLandingTextSize());
					tTextView.setLineSpacing(0, (float) currentActivity.getResources().getInteger(R.integer.landing_content_text_linespace) / 100);
					tTextView.setPadding(0, 0, (int) FSMetrics.convertDpToPixelMultiple(currentActivity.getResources().getDimension(R.dimen.newsreader_content_text_pad_r), currentActivity), 0);
					tTextView.setTextColor(currentActivity.getResources().getColor(R.color.text_dark));
					tTextView.setText(Html.fromHtml(copyHtml));
					tTextView.setMovementMethod(new MovementCheck());
					tTextView.post(new Runnable() {
						@Override
						public void run() {
							Log.d("fuso", "FSNewsReader.CreateColumn() - Run");

							if (currentActivity == null) {
								Log.d("fuso", "currentActivity == null --> return");
								return;
							}

							Log.d("fuso", "currentActivity != null --> continue");
							currentActivity.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									if (currentActivity.getCurrentScene() instanceof FSNewsReader_HorizScroll_test) {
										TextWrapping(null, tTextView, null, true);
									}
								}
							});

						}
					});
					contentLayout.addView(tTextView);
					Log.i("tAfterImg", copyHtml);
				}
				else if(pIsLast){
					loadingLayout.setVisibility(View.GONE);
				}

			}
		}
	}

	/**
	 * pText must not be null because the matcher is built on it directly; pTextView is not used.
	 */
	protected void CreateColumn( CharSequence pText, final TextView pTextView ) {
		Log.i("fuso", "FSNewsReader CreateColumn START");
		if(getActivity() == null)
			return;

		// Any list from an earlier item is emptied before a new list replaces it.
		if( imgData != null ) {
			imgData.clear();
		}
		imgData = new ArrayList<Object[]>();
		Object[] tData;
		// Matches an img tag whose src value is in single or double quotes; group 1 is the URL.
		// Example: for <img class="a" src='x.jpg'>, the whole tag is stored first and x.jpg
		// second. An unquoted src does not match, and that tag stays in the text.
		String imgRegex = "<img[^>]+src\\s*=\\s*['\"]([^'\"]+)['\"][^>]*>";
		Pattern pattern = Pattern.compile(imgRegex);
		Matcher matcher = pattern.matcher(pText);

		while (matcher.find()) {
			tData = new Object[2];
			tData[0] = matcher.group();
			tData[1] = matcher.group(1);
			imgData.add( tData);
			Log.i("IMG_SRC", (String) tData[1]);
		}


		// With no images, the whole description becomes one column, copyHtml is left empty, and
		// wrapping runs with pIsLast true, so the loading overlay is hidden after the last
		// overflow column.
		if(imgData.size() == 0) {
			copyHtml = "";
			final RelativeLayout.LayoutParams tLayoutparams = new RelativeLayout.LayoutParams(
					(int) FSMetrics.convertDpToPixelMultiple(currentActivity.getResources().getDimension(R.dimen.newsreader_content_column_w), currentActivity),
					RelativeLayout.LayoutParams.MATCH_PARENT);

			final TextView tTextView = new TextView(currentActivity);
			tTextView.setLayoutParams(tLayoutparams);
			tTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, FSParameters.getLandingTextSize());
			tTextView.setLineSpacing(0, (float) currentActivity.getResources().getInteger(R.integer.landing_content_text_linespace) / 100);
			tTextView.setPadding(0, 0, (int) FSMetrics.convertDpToPixelMultiple(currentActivity.getResources().getDimension(R.dimen.newsreader_content_text_pad_r), currentActivity), 0);
			tTextView.setTextColor(currentActivity.getResources().getColor(R.color.text_dark));
			tTextView.setText(Html.fromHtml(pText.toString()));
			// MovementCheck makes links clickable and turns a failed link tap into a toast.
			tTextView.setMovementMethod(new MovementCheck());
			tTextView.post(new Runnable() {
				@Override
				public void run() {
					Log.d("fuso", "FSNewsReader.CreateColumn() - Run");

					if (currentActivity == null) {
						Log.d("fuso", "currentActivity == null --> return");
						return;
					}

					Log.d("fuso", "currentActivity != null --> continue");
					currentActivity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (currentActivity.getCurrentScene() instanceof FSNewsReader_HorizScroll_test) {
								TextWrapping(null, tTextView, null, true);
							}
						}
					});

				}
			});
			contentLayout.addView(tTextView);
			return;
		}
		else{
			// copyHtml is consumed as images are processed, while origHtml keeps the full length
			// for processHtml's check.
			copyHtml = pText.toString();
			origHtml = pText.toString();

			processIdx = 0;

			// The reset to the start is posted so that it runs after the new columns are laid out.
			contentScrollLayout.post(new Runnable() {
				@Override
				public void run() {
					contentScrollLayout.scrollTo(0, 0);
				}
			});

			processHtml(processIdx);

		}
	}

	// Builds the column of the i-th image and the text column before it, cutting the processed part off copyHtml
	private void processHtml(int i){
		String tBeforeImg;
		final LinearLayout tImageLayout;

		// An image column has the same width and right padding as a text column.
		final RelativeLayout.LayoutParams tImgLayoutparams = new RelativeLayout.LayoutParams(
				(int) FSMetrics.convertDpToPixelMultiple(currentActivity.getResources().getDimension(R.dimen.newsreader_content_column_w), currentActivity),
				RelativeLayout.LayoutParams.MATCH_PARENT);
		tImageLayout = new LinearLayout(currentActivity);
		tImageLayout.setLayoutParams(tImgLayoutparams);
		tImageLayout.setPadding(0, 0, (int) FSMetrics.convertDpToPixelMultiple(currentActivity.getResources().getDimension(R.dimen.newsreader_content_text_pad_r), currentActivity), 0);
		tImageLayout.setGravity(Gravity.CENTER);

		ImageView tImageView = new ImageView(currentActivity);
		tImageView.setLayoutParams((new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT)));
		tImageView.setPadding(5, 5, 5, 5);
		tImageView.setBackgroundColor(Color.parseColor("#a320c3"));

		// The download starts at once, but the image column is added only later, by TextWrapping
		// or the else branch below, so the bitmap may arrive before or after the column appears.
		new DownloadImageTask(tImageView)
				.execute((String) imgData.get(i)[1]);

		tImageLayout.addView(tImageView);

		// indexOf finds the first occurrence in what remains. When the same tag appears twice, the
		// second imgData entry still finds its own copy, because the first copy has already been
		// cut off.
		tBeforeImg = copyHtml.substring(0,copyHtml.indexOf((String)imgData.get(i)[0]));

		// Example: origHtml of length 100 and a 20-character tag at index 40 of copyHtml gives 99
		// > 60, so copyHtml becomes everything after the tag. If the comparison fails, copyHtml is
		// emptied.
		int i1 = origHtml.toString().length() - 1;
		i1 = i1 > ((String) imgData.get(i)[0]).length() + copyHtml.indexOf((String) imgData.get(i)[0]) ? i1 : 0;
		if(i1 > 0){
			copyHtml = copyHtml.substring(copyHtml.indexOf((String)imgData.get(i)[0]) + ((String) imgData.get(i)[0]).length() );
		}
		else{
			copyHtml = "";
		}

		// the text before the image gets the rest up to the next closing tag
		String tNextCloseRgx = "</[^>]+>";
		Pattern tPtrClose = Pattern.compile(tNextCloseRgx);
		Matcher tMcrcClose = tPtrClose.matcher(copyHtml);
		// The closing tag and the text before it are removed from copyHtml.
		if (tMcrcClose.find()) {
			String tCloseTag = tMcrcClose.group();
			// Example: for <p>a<img ...>b</p>c, the text before the image becomes <p>ab</p> and
			// copyHtml becomes c, so the text that follows the image inside its element goes into
			// the column before it.
			int tEnd = copyHtml.indexOf(tCloseTag) + tCloseTag.length();
			tBeforeImg = tBeforeImg + copyHtml.substring(0,tEnd);
			copyHtml = copyHtml.substring(tEnd);
		}

		// If there is text, its column comes first, and TextWrapping adds the image column once
		// that text and its overflow are placed.
		if(tBeforeImg.length() > 0){

			final RelativeLayout.LayoutParams tLayoutparams = new RelativeLayout.LayoutParams(
					(int) FSMetrics.convertDpToPixelMultiple(currentActivity.getResources().getDimension(R.dimen.newsreader_content_column_w), currentActivity),
					RelativeLayout.LayoutParams.MATCH_PARENT);

			final TextView tTextView = new TextView(currentActivity);
			tTextView.setLayoutParams(tLayoutparams);
			tTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, FSParameters.getLandingTextSize());
			tTextView.setLineSpacing(0, (float) currentActivity.getResources().getInteger(R.integer.landing_content_text_linespace) / 100);
			tTextView.setPadding(0, 0, (int) FSMetrics.convertDpToPixelMultiple(currentActivity.getResources().getDimension(R.dimen.newsreader_content_text_pad_r), currentActivity), 0);
			tTextView.setTextColor(currentActivity.getResources().getColor(R.color.text_dark));
			tTextView.setText(Html.fromHtml(tBeforeImg));
			tTextView.setMovementMethod(new MovementCheck());
			tTextView.post(new Runnable() {
				@Override
				public void run() {
					Log.d("fuso", "FSNewsReader.CreateColumn() - Run");

					if (currentActivity == null) {
						Log.d("fuso", "currentActivity == null --> return");
						return;
					}

					Log.d("fuso", "currentActivity != null --> continue");
					currentActivity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (currentActivity.getCurrentScene() instanceof FSNewsReader_HorizScroll_test) {
								TextWrapping(null, tTextView, tImageLayout, false);
							}
						}
					});

				}
			});
			contentLayout.addView(tTextView);
			Log.i("tBeforeImg", tBeforeImg);


		}
		else{
			contentLayout.addView( tImageLayout );
			if(processIdx < imgData.size()-1){
				processIdx++;
				processHtml( processIdx );
			}
			else{
				// After the last image, any remaining text becomes a final column that wraps with
				// pIsLast true.
				if( copyHtml.length() > 0) {
					final RelativeLayout.LayoutParams tLayoutparams = new RelativeLayout.LayoutParams(
							(int) FSMetrics.convertDpToPixelMultiple(currentActivity.getResources().getDimension(R.dimen.newsreader_content_column_w), currentActivity),
							RelativeLayout.LayoutParams.MATCH_PARENT);

					final TextView tTextView = new TextView(currentActivity);
					tTextView.setLayoutParams(tLayoutparams);
					tTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, FSParameters.getLandingTextSize());
					tTextView.setLineSpacing(0, (float) currentActivity.getResources().getInteger(R.integer.landing_content_text_linespace) / 100);
					tTextView.setPadding(0, 0, (int) FSMetrics.convertDpToPixelMultiple(currentActivity.getResources().getDimension(R.dimen.newsreader_content_text_pad_r), currentActivity), 0);
					tTextView.setTextColor(currentActivity.getResources().getColor(R.color.text_dark));
					tTextView.setText(Html.fromHtml(copyHtml));
					tTextView.setMovementMethod(new MovementCheck());
					tTextView.post(new Runnable() {
						@Override
						public void run() {
							Log.d("fuso", "FSNewsReader.CreateColumn() - Run");

							if (currentActivity == null) {
								Log.d("fuso", "currentActivity == null --> return");
								return;
							}

							Log.d("fuso", "currentActivity != null --> continue");
							currentActivity.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									if (currentActivity.getCurrentScene() instanceof FSNewsReader_HorizScroll_test) {
										TextWrapping(null, tTextView, null, true);
									}
								}
							});

						}
					});
					contentLayout.addView(tTextView);
					Log.i("tAfterImg", copyHtml);
				}

			}
		}
	}

	/**
	 * Shows the tapped image in a dialog inside nested vertical and horizontal scroll views, so
	 * the enlarged image can be panned both ways.
	 */
	private void loadPhoto(ImageView imageView) {
		AlertDialog.Builder imageDialog = new AlertDialog.Builder(currentActivity);
		ScrollView scroll = new ScrollView(currentActivity);
		scroll.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));

		HorizontalScrollView hScroll = new HorizontalScrollView(currentActivity);
		hScroll.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));

		LinearLayout layout = new LinearLayout(currentActivity);
		layout.setLayoutParams(new LinearLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
		int padding = (int) FSMetrics.convertDpToPixelMultiple(currentActivity.getResources().getDimension(R.dimen.newsreader_content_text_pad_r), currentActivity);
		layout.setPadding(padding, padding, padding, padding);
		layout.setGravity(Gravity.CENTER);

		final ImageView image =  new ImageView(currentActivity);
		image.setImageDrawable(imageView.getDrawable());
		// The starting size is 1.5 times the drawable's minimum size, so a 200 by 100 drawable
		// opens at 300 by 150.
		int iHH = image.getDrawable().getMinimumHeight();
		int iWW = image.getDrawable().getMinimumWidth();
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				(int) Math.round(iWW * 1.5), (int) Math.round(iHH * 1.5));
		image.setLayoutParams(params);
		layout.addView(image);
		hScroll.addView(layout);
		scroll.addView(hScroll);

		imageDialog.setView(scroll);
		imageDialog.setPositiveButton("+", null);
		imageDialog.setNegativeButton("-", null);
		imageDialog.setNeutralButton("Vissza", null);

		final AlertDialog imgDialog = imageDialog.create();
		imgDialog.show();
		// listeners set after show() so the buttons do not close the dialog
		imgDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// Each tap multiplies the current layout size by 1.5, so 300 becomes 450.
						int iH = image.getLayoutParams().height;
						int iW = image.getLayoutParams().width;
						LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
								(int) Math.round(iW * 1.5), (int) Math.round(iH * 1.5));
						image.setLayoutParams(params);
					}
				});
		imgDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// Integer division comes before the multiplication, so 450 becomes 300,
						// but 301 also becomes 200, because 301 / 15 is 20.
						int iH = image.getLayoutParams().height;
						int iW = image.getLayoutParams().width;
						LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
								Math.round(iW / 15 * 10), Math.round(iH / 15 * 10));
						image.setLayoutParams(params);
					}
				});
		imgDialog.getButton(AlertDialog.BUTTON_NEUTRAL).setOnClickListener(
			new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Only the neutral button closes the dialog, because the plus and minus
					// listeners replace the default closing behaviour.
					imgDialog.dismiss();
				}
			});

	}

	/**
	 * Fetches one image off the UI thread and puts it into the given view when done.
	 */
	private class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
		ImageView bmImage;

		public DownloadImageTask(ImageView bmImage) {
			this.bmImage = bmImage;
		}

		@Override
		protected Bitmap doInBackground(String... urls) {
			// Only the first URL is used; any failure is logged and leaves the result null, and
			// the stream is closed in every case.
			String urldisplay = urls[0];
			Bitmap mIcon11 = null;
			InputStream in = null;
			try {
				in = new URL(urldisplay).openStream();
				mIcon11 = BitmapFactory.decodeStream(in);
			} catch (Exception e) {
				Log.e("Error", e.getMessage());
				e.printStackTrace();
			} finally {
				if (in != null) {
					try {
						in.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			return mIcon11;
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			// Runs on the UI thread; a null result clears the image, yet the tap handler that
			// opens the zoom dialog is still attached.
			bmImage.setImageBitmap(result);
			bmImage.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					loadPhoto(bmImage);
				}
			});
		}
	}

	/**
	 * Link handling that catches any exception thrown while handling a touch, shows a failure
	 * toast, and reports the event as handled.
	 */
	private class MovementCheck extends LinkMovementMethod {
		@Override
		public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
			boolean result = false;
			try {
				result = super.onTouchEvent(widget, buffer, event);
			} catch (Exception e) {
				Toast.makeText(currentActivity, currentActivity.getString(R.string.newsreader_link_fail), Toast.LENGTH_SHORT).show();
				// Returning true consumes the touch, so nothing else reacts to the failed tap.
				result = true;
			}

			return result;
		}
	}


}
