/*
 * Runs the home screen, which swaps a messages fragment or a support fragment into one container
 * from two tab buttons, and keeps the device's Pushy push token sent to the server. onCreate wires
 * the tabs, checks login, calls droidUserTokenRefresh, shows the messages tab, calls
 * droidVersionChecking and requests permissions. Each onStart schedules a registration on the main
 * looper that runs a background task; it registers with Pushy and posts the token only when it
 * differs from pushy_token. Every failure along that path schedules another attempt one second
 * later. onResume relabels the tabs, rechecks login and opens a stored notification conversation
 * once.
 */
package com.melsatec.shervon;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.melsatec.shervon.fragment.CustomerSupportFragment;
import com.melsatec.shervon.fragment.MessagesFragment;
import com.melsatec.shervon.utils.PermissionsUtil;

import java.util.HashMap;
import java.util.Map;

import me.pushy.sdk.Pushy;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeActivity extends BaseActivity {

    TextView tv_title;
    Button tab_messages,tab_support;

    /**
     * Filled from storage on each resume; both must be non-empty before the message detail screen
     * is opened.
     */
    String notification_client_id = "";
    String notification_client_name = "";
    /**
     * Makes the logout toast, login screen launch and finish happen at most once per instance,
     * since droidCheckUserIsLogin runs in both onCreate and onResume.
     */
    boolean isLogout = false;

    @Override
    protected int getLayoutResourceId() {
        return R.layout.activity_home;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Pushy.listen(this);

        tv_title= findViewById(R.id.tv_title);
        tab_messages= findViewById(R.id.tab_messages);
        tab_support= findViewById(R.id.tab_support);

        tab_messages.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tabClickChange(0);
            }
        });

        tab_support.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tabClickChange(1);
            }
        });

        //To Check User Is Login
        droidCheckUserIsLogin();

        droidUserTokenRefresh();

        // Position 0 falls to the default branch, so the screen opens on the messages tab.
        tabClickChange(0);

        // Check version
        droidVersionChecking();

        // Permission
        try {
            // A failure here is logged and does not stop onCreate.
            PermissionsUtil.requestPermissions(this, PermissionsUtil.PERMISSIONS_GROUP);
        }catch (Exception e){
            e.printStackTrace();
            log.logFirebaseCrashReport("PermissionsUtil.PERMISSIONS_GROUP",e.getMessage());
        }

    }

    @Override
    protected void onStart() {
        super.onStart();

        // Register your device for push notifications
        droidRegisterForPushNotifications(500);
    }

    @Override
    protected void onResume() {
        super.onResume();

        tv_title.setText(resources.getString(R.string.app_name));
        tab_messages.setText(resources.getString(R.string.text_my_messages));
        tab_support.setText(resources.getString(R.string.text_support));
        // Checked again on every resume; if onCreate already redirected, isLogout keeps this call
        // from toasting and launching the login screen twice.
        droidCheckUserIsLogin();

        notification_client_id = memory.loadString("NOTIFICATION_OPEN_MESSAGE_CLIENT_ID");
        notification_client_name = memory.loadString("NOTIFICATION_OPEN_MESSAGE_CLIENT_NAME");

        if(!re.isEmpty(notification_client_id) && !re.isEmpty(notification_client_name)){
            Intent intent = new Intent(HomeActivity.this, MessagesDetailActivity.class);
            Bundle mbundle = new Bundle();

            mbundle.putString("BUNDLE_MESSAGES_CLIENT_ID", notification_client_id);
            mbundle.putString("BUNDLE_MESSAGES_CLIENT_NAME", notification_client_name);

            intent.putExtras(mbundle);
            startActivity(intent);

            // reset clear notification data after show message
            memory.saveString("NOTIFICATION_OPEN_MESSAGE_CLIENT_ID","");
            memory.saveString("NOTIFICATION_OPEN_MESSAGE_CLIENT_NAME","");
        }
    }

    /**
     * Any position other than 1 selects messages, so 0 and 5 both give MessagesFragment; the
     * selected tab gets colorPrimary text and its "on" icon, the other white text and its "off"
     * icon.
     */
    private void tabClickChange(int tabPosition) {
        // Create the fragment for the selected tab
        Fragment newFragment;
        // Empty bundle; neither fragment receives any arguments from here.
        Bundle args = new Bundle();

        switch (tabPosition) {
            case 1:
                tab_messages.setTextColor(resources.getColor(R.color.colorWhite));
                tab_support.setTextColor(resources.getColor(R.color.colorPrimary));

                tab_messages.setCompoundDrawablesWithIntrinsicBounds( 0,R.mipmap.tab_message_off,0 , 0);
                tab_support.setCompoundDrawablesWithIntrinsicBounds( 0,R.mipmap.tab_chat_on,0 , 0);

                newFragment = new CustomerSupportFragment();
                break;
            default:
                tab_messages.setTextColor(resources.getColor(R.color.colorPrimary));
                tab_support.setTextColor(resources.getColor(R.color.colorWhite));

                tab_messages.setCompoundDrawablesWithIntrinsicBounds( 0,R.mipmap.tab_message_on,0 , 0);
                tab_support.setCompoundDrawablesWithIntrinsicBounds( 0,R.mipmap.tab_chat_off,0 , 0);

                newFragment = new MessagesFragment();
                break;
        }
        newFragment.setArguments(args);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // Replace whatever is in the fragment_container view with this fragment,
        // and add the transaction to the back stack so the user can navigate back
        transaction.replace(R.id.content_frame, newFragment);
        // Every switch adds a back-stack entry, including a click on the tab already shown, so
        // entries pile up with repeated clicks.
        transaction.addToBackStack(null);
        // Commit the transaction
        transaction.commit();
    }

    public void btn_settingOnClick(View v) {
        startActivity(new Intent(HomeActivity.this, SettingsActivity.class));
    }

    /**
     * The delay is 500 ms from onStart and 1000 ms for every retry; posting to the main looper
     * lets the AsyncTask be started from the UI thread even when a retry comes from doInBackground
     * or a network callback.
     */
    private void droidRegisterForPushNotifications(int i) {
        // May be called from a background thread, so post on the main looper
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            public void run() {

                RegisterForPushNotificationsAsync task = new RegisterForPushNotificationsAsync();
                task.execute();
            }
        }, i);
    }

    /**
     * Returns null on success or the caught exception; the result is only inspected in
     * onPostExecute.
     */
    private class RegisterForPushNotificationsAsync extends AsyncTask<Void, Void, Exception> {
        protected Exception doInBackground(Void... params) {
            try {
                // Assign a unique token to this device
                String pushyToken = Pushy.register(HomeActivity.this.getApplicationContext());

                // Send the token to the server when it has changed
                loadLoadData();
                // An unchanged token skips the network call; the stored value is only replaced
                // after the server answers "success", so a failed send is attempted again on the
                // next registration.
                if(!pushy_token.equals(pushyToken)){
                    droidSendPushyToken(pushyToken);
                }

                // Success
                return null;
            }
            catch (Exception exc) {
                // Retry later and return exc to onPostExecute
                droidRegisterForPushNotifications(1000);
                // The retry is already scheduled above, so this and the returned exception only
                // record the failure.
                log.logFirebaseCrashReport("RegisterForPushNotificationsAsync - Pushy",exc.getMessage() + "");
                return exc;
            }
        }

        @Override
        protected void onPostExecute(Exception exc) {
            // Both outcomes end here without action; retries are handled in doInBackground, not in
            // this method.
            if (exc == null) {
                // Pushy was successfully registered
                return;
            }
        }

    }

    /**
     * Posts the new push token with the user's identifiers; offline, a null response, unparsable
     * JSON or any status other than "success" each schedule a retry 1000 ms later.
     */
    private void droidSendPushyToken(final String pushyToken) {
        if(ic.isConneting()){
            final String weburl = re.DecodeBase64(getString(R.string.app_api)) + "api/get_token";
            final String timeStamp = re.getUnixTime();

            Map<String, Object> params = new HashMap<>();
            params.put("language", memory.loadString("languageCodeApi"));
            params.put("app_id", getString(R.string.app_id));
            params.put("mobile_no", mobile_no);
            params.put("device_id", device_id);
            params.put("token", user_token);
            params.put("push_id", pushyToken);
            params.put("timestamp", timeStamp);

            // The MD5 covers app id, mobile number, device id, push token, timestamp and secret
            // key in this order, so reordering or adding parts changes sign; language and user
            // token are sent but not signed.
            String signParams= getString(R.string.app_id) + mobile_no + device_id + pushyToken + timeStamp + getString(R.string.app_secret_key);
            params.put("sign", re.toMD5(signParams));

            aq.ajax(weburl, params,  JSONObject.class, new AjaxCallback<JSONObject>() {
                @Override
                public void callback(String url, JSONObject json, AjaxStatus status) {
                    if (json != null) {
                        try {
                            String success = json.getString("status");
                            if(success.equals("success")){
                                // Saving here is what lets the comparison in
                                // RegisterForPushNotificationsAsync skip the send next time.
                                memory.saveString("pushy_token",pushyToken);
                            } else {
                                log.logFirebaseCrashReport("droidSendPushyToken - get_token",json.toString() + "");
                                droidRegisterForPushNotifications(1000);
                            }
                        } catch (JSONException e) {
                            log.logFirebaseCrashReport("droidSendPushyToken - get_token","JSONException",status);
                            e.printStackTrace();
                            droidRegisterForPushNotifications(1000);
                        }
                    } else {
                        log.logFirebaseCrashReport("droidSendPushyToken - get_token","JSON null",status);
                        droidRegisterForPushNotifications(1000);
                    }
                }
            });
        } else {
            droidRegisterForPushNotifications(1000);
        }
    }

    /**
     * When userIsLogin is false, shows the logout message, opens the login screen and finishes
     * this activity, at most once per instance.
     */
    public void droidCheckUserIsLogin(){
        //To Check User Is Available Login
        if(!userIsLogin()){
            if(!isLogout){
                isLogout = true;
                Toast.makeText(HomeActivity.this, ""+resources.getString(R.string.text_logout), Toast.LENGTH_SHORT).show();
                startActivity(new Intent(HomeActivity.this, UserLoginActivity.class));
                finish();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Replaces the default back behaviour, so back never pops the fragment entries added by
        // tabClickChange.
        doubleBackToExit();
    }
}
