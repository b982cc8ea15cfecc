/*
 * Serialises calls to the app's remote services through one shared queue of FSAsyncService tasks,
 * of which at most one is the current task. Each Add method builds a task, appends it (or puts it
 * first), and calls StartTask. StartTask runs a network check and then starts the head of the
 * queue, first running a session check when that task asks for one. The result callbacks react to
 * the outcome: they show popups, can finish the activity, and start the next task through
 * StartNextTask. Changing the current activity rebinds every task to it and resumes or restarts
 * the queue.
 */
package tv.fuso.fuso.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.View;

import java.util.Date;
import java.util.Vector;

import tv.fuso.fuso.FusoMainActivity;
import tv.fuso.fuso.R;
import tv.fuso.fuso.item.FSItem;
import tv.fuso.fuso.item.FSItemColumn;
import tv.fuso.fuso.menu.FSMainMenu;
import tv.fuso.fuso.popup.FSInfoPopup;
import tv.fuso.fuso.popup.FSInfoPopup.FSParamTask;
import tv.fuso.fuso.scene.FSBaseScene;
import tv.fuso.fuso.scene.FSLogin;
import tv.fuso.fuso.scene.FSVideoPlayer;
import tv.fuso.fuso.service.FSAsyncService;
import tv.fuso.fuso.service.FSCheckNetwork;
import tv.fuso.fuso.service.FSClearPodcast;
import tv.fuso.fuso.service.FSFeedView;
import tv.fuso.fuso.service.FSFeedViewEnd;
import tv.fuso.fuso.service.FSFeedViewInProgress;
import tv.fuso.fuso.service.FSGetFacebookAccessToken;
import tv.fuso.fuso.service.FSGetFusoCredit;
import tv.fuso.fuso.service.FSGetMovieInfo;
import tv.fuso.fuso.service.FSGetPodcast;
import tv.fuso.fuso.service.FSGetPodcastItem;
import tv.fuso.fuso.service.FSGetPodcastLicenses;
import tv.fuso.fuso.service.FSGetPodcastMenu;
import tv.fuso.fuso.service.FSGetSubtitle;
import tv.fuso.fuso.service.FSGetUserInfo;
import tv.fuso.fuso.service.FSGetWidevineLicenseUrl;
import tv.fuso.fuso.service.FSInitiateSession;
import tv.fuso.fuso.service.FSIsRegisteredVodDevice;
import tv.fuso.fuso.service.FSLiveTvUrlResolver;
import tv.fuso.fuso.service.FSLoginExists;
import tv.fuso.fuso.service.FSModifyBookmark;
import tv.fuso.fuso.service.FSPreMethod;
import tv.fuso.fuso.service.FSRegister;
import tv.fuso.fuso.service.FSRegisterVodDevice;
import tv.fuso.fuso.service.FSSearchPortHu;
import tv.fuso.fuso.service.FSSessionExists;
import tv.fuso.fuso.service.FSSetParentalInfo;
import tv.fuso.fuso.service.FSSetUserInfo;
import tv.fuso.fuso.service.FSUserExists;
import tv.fuso.fuso.service.epg.FSGetGuide;
import tv.fuso.fuso.service.epg.FSSearchGuide;
import tv.fuso.fuso.type.FSColumnData;
import tv.fuso.fuso.type.FSVersion;
import tv.fuso.fuso.type.epg.FSEPGColumnData;

/**
 * The queue is the tasks vector and the running task is currentTask; a task is taken off the head
 * only once its Start() returns true.
 */
@SuppressLint("HandlerLeak")
public class FSServer {
	//Service URL
	public static final String EPG_SERVICEURL = "http://service.example/service/epgapp/index.php";
	public static final String PRE_SERVICEURL = "http://service.example/service/prem/index.php";
	public static final String PORT_SERVICEURL = "http://service.example/service/port/index.php";
	public static final String SERVICEBASEURL = "http://service.example/service/";
	public static final String SERVICEURL = SERVICEBASEURL + "tv/index2.php";
	
	//FSServerTask Actions
	public static final byte CLEARPODCAST = 1;
	/**
	 * Action codes that AddLoadColumn matches against a column's method type. They are not in
	 * declaration order (ADNEXT is 14, GETFACEBOOKACCESTOKEN is 13), so match them by value.
	 */
	public static final byte GETPODCASTTOAUDIO = 2;
	public static final byte GETPODCAST = 3;
	public static final byte SEARCHPODCAST = 4;
	public static final byte SIMILARPODCAST = 5;
	public static final byte GETBOOKMARK = 6;
	public static final byte GETPODCASTITEM = 7;
	public static final byte MODIFYBOOKMARK = 8;
	public static final byte FEEDVIEW = 10;
	public static final byte ADVIEW = 11;
	public static final byte VIEWEND = 12;
	public static final byte ADNEXT = 14;
	public static final byte GETFACEBOOKACCESTOKEN = 13;
	public static final byte GETWIDEVINELICENSEURL = 15;
	public static final byte GETPODCASTLICENSES = 16;
	public static final byte ISREGISTEREDVODDEVICE = 17;
	public static final byte REGISTERVODDEVICE = 18;
	public static final byte PORT_GETMOVIEINFO = 19;
	public static final byte FEEDVIEWINPROGRESS = 20;
	
