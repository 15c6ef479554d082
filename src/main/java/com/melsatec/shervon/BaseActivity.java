/*
 * Base for the app's screens. onCreate inflates the subclass's layout, builds the shared helpers
 * and copies the stored language and session values into fields, and onResume copies them again so
 * changes made on another screen are picked up. Login state comes only from whether the stored
 * mobile number and token are non-empty, and logout blanks them and stops background services.
 * Most of the service methods scan the running services by class name and start their service,
 * with a status id, only when no match is found. The version and language requests post a
 * parameter map signed with an MD5 of the app id, some request values, the timestamp and the app
 * secret key.
 */
package com.melsatec.shervon;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.melsatec.shervon.service.api_GetMessagesService;
import com.melsatec.shervon.service.api_IsLoginService;
import com.melsatec.shervon.service.api_StoredMessageService;
import com.melsatec.shervon.service.api_TicketListService;
import com.melsatec.shervon.utils.LocaleHelper;
import com.melsatec.shervon.utils.Obj_DateTimePicker;
import com.melsatec.shervon.utils.Obj_Dialog;
import com.melsatec.shervon.utils.Obj_InternetConnection;
import com.melsatec.shervon.utils.Obj_Log;
import com.melsatec.shervon.utils.Obj_RegularExpression;
import com.melsatec.shervon.utils.Obj_Save;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Subclasses supply a layout id, and the public fields below are used directly by subclasses and
 * their callbacks.
 */
public abstract class BaseActivity extends AppCompatActivity {

    /**
     * Called from onCreate before any helper exists, so an implementation should only return a
     * resource id.
     */
    protected abstract int getLayoutResourceId();

    public AQuery aq;

    public Obj_Log log;             //Log service
    public Obj_Save memory;         //Memory Save
    public Obj_Dialog dialog;     //Android Alert Dialog / Spinner Loader Dialog
    public Locale locale = Locale.ENGLISH;
    public Resources resources;     //Multi-lang
    public Obj_RegularExpression re;  //Regular expression for text
    public Obj_InternetConnection ic;   //Internent testing
    public Obj_DateTimePicker dateTime; //Date Picker
    /**
     * Static, so every activity in the process shares it; only userIsLogin sets it true (on
     * success) and only userLogout sets it false.
     */
    public static boolean user_is_login;

    public static final String TAG = "com.melsatec.shervon";
    final String device_type = "Android";
    /**
     * Copies of stored values, refreshed by loadLoadData; they stay empty strings until it first
     * runs in onCreate.
     */
    public String device_id = "", mobile_no = "", user_token = "", pushy_token = "";

