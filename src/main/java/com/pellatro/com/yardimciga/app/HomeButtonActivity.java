/*
 * An Activity subclass that adds no behaviour beyond Activity's own.
 */
package com.pellatro.com.yardimciga.app;

import android.app.Activity;

public class HomeButtonActivity extends Activity {
}