	//FS EPG FSServerTask Actions
	public static final byte SEARCHGUIDE = 21;
	/**
	 * Matched against FSEPGColumnData's sub method type in AddLoadEpgColumn.
	 */
	public static final byte GETGUIDE = 22;
	
	//FSServerTask States
	public static final byte CREATED = 1;
	/**
	 * Task states; BACK (4) is declared after POST (5). In this class only DROP is checked, in
	 * StartTask(FSAsyncService).
	 */
	public static final byte STARTED = 2;
	public static final byte PRE = 3;
	public static final byte POST = 5;
	public static final byte BACK = 4;
	public static final byte END = 6;
	public static final byte CANCEL = 7;
	public static final byte CANCELED = 8;
	public static final byte DROP = 9;
	
	/**
	 * Routes a column to FSPreMethod in AddLoadColumn instead of FSGetPodcast.
	 */
	public static final byte PREMETHOD = 99;
	
	final Handler handler = new Handler();
	
	public static final String ADVIEWEND = "ADViewEnd";
	public static final String FEEDVIEWEND = "FeedViewEnd";
	/**
	 * -1 means no session action has been recorded, and VerifySession then succeeds at once;
	 * otherwise it holds a Date.getTime() value in milliseconds.
	 */
	private long lastSessionAction = -1;
	FSUser user;
	FSVersion[] Versions;
	FSBaseScene currentActivity;
	/**
	 * Stays empty unless Wi-Fi was enabled when an activity was set.
	 */
	private String macAddress = "";
	/**
	 * Shared session-check progress popup: VerifySession creates or reuses it, and
	 * verifySessionDone, verifySessionFailed and the network failure path dismiss it and set it
	 * back to null.
	 */
	FSInfoPopup verifySessionProgress = null;
	
	public FSInfoPopup getVerifySessionProgress() {
		return verifySessionProgress;
	}
	
	/**
	 * Starts true in the constructor; it lets the mobile-network popup appear only once until the
	 * network state changes away from 1.
	 */
	private boolean notifyMobileNetwork = false;

	public boolean isNotifyMobileNetwork() {
		return notifyMobileNetwork;
	}
	
	public void setNotifyMobileNetwork(boolean notifyMobileNetwork) {
		this.notifyMobileNetwork = notifyMobileNetwork;
	}
	
	public String getMacAddress() {
		return macAddress;
	}
	
	public void setMacAddress(String macAddress) {
		this.macAddress = macAddress;
	}
	
	public Activity getCurrentActivity() {
		return currentActivity;
	}
	
	/**
	 * Pass null to detach: tasks are then rebound to null and nothing is resumed or started. With
	 * a non-null activity the current task is resumed, or the next one is started if none is
	 * running.
	 */
	public void setCurrentActivity(FSBaseScene pActivity) {
		this.currentActivity = pActivity;
		if(pActivity != null) {
			// The MAC address is read only while Wi-Fi is enabled; otherwise the previous value is
			// kept.
			WifiManager tWifiManager = (WifiManager) currentActivity.getSystemService(Context.WIFI_SERVICE);
			if(tWifiManager.isWifiEnabled())
			{
				WifiInfo tWifiInfo = tWifiManager.getConnectionInfo();
				setMacAddress(tWifiInfo.getMacAddress());
			}
		}
		
		if(getCurrentTask() != null)
		{
			getCurrentTask().setActivity(pActivity);
		}
		
		// Queued tasks are rebound too, so each one later starts against the activity that is
		// current at that moment.
		if(!getTasks().isEmpty())
		{
			for (int i = 0; i < getTasks().size(); i++) {
				getTasks().get(i).setActivity(pActivity);
			}
		}
		// Resume() continues a task that was already running; without a current task the queue is
		// restarted through a network check.
		if(pActivity != null) {
			if(getCurrentTask() != null) {
				getCurrentTask().Resume();
			} else {
				StartNextTask();
			}
		}
	}
	
	public FSVersion[] getVersions() {
		return Versions;
	}
	
	public long getLastSessionAction() {
		return lastSessionAction;
	}
	
	public void setLastSessionAction(long pLastSessionAction) {
		this.lastSessionAction = pLastSessionAction;
	}
	
	/**
	 * FIFO queue of pending tasks; index 0 is the next one to start.
	 */
	private Vector<FSAsyncService> tasks = new Vector<FSAsyncService>();
	/**
	 * Null when nothing is running, which is the condition StartTask needs before it will start
	 * the head.
	 */
	private FSAsyncService currentTask = null;
	
