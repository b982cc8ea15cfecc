/*
 * Builds and shows a configurable modal dialog. Callers set the title, message, button texts,
 * input options, checkbox and done/cancel callbacks through setters, then call showPopup, which
 * inflates the infopopup layout, applies those settings and wires the buttons. Settings are read
 * only inside showPopup, so they must be set before it. Views stay null until showPopup runs, so
 * changeTitleText and getCheckBox depend on it. When the activity is an FSBaseScene and
 * addToInfoPopups is true, the popup registers with the scene on show and unregisters from its
 * dismiss listener.
 */
package tv.fuso.fuso.popup;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import tv.fuso.fuso.R;
import tv.fuso.fuso.scene.FSBaseScene;

public class FSInfoPopup {
	private Activity currentActivity = null;
	private Dialog dialog = null;
	private RelativeLayout headerLayout = null;
	private LinearLayout userInterface = null;
	private TextView titleText = null;
	private TextView msgText = null;
	private EditText inputEdit = null;
	private Button doneBtn = null;
	private Button cancelBtn = null;
	private ProgressBar titleProgress = null;
	private CheckBox checkBox = null;
	private Runnable doneRun = null;
	private Runnable cancelRun = null;
	private String titleStr = null;
	private String msgStr = null;
	private String doneStr = null;
	private String cancelStr = null;
	private boolean isCancelable = true;
	private boolean showLoading = false;
	private boolean hideUI = false;
	private boolean canAutoDismiss = true;
	private boolean isFullInput = false;
	private boolean inputRequestFocus = false;
	/**
	 * -1 leaves the layout's own input type in place, because showPopup applies this value only
	 * when it is greater than zero.
	 */
	private int inputType = -1;
	private String inputHint = null;
	private String inputInitial = null;
	/**
	 * Read both when showPopup registers the popup with the scene and when the dismiss listener
	 * removes it.
	 */
	private boolean addToInfoPopups = true;
	private boolean showCheckBox = false;
	private String checkBoxText = null;
	
	/**
	 * A Runnable with an empty run, meant to be subclassed to carry extra values into a done or
	 * cancel action. setDone and setCancel attach the owning popup to it. The done handler copies
	 * the typed input into it with setParamString before calling run.
	 */
	public static class FSParamTask implements Runnable {
		FSInfoPopup infoPopup;
		String str = null;
		boolean bool = false;
		int intParam = 0;
		long longParam = 0;
		List<?> listParam = null;
		@Override
		public void run() {
		}
		public FSInfoPopup getInfoPopup() {
			return infoPopup;
		}
		public void setInfoPopup(FSInfoPopup infoPopup) {
			this.infoPopup = infoPopup;
		}
		public void setParamString(String pString) {
			str = pString;
		}
		public String getParamString() {
			return str;
		}
		public void setIntParam(int pInt) {
			intParam = pInt;
		}
		public int getIntParam() {
			return intParam;
		}
		public void setLongParam(long pLong) {
			longParam = pLong;
		}
		public long getLongParam() {
			return longParam;
		}
		/**
		 * The Boolean argument is auto-unboxed into the primitive field, so passing null throws
		 * NullPointerException.
		 */
		public void setParamBoolean(Boolean pBool) {
			bool = pBool;
		}
		public boolean getParamBoolean() {
			return bool;
		}
		/**
		 * Copies the list so later changes to the caller's list are not seen by the task; a null
		 * argument makes the ArrayList constructor throw NullPointerException.
		 */
		public void setParamObjectList(List<?> pList) {
			listParam = new ArrayList<>(pList);
		}
		public List<?> getParamObjectList() {
			return listParam;
		}
	}
	
