/*
 * Shows an EPG alarm message in the infopopup layout. The message is built from the "userNames",
 * "itemJSON" and "title" extras. onCreate takes these extras from the saved state if there is one,
 * otherwise from the launching intent, and keeps them in the extras field. onSaveInstanceState
 * writes that field back, so a recreated activity rebuilds the same text. The title, message,
 * button texts and display flags are read once, while onCreate builds the views. The done and
 * cancel runnables and canAutoDismiss are read only when a button is clicked, so they can still be
 * changed after onCreate.
 */
package tv.fuso.fuso;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import tv.fuso.fuso.popup.FSInfoPopup;
import tv.fuso.fuso.type.epg.FSEPGSearchItem;
import tv.fuso.fuso.util.FSTime;
import tv.fuso.fuso.util.epg.FSEPGProgramAlarmTable;

/* Clase NotificationActivity con todos los elementos para generar notificaciones
 */
public class NotificationActivity extends Activity {
  private RelativeLayout headerLayout = null;
  private LinearLayout userInterface = null;
  private TextView titleText = null;
  private TextView msgText = null;
  private EditText inputEdit = null;
  private Button doneBtn = null;
  private Button cancelBtn = null;
  private ProgressBar titleProgress = null;
  private CheckBox checkBox = null;

  /**
   * Runs when the ok button is pressed, before the activity may close. If it is an
   * FSInfoPopup.FSParamTask and the input box is visible, it first receives the typed text.
   */
  private Runnable doneRun = null;
  private Runnable cancelRun = null;

  private String titleStr = null;
  private String msgStr = null;
  private String doneStr = null;
  private String cancelStr = null;

  private boolean showLoading = false;
  private boolean hideUI = false; // Oculta los botones y el texto y solo muestra el titulo
  /**
   * When true, either button finishes the activity after its runnable has run; when false, the
   * activity stays open.
   */
  private boolean canAutoDismiss = true;
  private boolean isFullInput = false;
  private boolean inputRequestFocus = false;
  private int inputType = -1;
  private String inputHint = null;
  private String inputInitial = null;
  private boolean addToInfoPopups = true;

  /**
   * Read only when hideUI is false. When true, the checkbox is made visible and takes checkBoxText
   * if that is not null.
   */
  private boolean showCheckBox = false;
  private String checkBoxText = null;


  /**
   * Returns null until onCreate has looked up the view.
   */
  public CheckBox getCheckBox(){
    return this.checkBox;
  }

  public String getCheckBoxText(){
    return this.checkBoxText;
  }

  public void setCheckBoxText(String checkBoxText){
    this.checkBoxText = checkBoxText;
  }

  public boolean getShowCheckBox(){
    return this.showCheckBox;
  }

  public void setShowCheckBox(boolean showCheckBox){
    this.showCheckBox = showCheckBox;
  }

  public boolean getAddToInfoPopups(){
    return this.addToInfoPopups;
  }

  public void setAddToInfoPopups(boolean addToInfoPopups){
    this.addToInfoPopups = addToInfoPopups;
  }

  public String getInputInitial(){
    return this.inputInitial;
  }

  public void setInputInitial(String pInputInitial){
    this.inputInitial = pInputInitial;
  }

  public String getInputHint(){
    return this.inputHint;
  }

  public void setInputHint(String pInputHint){
    this.inputHint = pInputHint;
  }

  public boolean getFullInput(){
    return this.isFullInput;
  }

  public void setFullInput(boolean pFullInput){
    this.isFullInput = pFullInput;
  }

  public int getInputType(){
    return this.inputType;
  }

  public void setInputType(int pInputType){
    this.inputType = pInputType;
  }

  public boolean getInputRequestFocus(){
    return this.inputRequestFocus;
  }

  public void setInputRequestFocus(boolean pInputRequestFocus){
    this.inputRequestFocus = pInputRequestFocus;
  }

  public boolean isCanAutoDismiss(){
    return this.canAutoDismiss;
  }

  public void setCanAutoDismiss(boolean canAutoDismiss){
    this.canAutoDismiss = canAutoDismiss;
  }

  public void setHideUI(boolean pHide){
    hideUI = pHide;
  }

  public boolean getHideUI(){
    return hideUI;
  }

  public void setDone(Runnable pDone){
    doneRun = pDone;
  }

  public void setCancel(Runnable pCancel){
    cancelRun = pCancel;
  }

  public void setDoneBtnText(String pText){
    doneStr = pText;
  }

