/*
 * Lets the user pick how a TAC is sent for the number already in mobile_no: by SMS or by voice
 * call. Each button handler shows a progress dialog, builds a signed parameter map from the stored
 * country data, mobile_no and device_id, and posts it to an endpoint under the decoded app_api
 * base. It then handles the JSON reply in a callback that dismisses the dialog first. A successful
 * request finishes the activity, and failures are logged and mostly shown in an alert. System back
 * is swallowed, so the back button and a successful request are the only ways out.
 */
package com.melsatec.shervon;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UserRequestTacActivity extends BaseActivity {

    @Override
    protected int getLayoutResourceId() {
        return R.layout.activity_user_request_tac;
    }

    /**
     * Fills the prompt and the three button labels from resources strings at runtime, so they
     * replace whatever text the layout gives them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ((TextView) findViewById(R.id.tv_how_send_pin_code)).setText("" +
                resources.getString(R.string.text_how_send_pin_code));
        ((TextView) findViewById(R.id.btn_bysms)).setText("" +
                resources.getString(R.string.text_by_sms));
        ((TextView) findViewById(R.id.btn_byvoicecall)).setText("" +
                resources.getString(R.string.text_by_voice_call));
        ((Button) findViewById(R.id.btn_back)).setText("" +
                resources.getString(R.string.text_go_back));
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Requests an SMS TAC through api/sign_in. The progress dialog is shown before the
     * ic.isConneting() check, so both branches must dismiss it: the offline branch does so at
     * once, and the online branch does so inside the callback.
     */
    public void btn_smsOnClick(View view) {
        dialog.showProgressDialog("" + resources.getString(R.string.app_name), "" + resources.getString(R.string.text_app_loading));

        if (ic.isConneting()) {

            // loadLoadData() runs before mobile_no and device_id are read below.
            loadLoadData();

            String url = re.DecodeBase64(getString(R.string.app_api)) + "api/sign_in";
            String country_code = memory.loadString("country_code");
            String country_dial_code = memory.loadString("country_dial_code").replace("+","");
            // Strips the dial code by length only, without checking that mobile_no starts with it.
            // For example, mobile_no "60123456789" with a stored dial code "+60" gives "60", so
            // two characters are dropped and phone_no is "123456789". A mobile_no shorter than the
            // dial code makes substring throw.
            String phone_no = mobile_no.substring(country_dial_code.length());
            // The timestamp is read once and used both as a field and inside the sign string, so
            // the two always carry the same value.
            String timestamp = re.getUnixTime();

            // Every field except language also feeds the sign string below. A change to any signed
            // value must be made in both places, in the same order.
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("language", memory.loadString("languageCodeApi"));
            params.put("app_id", getString(R.string.app_id));
            params.put("country_code", country_code);
            params.put("country_dial_code", country_dial_code);
            params.put("phone_no", phone_no);
            params.put("device_id", device_id);
            params.put("device_type","Android");
            params.put("timestamp", timestamp);
            //sign=MD5(app_id+country_code+country_dial_code+phone_number+device_id+device_type+timestamp+“app_secret_key”)
            params.put("sign", re.toMD5(getString(R.string.app_id) + country_code + country_dial_code + phone_no + device_id + "Android" + timestamp + getString(R.string.app_secret_key)));
            aq.ajax(url, params, JSONObject.class, new AjaxCallback<JSONObject>() {
                @Override
                public void callback(String url, JSONObject json, AjaxStatus status) {

                    // Dismissing first means every path, including null JSON and a JSONException,
                    // leaves no dialog on screen.
                    dialog.dismissProgressDialog();

                    if (json != null) {

                        try {
                            // err_code is only read when status is not success. A reply that lacks
                            // status or err_code throws into the catch, which logs but shows the
                            // user nothing.
                            if (json.getString("status").equals("success")) {
                                finish();

                            } else if(json.getString("err_code").equals("3006")){
                                // Error 3006 is handled like a success apart from the toast: the
                                // user sees text_phone_sms_sent and the activity finishes.
                                Toast.makeText(UserRequestTacActivity.this, "" + resources.getString(R.string.text_phone_sms_sent), Toast.LENGTH_LONG).show();
                                finish();

                            } else if(json.getString("err_code").equals("1001")){
                                // For error 1001 the activity stays open behind the invalid-phone
                                // alert, so the user can go back and correct the number.
                                dialog.showAlertDialog("" + resources.getString(R.string.app_name), "" +
                                        resources.getString(R.string.text_phone_invalid), resources.getString(R.string.text_okay));

                            } else {
                                log.logFirebaseCrashReport("btn_smsOnClick - sign_in", mobile_no + " " + json.toString());
                                // Underscores in the server message become spaces, so
                                // "some_error_text" is shown as "some error text". A missing
                                // errmsg throws into the catch, and then no alert appears.
                                String errmsg = json.getString("errmsg").replace("_"," ");

                                dialog.showAlertDialog("" + resources.getString(R.string.app_name), errmsg,
                                        resources.getString(R.string.text_okay));
                            }

                        } catch (JSONException e) {
                            log.logFirebaseCrashReport("btn_smsOnClick - sign_in", "JSONException", status);
                            e.printStackTrace();
                        }
                    } else {
                        // A null reply is only logged. The user gets no message and stays on this
                        // screen with the dialog closed.
                        log.logFirebaseCrashReport("btn_smsOnClick - sign_in", "JSON null", status);
                    }
                }
            });

        } else {
            Toast.makeText(UserRequestTacActivity.this, "" + resources.getString(R.string.text_no_internet_access), Toast.LENGTH_SHORT).show();
            dialog.dismissProgressDialog();
        }
    }

    /**
     * Follows the same flow as btn_smsOnClick against the voice-call endpoint. The differences are
     * an extra app_version field and no special handling of error codes.
     */
    public void btn_voicecallOnClick(View view) {
        dialog.showProgressDialog("" + resources.getString(R.string.app_name), "" + resources.getString(R.string.text_app_loading));

        if (ic.isConneting()) {

            loadLoadData();

            String url = re.DecodeBase64(getString(R.string.app_api)) + "api/nexmo-voice-tac";
            String country_code = memory.loadString("country_code");
            String country_dial_code = memory.loadString("country_dial_code").replace("+","");
            String phone_no = mobile_no.substring(country_dial_code.length());
            String timestamp = re.getUnixTime();

            Map<String, Object> params = new HashMap<String, Object>();
            params.put("language", memory.loadString("languageCodeApi"));
            params.put("app_id", getString(R.string.app_id));
            params.put("country_code", country_code);
            params.put("country_dial_code", country_dial_code);
            params.put("phone_no", phone_no);
            params.put("device_id", device_id);
            params.put("device_type","Android");
            // app_version is sent but is not part of the sign string below.
            params.put("app_version", getString(R.string.app_version));
            params.put("timestamp", timestamp);
            //sign=MD5(app_id+country_code+country_dial_code+phone_number+device_id+device_type+timestamp+“app_secret_key”)
            params.put("sign", re.toMD5(getString(R.string.app_id) + country_code + country_dial_code + phone_no + device_id + "Android" + timestamp + getString(R.string.app_secret_key)));
            aq.ajax(url, params, JSONObject.class, new AjaxCallback<JSONObject>() {
                @Override
                public void callback(String url, JSONObject json, AjaxStatus status) {

                    dialog.dismissProgressDialog();

                    if (json != null) {

                        try {
                            // Every non-success reply, including 3006 or 1001, falls through to
                            // the errmsg alert.
                            if (json.getString("status").equals("success")) {
                                finish();

                            } else {
                                log.logFirebaseCrashReport("btn_voicecallOnClick - nexmo-voice-tac", mobile_no + " " + json.toString());
                                String errmsg = json.getString("errmsg").replace("_"," ");

                                dialog.showAlertDialog("" + resources.getString(R.string.app_name), errmsg,
                                        resources.getString(R.string.text_okay));
                            }

                        } catch (JSONException e) {
                            log.logFirebaseCrashReport("btn_voicecallOnClick - nexmo-voice-tac", "JSONException", status);
                            e.printStackTrace();
                        }
                    } else {
                        log.logFirebaseCrashReport("btn_voicecallOnClick - nexmo-voice-tac", "JSON null", status);
                    }
                }
            });

        } else {
            Toast.makeText(UserRequestTacActivity.this, "" + resources.getString(R.string.text_no_internet_access), Toast.LENGTH_SHORT).show();
            dialog.dismissProgressDialog();
        }
    }

    /**
     * Overrides the BaseActivity handler to just finish, with no request sent.
     */
    @Override
    public void btn_backOnClick(View v) {
        finish();
    }

    /**
     * The empty body swallows the system back button.
     */
    @Override
    public void onBackPressed() { }
}
