/*
 * Lets the user pick English or Chinese and stores the choice. The lang field holds the pending
 * choice: onResume sets it from the saved API language code, the two rows change it through
 * selectedLanguage, and only the save button writes it to memory. On save the two stored codes
 * differ for Chinese ("zh" locally, "cn" for the API), and then droidUserUpdateLanguage is called.
 * UserUpdateLanguageCallback logs any unsuccessful reply and closes the screen.
 */
package com.melsatec.shervon;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.androidquery.callback.AjaxStatus;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingsLanguageActivity extends BaseActivity {

    TextView tv_language_english, tv_language_chinese;

    /**
     * 0 means English and 1 means Chinese; any other value leaves both rows unchecked and saves
     * "en".
     */
    int lang = 0;

    @Override
    protected int getLayoutResourceId() {
        return R.layout.activity_settings_language;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        tv_language_english = findViewById(R.id.tv_language_english);
        tv_language_chinese = findViewById(R.id.tv_language_chinese);

        tv_language_english.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectedLanguage(0);
            }
        });

        tv_language_chinese.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectedLanguage(1);
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();

        ((TextView) findViewById(R.id.btn_back)).setText(resources.getString(R.string.text_back));
        ((TextView) findViewById(R.id.tv_title)).setText(resources.getString(R.string.text_language));
        ((TextView) findViewById(R.id.btn_save)).setText(resources.getString(R.string.text_save));

        // Only "cn" selects Chinese; any other saved value shows English as the current choice.
        if (memory.loadString("languageCodeApi").equals("cn")) {

            selectedLanguage(1);

        } else {

            selectedLanguage(0);

        }


    }

    private void selectedLanguage(int langCode) {

        lang = langCode;

        // Both checkmarks are cleared first, so at most one row shows a check after the switch.
        tv_language_english.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        tv_language_chinese.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

        switch (lang) {
            case 0: //English

                tv_language_english.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_check_black_16dp, 0);

                break;

            case 1: //中文

                tv_language_chinese.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_check_black_16dp, 0);

                break;

        }

    }

    public void btn_saveOnClick(View v) {


        // These defaults make an out-of-range lang save English.
        String languageCodeLocal = "en", languageCodeApi = "en";
        switch (lang) {
            case 0: //English

                languageCodeLocal = "en";
                languageCodeApi = "en";

                break;
            case 1: //中文

                languageCodeLocal = "zh";
                languageCodeApi = "cn";

                break;

        }

        // Saved before droidUserUpdateLanguage runs, and nothing here reverts them, so the stored
        // choice stands even if the server update fails.
        memory.saveString("languageCodeLocal", languageCodeLocal);
        memory.saveString("languageCodeApi", languageCodeApi);

        droidUserUpdateLanguage();

    }

    /**
     * Handles the server reply. A null reply, a parse error or a status other than "success" is
     * only logged, and the screen finishes in every case.
     */
    public void UserUpdateLanguageCallback(String url, JSONObject json, AjaxStatus status) {

        dialog.dismissProgressDialog();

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

        finish();

    }

}
