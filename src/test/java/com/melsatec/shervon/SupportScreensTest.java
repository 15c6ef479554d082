/*
 * Checks that the new ticket form, the support screen and the web page screen build under
 * Robolectric and show the expected state. The form must show localised labels and a merchant
 * field that takes no typing, and its enquiry field must keep a touch away from its parent. The
 * support screen must show its back button, and the web page screen must load the address passed
 * in its "url" extra. Each test sets a language, through signIn or by writing "languageCodeLocal"
 * into memory, before the activity is built.
 */
package com.melsatec.shervon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The new ticket form, the support screen and the web page screen. */
public class SupportScreensTest extends AppTestBase {

    @Test
    public void newTicketFormInChineseWithReadOnlyMerchant() {
        signIn("cn");
        CustomerSupportNewTicketActivity activity = Robolectric.buildActivity(CustomerSupportNewTicketActivity.class).setup().get();
        assertEquals("新工单", ((TextView) activity.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("商家", ((TextView) activity.findViewById(R.id.tv_ticket_merchant)).getText().toString());
        assertEquals("请输入您的姓名", ((EditText) activity.findViewById(R.id.et_ticket_name)).getHint().toString());
        assertEquals("提交工单", ((TextView) activity.findViewById(R.id.btn_ticket_submit)).getText().toString());
        // A null key listener means the merchant EditText accepts no typed input, which is how its
        // read-only state is checked.
        assertNull(((EditText) activity.findViewById(R.id.et_ticket_merchant)).getKeyListener());
    }

    @Test
    public void enquiryFieldKeepsTheTouchWhileScrolling() {
        signIn("en");
        CustomerSupportNewTicketActivity activity = Robolectric.buildActivity(CustomerSupportNewTicketActivity.class).setup().get();
        View enquiry = activity.findViewById(R.id.et_ticket_enquiry);
        ViewGroup parent = (ViewGroup) enquiry.getParent();
        // On ACTION_DOWN the field must ask its parent not to intercept, so a scrolling container
        // cannot take the gesture while the enquiry text scrolls; the ACTION_UP that follows must
        // hand interception back.
        enquiry.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        assertTrue(shadowOf(parent).getDisallowInterceptTouchEvent());
        enquiry.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 5, 5, 0));
        assertEquals(false, shadowOf(parent).getDisallowInterceptTouchEvent());
    }

    @Test
    public void supportScreenShowsItsLayout() {
        memory.saveString("languageCodeLocal", "en");
        CustomerSupportActivity activity = Robolectric.buildActivity(CustomerSupportActivity.class).setup().get();
        assertTrue(activity.findViewById(R.id.btn_back).isShown());
    }

    @Test
    public void webViewLoadsTheUrlExtra() {
        memory.saveString("languageCodeLocal", "en");
        // The last loaded URL recorded by the WebView shadow must equal the extra exactly, so the
        // screen may not rewrite the address before loading it.
        Intent intent = new Intent(app, WebViewActivity.class).putExtra("url", "http://127.0.0.1:18080/tnc");
        WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        assertEquals("http://127.0.0.1:18080/tnc", shadowOf((WebView) activity.findViewById(R.id.webview)).getLastLoadedUrl());
    }
}