	/**
	 * Returns the trimmed string, or "" when the trimmed text is empty or equals "null"; for
	 * example "  abc " gives "abc" and " null " gives "". The argument must not be null, because
	 * trim() on null throws.
	 */
	public String fsEmpty(String tS) {
		return(tS.trim().isEmpty() || tS.trim().equals("null") || tS.trim().equals("") || (tS.trim() == null)) ? "" : tS.trim();
	}
	
	/**
	 * setCurrentActivity runs first and may already start the queue before user and Versions are
	 * assigned.
	 */
	public FSServer(FSBaseScene pActivity, FSUser tUser) {
		setCurrentActivity(pActivity);
		user = tUser;
		Versions = null;
		setNotifyMobileNetwork(true);
	}
	
	/**
	 * Runs pDone at once when no session action is recorded or the last one is less than 1200000
	 * ms (20 minutes) old. For example, a last action 1,300,000 ms ago triggers a server check;
	 * one 600,000 ms ago does not. Without a user, pFail runs.
	 */
	public void VerifySession(Runnable pDone, Runnable pFail) {
		if (getLastSessionAction() == -1) {
			if(pDone != null) pDone.run();
		} else {
			long currentTime = new Date().getTime();
			long elapsedTime = currentTime - getLastSessionAction();
			if (elapsedTime >= 1200000) {
				Log.e("fuso", "VerifySession( Runnable tTask ) - elapsedTime >= 1200000L");
				if (user != null) {
					Log.e("fuso", "VerifySession( Runnable tTask ) - user != null");
					// An existing progress popup is only retitled, so overlapping checks share one
					// popup.
					if(verifySessionProgress != null) {
						verifySessionProgress.changeTitleText(currentActivity.getString(R.string.check_session_start));
					} else {
						verifySessionProgress = currentActivity.getNewInfoPopup();
						verifySessionProgress.setAddToInfoPopups(false);
						verifySessionProgress.setIsCancelable(false);
						verifySessionProgress.setShowProgress(true);
						verifySessionProgress.setCanAutoDismiss(false);
						verifySessionProgress.setHideUI(true);
						verifySessionProgress.setTitleText(currentActivity.getString(R.string.check_session_start));
						verifySessionProgress.showPopup(false, false, false, false);
					}
					// FSSessionExists goes to the front of the queue so it runs before the task
					// that asked for verification; pDone and pFail are handed to it.
					AddSessionExists(true, pDone, pFail);
				} else {
					Log.e("fuso", "VerifySession( Runnable tTask ) - user == null");
					if(pFail != null) pFail.run();
				}
			} else {
				Log.e("fuso", "VerifySession( Runnable tTask ) - elapsedTime < 1200000L");
				if(pDone != null) pDone.run();
			}
		}
	}
	
	/**
	 * Removes every queued FSGetPodcast and FSSearchGuide, then cancels the current task if it is
	 * one of these. The next task is not started here.
	 */
	public void ClearGetPodcastTask() {
		boolean tCanClear = true;
		// Each pass removes one match and then rescans, so the loop ends only when no match is
		// left; breaking after remove avoids skipping an element when indexes shift.
		while (tasks.size() > 0  && tCanClear) {
			for (int i = 0; i < tasks.size(); i++) {
				FSAsyncService tTask = tasks.get(i);
				if (tTask instanceof FSGetPodcast || tTask instanceof FSSearchGuide) {
					tasks.remove(tTask);
					break;
				}
			}
			tCanClear = false;
			for (int i = 0; i < tasks.size(); i++) {
				FSAsyncService tTask = tasks.get(i);
				if (tTask instanceof FSGetPodcast || tTask instanceof FSSearchGuide) {
					tCanClear = true;
					break;
				}
			}
		}
		// Only a matching current task is cancelled; the slot is cleared so a later StartTask can
		// start the head.
		if (getCurrentTask() != null && (getCurrentTask() instanceof FSGetPodcast || getCurrentTask() instanceof FSSearchGuide)) {
			getCurrentTask().cancel(true);
			setCurrentTask(null);
		}
	}
	
	/**
	 * Same removal pattern as ClearGetPodcastTask, applied to FSSearchPortHu tasks only.
	 */
	public void ClearSearchPortHuTask() {
		boolean tCanClear = true;
		while (tasks.size() > 0  && tCanClear) {
			for (int i = 0; i < tasks.size(); i++) {
				FSAsyncService tTask = tasks.get(i);
				if (tTask instanceof FSSearchPortHu) {
					tasks.remove(tTask);
					break;
				}
			}

			tCanClear = false;
			for (int i = 0; i < tasks.size(); i++) {
				FSAsyncService tTask = tasks.get(i);
				if (tTask instanceof FSSearchPortHu) {
					tCanClear = true;
					break;
				}
			}
		}
		if (getCurrentTask() != null && (getCurrentTask() instanceof FSSearchPortHu)) {
			getCurrentTask().cancel(true);
			setCurrentTask(null);
		}
	}
	
