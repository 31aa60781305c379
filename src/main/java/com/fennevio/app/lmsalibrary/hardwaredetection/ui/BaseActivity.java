package com.fennevio.app.lmsalibrary.hardwaredetection.ui;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Common base of the hardware test screens. The subclasses use only what AppCompatActivity
 * already offers; each sets its own window flags and content view.
 */
public class BaseActivity extends AppCompatActivity {
}
