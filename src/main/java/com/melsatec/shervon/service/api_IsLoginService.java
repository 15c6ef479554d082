/*
 * Checks the stored login token with the server and, when the server issues a replacement,
 * switches to it and confirms it; when the server rejects the login, clears the stored user data.
 * onStartCommand reads which caller to resume, then droidUserTokenRefresh calls is_login. A
 * non-empty refresh_token leads to droidUserTokenRefreshSuccess, which saves the new token and
 * calls successRefreshToken. After a confirmed refresh, or when refresh_token comes back empty,
 * droidTokenStatusId starts the service that asked, such as api_GetMessagesService, so it retries
 * with the current token.
 */
package com.melsatec.shervon.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.melsatec.shervon.BaseActivity;
import com.melsatec.shervon.R;
import com.melsatec.shervon.utils.LocaleHelper;
import com.melsatec.shervon.utils.Obj_InternetConnection;
import com.melsatec.shervon.utils.Obj_Log;
import com.melsatec.shervon.utils.Obj_RegularExpression;
import com.melsatec.shervon.utils.Obj_Save;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class api_IsLoginService extends Service{
    public static final String SERVICE_api_IsLoginService = "com.melsatec.shervon.service.api_IsLoginService";
    public static final String BUNDLE_TOKEN_STATUS_ID = "BUNDLE_TOKEN_STATUS_ID";
    /**
     * Status ids name the caller to restart, 1 for message fetching and 2 for the ticket list; any
     * other value, including the default 0, restarts nothing.
     */
    public static final int TOKEN_STATUS_ID_GETMESSAGES = 1;
    public static final int TOKEN_STATUS_ID_TICKETLIST = 2;
    /**
     * Set only from start extras; a start without extras keeps this instance's earlier value.
     */
    int token_status_id = 0;
    AQuery aq;
    Obj_Log log;
    Obj_Save memory;
    Obj_RegularExpression re;
    Obj_InternetConnection ic;

    Resources resources;
    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        aq = new AQuery(this);
        log = new Obj_Log();
        memory = new Obj_Save(this);
        re = new Obj_RegularExpression(this);
        ic = new Obj_InternetConnection(this);
        //語言切換
        Context context = LocaleHelper.setLocale(this, memory.loadString("languageCodeLocal"));
        // Used only for the no-internet toast text.
        resources = context.getResources();

        Bundle bun = intent.getExtras();
        if (bun != null) {
            token_status_id = bun.getInt(BUNDLE_TOKEN_STATUS_ID, 0);
        }
        droidUserTokenRefresh();
        return START_NOT_STICKY;
    }

    private void droidUserTokenRefresh() {
        if(ic.isConneting()){
            // Without a connection the service shows the toast and stops, so the caller is not
            // restarted.
            String mURL = re.DecodeBase64(getString(R.string.app_api)) + "api/is_login";
            String mDeviceId = ""+memory.loadString("android_id");
            String mMobileNo = "" + memory.loadString("mobile_no");
            String mUserToken = "" + memory.loadString("user_token");
            String mTimeStamp = re.getUnixTime();
            // A missing phone number or token, including the text "null" that "" + value yields
            // from a null, ends the service before any request is made.
            if(isEmpty(mMobileNo)){
                stopSelf();
                return;
            }
            if(isEmpty(mUserToken)){
                stopSelf();
                return;
            }
            Map<String, Object> params = new HashMap<>();
            params.put("language", memory.loadString("languageCodeApi"));
            params.put("app_id", getString(R.string.app_id));
            params.put("mobile_no", mMobileNo);
            params.put("device_id", mDeviceId);
            params.put("token", mUserToken);
            params.put("timestamp", mTimeStamp);
            // The same signature recipe as the other calls, an MD5 over app id, phone, device id,
            // timestamp and secret; the token is sent but not covered.
            params.put("sign", re.toMD5(getString(R.string.app_id) + mMobileNo + mDeviceId + mTimeStamp + getString(R.string.app_secret_key)));
            aq.ajax(mURL, params, JSONObject.class, new AjaxCallback<JSONObject>() {
                @Override
                public void callback(String url, JSONObject json, AjaxStatus status) {
                    if (json != null) {
                        try {
                            if (json.getString("status").equals("success")) {
                                // getJSONObject and getString throw when data or refresh_token is
                                // absent, which lands in the catch and stops without restarting
                                // the caller.
                                JSONObject jsonObject_data = json.getJSONObject("data");
                                String refresh_token = jsonObject_data.getString("refresh_token");
                                if(re.isEmpty(refresh_token) == false){
                                    droidUserTokenRefreshSuccess(refresh_token);
                                } else {
                                    //Token empty
                                    droidTokenStatusId();
                                    stopSelf();
                                }

                            } else {
                                //Logout
                                log.logFirebaseCrashReport("droidUserTokenRefresh - is_login","userLogout " + json.toString());
                                // Any status other than success from is_login counts as logged
                                // out, and the stored phone, country codes, token and push token
                                // are cleared.
                                userLogout();
                                stopSelf();
                            }
                        } catch (JSONException e) {
                            log.logFirebaseCrashReport("droidUserTokenRefresh - is_login","JSONException", status);
                            e.printStackTrace();
                            stopSelf();
                        }
                    } else {
                        log.logFirebaseCrashReport("droidUserTokenRefresh - is_login","JSON null", status);
                        stopSelf();
                    }
                }
            });
        } else {
            Toast.makeText(this, "" + resources.getString(R.string.text_no_internet_access), Toast.LENGTH_SHORT).show();
            stopSelf();
        }
    }

    private void droidUserTokenRefreshSuccess(final String refresh_token) {
        // Without a connection the service stops silently, and the new token is neither saved nor
        // confirmed.
        if(ic.isConneting()){
            String mURL = re.DecodeBase64(getString(R.string.app_api)) + "api/successRefreshToken";
            String mDeviceId = "" + memory.loadString("android_id");
            String mMobileNo = "" + memory.loadString("mobile_no");
            // The old token is read before the save below, so the request sends the old value as
            // token and the new one as refresh_token.
            String mUserToken = "" + memory.loadString("user_token");
            String mTimeStamp = re.getUnixTime();
            Map<String, Object> params = new HashMap<>();
            params.put("language", memory.loadString("languageCodeApi"));
            params.put("app_id", getString(R.string.app_id));
            params.put("mobile_no", mMobileNo);
            params.put("device_id", mDeviceId);
            params.put("token", mUserToken);
            params.put("refresh_token", refresh_token);
            params.put("timestamp", mTimeStamp);
            params.put("sign", re.toMD5(getString(R.string.app_id) + mMobileNo + mDeviceId + mTimeStamp + getString(R.string.app_secret_key)));
            // The new token is saved before the reply arrives, so it stays stored after a null
            // json or a JSONException; only a non-success reply clears it through userLogout.
            memory.saveString("user_token", refresh_token);
            aq.ajax(mURL, params, JSONObject.class, new AjaxCallback<JSONObject>() {
                @Override
                public void callback(String url, JSONObject json, AjaxStatus status) {
                    if (json != null) {
                        try {
                            if (json.getString("status").equals("success")) {
                                // The restarted caller reads user_token afresh and so uses the new
                                // token.
                                droidTokenStatusId();
                            } else {
                                //Logout
                                log.logFirebaseCrashReport("droidUserTokenRefreshSuccess - successRefreshToken","userLogout " + json.toString());
                                userLogout();
                            }
                            stopSelf();
                        } catch (JSONException e) {
                            log.logFirebaseCrashReport("droidUserTokenRefreshSuccess - successRefreshToken","JSONException", status);
                            e.printStackTrace();
                            stopSelf();
                        }
                    } else {
                        log.logFirebaseCrashReport("droidUserTokenRefreshSuccess - successRefreshToken","JSON null", status);
                        stopSelf();
                    }
                }
            });
        } else {
            stopSelf();
        }
    }

    /**
     * Starts the caller named by token_status_id with a plain intent carrying no extras; a new
     * api_GetMessagesService instance therefore keeps status id 0 and asks for no further refresh
     * if it fails again.
     */
    private void droidTokenStatusId() {
        //check status_id, maybe is token error.
        // start source service
        switch(token_status_id){
            case TOKEN_STATUS_ID_GETMESSAGES:
                startService(new Intent(this, api_GetMessagesService.class));
                break;
            case TOKEN_STATUS_ID_TICKETLIST:
                startService(new Intent(this, api_TicketListService.class));
                break;
        }
    }

    private void userLogout() {
        // Clears the static login flag in BaseActivity along with the stored fields; android_id
        // and the language codes are kept.
        BaseActivity.user_is_login = false;
        memory.saveString("mobile_no", "");
        memory.saveString("country_code", "");
        memory.saveString("country_dial_code", "");
        memory.saveString("user_token", "");
        memory.saveString("pushy_token", "");
    }

    /**
     * Returns true for an empty string or the literal text "null", the form a null takes after ""
     * + value; every caller here passes such a concatenated string.
     */
    private boolean isEmpty(String mValue) {
        if (mValue.equals("")) {
            return true;
        } else if (mValue.equals("null")) {
            return true;
        } else if (mValue.length() < 1) {
            return true;
        } else if (TextUtils.isEmpty(mValue)) {
            return true;
        } else if (mValue.isEmpty()) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
