/*
 * Checks the language settings screen. The check mark is the right-hand compound drawable of the
 * chosen row, and it moves when another row is tapped. Saving stores both language codes and sends
 * the API code to the server.
 */
package com.melsatec.shervon;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

public class SettingsLanguageActivityTest extends AppTestBase {

    private static boolean checked(SettingsLanguageActivity activity, int id) {
        // getCompoundDrawables returns left, top, right and bottom, so index 2 is the right-hand
        // drawable.
        return ((TextView) activity.findViewById(id)).getCompoundDrawables()[2] != null;
    }

    @Test
    public void checkMarkFollowsTheChoiceAndSaveSendsIt() throws Exception {
        signIn("en");
        SettingsLanguageActivity activity = Robolectric.buildActivity(SettingsLanguageActivity.class).setup().get();
        assertEquals(true, checked(activity, R.id.tv_language_english));
        assertEquals(false, checked(activity, R.id.tv_language_chinese));

        // The tap only moves the mark; nothing is saved until Save is pressed.
        activity.findViewById(R.id.tv_language_chinese).performClick();
        assertEquals(false, checked(activity, R.id.tv_language_english));
        assertEquals(true, checked(activity, R.id.tv_language_chinese));

        activity.findViewById(R.id.btn_save).performClick();
        assertEquals("zh", memory.loadString("languageCodeLocal"));
        assertEquals("cn", memory.loadString("languageCodeApi"));
        waitFor(activity::isFinishing);
        // The server receives the API code "cn", not the local "zh".
        assertEquals("cn", server.accounts.get(MOBILE).language);
    }

    @Test
    public void savedChineseOpensInChineseWithItsMark() {
        signIn("cn");
        SettingsLanguageActivity activity = Robolectric.buildActivity(SettingsLanguageActivity.class).setup().get();
        // The saved "zh" locale gives the screen Chinese strings, so the Save button reads in
        // Chinese.
        assertEquals("保存", ((TextView) activity.findViewById(R.id.btn_save)).getText().toString());
        assertEquals(true, checked(activity, R.id.tv_language_chinese));
        assertEquals(false, checked(activity, R.id.tv_language_english));
    }
}
