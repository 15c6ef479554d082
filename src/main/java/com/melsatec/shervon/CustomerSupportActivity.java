/*
 * Shows the customer support layout; all setup comes from the base class.
 */
package com.melsatec.shervon;

import android.os.Bundle;

public class CustomerSupportActivity extends BaseActivity {

    @Override
    protected int getLayoutResourceId() {
        return R.layout.activity_customer_support;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
