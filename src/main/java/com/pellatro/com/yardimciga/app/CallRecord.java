package com.pellatro.com.yardimciga.app;

import android.graphics.Bitmap;

/**
 * A contact or call-log row: name, number, date, duration, call type, super-primary flag, photo.
 */
class CallRecord {
    String name = "";
    String number = "";
    String date = "";
    String duration = "";
    String callType = "";
    String superPrimary = "";
    Bitmap photo;
}
