/*
 * Form screen for a new support ticket. Once the base onCreate has set resources, it fills every
 * label, hint and the button text from those localized strings. The merchant field is made
 * read-only, and the enquiry field keeps its touch scrolling from being taken by its parent.
 */
package com.melsatec.shervon;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

public class CustomerSupportNewTicketActivity extends BaseActivity {

    TextView et_ticket_category;
    EditText et_ticket_merchant, et_ticket_name, et_ticket_title, et_ticket_enquiry;
    Button btn_ticket_submit;

    @Override
    protected int getLayoutResourceId() {
        return R.layout.activity_customer_support_new_ticket;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Views are looked up after super.onCreate, which set the layout from getLayoutResourceId.
        et_ticket_category = findViewById(R.id.et_ticket_category);
        et_ticket_merchant = findViewById(R.id.et_ticket_merchant);
        et_ticket_name = findViewById(R.id.et_ticket_name);
        et_ticket_title = findViewById(R.id.et_ticket_title);
        et_ticket_enquiry = findViewById(R.id.et_ticket_enquiry);
        btn_ticket_submit = findViewById(R.id.btn_ticket_submit);

        ((TextView) findViewById(R.id.tv_title)).setText(resources.getString(R.string.text_new_ticket));
        ((TextView) findViewById(R.id.btn_back)).setText(resources.getString(R.string.text_back));
        ((TextView) findViewById(R.id.tv_ticket_merchant)).setText(resources.getString(R.string.text_merchant));
        ((TextView) findViewById(R.id.tv_ticket_category)).setText(resources.getString(R.string.text_category));
        ((TextView) findViewById(R.id.tv_ticket_name)).setText(resources.getString(R.string.text_name));
        ((TextView) findViewById(R.id.tv_ticket_title)).setText(resources.getString(R.string.text_ticket_title));
        ((TextView) findViewById(R.id.tv_ticket_enquiry)).setText(resources.getString(R.string.text_enquiry));
        ((TextView) findViewById(R.id.tv_ticket_enquiry_note)).setText(resources.getString(R.string.text_enquiry_note));

        // The category field gets its label as actual text rather than as a hint.
        et_ticket_category.setText(resources.getString(R.string.text_category));
        et_ticket_name.setHint(resources.getString(R.string.text_type_your_name_here));
        et_ticket_title.setHint(resources.getString(R.string.text_write_your_ticket_title_here));
        et_ticket_enquiry.setHint(resources.getString(R.string.text_write_your_message_here));
        btn_ticket_submit.setText(resources.getString(R.string.text_submit_ticket));

        // A null KeyListener blocks keyboard input, so the merchant value can only be set in code.
        et_ticket_merchant.setKeyListener(null);

        // While the enquiry field is touched, its parent is asked not to intercept, so a long
        // message scrolls inside the field instead of moving the parent. The request is lifted on
        // ACTION_UP.
        et_ticket_enquiry.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (v.getId() == R.id.et_ticket_enquiry) {
                    v.getParent().requestDisallowInterceptTouchEvent(true);
                    // Masking drops the pointer-index bits so that multi-touch events compare as
                    // their base action.
                    switch (event.getAction() & MotionEvent.ACTION_MASK) {
                        case MotionEvent.ACTION_UP:
                            v.getParent().requestDisallowInterceptTouchEvent(false);
                            break;
                    }
                }
                // Returning false lets the EditText still handle the touch for focus, cursor and
                // scrolling.
                return false;
            }
        });

    }

    /**
     * Only defers to the base, which reloads the stored language and session values; the labels
     * set in onCreate are not refreshed here.
     */
    @Override
    protected void onResume() {
        super.onResume();
    }
}