	/**
	 * Empties the queue except for FSFeedView, FSFeedViewEnd and FSGetUserInfo tasks, which stay
	 * queued. The current task is cancelled whatever its type.
	 */
	public void ClearTasks() {
		String tag = "FUSO SERVER";
		Log.v(tag, "ClearTasks() - tasks.size() == " + getTasks().size());
		boolean tCanClear = true;
		while (tasks.size() > 0  && tCanClear) {
			for (int i = 0; i < tasks.size(); i++) {
				FSAsyncService tTask = tasks.get(i);
				if (!(tTask instanceof FSFeedView) && !(tTask instanceof FSFeedViewEnd) && !(tTask instanceof FSGetUserInfo)) {
					tasks.remove(tTask);
					break;
				}
			}
		
			tCanClear = false;
			for (int i = 0; i < tasks.size(); i++) {
				FSAsyncService tTask = tasks.get(i);
				if (!(tTask instanceof FSFeedView) && !(tTask instanceof FSFeedViewEnd) && !(tTask instanceof FSGetUserInfo)) {
					tCanClear = true;
					break;
				}
			}
		}
		if (getCurrentTask() != null) {
			getCurrentTask().cancel(true);
			setCurrentTask(null);
		}
	}
	
	/**
	 * Returns the task just appended, so callers can register it on an item or column in one
	 * expression.
	 */
	public FSAsyncService addTask(FSAsyncService pAsynctask) {
		getTasks().add(pAsynctask);
		return getTasks().lastElement();
	}
	
	/**
	 * Puts the task at the head so it is the next one StartTask picks up, ahead of anything
	 * already waiting.
	 */
	public FSAsyncService addTaskToFirst(FSAsyncService pAsynctask) {
		getTasks().add(0, pAsynctask);
		return getTasks().firstElement();
	}
	
	/**
	 * Removes the first queued task that equals the argument; when none matches, aIndex ends at
	 * size and nothing is removed. Passing true then restarts the queue.
	 */
	public void removeTask(FSAsyncService pAsynctask, boolean pStartNext) {
		int aIndex = 0;
		for (aIndex = 0; aIndex < tasks.size(); aIndex++) {
			FSAsyncService tAsyncService = tasks.get(aIndex);
			if(tAsyncService.equals(pAsynctask) == true) {
				break;
			}
		}
		if (aIndex < tasks.size()) {
			tasks.remove(aIndex);
		}
		if(pStartNext) StartNextTask();
	}
	
	/**
	 * Finishes the current activity on the UI thread; used as the done action of the blocking
	 * popups for session and network failure.
	 */
	final Runnable tFinish = new Runnable() {
		public void run() {
			if(currentActivity == null) {
				Log.d("tDone", "currentActivity == null");
				return;
			} else {
				Log.d("tDone", "currentActivity != null");
			}
			currentActivity.runOnUiThread(new Runnable() {
				public void run() {
					currentActivity.finish();
				}
			});
	    }
	};
	
	
	/**
	 * The boolean parameter marks that a new session was created. In that case a video player
	 * scene is backed out of, an info popup is shown, and user info is reloaded; otherwise only
	 * the "session ok" title is shown.
	 */
	final FSParamTask verifySessionDone = new FSParamTask() {
		// Keeps a reference to this FSParamTask, because inside the inner Runnable "this" would
		// refer to the Runnable and not to the task holding the parameter.
		FSParamTask tThis = this;
		public void run() {
			if(currentActivity == null) {
				Log.d("fuso - verifySessionDone", "currentActivity == null --> return");
				return;
			} else {
				Log.d("fuso - verifySessionDone", "currentActivity != null --> continue");
			}
			currentActivity.runOnUiThread(new Runnable() {
				public void run() {
					String tTitle;
					if(tThis.getParamBoolean()) {
						tTitle = getCurrentActivity().getString(R.string.check_session_created);
						if(currentActivity.getCurrentScene() != null) {
							if(currentActivity.getCurrentScene() instanceof FSVideoPlayer) {
								currentActivity.onBackPressed();
							}
						}
					} else {
						tTitle = currentActivity.getString(R.string.check_session_ok);
					}
					if(verifySessionProgress != null) {
						verifySessionProgress.setTitleText(tTitle);
					}
					// The progress popup is dismissed through an FSThread created with 500, so the
					// result title is set before the popup goes away.
					new FSThread(new Runnable() {
						public void run() {
							if(verifySessionProgress != null) {
								verifySessionProgress.dismissPopup();
								verifySessionProgress = null;
							}
						}
					}, 500).start();
					if(tThis.getParamBoolean()) {
						FSInfoPopup tPopup = ((FSBaseScene)getCurrentActivity()).getNewInfoPopup();
						tPopup.setTitleText(((FSBaseScene)getCurrentActivity()).getResources().getString(R.string.session_check_title));
						tPopup.setMsgText(((FSBaseScene)getCurrentActivity()).getResources().getString(R.string.session_check_created_msg));
						tPopup.showPopup(true, false, true, false);
						((FusoMainActivity) currentActivity).GetNewUserInfoTask().run();
					}
					// The flag is reset so the next run reports a plain "session ok" unless it is
					// set again.
					tThis.setParamBoolean(false);
				}
			});
	    }
	};
	