  public void setCancelBtnText(String pText){
    cancelStr = pText;
  }

  public void setTitleText(String pText){
    titleStr = pText;
  }

  public void setMsgText(String pText){
    msgStr = pText;
  }

  public void setShowProgress(boolean pShow){
    showLoading = pShow;
  }

  // Cambia el texto del titulo de esta notificacion
  public void changeTitleText(String pText){
    if(pText != null){
      titleText.setText(pText);
    }
  }

  @Override
  protected void onResume(){
    super.onResume();
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    // Saving the extras lets onCreate read userNames, itemJSON and title from savedInstanceState
    // when the activity is recreated.
    outState.putAll(extras);
    super.onSaveInstanceState(outState);
  }

  /**
   * Holds the alarm data for the activity's lifetime. onCreate assigns it as a copy of either the
   * saved state or the intent's extras.
   */
  Bundle extras = null;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    Log.i("fuso", "NotificationActivity.onCreate() - Started");
    super.onCreate(savedInstanceState);

    // Obtenemos centralizado los extras de nuestro aviso EPG
    String tUsers = "?";
    String tTitle = "?";
    FSEPGSearchItem tItem = null;

    // The saved state is checked first, so a recreated activity uses the data saved by
    // onSaveInstanceState instead of asking the intent again.
    if (savedInstanceState != null) {
      extras = new Bundle(savedInstanceState);
    } else {
      extras = new Bundle(getIntent().getExtras());
    }

    if(extras != null){
      // A key missing from the bundle gives null, which replaces the "?" placeholder.
      tUsers = extras.getString("userNames");
      String tItemJSON = extras.getString("itemJSON");
      tTitle = extras.getString("title");
      // Parses the stored JSON back into a search item that holds the channel and the program.
      // When the result is null, every detail below keeps its "?".
      tItem = FSEPGProgramAlarmTable.createItemFromJSON(tItemJSON);
    }

    String tChannel = "?";
    String tStart = "?";
    String tProgramTitle = "?";

    // Each detail falls back to "?" when its source value is null or empty. The start date is
    // formatted with the system's date format.
    if(tItem != null){
      // Obtenemos el nombre del canal
      if(tItem.getChannel().getName() != null && !tItem.getChannel().getName().isEmpty()){
        tChannel = tItem.getChannel().getName();
      }

      // Obtenemos la fecha formateada con el formato indicado en el sistema
      if(tItem.getProgram().getStartDate() != null){
        tStart = FSTime.getFormatedTime(this, tItem.getProgram().getStartDate(), false);
      }

      // Obtenemos el titulo del programa
      if(tItem.getProgram().getTitle() != null && !tItem.getProgram().getTitle().isEmpty()){
        tProgramTitle = tItem.getProgram().getTitle();
      }

      // Obtenemos la descripcion del programa
      if(tItem.getProgram().getDescription() != null && !tItem.getProgram().getDescription().isEmpty()){
        String tDesc = tItem.getProgram().getDescription();
      } else {
        // Si no hay descripcion (null), marcamos que no la hay :P
        String tDesc = getString(R.string.epgalarm_activity_nodesc);
      }
    }

    // These setters only store the strings in titleStr and msgStr. The stored strings are applied
    // to the views further down, after setContentView. For example, with users "u1", channel "C1"
    // and no start date, the message reads: pre text, "u1" in quotes, post text, then the channel
    // label with C1, then the start label with "?", then the program title label. Each part is
    // separated by a blank line.
    setTitleText(tTitle);
    setMsgText(getString(R.string.epgalarm_activity_msg_pre) + " \"" + tUsers + "\" " + getString(R.string.epgalarm_activity_msg_post) + "\n\n" +
      getString(R.string.epgalarm_activity_channel) + " " + tChannel + "\n\n" + getString(R.string.epgalarm_activity_start) + " " + tStart + "\n\n" +
      getString(R.string.epgalarm_activity_programtitle) + " " + tProgramTitle + "\n\n");

    // These local flags fix the layout for alarms: the message and the ok button are shown and
    // cancel is hidden. The input box is hidden separately below.
    boolean pShowMsg = true;
    boolean pShowOk = true;
    boolean pShowCancel = false;

    // The layout must be set before any findViewById call; otherwise every lookup returns null.
    setContentView(R.layout.infopopup);

