/*
 * Language picker screen. On creation it asks, on Android 6.0 and later, to be exempted from
 * battery optimisation, then requests the permission group, logging any failure to the crash
 * report instead of crashing. Each button checks permissions and saves the local and API language
 * codes. It then sends the change to the server when a session exists, or opens the login screen
 * otherwise. The server reply arrives in UserUpdateLanguageCallback, which closes the progress
 * dialog and finishes in every case.
 */
package com.melsatec.shervon;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import com.androidquery.callback.AjaxStatus;
import com.melsatec.shervon.utils.PermissionsUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class ChooseLanguageActivity extends BaseActivity {

    @Override
    protected int getLayoutResourceId() {
        return R.layout.activity_choose_language;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Battery Optimisation - Fix Android Battery Optimization
        try {
            // The settings action exists only from API 23 (M), and the step is wrapped so that a
            // device without a handler logs the error rather than crashing.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                Intent intent = new Intent(android.provider.Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
                intent.setData(Uri.parse("package:" + getPackageName()));
                startActivity(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
            log.logFirebaseCrashReport("BATTERY_OPTIMIZATIONS", e.getMessage());
        }

        try {
            PermissionsUtil.requestPermissions(ChooseLanguageActivity.this, PermissionsUtil.PERMISSIONS_GROUP);
        } catch (Exception e) {
            e.printStackTrace();
            log.logFirebaseCrashReport("PermissionsUtil.PERMISSIONS_GROUP", e.getMessage());
        }
    }

    /**
     * Empty override: back does nothing here, so a language must be picked.
     */
    @Override
    public void onBackPressed() {
    }

    public void btn_englishOnClick(View v) {
        nextActivity(v, 0);
    }

    public void btn_chineseOnClick(View v) {
        nextActivity(v, 1);
    }

    private void nextActivity(View v, int i) {
        // When the check fails nothing is saved and the screen stays open.
        if (!PermissionsUtil.checkAndRequestPermissions(this, v)){
            return;
        }

        String languageCodeLocal, languageCodeApi; // languageCodeLocal for device locale language settings / languageCodeApi for api language setting

        // 1 picks Chinese ("zh" locally, "cn" for the api); any other value falls back to English.
        switch (i) {
            case 1: {
                languageCodeLocal = "zh";
                languageCodeApi = "cn";
                break;
            }
            default: {
                languageCodeLocal = "en";
                languageCodeApi = "en";
                break;
            }
        }

        // Saved before the login check because droidUserUpdateLanguage reloads from storage and
        // sends languageCodeApi from there.
        memory.saveString(key_languageCodeLocal, languageCodeLocal);
        memory.saveString(key_languageCodeApi, languageCodeApi);

        // The logged-in path finishes only in the callback, while the logged-out path opens login
        // and finishes at once.
        if (userIsLogin()) {
            // User is login but update language on server
            droidUserUpdateLanguage();
        } else {
            startActivity(new Intent(ChooseLanguageActivity.this, UserLoginActivity.class));
            finish();
        }
    }

    /**
     * droidUserUpdateLanguage names this method to AQuery, so its name and signature must not
     * change. Success and failure both end the screen, and failures reach only the crash log.
     */
    public void UserUpdateLanguageCallback(String url, JSONObject json, AjaxStatus status) {
        dialog.dismissProgressDialog();
        if (json != null) {
            try {
                if (json.getString("status").equals("success")) {

                } else {
                    log.logFirebaseCrashReport("droidUserUpdateLanguage - getUserLanguage", "" + json.toString());
                }
            } catch (JSONException e) {
                log.logFirebaseCrashReport("droidUserUpdateLanguage - getUserLanguage", "JSONException", status);
                e.printStackTrace();
            }
        } else {
            log.logFirebaseCrashReport("droidUserUpdateLanguage - getUserLanguage", "JSON null", status);
        }

        // Runs after an error as well as after success.
        finish();
    }
}
