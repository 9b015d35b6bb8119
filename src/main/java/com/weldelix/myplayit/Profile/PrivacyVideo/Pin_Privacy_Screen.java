/*
 * Runs a four-digit PIN screen that either creates a PIN or checks the stored one before opening
 * Video_Privacy_Screen. Keypad taps fill four boxes in order and call submitPin when the last box
 * fills. isCreatingPin, isFirstEntry and firstPin carry the create-then-confirm state between
 * those calls. After a PIN is saved, showInfoDialog and showForgotQuestionDialog chain together to
 * record a day-and-month security answer in AppPreferences. That answer later lets "Forgot PIN?"
 * clear the PIN and send the screen back into creation mode through initViews.
 */
package com.weldelix.myplayit.Profile.PrivacyVideo;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.weldelix.myplayit.R;

import app.lock.AppPreferences;
import app.lock.ExitDialog;
import app.lock.ScreenSecurity;
import app.lock.TouchEffect;

/**
 * The activity is its own click listener, so every keypad key, clear, confirm, back and forgot
 * view is routed through the single onClick below by identity comparison.
 */
public class Pin_Privacy_Screen extends AppCompatActivity implements View.OnClickListener {
   public ImageView backButton, clearButton, correctButton;
   public TextView oneText, twoText, threeText, fourText, fiveText, sixText, sevenText, eightText, nineText, zeroText, labelText, forgetText;
   /**
    * These four boxes, in this order, hold one digit each. Their text is the only record of the
    * digits entered so far, and it is joined edit1..edit4 to form the PIN string.
    */
   public EditText edit1, edit2, edit3, edit4;
   /**
    * Chosen in initViews. True means submitPin runs the two-step create/confirm flow, and false
    * means it compares the input against AppPreferences.getPin().
    */
   public boolean isCreatingPin = false;
   /**
    * Holds the first entry between the two create steps. It is read only when isFirstEntry is
    * false, by which time the first step has set it.
    */
   public String firstPin;
   /**
    * True while waiting for the first of the two creation entries. submitPin flips it to false
    * after a complete first entry and back to true on any complete confirm attempt, whether it
    * matches or not.
    */
   public boolean isFirstEntry = true;
   /**
    * Taken from the launching intent's "ScreenType" extra. The value "VideoPrivacy" forces
    * creation mode and makes the dialog exits call onBackPressed instead of opening
    * Video_Privacy_Screen.
    */
   public String screenType;
   /**
    * Loaded once per initViews call and shared by every box, so several boxes can play the same
    * shake at once on a mismatch.
    */
   private Animation shakeAnimation;
   /**
    * These are labels only, shown by the day picker for values 1..31. The saved answer uses the
    * picker's integer, so a displayed "05" is stored as "5".
    */
   private final String[] dayValues = {"01", "02", "03", "04", "05", "06", "07", "08", "09", "10", "11", "12", "13", "14", "15", "16", "17", "18", "19", "20", "21", "22", "23", "24", "25", "26", "27", "28", "29", "30", "31"};
   /**
    * The month picker shows these for values 1..12. Its value minus one indexes this array, so
    * value 3 gives "Mar", and that label text becomes part of the stored answer.
    */
   private final String[] monthValues = {"Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec"};
   /**
    * Immersive flags applied to each dialog's decor view, so the bottom-sheet dialogs open without
    * bringing back the status and navigation bars.
    */
   public final int systemUiFlags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
         View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
         | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
         View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN |
         View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);

      // Applied before setContentView so the window setting is in place before any content is
      // drawn.
      ScreenSecurity.apply(this);
      setContentView(R.layout.pro_activity_pin_privacy_screen);
      screenType = getIntent().getStringExtra("ScreenType");
      initViews();
   }

   /**
    * Binds views, sets the label and forgot text from the current preferences, and picks the mode.
    * It is called again after a PIN reset or security setup to re-read preferences. Repeat calls
    * re-bind the same views and replace their listeners, so they do not stack up, and they also
    * reload the shake animation.
    */
   private void initViews() {
      backButton = (ImageView) findViewById(R.id.img_back);
      labelText = (TextView) findViewById(R.id.txt_label);
      oneText = (TextView) findViewById(R.id.txt_one);
      twoText = (TextView) findViewById(R.id.txt_two);
      threeText = (TextView) findViewById(R.id.txt_three);
      fourText = (TextView) findViewById(R.id.txt_four);
      fiveText = (TextView) findViewById(R.id.txt_five);
      sixText = (TextView) findViewById(R.id.txt_six);
      sevenText = (TextView) findViewById(R.id.txt_saven);
      eightText = (TextView) findViewById(R.id.txt_eight);
      nineText = (TextView) findViewById(R.id.txt_nine);
      zeroText = (TextView) findViewById(R.id.txt_zero);
      forgetText = (TextView) findViewById(R.id.txt_forget);
      // No answer has been saved yet, so the link offers setup instead of recovery, and onClick
      // picks the matching "Forgot_SetUP" or "forgot" flow by the same test.
      if (AppPreferences.getSecurityAnswer().isEmpty()) {
         forgetText.setText("Security Question SetUp.");
      } else {
         forgetText.setText("Forgot PIN?");
      }
      clearButton = (ImageView) findViewById(R.id.img_clear);
      correctButton = (ImageView) findViewById(R.id.img_correct);

      edit1 = (EditText) findViewById(R.id.edit_one);
      edit2 = (EditText) findViewById(R.id.edit_two);
      edit3 = (EditText) findViewById(R.id.edit_three);
      edit4 = (EditText) findViewById(R.id.edit_four);

      // This is the default label for verify mode. The else branch below overwrites it when
      // creating.
      labelText.setText("Enter PIN");

      // Verify mode runs only when a PIN is stored and the caller is not "VideoPrivacy". For
      // example, an empty stored PIN, or ScreenType "VideoPrivacy" even with a PIN saved, both
      // lead to creation mode with the forgot link hidden.
      if (!AppPreferences.getPin().isEmpty() && !screenType.equals("VideoPrivacy")) {
         forgetText.setVisibility(View.VISIBLE);
         isCreatingPin = false;
      } else {
         forgetText.setVisibility(View.GONE);
         isCreatingPin = true;
         labelText.setText("Create PIN to protect your privacy folder");
      }

      shakeAnimation = AnimationUtils.loadAnimation(Pin_Privacy_Screen.this, R.anim.right_to_left);

      backButton.setOnClickListener(this);
      oneText.setOnClickListener(this);
      twoText.setOnClickListener(this);
      threeText.setOnClickListener(this);
      fourText.setOnClickListener(this);
      fiveText.setOnClickListener(this);
      sixText.setOnClickListener(this);
      sevenText.setOnClickListener(this);
      eightText.setOnClickListener(this);
      nineText.setOnClickListener(this);
      zeroText.setOnClickListener(this);

      clearButton.setOnClickListener(this);
      correctButton.setOnClickListener(this);
      forgetText.setOnClickListener(this);

      // Gives every tappable view the same pressed-alpha feedback in one call, covering the
      // keypad, clear, confirm, back and forgot views.
      TouchEffect.attach(
            backButton,
            oneText, twoText, threeText, fourText, fiveText,
            sixText, sevenText, eightText, nineText, zeroText,
            clearButton, correctButton, forgetText
      ).setPressAlpha(0, 0.75f);
   }

   /**
    * Validates that all four boxes are filled, and otherwise shakes the first empty one and
    * returns. It is reached either from the tenth-digit tap that fills edit4 or from the confirm
    * button, so it may run with partial input.
    */
   private void submitPin() {
      if (isCreatingPin) {
         // Step one of creation. A complete entry is stashed in firstPin and the boxes are emptied
         // for the confirm step, and nothing is saved yet.
         if (isFirstEntry) {
            // The checks run in box order, so with "1","2" entered only edit3 shakes and the later
            // boxes are not reported.
            if (edit1.getText().toString().isEmpty()) {
               edit1.startAnimation(shakeAnimation);
            } else if (edit2.getText().toString().isEmpty()) {
               edit2.startAnimation(shakeAnimation);
            } else if (edit3.getText().toString().isEmpty()) {
               edit3.startAnimation(shakeAnimation);
            } else if (edit4.getText().toString().isEmpty()) {
               edit4.startAnimation(shakeAnimation);
            } else {
               isFirstEntry = false;
               // Joins the four single-character texts, for example "4","0","7","1" becomes
               // "4071".
               firstPin = edit1.getText().toString() + edit2.getText().toString() + edit3.getText().toString() + edit4.getText().toString();
               labelText.setText("Confirm PIN");
               edit1.setText("");
               edit2.setText("");
               edit3.setText("");
               edit4.setText("");
            }
         } else {
            if (edit1.getText().toString().isEmpty()) {
               edit1.startAnimation(shakeAnimation);
            } else if (edit2.getText().toString().isEmpty()) {
               edit2.startAnimation(shakeAnimation);
            } else if (edit3.getText().toString().isEmpty()) {
               edit3.startAnimation(shakeAnimation);
            } else if (edit4.getText().toString().isEmpty()) {
               edit4.startAnimation(shakeAnimation);
            } else {
               // Reset before comparing, so that both a match and a mismatch leave the next
               // submission treated as a fresh first entry.
               isFirstEntry = true;
               String confirmPin = edit1.getText().toString() + edit2.getText().toString() + edit3.getText().toString() + edit4.getText().toString();
               // A match saves the PIN and opens the info dialog with type "PIN", which offers to
               // continue into the security question setup.
               if (firstPin.equals(confirmPin)) {
                  AppPreferences.setPin(firstPin);
                  Toast.makeText(Pin_Privacy_Screen.this, "Confirm PIN!", Toast.LENGTH_SHORT).show();
                  showInfoDialog("PIN", confirmPin, "");
               } else {
                  // On a mismatch the whole creation restarts: firstPin is cleared, the label
                  // returns to the create prompt and every box is emptied.
                  edit1.startAnimation(shakeAnimation);
                  edit2.startAnimation(shakeAnimation);
                  edit3.startAnimation(shakeAnimation);
                  edit4.startAnimation(shakeAnimation);
                  Toast.makeText(Pin_Privacy_Screen.this, "Confirm PIN wrong!", Toast.LENGTH_SHORT).show();
                  firstPin = "";
                  labelText.setText("Create PIN to protect your privacy folder");
                  edit1.setText("");
                  edit2.setText("");
                  edit3.setText("");
                  edit4.setText("");
               }
            }
         }
      } else {
         // Verify mode uses the same first-empty-box check before comparing against the stored
         // PIN.
         if (edit1.getText().toString().isEmpty()) {
            edit1.startAnimation(shakeAnimation);
         } else if (edit2.getText().toString().isEmpty()) {
            edit2.startAnimation(shakeAnimation);
         } else if (edit3.getText().toString().isEmpty()) {
            edit3.startAnimation(shakeAnimation);
         } else if (edit4.getText().toString().isEmpty()) {
            edit4.startAnimation(shakeAnimation);
         } else {
            String entered = edit1.getText().toString() + edit2.getText().toString() + edit3.getText().toString() + edit4.getText().toString();
            // This is an exact string comparison with the saved value, so "0123" matches only
            // "0123".
            if (AppPreferences.getPin().equals(entered)) {

               // On a match the app goes through ExitDialog.confirm, whose callback opens
               // Video_Privacy_Screen and finishes this activity so back does not return to the
               // PIN pad.
               ExitDialog.confirm(
                     Pin_Privacy_Screen.this,
                     new ExitDialog.ExitCallback() {
                        @Override
                        public void onResult(boolean isYes) {
                           Intent intent = new Intent(
                                 Pin_Privacy_Screen.this,
                                 Video_Privacy_Screen.class
                           );
                           startActivity(intent);
                           finish();
                        }
                     }
               );

            } else {
               // Re-marks the first box as the next to fill, since the last digit tap had turned
               // edit4's marker off, and then the boxes are emptied for a new try.
               edit1.setBackground(getResources().getDrawable(R.drawable.ro_sec_color_pink));
               edit1.startAnimation(shakeAnimation);
               edit2.startAnimation(shakeAnimation);
               edit3.startAnimation(shakeAnimation);
               edit4.startAnimation(shakeAnimation);
               Toast.makeText(Pin_Privacy_Screen.this, "Wrong PIN", Toast.LENGTH_SHORT).show();
               edit1.setText("");
               edit2.setText("");
               edit3.setText("");
               edit4.setText("");
            }
         }
      }
   }

   /**
    * The single instance is kept in a field so that a second call can dismiss a still-showing
    * earlier dialog before building a new one.
    */
   public Dialog infoDialog;

   /**
    * Shows a bottom sheet with the PIN and optional answer text. The type decides the layout and
    * button actions. "PIN" comes after creation and leads to question setup. "Security" and
    * "Forgot_SetUP" come after an answer is saved, and "Forgot_SetUP" returns to initViews.
    */
   private void showInfoDialog(final String type, String PIN, String Security) {
      if (infoDialog != null && infoDialog.isShowing()) {
         infoDialog.dismiss();
      }

      infoDialog = new Dialog(Pin_Privacy_Screen.this);

      // The flags go on the dialog's own decor view, because a Dialog has a separate window that
      // does not inherit the activity's immersive state.
      infoDialog.getWindow().getDecorView().setSystemUiVisibility(systemUiFlags);
      infoDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

      View view = infoDialog.getLayoutInflater().inflate(R.layout.dialog_security_info, null);
      infoDialog.setContentView(view);
      infoDialog.getWindow().setGravity(Gravity.BOTTOM);
      infoDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
      infoDialog.getWindow().getAttributes().windowAnimations = R.style.ExitDialogAnimation;
      // Both back and outside taps are disabled, so the only ways out are the OK and Not Now
      // buttons, each of which decides the next screen.
      infoDialog.setCancelable(false);
      infoDialog.setCanceledOnTouchOutside(false);

      TextView txtPIN = infoDialog.findViewById(R.id.txt_D_PIN);
      TextView txtInfo = infoDialog.findViewById(R.id.txt_info);
      TextView txtSecurity = infoDialog.findViewById(R.id.txt_D_Security);
      TextView txtNotNow = infoDialog.findViewById(R.id.txt_not_now);
      TextView txtOK = infoDialog.findViewById(R.id.txt_ok);
      LinearLayout securityLayout = infoDialog.findViewById(R.id.lnr_Security_D);

      txtPIN.setText(PIN);
      txtSecurity.setText(Security);

      // Only the "PIN" type shows the explanatory text and the Not Now button and hides the answer
      // row. Every other type shows the saved answer with a single OK.
      if (type.equals("PIN")) {
         txtInfo.setVisibility(View.VISIBLE);
         securityLayout.setVisibility(View.GONE);
         txtNotNow.setVisibility(View.VISIBLE);
         txtOK.setText("SetUP");
      } else {
         txtInfo.setVisibility(View.GONE);
         securityLayout.setVisibility(View.VISIBLE);
         txtNotNow.setVisibility(View.GONE);
         txtOK.setText("OK");
      }

      txtOK.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            infoDialog.dismiss();
            // Dismiss happens first, then the type routes the flow. "PIN" continues to question
            // setup as a first-time "SetUP". "Forgot_SetUP" re-runs initViews so the forgot link
            // text reflects the new answer. "Security" leaves the screen.
            if (type.equals("PIN")) {
               openSecurityQuestion("SetUP");
            } else if (type.equals("Forgot_SetUP")) {
               initViews();
            } else {
               // For the "Security" type, a "VideoPrivacy" caller goes back through onBackPressed.
               // Any other caller is sent on to Video_Privacy_Screen after ExitDialog.confirm.
               if (screenType.equals("VideoPrivacy")) {
                  onBackPressed();
               } else {
                  ExitDialog.confirm(
                        Pin_Privacy_Screen.this,
                        new ExitDialog.ExitCallback() {
                           @Override
                           public void onResult(boolean isYes) {
                              Intent intent = new Intent(
                                    Pin_Privacy_Screen.this,
                                    Video_Privacy_Screen.class
                              );
                              startActivity(intent);
                              finish();
                           }
                        }
                  );
               }

            }
         }
      });

      // Not Now is visible only for the "PIN" type given the setup above, but the handler still
      // tests for "Forgot_SetUP" and simply closes the dialog in that case.
      txtNotNow.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            infoDialog.dismiss();
            if (type.equals("Forgot_SetUP")) {
               return;
            } else {
               ExitDialog.confirm(
                     Pin_Privacy_Screen.this,
                     new ExitDialog.ExitCallback() {
                        @Override
                        public void onResult(boolean isYes) {
                           Intent intent = new Intent(
                                 Pin_Privacy_Screen.this,
                                 Video_Privacy_Screen.class
                           );
                           startActivity(intent);
                           finish();
                        }
                     }
               );
            }
         }
      });

      infoDialog.show();
   }

   /**
    * Runs ExitDialog.confirm first and opens the question dialog from its callback. The same type
    * string is passed through, either "SetUP", "Forgot_SetUP" or "forgot".
    */
   private void openSecurityQuestion(String type) {
      ExitDialog.confirm(
              Pin_Privacy_Screen.this,
              new ExitDialog.ExitCallback() {
                 @Override
                 public void onResult(boolean isYes) {
                    showForgotQuestionDialog(type);
                 }
              }
      );
   }

   /**
    * Like infoDialog, it is held in a field so that a repeat call can close an earlier instance
    * first.
    */
   public Dialog forgotDialog;

   /**
    * Builds a day and month picker dialog. With "forgot" it checks the picked date against the
    * saved answer. With "SetUP" or "Forgot_SetUP" it saves the date as the new answer and reports
    * it through showInfoDialog.
    */
   private void showForgotQuestionDialog(final String type) {
      if (forgotDialog != null && forgotDialog.isShowing()) {
         forgotDialog.dismiss();
      }

      forgotDialog = new Dialog(Pin_Privacy_Screen.this);

      forgotDialog.getWindow().getDecorView().setSystemUiVisibility(systemUiFlags);
      forgotDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

      View view = forgotDialog.getLayoutInflater().inflate(R.layout.dialog_forgot_que, null);
      forgotDialog.setContentView(view);
      forgotDialog.getWindow().setGravity(Gravity.BOTTOM);
      forgotDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
      forgotDialog.getWindow().getAttributes().windowAnimations = R.style.ExitDialogAnimation;
      forgotDialog.setCancelable(false);
      forgotDialog.setCanceledOnTouchOutside(false);

      ImageView backButton = forgotDialog.findViewById(R.id.img_back);
      TextView txtDone = forgotDialog.findViewById(R.id.txt_confirm);
      TextView txtCancel = forgotDialog.findViewById(R.id.txt_cancel);

      // The layout ids read hour and minute, but in this code they hold the day (1..31) and month
      // (1..12).
      NumberPicker dayPicker = forgotDialog.findViewById(R.id.hour_picker);
      NumberPicker monthPicker = forgotDialog.findViewById(R.id.minute_picker);

      // The maximum is set before the minimum, and both ranges match the displayed-value arrays'
      // lengths, 31 and 12. NumberPicker requires that length when displayed values are set.
      dayPicker.setMaxValue(31);
      dayPicker.setMinValue(1);

      monthPicker.setMaxValue(12);
      monthPicker.setMinValue(1);

      // Wrapping is off, so scrolling stops at 31 and Dec instead of cycling back to 01 and Jan.
      monthPicker.setWrapSelectorWheel(false);
      dayPicker.setWrapSelectorWheel(false);

      dayPicker.setDisplayedValues(dayValues);
      monthPicker.setDisplayedValues(monthValues);

      // Back and Cancel behave the same. They always dismiss, but they navigate away only during
      // "SetUP". For the "forgot" or "Forgot_SetUP" types they just close and leave the PIN pad as
      // it is.
      backButton.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            forgotDialog.dismiss();
            if (type.equals("SetUP")) {
               if (screenType.equals("VideoPrivacy")) {
                  onBackPressed();
               } else {
                  ExitDialog.confirm(
                        Pin_Privacy_Screen.this,
                        new ExitDialog.ExitCallback() {
                           @Override
                           public void onResult(boolean isYes) {
                              Intent intent = new Intent(
                                    Pin_Privacy_Screen.this,
                                    Video_Privacy_Screen.class
                              );
                              startActivity(intent);
                              finish();
                           }
                        }
                  );
               }
            }
         }
      });

      // Same routing as the back arrow above: a "VideoPrivacy" caller goes back, and any other
      // caller is sent to Video_Privacy_Screen.
      txtCancel.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            forgotDialog.dismiss();
            if (type.equals("SetUP")) {
               if (screenType.equals("VideoPrivacy")) {
                  onBackPressed();
               } else {
                  ExitDialog.confirm(
                        Pin_Privacy_Screen.this,
                        new ExitDialog.ExitCallback() {
                           @Override
                           public void onResult(boolean isYes) {
                              Intent intent = new Intent(
                                    Pin_Privacy_Screen.this,
                                    Video_Privacy_Screen.class
                              );
                              startActivity(intent);
                              finish();
                           }
                        }
                  );
               }
            }
         }
      });

      txtDone.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            // The day is taken from the integer, not from dayValues, so picking 5 gives "5" rather
            // than "05".
            String day = String.valueOf(dayPicker.getValue());
            // Picker values start at 1, so subtracting one maps value 12 to index 11, which is
            // "Dec".
            String month = String.valueOf(monthValues[monthPicker.getValue() - 1]);

            if (type.equals("forgot")) {
               // A recovery attempt with no answer saved only closes the dialog with an error
               // toast and leaves the PIN unchanged.
               if (AppPreferences.getSecurityAnswer().isEmpty()) {
                  forgotDialog.dismiss();
                  Toast.makeText(Pin_Privacy_Screen.this, "Something went wrong!", Toast.LENGTH_SHORT).show();
               } else {
                  // The answer is the day digits followed directly by the month label. For
                  // example, day 9 and month 2 give "9Feb", which must equal the saved string
                  // exactly.
                  String data = day + month;
                  if (AppPreferences.getSecurityAnswer().equals(data)) {
                     forgotDialog.dismiss();
                     // A correct answer erases the stored PIN. The initViews call that follows
                     // then sees an empty PIN and switches to creation mode, so the user sets a
                     // new PIN on the same screen.
                     AppPreferences.setPin("");
                     initViews();
                     Toast.makeText(Pin_Privacy_Screen.this, "Your answer right!", Toast.LENGTH_SHORT).show();
                  } else {
                     // A wrong answer keeps the dialog open so the user can pick another date.
                     Toast.makeText(Pin_Privacy_Screen.this, "Your answer wrong!", Toast.LENGTH_SHORT).show();
                  }
               }
            } else {
               // In setup, the same "9Feb"-style string is saved, while showData formats it for
               // display as "9 - Feb". Saving happens before the dialog is dismissed and the
               // summary is shown.
               String data = day + month;
               String showData = day + " - " + month;
               AppPreferences.setSecurityAnswer(data);
               forgotDialog.dismiss();
               // The type is forwarded so that the info dialog's OK knows whether to refresh this
               // screen ("Forgot_SetUP") or leave it ("Security").
               if (type.equals("Forgot_SetUP")) {
                  showInfoDialog("Forgot_SetUP", AppPreferences.getPin(), showData);
               } else {
                  showInfoDialog("Security", AppPreferences.getPin(), showData);
               }
               Toast.makeText(Pin_Privacy_Screen.this, "Save Your Answer!", Toast.LENGTH_SHORT).show();
            }
         }
      });

      forgotDialog.show();
   }

   /**
    * Re-running initViews re-reads the stored PIN and answer, so the mode and forgot text match
    * whatever the returning screen changed. It applies only to request code 1 with RESULT_OK.
    */
   @Override
   public void onActivityResult(int requestCode, int resultCode, Intent data) {
      super.onActivityResult(requestCode, resultCode, data);

      if (requestCode == 1 && resultCode == RESULT_OK) {
         initViews();
      }
   }

   /**
    * System back and the on-screen back arrow both go through ExitDialog.show, whose callback
    * finishes this activity.
    */
   @Override
   public void onBackPressed() {
      ExitDialog.show(this, new ExitDialog.ExitCallback() {
         @Override
         public void onResult(boolean isYes) {
            finish(); // exit activity
         }
      });
   }

   /**
    * Each digit key writes its digit into the first empty box, turns that box's marker off and
    * marks the next box. For example, after "3","8" a tap on 5 fills edit3 and marks edit4.
    */
   @Override
   public void onClick(View v) {
      if (v == backButton) {
         onBackPressed();
      } else if (v == oneText) {
         // For every key, a tap with all four boxes full matches no branch and is ignored, so the
         // PIN can never exceed four digits.
         if (edit1.getText().toString().isEmpty()) {
            edit1.setText("1");
            edit1.setBackground(getResources().getDrawable(R.drawable.ro_sec_color));
            edit2.setBackground(getResources().getDrawable(R.drawable.ro_sec_color_pink));
         } else if (edit2.getText().toString().isEmpty()) {
            edit2.setText("1");
            edit2.setBackground(getResources().getDrawable(R.drawable.ro_sec_color));
            edit3.setBackground(getResources().getDrawable(R.drawable.ro_sec_color_pink));
         } else if (edit3.getText().toString().isEmpty()) {
            edit3.setText("1");
            edit3.setBackground(getResources().getDrawable(R.drawable.ro_sec_color));
            edit4.setBackground(getResources().getDrawable(R.drawable.ro_sec_color_pink));
         } else if (edit4.getText().toString().isEmpty()) {
            // Filling the fourth box submits at once, so a four-digit entry needs no confirm tap,
            // and submitPin always sees all boxes full on this path.
            edit4.setBackground(getResources().getDrawable(R.drawable.ro_sec_color));
            edit4.setText("1");
            submitPin();
         }
      } else if (v == twoText) {
         if (edit1.getText().toString().isEmpty()) {
            edit1.setText("2");
            edit1.setBackground(getResources().getDrawable(R.drawable.ro_sec_color));
            edit2.setBackground(getResources().getDrawable(R.drawable.ro_sec_color_pink));
         } else if (edit2.getText().toString().isEmpty()) {
            edit2.setText("2");
            edit2.setBackground(getResources().getDrawable(R.drawable.ro_sec_color));
            edit3.setBackground(getResources().getDrawable(R.drawable.ro_sec_color_pink));
         } else if (edit3.getText().toString().isEmpty()) {
            edit3.setText("2");
            edit3.setBackground(getResources().getDrawable(R.drawable.ro_sec_color));
            edit4.setBackground(getResources().getDrawable(R.drawable.ro_sec_color_pink));
         } else if (edit4.getText().toString().isEmpty()) {
            edit4.setBackground(getResources().getDrawable(R.drawable.ro_sec_color));
            edit4.setText("2");
            submitPin();
         }
      } else if (v == threeText) {
         if (edit1.getText().toString().isEmpty()) {
            edit1.setText("3");
            edit1.setBackground(getResources().getDrawable(R.drawable.ro_sec_color));
            edit2.setBackground(getResources().getDrawable(R.drawable.ro_sec_color_pink));
         } else if (edit2.getText().toString().isEmpty()) {
            edit2.setText("3");
            edit2.setBackground(getResources().getDrawable(R.drawable.ro_sec_color));
            edit3.setBackground(getResources().getDrawable(R.drawable.ro_sec_color_pink));
         } else if (edit3.getText().toString().isEmpty()) {
            edit3.setText("3");
            edit3.setBackground(getResources().getDrawable(R.drawable.ro_sec_color));
            edit4.setBackground(getResources().getDrawable(R.drawable.ro_sec_color_pink));
         } else if (edit4.getText().toString().isEmpty()) {
            edit4.setBackground(getResources().getDrawable(R.drawable.ro_sec_color));
            edit4.setText("3");
            submitPin();
         }
      } else if (v == fourText) {
         if (edit1.getText().toString().isEmpty()) {
            edit1.setText("4");
            edit1.setBackground(getResources().getDrawable(R.drawable.ro_sec_color));
            edit2.setBackground(getResources().getDrawable(R.drawable.ro_sec_color_pink));
         } else if (edit2.getText().toString().isEmpty()) {
            edit2.setText("4");
            edit2.setBackground(getResources().getDrawable(R.drawable.ro_sec_color));
            edit3.setBackground(getResources().getDrawable(R.drawable.ro_sec_color_pink));
         } else if (edit3.getText().toString().isEmpty()) {
            edit3.setText("4");
            edit3.setBackground(getResources().getDrawable(R.drawable.ro_sec_color));
            edit4.setBackground(getResources().getDrawable(R.drawable.ro_sec_color_pink));
         } else if (edit4.getText().toString().isEmpty()) {
            edit4.setText("4");
            edit4.setBackground(getResources().getDrawable(R.drawable.ro_sec_color));
            submitPin();
         }
      } else if (v == fiveText) {
         if (edit1.getText().toString().isEmpty()) {
            edit1.setText("5");
            edit1.setBackground(getResources().getDrawable(R.drawable.ro_sec_color));
            edit2.setBackground(getResources().getDrawable(R.drawable.ro_sec_color_pink));
         } else if (edit2.getText().toString().isEmpty()) {
            edit2.setText("5");
            edit2.setBackground(getResources().getDrawable(R.drawable.ro_sec_color));
            edit3.setBackground(getResources().getDrawable(R.drawable.ro_sec_color_pink));
         } else if (edit3.getText().toString().isEmpty()) {
            edit3.setText("5");
            edit3.setBackground(getResources().getDrawable(R.drawable.ro_sec_color));
            edit4.setBackground(getResources().getDrawable(R.drawable.ro_sec_color_pink));
         } else if (edit4.getText().toString().isEmpty()) {
            edit4.setText("5");
            edit4.setBackground(getResources().getDrawable(R.drawable.ro_sec_color));
            submitPin();
         }
      } else if (v == sixText) {
         if (edit1.getText().toString().isEmpty()) {
            edit1.setText("6");
            edit1.setBackground(getResources().getDrawable(R.drawable.ro_sec_color));
            edit2.setBackground(getResources().getDrawable(R.drawable.ro_sec_color_pink));
         } else if (edit2.getText().toString().isEmpty()) {
            edit2.setText("6");
            edit2.setBackground(getResources().getDrawable(R.drawable.ro_sec_color));
            edit3.setBackground(getResources().getDrawable(R.drawable.ro_sec_color_pink));
         } else if (edit3.getText().toString().isEmpty()) {
            edit3.setText("6");
            edit3.setBackground(getResources().getDrawable(R.drawable.ro_sec_color));
            edit4.setBackground(getResources().getDrawable(R.drawable.ro_sec_color_pink));
         } else if (edit4.getText().toString().isEmpty()) {
            edit4.setText("6");
            edit4.setBackground(getResources().getDrawable(R.drawable.ro_sec_color));
            submitPin();
         }
      } else if (v == sevenText) {
         if (edit1.getText().toString().isEmpty()) {
            edit1.setText("7");
            edit1.setBackground(getResources().getDrawable(R.drawable.ro_sec_color));
            edit2.setBackground(getResources().getDrawable(R.drawable.ro_sec_color_pink));
         } else if (edit2.getText().toString().isEmpty()) {
            edit2.setText("7");
            edit2.setBackground(getResources().getDrawable(R.drawable.ro_sec_color));
            edit3.setBackground(getResources().getDrawable(R.drawable.ro_sec_color_pink));
         } else if (edit3.getText().toString().isEmpty()) {
            edit3.setText("7");
            edit3.setBackground(getResources().getDrawable(R.drawable.ro_sec_color));
            edit4.setBackground(getResources().getDrawable(R.drawable.ro_sec_color_pink));
         } else if (edit4.getText().toString().isEmpty()) {
            edit4.setText("7");
            edit4.setBackground(getResources().getDrawable(R.drawable.ro_sec_color));
            submitPin();
         }
      } else if (v == eightText) {
         if (edit1.getText().toString().isEmpty()) {
            edit1.setText("8");
            edit1.setBackground(getResources().getDrawable(R.drawable.ro_sec_color));
            edit2.setBackground(getResources().getDrawable(R.drawable.ro_sec_color_pink));
         } else if (edit2.getText().toString().isEmpty()) {
            edit2.setText("8");
            edit2.setBackground(getResources().getDrawable(R.drawable.ro_sec_color));
            edit3.setBackground(getResources().getDrawable(R.drawable.ro_sec_color_pink));
         } else if (edit3.getText().toString().isEmpty()) {
            edit3.setText("8");
            edit3.setBackground(getResources().getDrawable(R.drawable.ro_sec_color));
            edit4.setBackground(getResources().getDrawable(R.drawable.ro_sec_color_pink));
         } else if (edit4.getText().toString().isEmpty()) {
            edit4.setText("8");
            edit4.setBackground(getResources().getDrawable(R.drawable.ro_sec_color));
            submitPin();
         }
      } else if (v == nineText) {
         if (edit1.getText().toString().isEmpty()) {
            edit1.setText("9");
            edit1.setBackground(getResources().getDrawable(R.drawable.ro_sec_color));
            edit2.setBackground(getResources().getDrawable(R.drawable.ro_sec_color_pink));
         } else if (edit2.getText().toString().isEmpty()) {
            edit2.setText("9");
            edit2.setBackground(getResources().getDrawable(R.drawable.ro_sec_color));
            edit3.setBackground(getResources().getDrawable(R.drawable.ro_sec_color_pink));
         } else if (edit3.getText().toString().isEmpty()) {
            edit3.setText("9");
            edit3.setBackground(getResources().getDrawable(R.drawable.ro_sec_color));
            edit4.setBackground(getResources().getDrawable(R.drawable.ro_sec_color_pink));
         } else if (edit4.getText().toString().isEmpty()) {
            edit4.setBackground(getResources().getDrawable(R.drawable.ro_sec_color));
            edit4.setText("9");
            submitPin();
         }
      } else if (v == zeroText) {
         if (edit1.getText().toString().isEmpty()) {
            edit1.setText("0");
            edit1.setBackground(getResources().getDrawable(R.drawable.ro_sec_color));
            edit2.setBackground(getResources().getDrawable(R.drawable.ro_sec_color_pink));
         } else if (edit2.getText().toString().isEmpty()) {
            edit2.setText("0");
            edit2.setBackground(getResources().getDrawable(R.drawable.ro_sec_color));
            edit3.setBackground(getResources().getDrawable(R.drawable.ro_sec_color_pink));
         } else if (edit3.getText().toString().isEmpty()) {
            edit3.setText("0");
            edit3.setBackground(getResources().getDrawable(R.drawable.ro_sec_color));
            edit4.setBackground(getResources().getDrawable(R.drawable.ro_sec_color_pink));
         } else if (edit4.getText().toString().isEmpty()) {
            edit4.setText("0");
            edit4.setBackground(getResources().getDrawable(R.drawable.ro_sec_color));
            submitPin();
         }
      } else if (v == clearButton) {
         if (!edit4.getText().toString().isEmpty()) {
            edit4.setBackground(getResources().getDrawable(R.drawable.ro_sec_color_pink));
            edit4.setText("");
         } else if (!edit3.getText().toString().isEmpty()) {
            edit4.setBackground(getResources().getDrawable(R.drawable.ro_sec_color));
            edit3.setBackground(getResources().getDrawable(R.drawable.ro_sec_color_pink));
            edit3.setText("");
         } else if (!edit2.getText().toString().isEmpty()) {
            edit3.setBackground(getResources().getDrawable(R.drawable.ro_sec_color));
            edit2.setBackground(getResources().getDrawable(R.drawable.ro_sec_color_pink));
            edit2.setText("");
         } else {
            edit2.setBackground(getResources().getDrawable(R.drawable.ro_sec_color));
            edit1.setBackground(getResources().getDrawable(R.drawable.ro_sec_color_pink));
            edit1.setText("");
         }
      } else if (v == correctButton) {
         submitPin();
      } else if (v == forgetText) {
         if (AppPreferences.getSecurityAnswer().isEmpty()) {
            openSecurityQuestion("Forgot_SetUP");
         } else {
            openSecurityQuestion("forgot");
         }
      }
   }
}
