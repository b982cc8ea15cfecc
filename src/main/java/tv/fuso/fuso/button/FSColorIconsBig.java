/*
 * A Fragment showing a bar of four coloured buttons, each a frame that holds an icon, a label and
 * a clickable Button. It acts on the current item of the fragment passed to setParent: red toggles
 * that item's bookmark through the activity's server object, and blue posts the item's details to
 * the share pop-up's handler. The whole view starts hidden when inflated and appears through Show.
 * The setX, HideX and ShowX methods change one frame each. They dereference fields that
 * onCreateView fills, so they must not be called before the view is created.
 */
package tv.fuso.fuso.button;

import android.app.Fragment;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Space;
import android.widget.TextView;

import tv.fuso.fuso.FusoMainActivity;
import tv.fuso.fuso.R;
import tv.fuso.fuso.item.FSItem;
import tv.fuso.fuso.scene.FSNewsReaderScene;

public class FSColorIconsBig extends Fragment{

	
	Space spaceTop;
	Space spaceLeft;
	LinearLayout layout;
	FrameLayout red;
	FrameLayout green;
	FrameLayout yellow;
	FrameLayout blue;
	ImageView redIcon;
	ImageView greenIcon;
	ImageView yellowIcon;
	ImageView blueIcon;
	TextView redText;
	TextView greenText;
	TextView yellowText;
	TextView blueText;
	Button redButton;
	Button greenButton;
	Button yellowButton;
	Button blueButton;
	
	FSColorIconsBig currentThis;
	
	FusoMainActivity currentActivity;
	View currentView;
	
	private Fragment parent;
	
	private View.OnClickListener onClickListenerRed;
	private View.OnClickListener onClickListenerGreen;
	private View.OnClickListener onClickListenerYellow;
	private View.OnClickListener onClickListenerBlue;
	
	/**
	 * Stores the index and a true isTitleVisible flag in the fragment arguments, which this class
	 * does not read back.
	 */
	static FSColorIconsBig newInstance(int tIndex) {
		FSColorIconsBig returnModule = new FSColorIconsBig();
		Bundle args = new Bundle();
        args.putBoolean("isTitleVisible", true);
        args.putInt("index", tIndex);
        returnModule.setArguments(args);
		return returnModule;
	}

	
	/**
	 * The listeners are built here so they exist before onCreateView attaches them. They read
	 * parent and currentActivity only when clicked, so those fields need to be set by the first
	 * click, not at construction.
	 */
	public FSColorIconsBig() {
		Log.i("FSColorIconsBig","FSColorIconsBig() constructor");
		onClickListenerRed = new View.OnClickListener() {						
			public void onClick(View v) {
				// Toggle the bookmark of the current item
				FSItem tmpItem = ((FSNewsReaderScene)parent).getCurrentItem();
				// A bookmarked item gets a delete request and any other item gets a create
				// request; the item's own flag is not changed here.
				if(tmpItem.isBookmarked()) {
					currentActivity.getFSServer().AddDeleteBookmark(tmpItem);
				} else {
					currentActivity.getFSServer().AddCreateBookmark(tmpItem);
				}
			}
		};
		onClickListenerGreen = new View.OnClickListener() {
			
			public void onClick(View v) {
				
			}
		};
		onClickListenerYellow = new View.OnClickListener() {
			
			public void onClick(View v) {
				
			}
		};
		onClickListenerBlue = new View.OnClickListener() {						
			public void onClick(View v) {
				// Open the share pop-up for the current item
				Log.i("onClickListenerBlue","onClick()");
				FSItem tmpItem = ((FSNewsReaderScene)parent).getCurrentItem();
				// The message comes from the share pop-up's own handler, so sendMessage delivers
				// it to that handler. The bundle carries type byte 1, the image URL, title,
				// description and shareType 2 as the keys the pop-up reads.
				Message msg = FusoMainActivity.fsSharePopUp.handler.obtainMessage();
				Bundle bundle = new Bundle();
				bundle.putByte("msgType", (byte) 1);
				// The item must have a non-null image, since getUrl is called on it directly.
				bundle.putString("msgUrl", tmpItem.getImage().getUrl());
				bundle.putString("msgTitle", tmpItem.getTitle());
				bundle.putString("msgDesc", tmpItem.getDescription());
				bundle.putInt("shareType", 2);
				msg.setData(bundle);
				FusoMainActivity.fsSharePopUp.handler.sendMessage(msg);
				
			}
		};
	}

	 @Override
	 public void onCreate(Bundle savedInstanceState) {
		 super.onCreate(savedInstanceState);
		 this.currentThis = this;
		 // The hosting activity must be a FusoMainActivity, or this cast throws when the fragment
		 // is created.
		 this.currentActivity = (FusoMainActivity) getActivity();
	 }

