/*
 * An ImageView that keeps a list of FSAsyncService tasks bound to it and forwards them to the
 * server of its hosting activity, which is cast to FSBaseScene and so must be one. addTask and
 * removeTask maintain the list, removeTask then hands a task on through StartNextTask, and
 * setCurrentActivity rebinds every listed task to this view, or to null when the activity is
 * cleared.
 */
package tv.fuso.fuso.view;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.util.Vector;

import tv.fuso.fuso.scene.FSBaseScene;
import tv.fuso.fuso.service.FSAsyncService;

public class FSAsyncImageView extends ImageView {
	protected Activity currentActivity;
	private Vector<FSAsyncService> tasks;
	
	public FSAsyncImageView(Activity pActivity) {
		super(pActivity);
        this.currentActivity = pActivity;
        this.tasks = new Vector<FSAsyncService>();
	}

	public FSAsyncImageView(Activity pActivity, AttributeSet pAttrs) {
		super(pActivity, pAttrs);
		this.currentActivity = pActivity;
		this.tasks = new Vector<FSAsyncService>();
	}

	public FSAsyncImageView(Activity pActivity, AttributeSet pAttrs, int defStyle) {
		super(pActivity, pAttrs, defStyle);
		this.currentActivity = pActivity;
		this.tasks = new Vector<FSAsyncService>();
	}
    
    public Vector<FSAsyncService> getTasks() {
		return this.tasks;
	}


	public void addTask(FSAsyncService tTask) {
		this.tasks.add(tTask);
	}
	
	/**
	 * Finds the first task equal to pTask and removes it. StartNextTask then gets the last element
	 * examined: the match, or, when none matches, the last task in the list, or null if the list
	 * was empty.
	 */
	public void removeTask(FSAsyncService pTask) {
		FSAsyncService tAsyncService = null;
		int aIndex;

		for (aIndex = 0; aIndex < this.tasks.size(); aIndex++) {
			tAsyncService = this.tasks.get(aIndex);
			if (tAsyncService.equals(pTask) == true) {
				break;
			}
		}
		if (aIndex < this.tasks.size()) {
			this.tasks.remove(aIndex);
		}
		StartNextTask(tAsyncService);
	}
	
	public void StartNextTask(FSAsyncService tTask) {
		// Without an activity there is no server to start the task, so the call is silently
		// dropped.
		if(this.currentActivity!=null) {
		    ((FSBaseScene) this.currentActivity).getFsServer().StartTask(tTask);
		}
	}
	
	public Activity getCurrentActivity() {
		return this.currentActivity;
	}
	
	public void setCurrentActivity(Activity pActivity) {
		// The old activity is the fallback so that clearing it with null still reaches a server
		// and can unbind the tasks.
		Activity tScene = (pActivity != null) ? pActivity : this.currentActivity;
		this.currentActivity = pActivity;
		FSAsyncImageView tThis = this;
		// A null activity passes null as the task object, detaching each task from this view.
		if (this.currentActivity == null) tThis = null;
		if (tScene != null)
        for (FSAsyncService tTask : this.tasks) {
        	((FSBaseScene) tScene).getFsServer().setTaskObject(tThis, tTask);
        }            
	}	
    
	AsyncTask task=null;
}
