/*
 * Collects the TAC typed into a PasscodeView and posts it, signed, with mobile_no to
 * api/verify_tac. A countdown of 300 seconds from the stored login timestamp runs meanwhile. At
 * zero it hides the remaining-time label and shows ly_resendtac, whose links reopen
 * UserRequestTacActivity or call droidFeedbackForm. A success clears the stored timestamp, saves
 * the returned token and calls droidUserUpdateLanguage. UserUpdateLanguageCallback opens
 * HomeActivity whatever its response says. onResume sends the user to UserLoginActivity when
 * mobile_no is empty, and onDestroy cancels the timer.
 */
package com.melsatec.shervon;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.mhk.android.passcodeview.PasscodeView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UserTacVerifyActivity extends BaseActivity {

    /**
     * Memory key for the login time in seconds, stored as a string. droidCountDownTimer adds 300
     * to it to get the deadline, and a successful verification overwrites it with an empty string.
     */
    public static final String key_loginTimeStamp = "loginTimeStamp";
    /**
     * Stays null when the deadline had already passed in onCreate, which is why onDestroy checks
     * for null.
     */
    CountDownTimer countDownTimer;
    /**
     * Played on the passcode view after the server rejects a code.
     */
    Animation animShake;
    PasscodeView et_passcode;
    TextView tv_resendtac1, tv_resendtac2, tv_resendtac3, tv_resendtac4, tv_resendtac5, tv_resendtac6, tv_remainingtime;
    LinearLayout ly_resendtac;

    @Override
    protected int getLayoutResourceId() {
        return R.layout.activity_user_tac_verify;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        animShake = AnimationUtils.loadAnimation(this, R.anim.shake);

        ly_resendtac = findViewById(R.id.ly_resendtac);
        tv_resendtac1 = findViewById(R.id.tv_resendtac1);
        tv_resendtac2 = findViewById(R.id.tv_resendtac2);
        tv_resendtac3 = findViewById(R.id.tv_resendtac3);
        tv_resendtac4 = findViewById(R.id.tv_resendtac4);
        tv_resendtac5 = findViewById(R.id.tv_resendtac5);
        tv_resendtac6 = findViewById(R.id.tv_resendtac6);
        tv_remainingtime = findViewById(R.id.tv_remainingtime);
        et_passcode = findViewById(R.id.et_passcode);

        ((TextView) findViewById(R.id.tv_passcodeenter)).setText("" +
                resources.getString(R.string.text_passcode_enter));
        ((Button) findViewById(R.id.btn_cancel)).setText("" +
                resources.getString(R.string.text_cancel));

        tv_resendtac1.setText("" +
                resources.getString(R.string.text_resendtac1));
        tv_resendtac2.setText("" +
                resources.getString(R.string.text_resendtac2));
        tv_resendtac3.setText("" +
                resources.getString(R.string.text_resendtac3));

        tv_resendtac4.setText("" +
                resources.getString(R.string.text_resendtac4));
        tv_resendtac5.setText("" +
                resources.getString(R.string.text_resendtac5));
        tv_resendtac6.setText("" +
                resources.getString(R.string.text_resendtac6));

        // Underlining marks the two labels that get click listeners below.
        tv_resendtac3.setPaintFlags(tv_resendtac3.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        tv_resendtac6.setPaintFlags(tv_resendtac6.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        et_passcode.requestToShowKeyboard();
        et_passcode.setPasscodeEntryListener(new PasscodeView.PasscodeEntryListener() {
            @Override
            public void onPasscodeEntered(String passcode) {
                // The listener hands over the whole code, and each entry sends a request at once
                // with no local check.
                droidSendTacVerification(passcode);
            }
        });

        // Runs after the views are bound because both branches write to tv_remainingtime and
        // ly_resendtac. It is only called here, so returning from UserRequestTacActivity does not
        // recompute the deadline.
        droidCountDownTimer();

        tv_resendtac3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This screen is not finished here, so it reappears once UserRequestTacActivity
                // finishes.
                startActivity(new Intent(UserTacVerifyActivity.this, UserRequestTacActivity.class));
            }
        });

        tv_resendtac6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                droidFeedbackForm();
            }
        });
    }

    private void droidCountDownTimer(){

        final String _remainingTime = resources.getString(R.string.text_remaining_time);
        long unixSeconds = re.toLong(re.getUnixTime());
        // The deadline is the login time plus 300 seconds. For example, a stored 1000 with now at
        // 1100 gives 1300 - 1100 = 200 seconds left.
        long loginTimeStamp = re.toLong(memory.loadString(key_loginTimeStamp)) + 300;
        long leftSeconds = (loginTimeStamp - unixSeconds);

        // "< 1" covers a deadline that has passed or is exactly now: the resend links show at once
        // and no timer is created.
        if (leftSeconds < 1) {

            tv_remainingtime.setText(_remainingTime + " 00:00");
            tv_remainingtime.setVisibility(View.GONE);
            ly_resendtac.setVisibility(View.VISIBLE);

        } else {
            // Converts the remaining seconds to milliseconds and ticks once a second. For 200
            // seconds that is 200000 ms.
            countDownTimer = new CountDownTimer(leftSeconds * 1000, 1000) {

                public void onTick(long remainingTime) {
                    // Integer division drops the partial second, so 125400 ms becomes 125 s, shown
                    // as "02:05".
                    long seconds = remainingTime / 1000;
                    tv_remainingtime.setText(_remainingTime + String.format(" %02d:%02d",
                            seconds / 60, seconds % 60));
                }

                // Leaves the views in the same state as the already-expired branch above.
                public void onFinish() {
                    tv_remainingtime.setText(_remainingTime + " 00:00");
                    tv_remainingtime.setVisibility(View.GONE);
                    ly_resendtac.setVisibility(View.VISIBLE);
                }

            }.start();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Without a mobile number there is nothing to verify, so the user is sent back to login
        // and this screen is closed.
        if(re.isEmpty(mobile_no)){
            startActivity(new Intent(this, UserLoginActivity.class));
            finish();
        } else {

            // Asks for the keyboard again 200 ms after each resume, on top of the request made in
            // onCreate.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    et_passcode.requestToShowKeyboard();
                }
            }, 200);
        }
    }

    private void droidSendTacVerification(String passcode) {

        dialog.showProgressDialog("" + resources.getString(R.string.app_name), "" + resources.getString(R.string.text_app_loading));

        if (ic.isConneting()) {

            loadLoadData();

            String url = re.DecodeBase64(getString(R.string.app_api)) + "api/verify_tac";
            String timestamp = re.getUnixTime();

            Map<String, Object> params = new HashMap<String, Object>();
            params.put("language", memory.loadString("languageCodeApi"));
            params.put("app_id", getString(R.string.app_id));
            params.put("mobile_no", mobile_no);
            params.put("device_id", device_id);
            params.put("device_type","Android");
            params.put("tac", passcode);
            params.put("timestamp", timestamp);
            //sign=MD5(app_id+mobile_no+device_id+device_type+tac+timestamp+“app_secret_key”)
            params.put("sign", re.toMD5(getString(R.string.app_id) + mobile_no + device_id + "Android" + passcode + timestamp + getString(R.string.app_secret_key)));
            aq.ajax(url, params, JSONObject.class, new AjaxCallback<JSONObject>() {
                @Override
                public void callback(String url, JSONObject json, AjaxStatus status) {

                    // Dismissing first means no reply path leaves the progress dialog up.
                    dialog.dismissProgressDialog();

                    if (json != null) {

                        try {
                            if (json.getString("status").equals("success")) {

                                //remove login timestamp after login success
                                memory.saveString(key_loginTimeStamp, "");
                                // The timestamp is cleared before the token is read. A reply
                                // without data.token throws into the catch, which only logs, so
                                // the user stays here.
                                memory.saveString("user_token", json.getJSONObject("data").getString("token"));
                                droidUserUpdateLanguage();

                            } else {
                                Toast.makeText(UserTacVerifyActivity.this, ""  +
                                        resources.getString(R.string.text_passcode_error), Toast.LENGTH_SHORT).show();
                                // Clearing the field and shaking it lets the user type a fresh
                                // code, which fires the listener again.
                                et_passcode.clearText();
                                et_passcode.startAnimation(animShake);
                            }

                        } catch (JSONException e) {
                            log.logFirebaseCrashReport("droidSendTacVerification - verify_tac", "JSONException", status);
                            e.printStackTrace();
                        }
                    } else {
                        // A null reply is only logged, and the entered code stays in the field.
                        log.logFirebaseCrashReport("droidSendTacVerification - verify_tac", "JSON null", status);
                    }
                }
            });
        } else {
            Toast.makeText(UserTacVerifyActivity.this, "" + resources.getString(R.string.text_no_internet_access), Toast.LENGTH_SHORT).show();
            dialog.dismissProgressDialog();
        }
    }

    /**
     * HomeActivity is started before the reply is checked, so every outcome, even null JSON, ends
     * on the home screen. A non-success reply is only logged.
     */
    public void UserUpdateLanguageCallback(String url, JSONObject json, AjaxStatus status){

        dialog.dismissProgressDialog();
        startActivity(new Intent(this, HomeActivity.class));

        if (json != null) {
            try {
                if (!json.getString("status").equals("success")) {
                    log.logFirebaseCrashReport("droidUserUpdateLanguage - getUserLanguage", "" + json.toString());
                }

            } catch (JSONException e) {
                e.printStackTrace();
                log.logFirebaseCrashReport("droidUserUpdateLanguage - getUserLanguage", "JSONException", status);
            }
        } else {
            log.logFirebaseCrashReport("droidUserUpdateLanguage - getUserLanguage", "JSON null", status);
        }
        // Finishing removes this screen from the back stack once home is open.
        finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling stops further ticks from writing to the views of a destroyed activity.
        if (countDownTimer != null)
            countDownTimer.cancel();
    }

    /**
     * The empty body disables system back, so btn_cancel is the only way off this screen.
     */
    @Override
    public void onBackPressed() {

    }

    public void btn_cancelOnClick(View v) {
        // Logs out before opening the login screen, so cancelling starts the sign-in from scratch.
        userLogout();
        startActivity(new Intent(this, UserLoginActivity.class));
        finish();
    }
}
