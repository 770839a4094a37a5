/*
 * The base of the app's screens: a support-library activity with the app's action bar.
 */
package com.tortetec.base;

import android.support.v7.app.AppCompatActivity;

public class BaseActivity extends AppCompatActivity {
}