	public FSParamTask getVerifySessionDone() {
		return verifySessionDone;
	}
	public Runnable getVerifySessionFailed() {
		return verifySessionFailed;
	}
	
	/**
	 * Session check failed: the queue is cleared except for the exempt task types, and a
	 * non-cancelable popup is shown whose button finishes the activity through tFinish.
	 */
	final Runnable verifySessionFailed = new Runnable() {
		public void run() {
			if(currentActivity == null) {
				Log.d("tFaild - verifySessionFailed", "currentActivity == null");
				return;
			} else {
				Log.d("tFaild - verifySessionFailed", "currentActivity != null");
			}
			currentActivity.runOnUiThread(new Runnable() {
				public void run() {
					ClearTasks();
					if(verifySessionProgress != null) {
						verifySessionProgress.dismissPopup();
						verifySessionProgress = null;
					}
					FSInfoPopup tPopup = currentActivity.getNewInfoPopup();
					tPopup.setIsCancelable(false);
					tPopup.setDone(tFinish);
					tPopup.setDoneBtnText(currentActivity.getResources().getString(R.string.session_check_btnOk));
					tPopup.setTitleText(currentActivity.getResources().getString(R.string.session_check_title));
					tPopup.setMsgText(currentActivity.getResources().getString(R.string.session_check_msg));
					tPopup.showPopup(true, false, true, false);
				}
			});
	    }
	};
	
	/**
	 * Every start goes through FSCheckNetwork; the queue head is started only in the done
	 * callback, and only if no task is currently running.
	 */
	public void StartTask() {
		
		FSCheckNetwork.CheckNetworkTask tDone = new FSCheckNetwork.CheckNetworkTask() {
			FSCheckNetwork.CheckNetworkTask tThis = this;
			public void run() {
				if(currentActivity == null) {
					Log.d("CheckNetworkTask", "tDone Run - getCurrentActivity() == null");
					return;
				} else {
					Log.d("CheckNetworkTask", "tDone Run - getCurrentActivity() != null");
				}
				currentActivity.runOnUiThread(new Runnable() {
					public void run() {
						if(currentActivity instanceof FusoMainActivity)
						{
							// Network state 1 shows the popup once and then clears the flag; any
							// other state sets the flag again, so the popup can appear the next
							// time state 1 is reached.
							if(isNotifyMobileNetwork() && tThis.getNetworkState() == 1) {
								setNotifyMobileNetwork(false);
								FSInfoPopup tPopup = currentActivity.getNewInfoPopup();
								tPopup.setTitleText(currentActivity.getString(R.string.network_check_title));
								tPopup.setMsgText(currentActivity.getString(R.string.network_check_msg));
								tPopup.showPopup(true, false, true, false);
							} else if (tThis.getNetworkState() != 1) {
								setNotifyMobileNetwork(true);
							}
						}
						if(!getTasks().isEmpty() && getCurrentTask() == null)
						{
							Log.i("fuso", "!getTasks().isEmpty() && getCurrentTask() == null");
							// A head that needs no session check is made current and started
							// directly.
							if(!getTasks().firstElement().getVerifySession()) {
								Log.i("fuso", "getTasks().firstElement().getVerifySession() == false");
								setCurrentTask(getTasks().firstElement());
								// If Start() returns false the task stays at the head and stays
								// current, so the queue waits until it is resumed or cleared.
								if(getCurrentTask().Start())
								{
									if(getTasks() != null && getTasks().size() > 0) getTasks().remove(0);
								} else {
									Log.i("FUSO StartTask()", "Megakadt, mert vagy az Activity vagy az item/column NULL");
								}
							} else {
								
								// Runs after a successful session check and starts whatever is at
								// the head at that time, which may be the FSSessionExists task
								// itself if it was pushed first.
								Runnable tDone = new Runnable() {
									public void run() {
										if(currentActivity == null) {
											Log.d("tDone", "currentActivity == null");
											return;
										} else {
											Log.d("tDone", "currentActivity != null");
										}
										currentActivity.runOnUiThread(new Runnable() {
											public void run() {
												// A non-null progress popup means a server check
												// happened, so its result is reported before the
												// queue continues.
												if(verifySessionProgress != null) {
													verifySessionDone.run();
												}
												Log.i("fuso", "FSServer.StartTask");
												if(!getTasks().isEmpty() && getCurrentTask() == null)
												{
													Log.i("fuso", "!getTasks().isEmpty() && getCurrentTask() == null");
													setCurrentTask(getTasks().firstElement());
													if(getCurrentTask().Start())
													{
														if(getTasks() != null && getTasks().size() > 0) getTasks().remove(0);
													} else {
														Log.i("FUSO StartTask()", "Megakadt, mert vagy az Activity vagy az item/column NULL");
													}
												}
											}
										});
								    }
								};
								// The flag is cleared before verifying, so that when the task
								// reaches StartTask again it is started without a second check.
								getTasks().firstElement().setVerifySession(false);
								VerifySession(tDone, verifySessionFailed);
							}
						}
					}
				});
		    }
		};
		
		// Network check failure: progress is hidden and the login buttons are re-enabled. Only
		// state -1 also clears the queue and shows a popup that finishes the activity.
		FSCheckNetwork.CheckNetworkTask tFail = new FSCheckNetwork.CheckNetworkTask() {
			FSCheckNetwork.CheckNetworkTask tThis = this;
			public void run() {
				if(currentActivity == null) {
					Log.d("CheckNetworkTask", "tFail Run - getCurrentActivity() == null");
					return;
				} else {
					Log.d("CheckNetworkTask", "tFail Run - getCurrentActivity() != null");
				}
				currentActivity.runOnUiThread(new Runnable() {
					public void run() {
						currentActivity.hideProgressPopup();
						if(currentActivity instanceof FSLogin)
						{
							if(((FSLogin)currentActivity).getbLogin() != null) {
								((FSLogin)currentActivity).getbLogin().setEnabled(true);
							}
							if(((FSLogin)currentActivity).getbLoginGuest() != null) {
								((FSLogin)currentActivity).getbLoginGuest().setEnabled(true);
							}
						}
						if(tThis.getNetworkState() == -1) {
							ClearTasks();
							if(verifySessionProgress != null) {
								verifySessionProgress.dismissPopup();
								verifySessionProgress = null;
							}
							FSInfoPopup tPopup = currentActivity.getNewInfoPopup();
							tPopup.setDone(tFinish);
							tPopup.setDoneBtnText(currentActivity.getResources().getString(R.string.network_none_btnOk));
							tPopup.setTitleText(currentActivity.getResources().getString(R.string.network_check_title));
							tPopup.setMsgText(currentActivity.getResources().getString(R.string.network_none_msg));
							tPopup.showPopup(true, false, true, false);
							// The splash layout is hidden so the no-network popup is visible on
							// the login screen.
							if((currentActivity instanceof FSLogin) && ((FSLogin)currentActivity).getSplashLayout() != null) ((FSLogin)currentActivity).getSplashLayout().setVisibility(View.GONE);
						}
					}
				});
		    }
		};
		AddCheckNetwork(tDone, tFail);
	}
	
