/*
 * Stand-in for the offline recognizer's listener interface (org.kaldi, not served by any registry):
 * hypotheses arrive as JSON, {"partial": ...} while speaking and {"text": ...} at the end.
 */
package org.kaldi;

public interface RecognitionListener {
    void onPartialResult(String hypothesis);

    void onResult(String hypothesis);

    void onError(Exception e);

    void onTimeout();
}
