package com.melsatec.shervon;

import android.content.Intent;
import android.os.Bundle;

import com.melsatec.shervon.pushy.PushReceiver;

/**
 * Launcher: routes to the language choice, the login or the home screen, and hands on the client
 * a tapped notification asked for.
 */
public class MainActivity extends BaseActivity {

    @Override
    protected int getLayoutResourceId() {
        return R.layout.activity_main;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // HomeActivity.onResume opens the conversation saved under these two keys.
        Intent intent = getIntent();
        String client_id = intent.getStringExtra(PushReceiver.NOTIFICATION_OPEN_MESSAGE_CLIENT_ID);
        String client_name = intent.getStringExtra(PushReceiver.NOTIFICATION_OPEN_MESSAGE_CLIENT_NAME);
        // Both extras must be present; with only one, nothing is saved and earlier saved values
        // are kept.
        if (client_id != null && client_name != null) {
            memory.saveString(PushReceiver.NOTIFICATION_OPEN_MESSAGE_CLIENT_ID, client_id);
            memory.saveString(PushReceiver.NOTIFICATION_OPEN_MESSAGE_CLIENT_NAME, client_name);
        }

        // The language check comes first: with no saved local language the user goes to the
        // language choice even when signed in.
        Class<?> next;
        if (re.isEmpty(memory.loadString(key_languageCodeLocal))) {
            next = ChooseLanguageActivity.class;
        } else if (userIsLogin()) {
            next = HomeActivity.class;
        } else {
            next = UserLoginActivity.class;
        }
        startActivity(new Intent(MainActivity.this, next));
        // Finishing keeps this screen off the back stack, so back from the next screen leaves the
        // app.
        finish();
    }
}
