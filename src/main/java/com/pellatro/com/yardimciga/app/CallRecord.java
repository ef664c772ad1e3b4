package com.pellatro.com.yardimciga.app;

import android.graphics.Bitmap;

/**
 * A contact or call-log row: name and number; for a call also its date, duration and type, for a
 * contact its photo, and for a contact lookup the detail shown and its link.
 */
class CallRecord {
    String name;
    String number;
    String date;
    String duration;
    String callType;
    String superPrimary;
    Bitmap photo;
    String detail;
    String link;
}
