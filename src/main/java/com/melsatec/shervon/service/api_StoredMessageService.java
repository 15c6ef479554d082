/*
 * Reports the comma-separated ids of messages that api_GetMessagesService has just saved locally
 * back to the server through the storedMessage call. onStartCommand creates the helpers and reads
 * the id list from the start extras. droidStoredMessage then sends one signed request and stops
 * the service whatever the outcome. A failed reply is only logged; nothing is retried and no local
 * data changes.
 */
package com.melsatec.shervon.service;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.melsatec.shervon.R;
import com.melsatec.shervon.utils.Obj_InternetConnection;
import com.melsatec.shervon.utils.Obj_Log;
import com.melsatec.shervon.utils.Obj_RegularExpression;
import com.melsatec.shervon.utils.Obj_Save;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class api_StoredMessageService extends Service {
    public static final String SERVICE_api_StoredMessageService = "com.melsatec.shervon.service.api_StoredMessageService";
    public static final String BUNDLE_STORED_MESSAGE_ID = "BUNDLE_STORED_MESSAGE_ID";
    AQuery aq;
    Obj_Log log;
    Obj_Save memory;
    Obj_RegularExpression re;
    Obj_InternetConnection ic;

    /**
     * Defaults to "" and is replaced only when the start intent has extras; a missing key in those
     * extras also gives "".
     */
    private String received_message_id = "";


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
        Bundle bun = intent.getExtras();
        if (bun != null) {
            received_message_id = bun.getString(BUNDLE_STORED_MESSAGE_ID,"");
        }
        droidStoredMessage();
        return START_NOT_STICKY;
    }

    private void droidStoredMessage() {
        // Without a connection the service stops at once, and the ids are not queued to be sent
        // later.
        if(ic.isConneting()){
            String mURL = re.DecodeBase64(getString(R.string.app_api)) + "api/storedMessage";
            String mDeviceId = "" + memory.loadString("android_id");
            String mMobileNo = "" + memory.loadString("mobile_no");
            String mUserToken = "" + memory.loadString("user_token");
            String mTimeStamp = re.getUnixTime();
            Map<String, Object> params = new HashMap<>();
            params.put("language", memory.loadString("languageCodeApi"));
            params.put("app_id", getString(R.string.app_id));
            params.put("mobile_no", mMobileNo);
            params.put("device_id", mDeviceId);
            params.put("token", mUserToken);
            params.put("message_id",received_message_id); //要存取的 message id (以 "," 來分)
            params.put("timestamp", mTimeStamp);
            // The id list is not covered by the signature; only app id, phone, device id,
            // timestamp and secret are hashed, so the same signature fits any message_id value.
            params.put("sign", re.toMD5(getString(R.string.app_id) + mMobileNo + mDeviceId + mTimeStamp + getString(R.string.app_secret_key)));
            aq.ajax(mURL, params, JSONObject.class, new AjaxCallback<JSONObject>() {
                @Override
                public void callback(String url, JSONObject json, AjaxStatus status) {
                    if (json != null) {
                        try {
                            // Any reply other than success is logged with its full JSON, then
                            // handled the same as success: the service stops.
                            if (!json.getString("status").equals("success")) {
                                //ERROR
                                log.logFirebaseCrashReport("droidStoredMessage - storedMessage","" + json.toString());
                            }
                            stopSelf();
                        } catch (JSONException e) {
                            log.logFirebaseCrashReport("droidStoredMessage - storedMessage","JSONException", status);
                            e.printStackTrace();
                            stopSelf();
                        }
                    } else {
                        // A null json is logged with the AjaxStatus; the ids from this start are
                        // not sent again.
                        log.logFirebaseCrashReport("droidStoredMessage - storedMessage","JSON null", status);
                        stopSelf();
                    }
                }
            });
        } else {
            stopSelf();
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