	public FSInfoPopup(Activity pActivity) {
		currentActivity = pActivity;
	}
	public CheckBox getCheckBox() {
		return checkBox;
	}
	public String getCheckBoxText() {
		return checkBoxText;
	}
	public void setCheckBoxText(String checkBoxText) {
		this.checkBoxText = checkBoxText;
	}
	public boolean getShowCheckBox() {
		return showCheckBox;
	}
	public void setShowCheckBox(boolean showCheckBox) {
		this.showCheckBox = showCheckBox;
	}
	public boolean getAddToInfoPopups() {
		return addToInfoPopups;
	}
	public void setAddToInfoPopups(boolean addToInfoPopups) {
		this.addToInfoPopups = addToInfoPopups;
	}
	public String getInputInitial() {
		return inputInitial;
	}
	public void setInputInitial(String inputInitial) {
		this.inputInitial = inputInitial;
	}
	public String getInputHint() {
		return inputHint;
	}
	public void setInputHint(String inputHint) {
		this.inputHint = inputHint;
	}
	public boolean getFullInput() {
		return isFullInput;
	}
	public void setFullInput(boolean isFullInput) {
		this.isFullInput = isFullInput;
	}
	public int getInputType() {
		return inputType;
	}
	public void setInputType(int inputType) {
		this.inputType = inputType;
	}
	public boolean getInputRequestFocus() {
		return inputRequestFocus;
	}
	public void setInputRequestFocus(boolean inputRequestFocus) {
		this.inputRequestFocus = inputRequestFocus;
	}
	public boolean isCanAutoDismiss() {
		return canAutoDismiss;
	}
	public void setCanAutoDismiss(boolean canAutoDismiss) {
		this.canAutoDismiss = canAutoDismiss;
	}
	public void setIsCancelable(boolean pCancelable) {
		isCancelable = pCancelable;
	}
	public void setHideUI(boolean pHide) {
		hideUI = pHide;
	}
	public boolean getHideUI() {
		return hideUI;
	}
	/**
	 * Binding the popup into an FSParamTask lets that task's run method reach the popup, for
	 * example to read getCheckBox or call dismissPopup.
	 */
	public void setDone(Runnable pDone) {
		doneRun = pDone;
		if(doneRun instanceof FSParamTask) {
			((FSParamTask) doneRun).setInfoPopup(this);
		}
	}
	public void setCancel(Runnable pCancel) {
		cancelRun = pCancel;
		if(cancelRun instanceof FSParamTask) {
			((FSParamTask) cancelRun).setInfoPopup(this);
		}
	}
	public void setDoneBtnText(String pText) {
		doneStr = pText;
	}
	public void setCancelBtnText(String pText) {
		cancelStr = pText;
	}
	public void setTitleText(String pText) {
		titleStr = pText;
	}
	public void setMsgText(String pText) {
		msgStr = pText;
	}
	public void setShowProgress(boolean pShow) {
		showLoading = pShow;
	}
	/**
	 * Works only after showPopup, which assigns titleText; a null argument keeps the current
	 * title.
	 */
	public void changeTitleText(String pText) {
		if(pText != null) {
			titleText.setText(pText);
		}
	}
	
