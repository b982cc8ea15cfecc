/*
 * Shows a text message overlay that hides itself after a delay. The view starts hidden. Each
 * ShowMessage call sets the text, makes the view visible and schedules one hide task on a Handler.
 * A new call removes any pending task, so only the latest call decides when the overlay
 * disappears.
 */
package tv.fuso.fuso.popup;

import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import tv.fuso.fuso.R;

public class FSMessage extends Fragment {

	View currentView;
	FSMessage currentThis;
	ImageView icon;
	TextView text;

	private Runnable task = null;
	/**
	 * Built with the fragment, so hide tasks run on the Looper of the thread that created it.
	 */
	final Handler handler = new Handler();


	static FSMessage newInstance(int tIndex) {
		FSMessage returnModule = new FSMessage();
		Bundle args = new Bundle();
		args.putBoolean("isTitleVisible", true);
		args.putInt("index", tIndex);
		returnModule.setArguments(args);
		return returnModule;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		currentThis = this;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		currentView = inflater.inflate(R.layout.fsmessagebig, container, false);

		Hide();
		
		icon = (ImageView)currentView.findViewById(R.id.fsMessageIcon);
		text = (TextView)currentView.findViewById(R.id.fsMessageText);

		return currentView;
	}
	
	public void Hide(){
		currentView.setVisibility(View.INVISIBLE);
	}

	public void Show(){
		currentView.setVisibility(View.VISIBLE);
	}

	/**
	 * The delay is in milliseconds. Example: a 3000 ms message replaced after 2000 ms by a 1000 ms
	 * one hides at 3000 ms overall, because the first task is removed. onCreateView must have run,
	 * since Show uses currentView.
	 */
	public void ShowMessage(String tMessage, long tShowTime){
		if(task != null){
			handler.removeCallbacks(task);
		}

		if(text != null){
			text.setText(tMessage);
		}

		Show();

		task = new Runnable() { 
			public void run() {
				task = null;
				Hide();
			} 
		};

		handler.postDelayed(task, tShowTime);
	}

}
