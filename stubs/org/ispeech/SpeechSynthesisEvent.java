/*
 * Stand-in for the cloud speech SDK's playback events (org.ispeech, not served by any registry).
 */
package org.ispeech;

public interface SpeechSynthesisEvent {
    void onPlaySuccessful();

    void onPlayStopped();

    void onPlayFailed(Exception e);

    void onPlayStart();

    void onPlayCanceled();
}
