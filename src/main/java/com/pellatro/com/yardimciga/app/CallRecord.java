package com.pellatro.com.yardimciga.app;

import android.graphics.Bitmap;

/**
 * One contact or call-log row: name, number and, for calls, date, duration and call type.
 */
public class CallRecord {
    public String name = "";
    public String number = "";
    public String date = "";
    public String duration = "";
    public String callType = "";
    public String superPrimary = "";
    public Bitmap photo;
}
