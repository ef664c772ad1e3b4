package com.pellatro.lib;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Passes the touch events of a CWebView to a gesture listener (swipes, taps).
 */
public class SimpleGestureFilter {
    private final GestureDetector detector;

    public SimpleGestureFilter(Context context, GestureDetector.OnGestureListener listener) {
        detector = new GestureDetector(context, listener);
    }

    public boolean onTouchEvent(MotionEvent event) {
        return detector.onTouchEvent(event);
    }
}
