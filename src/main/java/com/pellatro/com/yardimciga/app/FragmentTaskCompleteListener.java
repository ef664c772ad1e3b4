/*
 * Callback that receives a task's string result when the task finishes.
 */
package com.pellatro.com.yardimciga.app;

public interface FragmentTaskCompleteListener {
    public void onTaskComplete(String result);
}