	 @Override
	 public View onCreateView(LayoutInflater inflater, ViewGroup container, 
	         Bundle savedInstanceState) {
		 // Inflated with attachToRoot false because the fragment system adds the returned view to
		 // the container itself.
		 currentView = inflater.inflate(R.layout.fscoloriconsbig, container, false);
		 // Hidden at once so the bar stays invisible until a caller calls Show.
		 this.Hide();
		 
		 // Each lookup needs the matching id in the layout. A missing Button id leaves a null
		 // field, and the setOnClickListener calls below then throw.
		 red = (FrameLayout) currentView.findViewById(R.id.colorIconsBigRedButton);
		 redIcon = (ImageView) currentView.findViewById(R.id.colorIconsBigRedButton_ImageView);
		 redText = (TextView) currentView.findViewById(R.id.colorIconsBigRedButton_TextView);
		 redButton = (Button) currentView.findViewById(R.id.colorIconsBigRedButton_Button);
		 
		 green = (FrameLayout) currentView.findViewById(R.id.colorIconsBigGreenButton);
		 greenIcon = (ImageView) currentView.findViewById(R.id.colorIconsBigGreenButton_ImageView);
		 greenText = (TextView) currentView.findViewById(R.id.colorIconsBigGreenButton_TextView);
		 greenButton = (Button) currentView.findViewById(R.id.colorIconsBigGreenButton_Button);
		 
		 yellow = (FrameLayout) currentView.findViewById(R.id.colorIconsBigYellowButton);
		 yellowIcon = (ImageView) currentView.findViewById(R.id.colorIconsBigYellowButton_ImageView);
		 yellowText = (TextView) currentView.findViewById(R.id.colorIconsBigYellowButton_TextView);
		 yellowButton = (Button) currentView.findViewById(R.id.colorIconsBigYellowButton_Button);
		 
		 blue = (FrameLayout) currentView.findViewById(R.id.colorIconsBigBlueButton);
		 blueIcon = (ImageView) currentView.findViewById(R.id.colorIconsBigBlueButton_ImageView);
		 blueText = (TextView) currentView.findViewById(R.id.colorIconsBigBlueButton_TextView);
		 blueButton = (Button) currentView.findViewById(R.id.colorIconsBigBlueButton_Button);
		 
		 layout = (LinearLayout) currentView.findViewById(R.id.colorIconsBigLayout);
		 spaceTop = (Space) currentView.findViewById(R.id.colorIconsBigSpaceTop);
		 spaceLeft = (Space) currentView.findViewById(R.id.colorIconsBigSpaceLeft);
		 
		 // Clicks are taken by the inner Button, not the FrameLayout that Show and Hide toggle.
		 redButton.setOnClickListener(onClickListenerRed);
		 greenButton.setOnClickListener(onClickListenerGreen);
		 yellowButton.setOnClickListener(onClickListenerYellow);
		 blueButton.setOnClickListener(onClickListenerBlue);
		 
		 return currentView;
	 }
	 
	 /**
	  * tDrawable and tString are resource ids. tVisibility is a View visibility constant applied
	  * to the whole red frame, for example View.GONE to drop it from the row.
	  */
	 public void setRed(int tDrawable, int tString, int tVisibility) {
		 redIcon.setImageResource(tDrawable);
		 redText.setText(tString);
		 red.setVisibility(tVisibility);
	 }
	 
	 public void setGreen(int tDrawable, int tString, int tVisibility) {
		 greenIcon.setImageResource(tDrawable);
		 greenText.setText(tString);
		 green.setVisibility(tVisibility);
	 }
	 
	 public void setYellow(int tDrawable, int tString, int tVisibility) {
		 yellowIcon.setImageResource(tDrawable);
		 yellowText.setText(tString);
		 yellow.setVisibility(tVisibility);
	 }
	 
	 public void setBlue(int tDrawable, int tString, int tVisibility) {
		 blueIcon.setImageResource(tDrawable);
		 blueText.setText(tString);
		 blue.setVisibility(tVisibility);
	 }
	 
	 /**
	  * INVISIBLE keeps the frame's space in the layout, so the other buttons do not shift.
	  */
	 public void HideRed() {
		 red.setVisibility(View.INVISIBLE);
	 }
	 
	 public void HideGreen() {
		 green.setVisibility(View.INVISIBLE);
	 }
	 
	 public void HideYellow() {
		 yellow.setVisibility(View.INVISIBLE);
	 }
	 
	 public void HideBlue() {
		 blue.setVisibility(View.INVISIBLE);
	 }
	 
	 public void ShowRed() {
		 red.setVisibility(View.VISIBLE);
	 }
	 
	 public void ShowGreen() {
		 green.setVisibility(View.VISIBLE);
	 }
	 
	 public void ShowYellow() {
		 yellow.setVisibility(View.VISIBLE);
	 }
	 
	 public void ShowBlue() {
		 blue.setVisibility(View.VISIBLE);
	 }
	 
	 /**
	  * Hides the root view, so all four buttons disappear at once whatever their own visibility.
	  */
	 public void Hide() {
		 currentView.setVisibility(View.INVISIBLE);
	 }
	 
	 public void Show() {
		 currentView.setVisibility(View.VISIBLE);
	 }
	 
	 /**
	  * Must be an FSNewsReaderScene for the red and blue listeners to work.
	  */
	 public void setParent(Fragment tParent) {
		 parent = tParent;
	 }
	 
	 
}
