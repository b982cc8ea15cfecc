package tv.fuso.fuso.service;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;

import tv.fuso.fuso.popup.FSInfoPopup;
import tv.fuso.fuso.scene.FSBaseScene;

/**
 * GETs a media's subtitle URL and hands the whole body (the JSON subtitle list) to taskDone
 * through its param string. An empty or failed answer runs taskFaild. The queueing and the reading
 * are the live-TV resolver's; the request (a GET) and the answer are its own.
 */
public class FSGetSubtitle extends FSLiveTvUrlResolver
{
	public FSGetSubtitle( FSBaseScene pActivity, String pUrl, Runnable pDone, Runnable pFaild )
	{
		super( pActivity, pUrl, pDone, pFaild );
	}

	@Override
	protected HttpUriRequest newRequest( String pUrl )
	{
		return new HttpGet( pUrl );
	}
	
	@Override
	public void ProcessResult()
	{
		if ( currentActivity != null )
		{
			if ( result != null && ! result.isEmpty() )
			{
				if ( taskDone != null )
				{
					if( taskDone instanceof FSInfoPopup.FSParamTask )
					{
						((FSInfoPopup.FSParamTask)taskDone).setParamString( result );
					}
					taskDone.run();	
				}
			}
			else
			{
				if ( taskFaild != null )
				{
					taskFaild.run();
				}
			}
			
			fusoStatus = 6;
			currentActivity.getFsServer().StartNextTask();
		}
	}
}
