/*
 * A VideoView that fits the video, keeping its aspect ratio, inside either a full-screen box or a
 * smaller maximum box and centres it there, depending on the fullScreen flag. The setters store
 * these sizes, and setFullScreen requests a new layout so the switch takes effect. start and pause
 * run optional callbacks after the player call.
 */
package tv.fuso.fuso.view;

import android.content.Context;
import android.widget.VideoView;

public class FSVideoView extends VideoView {
	private Runnable onPlay=null;
	private Runnable onPause=null;

    private boolean fullScreen=true;
	private int maxMiniWidth=0,maxMiniHeight=0,miniLeft=0,miniRight=0,miniTop=0,miniBottom=0,videoWidth=1280,videoHeight=720,fullScreenWidth=1280,fullScreenHeight=800;

	public Runnable getOnPlay() {
		return this.onPlay;
	}

	public void setOnPlay(Runnable onPlay) {
		this.onPlay = onPlay;
	}

	public Runnable getOnPause() {
		return this.onPause;
	}

	public void setOnPause(Runnable onPause) {
		this.onPause = onPause;
	}

	public FSVideoView(Context context) {
	    super(context);
	}

    public void setMaxMiniDimensions(int pMaxMiniWidth,int pMaxMiniHeight) {
    	this.maxMiniWidth=pMaxMiniWidth;
    	this.maxMiniHeight=pMaxMiniHeight;
    }
    
    public void setVideoDimensions(int pVideoWidth,int pVideoHeight) {
    	this.videoWidth=pVideoWidth;
    	this.videoHeight=pVideoHeight;
    }
    
    public void setFullScreenDimensions(int pFullScreenWidth,int pFullScreenHeight) {
    	this.fullScreenWidth=pFullScreenWidth;
    	this.fullScreenHeight=pFullScreenHeight;
    }
    
	public boolean getFullScreen() {
		return this.fullScreen;
	}

	public void setFullScreen(boolean pFullScreen) {
		this.fullScreen = pFullScreen;
		requestLayout();
	}	

	@Override
	protected void onLayout(boolean pChanged,int pLeft,int pTop,int pRight,int pBottom) {
		int aLeft,aTop,tTargetWidth,tTargetHeight,tViewWidth,tViewHeight;
	    
	    // The first laid-out bounds are recorded once, while all four are still zero.
	    if (this.miniLeft==0 && this.miniRight==0 && this.miniTop==0 && this.miniBottom==0) {
	    	this.miniLeft=pLeft;
	    	this.miniRight=pRight;
	    	this.miniTop=pTop;
	    	this.miniBottom=pBottom;
	    }

		tTargetWidth=this.maxMiniWidth; 
		tTargetHeight=this.maxMiniHeight;
		tViewWidth=this.videoWidth; 
		tViewHeight=this.videoHeight;
		
	    // With the defaults, leaving full screen before setMaxMiniDimensions gives a 0 by 0
	    // target, so the video shrinks to nothing.
	    if (this.fullScreen) {
			tTargetWidth=this.fullScreenWidth; 
			tTargetHeight=this.fullScreenHeight;
	    }
	    
	    // Integer division truncates. Example: 1280x720 into a 640x480 box gives height
	    // 720*640/1280 = 360 and width 640; 360 fits 480, so the top offset is 60.
	    if (tViewWidth>tTargetWidth) {
	    	tViewHeight=(tViewHeight*tTargetWidth/tViewWidth);
	    	tViewWidth=tTargetWidth;
	    }
	    
	    if (tViewHeight>tTargetHeight) {
	    	tViewWidth=(tViewWidth*tTargetHeight/tViewHeight);
	    	tViewHeight=tTargetHeight;
	    }
	    
        aLeft=(int) ((tTargetWidth-tViewWidth)/2);
        aTop=(int) ((tTargetHeight-tViewHeight)/2);
        
        // The centred rectangle, relative to the target box, is handed to the superclass with
        // changed forced true.
        super.onLayout(true, aLeft,aTop,aLeft+tViewWidth,aTop+tViewHeight);
	}
	

	@Override
	public void pause() {
		super.pause();
		// The callback runs only after the player has been told to pause, on the calling thread.
		if (this.onPause!=null) this.onPause.run();
	}

	@Override
	public void start() {
		super.start();
		if (this.onPlay!=null) this.onPlay.run();
	}
}
