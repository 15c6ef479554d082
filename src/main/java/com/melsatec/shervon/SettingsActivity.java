/*
 * Runs the settings screen, which links to language choice, the terms page and feedback, shows the
 * phone number and app version, and signs the user out after confirmation. onCreate wires the
 * click handlers once. onResume re-applies every label from resources each time the screen comes
 * to the front, including after the language screen closes. It also compares the built-in version
 * with the latest version saved in memory, and when the saved one is higher it shows the update
 * hint and makes the version row open the store. Logout goes through a confirm dialog to
 * droidUserLogout, which posts a signed sign_out request, then calls userLogout and closes the
 * screen once the reply arrives.
 */
package com.melsatec.shervon;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.melsatec.shervon.utils.Obj_Dialog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingsActivity extends BaseActivity {
    /**
     * Kept as fields because onResume changes their right-hand drawable and visibility on every
     * resume.
     */
    TextView tv_settings_version, tv_settings_version_update;

    @Override
    protected int getLayoutResourceId() {
        return R.layout.activity_settings;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        tv_settings_version_update = findViewById(R.id.tv_settings_version_update);
        tv_settings_version = findViewById(R.id.tv_settings_version);

        findViewById(R.id.ly_settings_language).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(SettingsActivity.this, SettingsLanguageActivity.class));
            }
        });

        findViewById(R.id.tv_settings_tnc).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(SettingsActivity.this, WebViewActivity.class);
                Bundle bundle = new Bundle();
                // WebViewActivity reads the page to open from the "url" extra; the login screen
                // uses the same key for its terms link.
                bundle.putString("url", getString(R.string.app_tnc_url));
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });

        findViewById(R.id.tv_settings_feedback).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                droidFeedbackForm();
            }
        });

        findViewById(R.id.tv_settings_logout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                // Button 1 is the logout button and button 2 is cancel; cancel and the third
                // button run empty handlers, so only button 1 leads to droidUserLogout.
                dialog.showAlertDialog2("" + resources.getString(R.string.text_logout),

                        ""
                                + resources.getString(R.string.text_logout_confirm),
                        "" + resources.getString(R.string.text_logout), "" + resources.getString(R.string.text_cancel),
                        new Obj_Dialog.ButtonOnClick() {
                            @Override
                            public void onClickButton1() {
                                droidUserLogout();
                            }

                            @Override
                            public void onClickButton2() {

                            }

                            @Override
                            public void onClickButton3() {

                            }
                        });
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Read in onResume rather than onCreate, so a latest version saved after this screen first
        // opened is picked up when it returns to the front.
        final String new_version = "" + getString(R.string.app_version);
        final String latest_version = "" + memory.loadString("app_latest_version");

        float faNewVersion, faLatestVersion;

        // Versions are compared as floats. For example, installed "1.2" against saved "1.3" gives
        // 1.2 < 1.3 and shows the update hint. A value whose parsing throws is treated as 0 here.
        try {
            faNewVersion = re.toFloat(new_version);
        } catch (Exception e) {
            faNewVersion = 0;
            e.printStackTrace();
        }

        try {
            faLatestVersion = re.toFloat(latest_version);
        } catch (Exception e) {
            faLatestVersion = 0;
            e.printStackTrace();
        }

        ((TextView) findViewById(R.id.tv_title)).setText(resources.getString(R.string.text_settings));

        ((TextView) findViewById(R.id.btn_back)).setText(resources.getString(R.string.text_back));

        ((TextView) findViewById(R.id.tv_settings_phone_title)).setText(resources.getString(R.string.text_phone));
        ((TextView) findViewById(R.id.tv_settings_phone)).setText("   " + mobile_no);

        ((TextView) findViewById(R.id.tv_settings_settings)).setText(resources.getString(R.string.text_settings));

        ((TextView) findViewById(R.id.tv_settings_language_title)).setText(resources.getString(R.string.text_language));
        ((TextView) findViewById(R.id.tv_settings_language)).setText(resources.getString(R.string.text_language_selected) + " ");

        ((TextView) findViewById(R.id.tv_settings_version_title)).setText(resources.getString(R.string.text_app_version));
        ((TextView) findViewById(R.id.tv_settings_version_update)).setText(resources.getString(R.string.text_app_new_version));
        ((TextView) findViewById(R.id.tv_settings_version)).setText(new_version + " ");

        ((TextView) findViewById(R.id.tv_settings_tnc)).setText(resources.getString(R.string.text_tnc));

        ((TextView) findViewById(R.id.tv_settings_feedback)).setText(resources.getString(R.string.text_feedback_us));

        ((TextView) findViewById(R.id.tv_settings_logout)).setText(resources.getString(R.string.text_logout));

        // Only an installed version strictly below the saved latest shows the chevron, the
        // new-version text and the store link; equal versions count as up to date.
        if (faNewVersion < faLatestVersion) {

            tv_settings_version.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_chevron_right_black_16dp, 0);

            tv_settings_version_update.setVisibility(View.VISIBLE);


            findViewById(R.id.ly_settings_version).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    droidAppGooglePlayStore();

                }
            });

        } else {

            // Removes the chevron. INVISIBLE below, rather than GONE, keeps the update text's
            // space in the layout.
            tv_settings_version.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

            tv_settings_version_update.setVisibility(View.INVISIBLE);

        }

    }

    /**
     * Shows a progress dialog, then posts the sign_out request. Without a connection it only
     * dismisses the dialog, so no logout takes place and the screen stays open.
     */
    private void droidUserLogout() {

        dialog.showProgressDialog("" + resources.getString(R.string.app_name), "" + resources.getString(R.string.text_logout) + "...");

        if (ic.isConneting()) {

            String url = re.DecodeBase64(getString(R.string.app_api)) + "api/sign_out";
            String timestamp = re.getUnixTime();
            String language = memory.loadString("languageCodeApi");

            Map<String, Object> params = new HashMap<>();
            params.put("language", language);
            params.put("app_id", getString(R.string.app_id));
            params.put("mobile_no", mobile_no);
            params.put("device_id", device_id);
            params.put("token", user_token);
            params.put("timestamp", timestamp);
            // The sign is the MD5 of app id, mobile number, device id, timestamp and secret key,
            // concatenated in that order; changing the fields or their order changes the sign
            // value.
            params.put("sign", re.toMD5(getString(R.string.app_id) + mobile_no + device_id + timestamp + getString(R.string.app_secret_key)));

            aq.ajax(url, params, JSONObject.class, new AjaxCallback<JSONObject>() {
                @Override
                public void callback(String url, JSONObject json, AjaxStatus status) {

                    // userLogout runs before the reply is checked, so the local logout happens
                    // even when the reply is null, malformed or not "success"; those cases are
                    // only reported to the crash log.
                    dialog.dismissProgressDialog();

                    userLogout();


                    if (json != null) {

                        try {

                            if (!json.getString("status").equals("success")) {

                                log.logFirebaseCrashReport("droidUserLogout - sign_out", "" + json.toString());

                            }

                        } catch (JSONException e) {

                            log.logFirebaseCrashReport("droidUserLogout - sign_out", "JSONException", status);

                            e.printStackTrace();
                        }

                    } else {

                        log.logFirebaseCrashReport("droidUserLogout - sign_out", "JSON null", status);

                    }

                    // The screen closes whatever the reply was, including after any failure has
                    // been logged.
                    finish();

                }
            });

        } else {

            dialog.dismissProgressDialog();

        }

    }

}
