/*
 * Fetches the signed-in user's pushed messages from the server, stores each one not yet in the
 * local message table, and reports the newly stored ids back through api_StoredMessageService.
 * onStartCommand builds the helpers and reads an optional status id. droidGetMessages then sends
 * one signed request, and its callback walks the returned array and inserts each new row with a
 * running unread count. It ends by closing the database, posting GetMessagesServiceEvent on the
 * global bus and stopping. When the server does not answer with success and the start carried
 * status id 1, it asks api_IsLoginService to refresh the token, and that service starts this one
 * again.
 */
package com.melsatec.shervon.service;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.melsatec.shervon.R;
import com.melsatec.shervon.database.DB_Messages;
import com.melsatec.shervon.eventbus.Events;
import com.melsatec.shervon.eventbus.GlobalBus;
import com.melsatec.shervon.utils.LocaleHelper;
import com.melsatec.shervon.utils.Obj_DateTimePicker;
import com.melsatec.shervon.utils.Obj_InternetConnection;
import com.melsatec.shervon.utils.Obj_Log;
import com.melsatec.shervon.utils.Obj_RegularExpression;
import com.melsatec.shervon.utils.Obj_Save;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class api_GetMessagesService extends Service {
    public static final String SERVICE_api_GetMessagesService = "com.melsatec.shervon.service.api_GetMessagesService";
    /**
     * Extra key and the one status value this service acts on; a caller passes 1 to say that a
     * failed fetch should lead to a token refresh.
     */
    public static final String BUNDLE_GETMESSAGES_STATUS_ID = "BUNDLE_GETMESSAGES_STATUS_ID";
    public static final int GETMESSAGES_STATUS_ID_TOKEN = 1;
    public static final String key_api_getmessage_cdate = "key_api_getmessage_cdate";
    AQuery aq;
    Obj_Log log;
    Obj_Save memory;
    Obj_RegularExpression re;
    Obj_InternetConnection ic;
    Obj_DateTimePicker dateTime;
    DB_Messages db_messages;

    /**
     * Ids inserted while handling the current response; it is a field of the service instance, so
     * the callback clears it before each pass.
     */
    ArrayList received_message_id = new ArrayList();
    /**
     * Stays 0 unless the start intent carries BUNDLE_GETMESSAGES_STATUS_ID; only the value 1
     * changes what a non-success reply does.
     */
    private int status_id = 0;

    Resources resources;

    @Override
    public void onCreate() {
        super.onCreate();
        // Registered once per instance and unregistered in onDestroy; the bus accepts this class
        // only because it declares the @Subscribe method near the end.
        GlobalBus.getBus().register(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Helpers are created on every start command rather than in onCreate, so a repeated start
        // replaces them, db_messages included.
        aq = new AQuery(this);
        log = new Obj_Log();
        memory = new Obj_Save(this);
        re = new Obj_RegularExpression(this);
        ic = new Obj_InternetConnection(this);
        dateTime = new Obj_DateTimePicker();
        db_messages = new DB_Messages(this);
        //語言切換
        Context context = LocaleHelper.setLocale(this, memory.loadString("languageCodeLocal"));
        // These locale-adjusted resources are used only for the no-internet toast text.
        resources = context.getResources();

        Bundle bun = intent.getExtras();
        if (bun != null) {
            // Without extras the earlier value is kept, which on a new instance is 0, so a failure
            // then starts no refresh.
            status_id = bun.getInt(BUNDLE_GETMESSAGES_STATUS_ID, 0);
        }
        droidGetMessages();
        // START_NOT_STICKY means the system does not recreate this service with a null intent
        // after killing it, so getExtras above runs on a real start intent.
        return START_NOT_STICKY;
    }

    private void droidGetMessages() {
        if (ic.isConneting()) {
            // The base URL is decoded from a resource and the endpoint appended; without a
            // connection no request is made at all.
            String mURL = re.DecodeBase64(getString(R.string.app_api)) + "api/getMessages";
            // Prefixing with "" turns a null stored value into the text "null", so neither the
            // parameters nor the signature input is ever a null reference.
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
            // cdate is always the same constant; this service reads no stored date to send here.
            params.put("cdate", "0000-00-00 00:00:00");
            params.put("timestamp", mTimeStamp);
            // The signature is the MD5 of app id, phone, device id, timestamp and app secret
            // joined in that order; language, token and cdate are not covered, and the timestamp
            // must be the same value sent above.
            params.put("sign", re.toMD5(getString(R.string.app_id) + mMobileNo + mDeviceId + mTimeStamp + getString(R.string.app_secret_key)));
            aq.ajax(mURL, params, JSONObject.class, new AjaxCallback<JSONObject>() {
                @Override
                public void callback(String url, JSONObject json, AjaxStatus status) {
                    // A null json goes to the final else, which logs the AjaxStatus and stops
                    // without posting the bus event.
                    if (json != null) {
                        try {
                            received_message_id.clear();
                            if (json.getString("status").equals("success")) {
                                // data is first read as text to test for emptiness; if it is
                                // present but not an array, getJSONArray throws and the catch
                                // below stops the service without posting the event.
                                if (!re.isEmpty(json.getString("data"))) {
                                    JSONArray jsonArray_data = json.getJSONArray("data");
                                    int unread_count = 0;
                                    for (int i = 0; i < jsonArray_data.length(); i++) {
                                        String client_id = jsonArray_data.getJSONObject(i).getString("client_id");
                                        String client_name = jsonArray_data.getJSONObject(i).getString("client_name");
                                        String client_tagline = jsonArray_data.getJSONObject(i).getString("client_tagline");
                                        String client_img = jsonArray_data.getJSONObject(i).getString("client_img");
                                        String message_id = jsonArray_data.getJSONObject(i).getString("message_id");
                                        String push_message = jsonArray_data.getJSONObject(i).getString("push_message");
                                        String full_message = jsonArray_data.getJSONObject(i).getString("full_message");
                                        String push_cdate = jsonArray_data.getJSONObject(i).getString("push_cdate");
                                        String push_timestamp = jsonArray_data.getJSONObject(i).getString("push_timestamp");

                                        //檢查是否有讀過的 id
                                        //saved message list
                                        String dbMessages_id = "" + db_messages.selectByWhere(1, "Messages_MESSAGES_MESSAGE_ID", message_id);
                                        // Only message ids with no stored row are inserted, so a
                                        // message the server returns again later is neither
                                        // duplicated nor reported back.
                                        if (re.isEmpty(dbMessages_id)) {
                                            //未曾讀過的 message id, 計算未讀訊息
                                            Cursor unread_cursor = db_messages.selectUnreadMessagesByUserPhoneClientId(mMobileNo, client_id);
                                            unread_count = unread_cursor.getCount();
                                            unread_cursor.close();
                                            // The saved count is the unread rows already held for
                                            // this phone and client plus one for the new message;
                                            // with 2 such rows, the new row is stored with "3".
                                            unread_count = unread_count + 1;
                                            //received message list
                                            received_message_id.add(message_id);
                                            //message save to db
                                            db_messages.insertData(mMobileNo, client_id, message_id, client_name, client_img, client_tagline
                                                    , push_cdate, push_timestamp, push_message, full_message, String.valueOf(unread_count));
                                        }
                                    }
                                    //store the readed message id
                                    droidStoredMessageService(received_message_id);
                                }
                            } else {
                                // Reached for any non-success status; only status_id 1 starts a
                                // token refresh, otherwise the reply is just logged.
                                droidStatusId();
                                log.logFirebaseCrashReport("droidGetMessages - getMessages","" + json.toString());
                            }
                            if (db_messages != null) {
                                db_messages.close();
                            }
                            // The event is posted after a success or a non-success status, and on
                            // the no-connection path, but not after a JSONException or a null
                            // json.
                            droidEventbus();
                            stopSelf();
                        } catch (JSONException e) {
                            log.logFirebaseCrashReport("droidGetMessages - getMessages","JSONException", status);
                            e.printStackTrace();
                            stopSelf();
                        }
                    } else {
                        log.logFirebaseCrashReport("droidGetMessages - getMessages","JSON null", status);
                        stopSelf();
                    }
                }
            });
        } else {
            //No Internet Access
            Toast.makeText(this, "" + resources.getString(R.string.text_no_internet_access), Toast.LENGTH_SHORT).show();
            droidEventbus();
            stopSelf();
        }
    }

    /**
     * For status_id 1 the refresh is started with that same value, which api_IsLoginService reads
     * as TOKEN_STATUS_ID_GETMESSAGES and answers by starting this service again with no extras.
     */
    private void droidStatusId() {
        //check status_id, maybe is token error.
        switch (status_id) {
            case GETMESSAGES_STATUS_ID_TOKEN:
                droidUserTokenRefreshService(GETMESSAGES_STATUS_ID_TOKEN);
                break;
        }
    }

    /**
     * Returns true without starting anything when api_IsLoginService already appears among the
     * running services, so a refresh in progress is not started twice; otherwise it starts it with
     * status_id in the extras and returns false.
     */
    private boolean droidUserTokenRefreshService(int status_id) {
        // check service
        String serviceName = api_IsLoginService.SERVICE_api_IsLoginService;
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceName.equals(service.service.getClassName())) {
                return true;
            }
        }
        // start service
        Intent intent = new Intent(this, api_IsLoginService.class);
        Bundle bun = new Bundle();
        bun.putInt(api_IsLoginService.BUNDLE_TOKEN_STATUS_ID, status_id);
        intent.putExtras(bun);
        startService(intent);
        return false;
    }

    //Start service
    private void droidStoredMessageService(ArrayList array_list) {
        // Joins the ids with commas, so ["12","15"] becomes "12,15"; an empty list joins to "" and
        // no report is sent.
        String received_message_id = TextUtils.join(",", array_list);
        if (received_message_id.isEmpty()) {
            return;
        }
        Intent intent = new Intent(this, api_StoredMessageService.class);
        //put key
        Bundle bun = new Bundle();
        //put value, 收到的訊息ID
        bun.putString(api_StoredMessageService.BUNDLE_STORED_MESSAGE_ID,received_message_id);
        intent.putExtras(bun);
        startService(intent);
    }

    private void droidEventbus() {
        // Subscribers get "OK" whether or not any new message was stored.
        GlobalBus.getBus().post(new Events.GetMessagesServiceEvent("OK"));
    }

    @Override
    public void onDestroy() {
        GlobalBus.getBus().unregister(this);
        super.onDestroy();
        // Also closes the helper on the paths that stop without reaching the close above.
        if (db_messages != null) {
            db_messages.close();
        }
    }

    @Subscribe
    public void onGetMessagesServiceEvent(Events.GetMessagesServiceEvent event) {
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started, never bound.
        return null;
    }
}