	/**
	 * Called with a finished task; the queue advances unless that task's status is DROP. A null
	 * task always advances it.
	 */
	public void StartTask(FSAsyncService pTask) {
		if(pTask != null) 
		{
			if(pTask.getFusoStatus() != DROP) {
				StartNextTask();
			}
		} else {
			StartNextTask();
		}
	}
	
	/**
	 * Clears the current slot first, because StartTask never starts a new head while currentTask
	 * is set.
	 */
	public void StartNextTask() {
		setCurrentTask(null);
		StartTask();
	}
	
	public void AddClearColumn(FSItemColumn tGridColumn) {
		addTask(new FSClearPodcast(currentActivity, tGridColumn, null, null));
		StartTask();
	}
	
	/**
	 * A request is queued only for user data or when pages remain: lastPage + 1 < maxPage. For
	 * example, lastPage 0 and maxPage 3 give 1 < 3 and load, while lastPage 2 and maxPage 3 give 3
	 * < 3 and skip.
	 */
	public void AddLoadColumn(FSColumnData pColumnData, Runnable pDone, Runnable pFaild, boolean pUserData) {
		Log.d("fuso", "FSServer.AddLoadColumn() With Button");
		boolean isMore = false;
		int tMethodType = pColumnData.getMethodType();
		if (pColumnData.getLastPage() + 1 < pColumnData.getMaxPage()) {
			isMore = true;
		}
		if(pUserData || isMore) {
			// SEARCHPODCAST, GETPODCAST, SIMILARPODCAST and GETBOOKMARK all use FSGetPodcast;
			// PREMETHOD uses FSPreMethod; any other method type queues nothing. Each queued task
			// is also registered on the column data.
			switch(tMethodType)
			{
				case FSServer.SEARCHPODCAST:
					pColumnData.addTask(addTask(new FSGetPodcast(currentActivity, pColumnData, pDone, pFaild)));
					StartTask();
					break;
				case FSServer.PREMETHOD:
					pColumnData.addTask(addTask(new FSPreMethod(currentActivity, pColumnData, pDone, pFaild, pUserData)));
					StartTask();
					break;
				case FSServer.GETPODCAST:
					pColumnData.addTask(addTask(new FSGetPodcast(currentActivity, pColumnData, pDone, pFaild)));
					StartTask();
					break;
				case FSServer.SIMILARPODCAST:
					pColumnData.addTask(addTask(new FSGetPodcast(currentActivity, pColumnData, pDone, pFaild)));
					StartTask();
					break;
				case FSServer.GETBOOKMARK:
					pColumnData.addTask(addTask(new FSGetPodcast(currentActivity, pColumnData, pDone, pFaild)));
					StartTask();
					break;
				default:
					break;
			}
			if(currentActivity != null && currentActivity.getFSImageLoader() != null) {
			}
		}
	}
	