	/**
	 * Each call creates a new Dialog and replaces every view reference. The four flags choose
	 * which parts appear only when hideUI is false. With hideUI set, only the header is shown and
	 * no button listeners are attached, so the dialog closes only by cancelling (if cancelable) or
	 * through dismissPopup.
	 */
	public void showPopup(final boolean pShowMsg, final boolean pShowEdit, final boolean pShowOk, final boolean pShowCancel) {
		dialog = new Dialog(currentActivity, R.style.FusoDialogTheme);
		final FSInfoPopup popup = this;
		// The listener uses the captured popup because inside the anonymous class this would refer
		// to the listener itself.
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				if(addToInfoPopups && currentActivity instanceof FSBaseScene) {
					((FSBaseScene) currentActivity).removeInfoPopup(popup);
				}
			}
		});
		dialog.setContentView(R.layout.infopopup);
		if(!isCancelable) {
			dialog.setCancelable(false);
		} else {
			dialog.setCancelable(true);
		}
		// Get layout
		headerLayout = (RelativeLayout) dialog.findViewById(R.id.lInfoPopupHeader);
		userInterface = (LinearLayout) dialog.findViewById(R.id.lInfoPopupUserInterface);
		// Popup text elements
		titleText = (TextView) dialog.findViewById(R.id.tInfoPopupTitle);
		msgText = (TextView) dialog.findViewById(R.id.tInfoPopupMsg);
		inputEdit = (EditText) dialog.findViewById(R.id.eInfoPopupInput);
		// Popup buttons
		doneBtn = (Button) dialog.findViewById(R.id.bInfoPopupOk);
		cancelBtn = (Button) dialog.findViewById(R.id.bInfoPopupCancel);
		titleProgress = (ProgressBar) dialog.findViewById(R.id.pInfoPopupTitleProgress);
		checkBox = (CheckBox) dialog.findViewById(R.id.cbInfoPopupCheckBox);
		checkBox.setSelected(true);
		if(showLoading) {
			titleProgress.setVisibility(View.VISIBLE);
		} else {
			titleProgress.setVisibility(View.GONE);
		}
		// Selecting the title lets it scroll when the layout gives it marquee ellipsizing; the
		// message gets the same treatment below.
		titleText.setSelected(true);
		// Set title text
		if(titleStr != null) {
			titleText.setText(titleStr);
		}
		// Header-only mode swaps in a header background drawn for a popup with no body, and hides
		// both the message and the button area.
		if(hideUI) {
			headerLayout.setBackgroundResource(R.drawable.def_popup_only_header_bg);
			msgText.setVisibility(View.GONE);
			userInterface.setVisibility(View.GONE);
			dialog.show();
		} else {
			headerLayout.setBackgroundResource(R.drawable.def_popup_header_bg);
			if(!pShowMsg) {
				msgText.setVisibility(View.GONE);
			}
			if(!pShowEdit) {
				inputEdit.setVisibility(View.GONE);
			} else {
				if(inputHint != null) {
					inputEdit.setHint(inputHint);
				}
				if(inputInitial != null) {
					inputEdit.setText(inputInitial);
				}
			}
			if(!pShowOk) {
				doneBtn.setVisibility(View.GONE);
			}
			if(!pShowCancel) {
				cancelBtn.setVisibility(View.GONE);
			}
			// The input type and the keyboard request are applied only after the dialog is shown,
			// so they act on the field of a visible window.
			dialog.show();
			if(pShowEdit) {
				if(inputType > 0) {
					inputEdit.setInputType(inputType);
				}
				if(inputRequestFocus && currentActivity instanceof FSBaseScene) {
					((FSBaseScene) currentActivity).showSoftKeyboard(inputEdit);
				}
			}
			msgText.setSelected(true);
			// Set description text
			if(msgStr != null) {
				msgText.setText(msgStr);
			}
			if(doneStr != null) {
				doneBtn.setText(doneStr);
			} else {
				doneBtn.setText(currentActivity.getResources().getString(R.string.defpopup_ok));
			}
			doneBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Input text is copied into the task only when the field is visible, which
					// happens only when pShowEdit was true; otherwise the task keeps any string it
					// already had. The keyboard is hidden only when a callback exists.
					if(doneRun != null) {
						if(doneRun instanceof FSParamTask) {
							if(inputEdit.getVisibility() == View.VISIBLE) {
								((FSParamTask) doneRun).setParamString(inputEdit.getText().toString());
							}
						}
						// Run done run
						doneRun.run();
						if(pShowEdit && currentActivity instanceof FSBaseScene) {
							((FSBaseScene) currentActivity).hideSoftKeyboard();
						}
					}
					// With canAutoDismiss false, the popup stays open after either button, and the
					// callback or caller has to call dismissPopup.
					if(canAutoDismiss) {
						dismissPopup();
					}
				}
			});
			if(cancelStr != null) {
				cancelBtn.setText(cancelStr);
			} else {
				cancelBtn.setText(currentActivity.getResources().getString(R.string.defpopup_cancel));
			}
			cancelBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Unlike done, cancel passes no input text to its task, even when it is an
					// FSParamTask.
					if(cancelRun != null) {
						// Run cancel run
						cancelRun.run();
						if(pShowEdit && currentActivity instanceof FSBaseScene) {
							((FSBaseScene) currentActivity).hideSoftKeyboard();
						}
					}
					if(canAutoDismiss) {
						dismissPopup();
					}
				}
			});
			// The checkbox's checked state is not changed here; a done task can read it through
			// getInfoPopup().getCheckBox().
			if(showCheckBox) {
				if(checkBoxText != null) {
					checkBox.setText(checkBoxText);
				}
				checkBox.setVisibility(View.VISIBLE);
			} else {
				checkBox.setVisibility(View.GONE);
			}
		}
		// Registration runs in both the hideUI and full paths, so each showPopup call adds the
		// popup once.
		if(addToInfoPopups && currentActivity instanceof FSBaseScene) {
			((FSBaseScene) currentActivity).addInfoPopup(this);
		}
	}
	/**
	 * Returns false before showPopup has been called and after the dialog is dismissed.
	 */
	public boolean popupIsShowing() {
		if(dialog != null) {
			return dialog.isShowing();
		} else {
			return false;
		}
	}
	/**
	 * Does nothing before showPopup; otherwise dismissing triggers the listener that removes the
	 * popup from the scene.
	 */
	public void dismissPopup() {
		if(dialog != null) {
			dialog.dismiss();
		}
	}
}
