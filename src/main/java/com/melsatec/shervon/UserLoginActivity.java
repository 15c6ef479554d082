/*
 * Runs phone-number sign-in. The user picks a country, types a number and accepts the terms, and a
 * signed sign_in request is sent before the app moves on to UserTacVerifyActivity. onCreate saves
 * the device's ANDROID_ID, preselects the country reported by re.getCountry and installs the
 * picker listener; the selected-country fields it fills are read by the click handlers and by
 * btn_okayOnClick. btn_okayOnClick normalises the number with libphonenumber, prefixes the dial
 * code and validates the result before droidRequestTacVerification sends it. onResume stops three
 * background services whenever this screen is shown.
 */
package com.melsatec.shervon;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber.PhoneNumber;
import com.melsatec.shervon.service.api_GetMessagesService;
import com.melsatec.shervon.service.api_IsLoginService;
import com.melsatec.shervon.service.api_StoredMessageService;
import com.mukesh.countrypicker.Country;
import com.mukesh.countrypicker.CountryPicker;
import com.mukesh.countrypicker.CountryPickerListener;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UserLoginActivity extends BaseActivity {

    LinearLayout ly_country;
    ImageView iv_country;
    TextView tv_country;
    CheckBox cb_tnc;

    EditText et_phone;
    TextInputLayout eti_phone;

    /**
     * Country code returned by re.getCountry; getCountryByName matches it against Country codes.
     */
    String detectCountry = "";

    /**
     * Selected-country state, written only by the picker listeners. An empty selectedCountryCode
     * means no country has been chosen yet, which makes the phone field and the okay button open
     * the picker.
     */
    String selectedCountryName = "";
    String selectedCountryCode = "";
    String selectedCountryDialCode = "";
    int selectedCountryFlag = 0;

    CountryPicker countryPicker;
    CountryPickerListener countryPickerListener;

    Animation animShake;

    @Override
    protected int getLayoutResourceId() {
        return R.layout.activity_user_login;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        animShake = AnimationUtils.loadAnimation(this, R.anim.shake);

        countryPicker = CountryPicker.newInstance("Select Country");

        ly_country = findViewById(R.id.ly_country);
        iv_country = findViewById(R.id.iv_country);
        tv_country = findViewById(R.id.tv_country);
        cb_tnc = findViewById(R.id.cb_tnc);

        eti_phone = findViewById(R.id.eti_phone);
        // The phone text is read through the EditText that the TextInputLayout wraps.
        et_phone = eti_phone.getEditText();

        eti_phone.setHint(" " + resources.getString(R.string.text_your_phone_number));

        ((TextView) findViewById(R.id.tv_tnc_agree)).setText(resources.getString(R.string.text_tnc_agree));

        ((Button) findViewById(R.id.btn_okay)).setText(resources.getString(R.string.text_okay));

        try {

            // Stores the ANDROID_ID under "android_id"; if reading it throws, an empty value is
            // stored instead and the error is logged.
            memory.saveString("android_id", Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID));

        } catch (Exception e) {
            e.printStackTrace();
            memory.saveString("android_id", "");
            log.logFirebaseCrashReport("ANDROID_ID not found", e.getMessage());
        }


        et_phone.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Tapping the number field opens the picker only while no country is chosen.
                if (re.isEmpty(selectedCountryCode)) {
                    countryPicker.show(getSupportFragmentManager(), "COUNTRY_PICKER");
                }
            }
        });

        // Used for the automatic preselection. Unlike the listener set below, it neither clears
        // the typed number nor dismisses the picker, because it is called directly rather than
        // from a shown picker.
        countryPickerListener = new CountryPickerListener() {
            @Override
            public void onSelectCountry(String name, String code, String dialCode, int flagDrawableResID) {

                selectedCountryName = name;
                selectedCountryCode = code;
                selectedCountryDialCode = dialCode;
                selectedCountryFlag = flagDrawableResID;

                iv_country.setImageResource(selectedCountryFlag);
                tv_country.setText(code);
            }
        };

        try {

            detectCountry = re.getCountry();

            // If the detected code matches no Country entry, getCountryByName returns null, the
            // chained call throws, and the catch below leaves the country unselected.
            if (!re.isEmpty(detectCountry)) {

                countryPickerListener.onSelectCountry(getCountryByName(detectCountry).getName(), getCountryByName(detectCountry).getCode(), getCountryByName(detectCountry).getDialCode(), getCountryByName(detectCountry).getFlag());

                countryPicker.setListener(countryPickerListener);

            }

        } catch (Exception e) {

            e.printStackTrace();

        }

        // Replaces any listener set above, so every manual choice also clears the typed number and
        // closes the picker.
        countryPicker.setListener(new CountryPickerListener() {
            @Override
            public void onSelectCountry(String name, String code, String dialCode, int flagDrawableResID) {

                selectedCountryName = name;
                selectedCountryCode = code;
                selectedCountryDialCode = dialCode;
                selectedCountryFlag = flagDrawableResID;

                iv_country.setImageResource(selectedCountryFlag);
                tv_country.setText(code);

                et_phone.setText("");


                countryPicker.dismiss();
            }
        });

        ly_country.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                countryPicker.show(getSupportFragmentManager(), "COUNTRY_PICKER");
            }
        });


        droidVersionChecking();

    }

    @Override
    protected void onResume() {
        super.onResume();

        // All three services are stopped each time the login screen comes to the front.
        stopService(new Intent(this, api_IsLoginService.class));

        stopService(new Intent(this, api_GetMessagesService.class));

        stopService(new Intent(this, api_StoredMessageService.class));

    }

    public void tv_tncOnClick(View view) {

        Intent intent = new Intent(UserLoginActivity.this, WebViewActivity.class);

        Bundle bundle = new Bundle();
        bundle.putString("url", getString(R.string.app_tnc_url));

        intent.putExtras(bundle);
        startActivity(intent);

    }

    public void btn_okayOnClick(View v) {

        // Without a country the number can't be parsed or prefixed, so the picker is shown and
        // nothing is sent.
        if (re.isEmpty(selectedCountryCode)) {
            countryPicker.show(getSupportFragmentManager(), "COUNTRY_PICKER");
            return;
        }

        // Example: with dial code "+60" and a typed number that parses to national number
        // 123456789, the dial code gives "+60123456789" and the second strip gives "60123456789".
        // If parsing fails, formatPhoneNumber returns an empty string, leaving only the dial code
        // digits to validate.
        String temp_phone = et_phone.getText().toString();

        temp_phone = temp_phone.replace("+", "");
        temp_phone = temp_phone.replace("-", "");
        temp_phone = temp_phone.replace(" ", "");

        String new_phone = formatPhoneNumber(selectedCountryCode, temp_phone);

        new_phone = selectedCountryDialCode + new_phone;

        new_phone = new_phone.replace("+", "");
        new_phone = new_phone.replace("-", "");
        new_phone = new_phone.replace(" ", "");

        // re.isTelephoneValid checks the full digit string, country code included; a failure
        // shakes the phone field and stops.
        if (!re.isTelephoneValid(new_phone)) {

            Toast.makeText(this, "" + resources.getString(R.string.text_phone_invalid), Toast.LENGTH_SHORT).show();

            eti_phone.startAnimation(animShake);

            return;

        }

        // Checked after the number, so an invalid number is reported before an unticked terms box.
        if (!cb_tnc.isChecked()) {

            Toast.makeText(this, "" + resources.getString(R.string.text_tnc_read), Toast.LENGTH_SHORT).show();

            findViewById(R.id.ly_tnc).startAnimation(animShake);

            return;

        }

        droidRequestTacVerification(new_phone);

    }

    /**
     * phone holds the dial code digits followed by the national number, as built in
     * btn_okayOnClick.
     */
    private void droidRequestTacVerification(final String phone) {

        // userLogout is called before the connection check, so it also runs when nothing is sent.
        userLogout();

        dialog.showProgressDialog("" + resources.getString(R.string.app_name),
                "" + resources.getString(R.string.text_app_loading));

        //api_sign_in
        if (ic.isConneting()) {

            loadLoadData();

            String url = re.DecodeBase64(getString(R.string.app_api)) + "api/sign_in";
            final String country_code = selectedCountryCode;
            final String country_dial_code = selectedCountryDialCode.replace("+", "");
            // Recovers the national number by dropping as many leading characters as the dial code
            // has digits; for example, "60123456789" with "60" gives "123456789". This depends on
            // phone starting with exactly those digits.
            final String phone_no = phone.substring(country_dial_code.length());
            final String device_id = UserLoginActivity.this.device_id;
            final String device_type = "Android";
            String timestamp = re.getUnixTime();
            String language = memory.loadString("languageCodeApi");

            Map<String, Object> params = new HashMap<>();
            params.put("language", language);
            params.put("app_id", getString(R.string.app_id));
            params.put("country_code", country_code);
            params.put("country_dial_code", country_dial_code);
            params.put("phone_no", phone_no);
            params.put("device_id", device_id);
            params.put("device_type", device_type);
            params.put("timestamp", timestamp);
            // MD5 over app id, country code, dial code, national number, device id, device type,
            // timestamp and secret key, concatenated in this order; any change to the fields or
            // their order changes the sign.
            params.put("sign", re.toMD5(getString(R.string.app_id) + country_code + country_dial_code + phone_no + device_id + device_type + timestamp + getString(R.string.app_secret_key)));

            aq.ajax(url, params, JSONObject.class, new AjaxCallback<JSONObject>() {
                @Override
                public void callback(String url, JSONObject json, AjaxStatus status) {

                    dialog.dismissProgressDialog();

                    if (json != null) {

                        String err_msg;

                        try {

                            if (json.getString("status").equals("success")) {

                                // On success the full number and country are saved and the login
                                // time is set anew before moving to verification. Finishing this
                                // screen keeps back from returning to it.
                                memory.saveString("mobile_no", phone);
                                memory.saveString("country_code", country_code);
                                memory.saveString("country_dial_code", country_dial_code);
                                memory.saveString("loginTimeStamp", re.getUnixTime());

                                startActivity(new Intent(UserLoginActivity.this, UserTacVerifyActivity.class));
                                finish();


                            } else if (json.getString("err_code").equals("3006")) {

                                // For err_code 3006 the user sees the text_phone_sms_sent message
                                // and the flow continues as on success, except that an existing
                                // loginTimeStamp is kept rather than reset.
                                Toast.makeText(UserLoginActivity.this,
                                        "" + resources.getString(R.string.text_phone_sms_sent), Toast.LENGTH_LONG).show();

                                memory.saveString("mobile_no", phone);
                                memory.saveString("country_code", country_code);
                                memory.saveString("country_dial_code", country_dial_code);
                                if (re.isEmpty(memory.loadString("loginTimeStamp"))) {
                                    memory.saveString("loginTimeStamp", re.getUnixTime());
                                }

                                startActivity(new Intent(UserLoginActivity.this, UserTacVerifyActivity.class));
                                finish();

                            } else if (json.getString("err_code").equals("1001")) {

                                // err_code 1001 gets the same feedback as a failed local
                                // validation: an invalid-number toast and a shake.
                                Toast.makeText(UserLoginActivity.this,
                                        "" + resources.getString(R.string.text_phone_invalid), Toast.LENGTH_SHORT).show();

                                eti_phone.startAnimation(animShake);

                            } else {

                                log.logFirebaseCrashReport("droidRequestTacVerification - sign_in", phone + " " + json.toString());

                                // Other errors show the server's errmsg with underscores turned
                                // into spaces. A missing err_code or errmsg makes getString throw
                                // JSONException, which is only logged.
                                err_msg = json.getString("errmsg").replace("_", " ");

                                dialog.showAlertDialog("" + resources.getString(R.string.app_name), err_msg, "" + resources.getString(R.string.text_okay));

                            }

                        } catch (JSONException e) {

                            log.logFirebaseCrashReport("droidRequestTacVerification - sign_in", "JSONException", status);

                            e.printStackTrace();
                        }

                    } else {

                        log.logFirebaseCrashReport("droidRequestTacVerification - sign_in", "JSON null", status);

                    }

                }
            });

        } else {

            Toast.makeText(this, "" + resources.getString(R.string.text_no_internet_access), Toast.LENGTH_SHORT).show();
            dialog.dismissProgressDialog();

        }

    }

    /**
     * Returns the national significant number as digits without the country code; a number that
     * libphonenumber cannot parse for the region yields an empty string.
     */
    private String formatPhoneNumber(String isoCode, String number) {
        PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
        try {
            PhoneNumber newPhone = phoneUtil.parse(number, isoCode);
            return newPhone.getNationalNumber() + "";
        } catch (NumberParseException e) {

        }
        return "";
    }

    /**
     * Matches the argument against each Country's code, not its name, and returns the first match
     * or null.
     */
    Country getCountryByName(String country) {

        for (Country c : Country.COUNTRIES) {
            if (country.equals(c.getCode())) {

                return c;

            }
        }
        return null;
    }

    @Override
    public void onBackPressed() {
        // Back on the login screen goes through the inherited doubleBackToExit instead of the
        // default back action.
        doubleBackToExit();
    }

}