	public void AddLoadColumnToAudio() {
	}
	
	/**
	 * Not queued: the network check starts immediately and calls pDone or pFaild.
	 */
	public void AddCheckNetwork(Runnable pDone, Runnable pFaild) {
		new FSCheckNetwork(currentActivity, pDone, pFaild).Start();
	}
    
    /**
     * Login, user, session and URL-resolver tasks are marked so that StartTask skips the session
     * check for them; tasks from the other Add methods keep the default that FSAsyncService gives
     * them.
     */
    public void AddLoginExists(String pName, String pPwd, Runnable pOk, Runnable pWrong, Runnable pFaild) {
    	FSLoginExists tTask = new FSLoginExists(currentActivity, pName, pPwd, pOk, pWrong, pFaild);
    	tTask.setVerifySession(false);
		addTask(tTask);
		StartTask();
	}
	
	public void AddUserExists(String psN, Runnable pDone, Runnable pFaild) {
		FSUserExists tTask = new FSUserExists(currentActivity, psN, pDone, pFaild);
		tTask.setVerifySession(false);
		addTask(tTask);
		StartTask();
	}
	
	/**
	 * With pAddToFirst the new session request runs ahead of the queued tasks.
	 */
	public void AddInitiateSession(boolean pAddToFirst, String psN, String psP, Runnable pDone, Runnable pFaild) {
		FSInitiateSession tTask = new FSInitiateSession(currentActivity, psN, psP, pDone, pFaild);
		tTask.setVerifySession(false);
		if(pAddToFirst) {
			addTaskToFirst(tTask);
		} else {
			addTask(tTask);
		}
		StartTask();
	}
	
	public void AddLiveTvUrlResolver(String pUrl, Runnable pDone, Runnable pFaild) {
		FSLiveTvUrlResolver tTask = new FSLiveTvUrlResolver(currentActivity, pUrl, pDone, pFaild);
		tTask.setVerifySession(false);
		addTask(tTask);
		StartTask();
	}
	
	public void AddSessionExists(boolean pAddToFirst, Runnable pDone, Runnable pFaild) {
		FSSessionExists tTask = new FSSessionExists(currentActivity, pDone, pFaild);
		tTask.setVerifySession(false);
		if(pAddToFirst) {
			addTaskToFirst(tTask);
		} else {
			addTask(tTask);
		}
		StartTask();
	}
	
	public void AddRegister(String pName, String pPwd, boolean pGuest, Runnable pDone, Runnable pFaild) {
		FSRegister tTask = new FSRegister(currentActivity, pName, pPwd, pGuest, pDone, pFaild);
		addTask(tTask);
		StartTask();
	}
	
	public void AddSearchPortHu(String pQuery, Runnable pDone, Runnable pFaild) {
		addTask(new FSSearchPortHu(currentActivity, pQuery, pDone, pFaild));
		StartTask();
	}
	
	public void AddGetFacebookAccessToken(Fragment pFragment, Runnable pDone, Runnable pFaild) {
		addTask(new FSGetFacebookAccessToken(currentActivity, pFragment, pDone, pFaild));
		StartTask();
	}
	
	public void AddGetFusoCredit(Runnable pDone, Runnable pFaild) {
		addTask(new FSGetFusoCredit(currentActivity, pDone, pFaild));
		StartTask();
	}
	
	public void AddGetUserInfo(Runnable pDone, Runnable pFaild) {
		addTask(new FSGetUserInfo(currentActivity, pDone, pFaild));
		StartTask();
	}
	
	public void AddSetParentalInfo(String pName, String pPwd, String pAge, Runnable pDone, Runnable pFaild) {
		addTask(new FSSetParentalInfo(currentActivity, pName, pPwd, pAge, pDone, pFaild));
		StartTask();
	}
	
	public void AddSetUserInfo(String pPassword, String pEmail, String pFirstName, String pLastName, String pCountry, String pAddress, String pPostalCode, String pPhoneNumber, String pGender, Runnable pDone, Runnable pFaild) {
		addTask(new FSSetUserInfo(currentActivity, pPassword, pEmail, pFirstName, pLastName, pCountry, pAddress, pPostalCode, pPhoneNumber, pGender, pDone, pFaild));
		StartTask();
	}
	
	public void AddRegisterVodDevice(Runnable pDone, Runnable pFull, Runnable pFaild) {
		addTask(new FSRegisterVodDevice(currentActivity, pDone, pFull, pFaild));
		StartTask();
	}
	
	public void AddIsRegisteredVodDevice(Runnable pDone, Runnable pFaild) {
		addTask(new FSIsRegisteredVodDevice(currentActivity, pDone, pFaild));
		StartTask();
	}
	