    // Generamos las referencias a los controles
    headerLayout = (RelativeLayout)findViewById(R.id.lInfoPopupHeader);
    userInterface = (LinearLayout)findViewById(R.id.lInfoPopupUserInterface);
    titleText = (TextView)findViewById(R.id.tInfoPopupTitle);
    msgText = (TextView)findViewById(R.id.tInfoPopupMsg);
    inputEdit = (EditText)findViewById(R.id.eInfoPopupInput);
    doneBtn = (Button)findViewById(R.id.bInfoPopupOk);
    cancelBtn = (Button)findViewById(R.id.bInfoPopupCancel);
    titleProgress = (ProgressBar)findViewById(R.id.pInfoPopupTitleProgress);
    checkBox = (CheckBox)findViewById(R.id.cbInfoPopupCheckBox);

    checkBox.setSelected(true);

    // Animacion de carga / espera
    if(showLoading){
      titleProgress.setVisibility(View.VISIBLE);
    } else {
      titleProgress.setVisibility(View.GONE);
    }

    // Cargamos en el titulo si no es null
    titleText.setSelected(true);
    if(titleStr != null){
      titleText.setText(titleStr);
    }

    // With hideUI the header switches to its header-only background and the message and button
    // area are hidden. No click listeners are attached in that case.
    if(hideUI){
      headerLayout.setBackgroundResource(R.drawable.def_popup_only_header_bg);
      msgText.setVisibility(View.GONE);
      userInterface.setVisibility(View.GONE);
    } else {
      headerLayout.setBackgroundResource(R.drawable.def_popup_header_bg);
      if(!pShowMsg){
        msgText.setVisibility(View.GONE);
      }

      inputEdit.setVisibility(View.GONE);

      if(!pShowOk){
        doneBtn.setVisibility(View.GONE);
      }

      if(!pShowCancel){
        cancelBtn.setVisibility(View.GONE);
      }

      msgText.setSelected(true);
      if(msgStr != null){
        msgText.setText(msgStr);
      }

      // Asignamos el texto del boton de ok si no es null
      if(doneStr != null){
        doneBtn.setText(doneStr);
      } else {
        doneBtn.setText(getString(R.string.defpopup_ok));
      }

      // Asociamoa la accion del elemento
      doneBtn.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          if(doneRun != null){
            // The input text is passed to the task only while the input box is visible, so the
            // task has the user's entry before it runs.
            if(doneRun instanceof FSInfoPopup.FSParamTask && inputEdit.getVisibility() == View.VISIBLE){
              ((FSInfoPopup.FSParamTask)doneRun).setParamString(inputEdit.getText().toString());
            }

            doneRun.run();
          }

          // canAutoDismiss defaults to true, so a click normally closes the activity right after
          // the runnable.
          if(canAutoDismiss){
            finish();
          }
        }
      });

      // Asignamos el texto del boton de cancel si no es null
      if(cancelStr != null){
        cancelBtn.setText(cancelStr);
      } else {
        cancelBtn.setText(getString(R.string.defpopup_cancel));
      }

      // Asociamoa la accion del elemento
      cancelBtn.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          if(cancelRun != null){
            cancelRun.run();
          }

          if(canAutoDismiss){
            finish();
          }
        }
      });

      // Asociar el checkbox si tengo seteado el flag
      if(showCheckBox){
        if(checkBoxText != null){
          checkBox.setText(checkBoxText);
        }

        checkBox.setVisibility(View.VISIBLE);
      } else {
        checkBox.setVisibility(View.GONE);
      }
    }
  }

  /**
   * ACTION_OUTSIDE is delivered only if the window is set to watch touches outside its bounds.
   */
  @Override
  public boolean onTouchEvent(MotionEvent event) {
    // Touches outside the activity are consumed without closing it.
    if (MotionEvent.ACTION_OUTSIDE == event.getAction()) {
      return true;
    }

    // Delegate everything else to Activity.
    return super.onTouchEvent(event);
  }

  /**
   * Uses the focused view's window token to close the keyboard, and does nothing when no view has
   * focus.
   */
  public void hideSoftKeyboard() {
    if(getCurrentFocus()!=null) {
      InputMethodManager inputMethodManager = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
      inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
    }
  }

  /**
   * Focus is requested first because the input method shows for the focused view. SHOW_IMPLICIT
   * marks the request as implicit, so the system may decline to show the keyboard.
   */
  public void showSoftKeyboard(View view) {
    InputMethodManager inputMethodManager = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
    view.requestFocus();
    inputMethodManager.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
  }
}
