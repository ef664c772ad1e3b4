/*
 * Stand-in for the offline recognizer (org.kaldi, not served by any registry). It hears nothing by
 * itself: it keeps its listeners and its listening state; hypotheses reach the listeners from
 * whoever plays the recognizer (a test calls the listener's methods).
 */
package org.kaldi;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class SpeechRecognizer {
    private final List<RecognitionListener> listeners = new ArrayList<RecognitionListener>();
    private boolean listening;

    public SpeechRecognizer(Model model) throws IOException {
        if (model == null) {
            throw new IOException("no model");
        }
    }

    public void addListener(RecognitionListener listener) {
        listeners.add(listener);
    }

    public boolean startListening() {
        if (listening) {
            return false;
        }
        listening = true;
        return true;
    }

    public boolean cancel() {
        boolean was = listening;
        listening = false;
        return was;
    }
}
