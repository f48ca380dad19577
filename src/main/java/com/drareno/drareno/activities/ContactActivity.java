/*
 * Contact screen: it inflates its layout, then calls BaseActivity's setupViews hook to show a back
 * arrow and the contact-us title.
 */
package com.drareno.drareno.activities;

import android.os.Bundle;

import com.drareno.drareno.R;
import com.drareno.drareno.support.base.BaseActivity;

public class ContactActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_us);
        setupViews();
    }

    @Override
    protected void setupViews() {
        enableBackArrow();
        updateTitle(R.string.title_nav_contact_us);
    }
}