	public void AddGetWidevineLicenseUrl(FSItem pItem, Runnable pDone, Runnable pFaild) {
		// Registering the returned task on the item links the item to its pending request.
		pItem.addTask(addTask(new FSGetWidevineLicenseUrl(currentActivity, pItem, pDone, pFaild)));
		StartTask();
	}
	
	public void AddGetPodcastMenu(FSMainMenu pMainMenu, Runnable pDone, Runnable pFaild) {
		addTask(new FSGetPodcastMenu(currentActivity, pMainMenu, pDone, pFaild));
		StartTask();
	}
	
	public void AddGetPodcastLicenses(Runnable pDone, Runnable pFaild) {
		addTask(new FSGetPodcastLicenses(currentActivity, pDone, pFaild));
		StartTask();
	}
	
	public void AddGetMovieInfo(FSItem pItem, Runnable pDone, Runnable pFaild) {
		pItem.addTask(addTask(new FSGetMovieInfo(currentActivity, pItem, pDone, pFaild)));
		StartTask();
	}
	
	public void AddRefreshPodcastItem(FSItem tItem, Runnable pDone, Runnable pFaild, boolean pCheckCurrentItem) {
		tItem.addTask(addTask(new FSGetPodcastItem(currentActivity, tItem, pDone, pFaild, pCheckCurrentItem)));
		StartTask();
	}
	
	public void AddModifyBookmark(FSItem pItem, boolean pSave, Runnable pDone, Runnable pFaild) {
		pItem.addTask(addTask(new FSModifyBookmark(currentActivity, pItem, pSave, pDone, pFaild)));
		StartTask();
	}
	
	public void AddSendFeedView(FSItem pItem, int pDuration, Runnable pDone, Runnable pFaild) {
		pItem.addTask(addTask(new FSFeedView(currentActivity, pItem, pDuration, pDone, pFaild)));
		StartTask();
	}
	
	public void AddSendFeedViewInProgress(FSItem pItem, Runnable pDone, Runnable pFaild) {
		pItem.addTask(addTask(new FSFeedViewInProgress(currentActivity, pItem, pDone, pFaild)));
		StartTask();
	}
	
	public void AddSendFeedViewEnd(FSItem pItem, String pCode, String pValue, int pViewPos, Runnable pDone, Runnable pFaild)
	{
		// View-end reports are queued only when the item has a non-empty view id.
		if(pItem.getViewId() != null && !pItem.getViewId().isEmpty()) {
			pItem.addTask(addTask(new FSFeedViewEnd(currentActivity, pItem, FEEDVIEWEND, pCode, pValue, pViewPos, pDone, pFaild)));
			StartTask();
		}
	}
	
	
	public void AddGetSubtitle(String pSubUrl, Runnable pDone, Runnable pFaild) {
		addTask(new FSGetSubtitle(currentActivity, pSubUrl, pDone, pFaild));
		StartTask();
	}
	
	public void AddSendADView(FSItem tItem, String tAction, byte tType, int tFeedId)
	{
	}
	
	public void AddSendADViewEnd(FSItem tItem, String tCode, String tValue)
	{
		if(tItem.getViewId() != null && !tItem.getViewId().isEmpty())
		{
			
		}
	}
	
	/**
	 * Uses the sub method type and the same remaining-pages test as AddLoadColumn, but there is no
	 * user-data override; unknown types queue nothing.
	 */
	public void AddLoadEpgColumn(FSEPGColumnData pColumnData, Runnable pDone, Runnable pFaild) {
		Log.d("fuso", "FSServer.AddLoadEpgColumn() With Button");
		boolean isMore = false;
		int tMethodType = pColumnData.getSubMethodType();
		if (pColumnData.getLastPage() + 1 < pColumnData.getMaxPage()) {
			isMore = true;
		}
		if(isMore) {
			switch(tMethodType)
			{
				case FSServer.GETGUIDE:
					pColumnData.addTask(addTask(new FSGetGuide(currentActivity, pColumnData, pDone, pFaild)));
					StartTask();
					break;
				case FSServer.SEARCHGUIDE:
					pColumnData.addTask(addTask(new FSSearchGuide(currentActivity, pColumnData, pDone, pFaild)));
					StartTask();
					break;
				default:
					break;
			}
			if(currentActivity != null) {
				currentActivity.getFSImageLoader();
			}
		}
	}
	
	public Vector<FSAsyncService> getTasks() {
		return tasks;
	}
	
	/**
	 * Replaces the queue object itself; the methods here read the tasks field both directly and
	 * through getTasks, so both then see the new vector.
	 */
	public void setTasks(Vector<FSAsyncService> pTasks) {
		this.tasks = pTasks;
	}
	
	public FSAsyncService getCurrentTask() {
		return currentTask;
	}
	
	public void setCurrentTask(FSAsyncService pCurrentTask) {
		this.currentTask = pCurrentTask;
	}
	
	/**
	 * Does nothing when the task is null.
	 */
	public void setTaskObject(Object pSetObject, FSAsyncService pTask) {
		if(pTask != null) pTask.setTarget(pSetObject);
	}
}
