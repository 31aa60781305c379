/*
 * Activity base whose creation runs the framework onCreate, then two subclass hooks in a fixed
 * order.
 */
package com.fennevio.app.lmsapad.ui;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of the app's screens. After the base onCreate it calls initParams and then initAdapterUI.
 * A subclass that binds views must set its content view and bind before calling super.onCreate,
 * because the hooks use those views.
 */
public abstract class BaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initParams comes first so initAdapterUI can rely on whatever state it prepared.
        initParams();
        initAdapterUI();
    }

    protected abstract void initParams();

    protected abstract void initAdapterUI();
}
