/*
 * Pairs an AsyncTask with a byte type code; the no-argument constructor leaves task null and type
 * 0.
 */
package tv.fuso.fuso.util;

import android.os.AsyncTask;

public class FSAsyncTask
{
	public AsyncTask task = null;
	public byte type = 0;
	
	public FSAsyncTask()
	{
		
	}
	public FSAsyncTask(AsyncTask tTask, byte tType)
	{
		this.task = tTask;
		this.type = tType;
	}
	
}