    //Local memory object
    public static final String key_languageCodeLocal = "languageCodeLocal";
    /**
     * Keys for values kept through Obj_Save. languageCodeLocal drives the device locale and
     * languageCodeApi is sent to the server, e.g. "zh" and "cn" for Chinese.
     */
    public static final String key_languageCodeApi = "languageCodeApi";
    public static final String key_android_id = "android_id";
    public static final String key_country_code = "country_code";
    public static final String key_country_dial_code = "country_dial_code";
    public static final String key_mobile_no = "mobile_no";
    public static final String key_user_token = "user_token";
    public static final String key_pushy_token = "pushy_token";
    public static final String key_app_latest_version = "app_latest_version";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(getLayoutResourceId());  //A method that set view resource
        aq = new AQuery(this);
        log = new Obj_Log();                    //A class that store log data
        memory = new Obj_Save(this);            //A class that save/load an data from local memory
        dialog = new Obj_Dialog(this);          //A class that load a layout for spinner loading / alert dialog
        re = new Obj_RegularExpression(this);   //A class for text checking
        ic = new Obj_InternetConnection(this);  //A class for checking the internet connection status
        dateTime = new Obj_DateTimePicker();
        // Runs after memory is built because it reads from it, so a subclass that calls
        // super.onCreate first can then use resources and the session fields.
        loadLoadData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-reads on every return, so a language or login change made on another screen shows
        // here.
        loadLoadData();
    }

    public void loadLoadData() {
        // Only the stored api code "cn" selects Locale.CHINESE; any other value, including an
        // unset one, gives English.
        locale = (memory.loadString(key_languageCodeApi).equals("cn")) ? Locale.CHINESE : Locale.ENGLISH;
        // resources comes from the context LocaleHelper returns for the stored local code, so
        // strings read through it follow the chosen language rather than the system one.
        resources = LocaleHelper.setLocale(BaseActivity.this, memory.loadString(key_languageCodeLocal)).getResources();

        device_id = memory.loadString(key_android_id);
        mobile_no = memory.loadString(key_mobile_no);
        user_token = memory.loadString(key_user_token);
        pushy_token = memory.loadString(key_pushy_token);
    }

    /**
     * Reloads first so the check sees the latest stored values; both the mobile number and the
     * token must be non-empty as judged by re.isEmpty. A failed check leaves user_is_login
     * unchanged.
     */
    public boolean userIsLogin() {
        loadLoadData();

        if (re.isEmpty(mobile_no)) {
            return false;
        }
        if (re.isEmpty(user_token)) {
            return false;
        }

        user_is_login = true;
        return true;
    }

    public void userLogout() {
        user_is_login = false;
        // Blanking these keys makes the next userIsLogin return false; the language keys and
        // device id are kept.
        memory.saveString(key_mobile_no, "");
        memory.saveString(key_country_code, "");
        memory.saveString(key_country_dial_code, "");
        memory.saveString(key_user_token, "");
        memory.saveString(key_pushy_token, "");
        stopAllApiService();
    }

    public void stopAllApiService()
    {
        stopService(new Intent(BaseActivity.this, api_GetMessagesService.class));
        stopService(new Intent(BaseActivity.this, api_IsLoginService.class));
        stopService(new Intent(BaseActivity.this, api_StoredMessageService.class));
    }

    /**
     * Starts the token-check service with the get-messages status id unless it is already running;
     * the returned flag is dropped.
     */
    public void droidUserTokenRefresh() {
        droidUserTokenRefreshService(api_IsLoginService.TOKEN_STATUS_ID_GETMESSAGES);
    }

    /**
     * Returns true when api_IsLoginService is already running, in which case nothing is started
     * and status_id is not delivered. Otherwise it starts the service with status_id under
     * "BUNDLE_TOKEN_STATUS_ID" and returns false. The loop compares fully qualified class names
     * and checks every entry.
     */
    public boolean droidUserTokenRefreshService(int status_id) {
        boolean RunningStatus = false;
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo runningServiceInfo : manager.getRunningServices(Integer.MAX_VALUE)) {
            if ("com.melsatec.shervon.service.api_IsLoginService".equals(runningServiceInfo.service.getClassName())) {
                RunningStatus = true;
            }
        }

        if (!RunningStatus) {
            Intent intent = new Intent(BaseActivity.this, api_IsLoginService.class);
            Bundle bundle = new Bundle();
            bundle.putInt("BUNDLE_TOKEN_STATUS_ID", status_id);
            intent.putExtras(bundle);
            startService(intent);
        }
        return RunningStatus;
    }

    /**
     * Same scan as droidUserTokenRefreshService, but it never starts the service.
     */
    public boolean droidUserTokenRefreshServiceIsRunning() {
        boolean RunningStatus = false;
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo runningServiceInfo : manager.getRunningServices(Integer.MAX_VALUE)) {
            if ("com.melsatec.shervon.service.api_IsLoginService".equals(runningServiceInfo.service.getClassName())) {
                RunningStatus = true;
            }
        }
        return RunningStatus;
    }

    /**
     * Starts api_GetMessagesService with status_id as "BUNDLE_GETMESSAGES_STATUS_ID" when none is
     * running. It returns true only if the service was already running, and in that case status_id
     * is not passed.
     */
    public boolean droidGetMessageIsRunning(int status_id) {
        boolean RunningStatus = false;

        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo runningServiceInfo : manager.getRunningServices(Integer.MAX_VALUE)) {
            if ("com.melsatec.shervon.service.api_GetMessagesService".equals(runningServiceInfo.service.getClassName())) {
                RunningStatus = true;
            }
        }

        if (!RunningStatus) {
            Intent intent = new Intent(BaseActivity.this, api_GetMessagesService.class);
            Bundle bundle = new Bundle();
            bundle.putInt("BUNDLE_GETMESSAGES_STATUS_ID", status_id);
            intent.putExtras(bundle);
            startService(intent);
        }

        return RunningStatus;
    }

    /**
     * Same pattern for api_TicketListService, using the key "BUNDLE_TICKETLIST_STATUS_ID".
     */
    public boolean droidTicketListIsRunning(int status_id) {
        boolean RunningStatus = false;

        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo runningServiceInfo : manager.getRunningServices(Integer.MAX_VALUE)) {
            if ("com.melsatec.shervon.service.api_TicketListService".equals(runningServiceInfo.service.getClassName())) {
                RunningStatus = true;
            }
        }

        if (!RunningStatus) {
            Intent intent = new Intent(BaseActivity.this, api_TicketListService.class);
            Bundle bundle = new Bundle();
            bundle.putInt("BUNDLE_TICKETLIST_STATUS_ID", status_id);
            intent.putExtras(bundle);
            startService(intent);
        }

        return RunningStatus;
    }

    /**
     * className must be the fully qualified name of classname for the scan to match; the service
     * is started with no extras.
     */
    public boolean droidServiceIsRunning(Class<?> classname, String className) {
        boolean RunningStatus = false;

        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo runningServiceInfo : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (className.equals(runningServiceInfo.service.getClassName())) {
                RunningStatus = true;
            }
        }

        if (!RunningStatus) {
            Intent intent = new Intent(BaseActivity.this, classname);
            startService(intent);
        }

        return RunningStatus;
    }

    public void droidVersionChecking() {
        // Without a connection nothing is sent and no dialog appears.
        if (ic.isConneting()) {
            loadLoadData();
            // The base URL is kept encoded in resources and decoded on each call, then the
            // endpoint path is appended.
            String api = re.DecodeBase64(this.getString(R.string.app_api)) + "api/getAppVersion";
            String timestamp = re.getUnixTime();

            Map<String, String> param = new HashMap<String, String>();
            param.put("language", memory.loadString(key_languageCodeApi));
            param.put("app_id", BaseActivity.this.getString(R.string.app_id));
            param.put("mobile_no", mobile_no);
            param.put("device_id", device_id);
            param.put("device_type", device_type);
            param.put("app_version", this.getString(R.string.app_version));
            param.put("timestamp", timestamp);
            // Order matters: joining the same values in another order gives a different digest.
            // The secret key goes last.
            param.put("sign", re.toMD5(this.getString(R.string.app_id) + device_id + device_type + timestamp + this.getString(R.string.app_secret_key)));

            aq.ajax(api, param, JSONObject.class, new AjaxCallback<JSONObject>() {
                @Override
                public void callback(String url, JSONObject json, AjaxStatus status) {
                    if (json != null) {
                        try {
                            if (json.getString("status").equals("success")) {
                                int updateStatus = json.getJSONObject("data").getInt("updateStatus");
                                // The latest version is stored on every success, whether or not an
                                // update is needed.
                                memory.saveString(key_app_latest_version, json.getJSONObject("data").getString("currentAppVersion"));
                                // Only updateStatus 1 prompts; any other value just stores the
                                // version.
                                if (updateStatus == 1) {
                                    // newer version found
                                    dialog.showAlertDialog1(resources.getString(R.string.app_name),
                                            resources.getString(R.string.text_app_update_to_latest_version),
                                            resources.getString(R.string.text_okay),
                                            new Obj_Dialog.ButtonOnClick() {
                                                @Override
                                                public void onClickButton1() {
                                                    // Opening the store and then finishing leaves the
                                                    // user in the store; the other two buttons do
                                                    // nothing.
                                                    droidAppGooglePlayStore();
                                                    finish();
                                                }

                                                @Override
                                                public void onClickButton2() {
                                                }

                                                @Override
                                                public void onClickButton3() {
                                                }
                                            });
                                }
                            } else {
                                // A non-success status is logged together with the whole response
                                // body.
                                log.logFirebaseCrashReport("droidVersionChecking - getAppVersion", "" + json.toString());
                            }
                        } catch (JSONException e) {
                            // A missing key such as data or updateStatus throws JSONException and
                            // ends up here.
                            log.logFirebaseCrashReport("droidVersionChecking - getAppVersion", "JSONException", status);
                            e.printStackTrace();
                        }
                    } else {
                        log.logFirebaseCrashReport("droidVersionChecking - getAppVersion", "JSON null", status);
                    }
                }
            });
        }
    }

    public void droidAppGooglePlayStore() {
        final String appPackageName = this.getPackageName(); // getPackageName() from Context or Activity object

        try {
            // getLaunchIntentForPackage returns null when the store app is absent, so setComponent
            // throws and the catch opens the web page instead. Any exception from startActivity
            // takes the same path.
            Intent intent = getPackageManager().getLaunchIntentForPackage("com.android.vending");
            intent.setComponent(new ComponentName("com.android.vending", "com.google.android.finsky.activities.LaunchUrlHandlerActivity"));
            intent.setData(Uri.parse("market://details?id=" + appPackageName));
            startActivity(intent);
        } catch (Exception ignored) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.mobile-app.example/")));
        }

    }

    public void droidUserUpdateLanguage() {
        // The dialog is shown first. It is closed here when offline, or by
        // UserUpdateLanguageCallback once a reply arrives.
        dialog.showProgressDialog("" + resources.getString(R.string.app_name), "" + resources.getString(R.string.text_app_loading));
        if (ic.isConneting()) {
            loadLoadData();
            String api = re.DecodeBase64(this.getString(R.string.app_api)) + "api/getUserLanguage";
            // These locals re-read storage and shadow the fields of the same names, holding what
            // loadLoadData just loaded.
            String device_id = memory.loadString(BaseActivity.key_android_id);
            String mobile_no = memory.loadString(BaseActivity.key_mobile_no);
            String user_token = memory.loadString(BaseActivity.key_user_token);
            String timestamp = re.getUnixTime();

            Map<String, String> param = new HashMap<String, String>();
            param.put("language", memory.loadString(key_languageCodeApi));
            param.put("app_id", BaseActivity.this.getString(R.string.app_id));
            param.put("mobile_no", mobile_no);
            param.put("device_id", device_id);
            param.put("token", user_token);
            param.put("timestamp", timestamp);
            // Unlike the version check, this signature includes the mobile number and leaves out
            // the device type.
            param.put("sign", re.toMD5(BaseActivity.this.getString(R.string.app_id)
                    + mobile_no
                    + device_id
                    + timestamp
                    + BaseActivity.this.getString(R.string.app_secret_key)));

            // AQuery delivers the reply by calling a public method of this name with (String,
            // JSONObject, AjaxStatus) on this activity, so any subclass that calls this method
            // must define it; ChooseLanguageActivity does.
            aq.ajax(api, param, JSONObject.class, this, "UserUpdateLanguageCallback");
        } else {
            dialog.dismissProgressDialog();
        }
    }

    public void droidFeedbackForm() {

        loadLoadData();

        String device_model_tmp = re.getDeviceName();
        // A blank device name or connection type becomes "Unknown", so each query parameter has a
        // value.
        String device_model = ((re.isEmpty(device_model_tmp)) ? "Unknown" : device_model_tmp);
        String device_conn_tmp = ic.getNetworkInfoType();
        String device_conn = ((re.isEmpty(device_conn_tmp)) ? "Unknown" : device_conn_tmp);

        String url = BaseActivity.this.getString(R.string.app_feedback_url)
                + "?language=" + memory.loadString(key_languageCodeApi)
                + "&app=" + BaseActivity.this.getString(R.string.app_id)
                + "&countryCode=" + memory.loadString(key_country_code)
                + "&mobileNo=" + mobile_no
                + "&deviceId=" + device_id
                + "&deviceType=" + device_type
                + "&deviceModel=" + device_model
                + "&deviceConn=" + device_conn
                + "";
        // Applied after the whole URL is built, so it covers every appended value.
        url = re.replaceSpace(url);
        log.logv(url);

        Intent intent = new Intent(BaseActivity.this, WebViewActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    public void refreshActivity() {
        // Starting the same intent and then finishing rebuilds the screen, e.g. after a language
        // change, and overridePendingTransition(0, 0) hides the swap.
        startActivity(getIntent());
        finish();
        overridePendingTransition(0, 0);
    }

    /**
     * Takes a View so it can serve as an onClick handler named in a layout.
     */
    public void btn_backOnClick(View v) {
        onBackPressed();
    }

    /**
     * Set by the first back press and cleared 900 ms later by the posted runnable.
     */
    boolean doubleBackToExitPressedOnce = false;

    public void doubleBackToExit() {
        // Example: a press at 0 ms sets the flag and shows the toast, and a press at 500 ms
        // finishes. A second press at 1000 ms instead finds the flag cleared and starts over.
        if (doubleBackToExitPressedOnce) {
            finish();
            return;
        }

        this.doubleBackToExitPressedOnce = true;
        Toast.makeText(this, "" + resources.getString(R.string.text_exit_double_back), Toast.LENGTH_SHORT).show();

        // Handler() binds to the calling thread's looper, so this must run on the UI thread.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                doubleBackToExitPressedOnce = false;
            }
        }, 900);
    }
}
