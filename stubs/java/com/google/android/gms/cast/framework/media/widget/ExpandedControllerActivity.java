package com.google.android.gms.cast.framework.media.widget;

import androidx.appcompat.app.AppCompatActivity;

/** Stand-in for the Google Cast SDK: the activity of the expanded cast controls; a plain AppCompatActivity (no cast device is ever found). */
public class ExpandedControllerActivity extends AppCompatActivity {
}
