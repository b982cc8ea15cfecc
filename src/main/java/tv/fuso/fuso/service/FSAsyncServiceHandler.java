/*
 * Keeps the services that belong to one scene and passes them to that scene's server. removeTask
 * hands a task to the server's StartTask, and setCurrentActivity rebinds every held task either to
 * this handler or to null when the scene is cleared.
 */
package tv.fuso.fuso.service;

import android.app.Activity;
import android.os.AsyncTask;

import java.util.Vector;

import tv.fuso.fuso.scene.FSBaseScene;

public class FSAsyncServiceHandler {

    protected FSBaseScene currentActivity;
    protected Vector<FSAsyncService> tasks;
    AsyncTask task = null;

    public FSAsyncServiceHandler(FSBaseScene pActivity) {
        currentActivity = pActivity;
        tasks = new Vector<FSAsyncService>();
    }

    public Vector<FSAsyncService> getTasks() { return tasks; }

    public void addTask(FSAsyncService tTask) {
        tasks.add(tTask);
    }

    /**
     * Finds pTask with equals in a linear search. If pTask is missing, nothing is removed and the
     * loop variable holds the last element, for example tasks [a, b] with c removed passes b on.
     * For an empty list it passes null.
     */
    public void removeTask(FSAsyncService pTask) {
        int aIndex;
        FSAsyncService tAsyncService = null;

        for (aIndex = 0; aIndex < tasks.size(); aIndex++) {
            tAsyncService = tasks.get(aIndex);
            if (tAsyncService.equals(pTask)) {
                break;
            }
        }

        if (aIndex < tasks.size()) {
            tasks.remove(aIndex);
        }

        StartNextTask(tAsyncService);
    }

    /**
     * Passes the task to the server's StartTask, and does nothing when no scene is attached.
     */
    public void StartNextTask(FSAsyncService tTask) {
        if (currentActivity != null) {
            currentActivity.getFsServer().StartTask(tTask);
        }
    }

    public Activity getCurrentActivity() { return currentActivity; }

    /**
     * tScene is the new scene, or the old one when null is passed, so the old scene's server can
     * still rebind the tasks, this time to a null handler. When both are null, no task is touched.
     */
    public void setCurrentActivity(FSBaseScene pActivity) {
        FSBaseScene tScene = (pActivity != null) ? pActivity : currentActivity;
        currentActivity = pActivity;
        FSAsyncServiceHandler tThis = this;
        if (currentActivity == null) {
            tThis = null;
        }

        if (tScene == null) {
            return;
        }

        for (FSAsyncService tTask : tasks) {
            tScene.getFsServer().setTaskObject(tThis, tTask);
        }
    }
}
