package com.pellatro.lib.models;

/**
 * Completion callback of the library's background jobs (PhotoHandler, CUtility.takePicture):
 * the job sets result and succeeded, then calls notifyFinished.
 */
public class CThreadListener {
    public boolean succeeded;
    public String result = "";

    public void notifyFinished() {
    }
}
