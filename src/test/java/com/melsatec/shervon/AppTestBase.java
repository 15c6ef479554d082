package com.melsatec.shervon;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.melsatec.shervon.database.DB_Messages;
import com.melsatec.shervon.utils.Obj_Save;

import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.ApiServer;

/**
 * Starts the API stand-in once on the port that app_api names, with the shipped example data
 * reloaded before each test, and holds the helpers the tests share.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    public static final String MOBILE = "60123456789";
    public static ApiServer server;

    public Application app;
    public Obj_Save memory;

    @Before
    public void startApi() throws Exception {
        // The server is static and started once for the whole run; 18080 must match the port in
        // app_api in strings.xml.
        if (server == null) {
            server = new ApiServer(Paths.get("src/main/res/values/strings.xml"));
            server.start(18080);
        }
        // Reloaded before every test so data one test changed doesn't carry into the next.
        server.load(Paths.get("stubs/server/data.tsv"));
        app = RuntimeEnvironment.getApplication();
        memory = new Obj_Save(app);
        // Granted by default so the language screen goes on; ChooseLanguageActivityTest denies it
        // again.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
    }

    /** A user signed in on both sides: the app's saved number and token, the server's session. */
    public void signIn(String language) {
        ApiServer.Account account = new ApiServer.Account();
        // The app and the server hold the same token, "token-60123456789", so the server accepts
        // the app's calls.
        account.token = "token-" + MOBILE;
        server.accounts.put(MOBILE, account);
        // "cn" is stored locally as "zh"; any other value becomes "en" locally, while the API code
        // is saved as given.
        memory.saveString("languageCodeLocal", language.equals("cn") ? "zh" : "en");
        memory.saveString("languageCodeApi", language);
        memory.saveString("android_id", "device-1");
        memory.saveString("country_code", "MY");
        memory.saveString("country_dial_code", "60");
        memory.saveString("mobile_no", MOBILE);
        memory.saveString("user_token", account.token);
    }

    /** The activity most recently started. */
    public static Intent lastStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /** The activity class most recently started, passing over intents without one (permissions, settings). */
    public static String lastStartedClass(Activity activity) {
        // Each call removes what it returns, so the loop uses up intents passed over and later
        // calls only see newer ones; null when none has a component.
        for (Intent next; (next = lastStarted(activity)) != null; ) {
            if (next.getComponent() != null) {
                return next.getComponent().getClassName();
            }
        }
        return null;
    }

    /** The class names of the services started since the last call, most recent first. */
    public List<String> startedServices() {
        List<String> names = new ArrayList<>();
        for (Intent next; (next = shadowOf(app).getNextStartedService()) != null; ) {
            names.add(next.getComponent().getClassName());
        }
        return names;
    }

    /** Saves one message row as api_GetMessagesService does, pushed the given seconds ago. */
    public void saveMessage(String messageId, String clientId, String clientName, long secondsAgo, String unread) {
        // Unix seconds as text; 180 gives now minus 180 seconds.
        String timestamp = "" + (System.currentTimeMillis() / 1000 - secondsAgo);
        new DB_Messages(app).insertData(MOBILE, clientId, messageId, clientName, "", "Tagline " + clientName,
                "2026-12-01 09:00:00", timestamp, "Push " + messageId, "Message " + messageId, unread);
    }

    /** Runs the main looper until the condition holds; the API calls answer on other threads. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Ten seconds; nanoTime is not moved by clock changes.
        long end = System.nanoTime() + 10_000_000_000L;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.nanoTime() < end);
            // The sleep gives the server thread time to answer; idling then runs the callbacks it
            // posted to the main thread.
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
