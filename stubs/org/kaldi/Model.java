/*
 * Stand-in for the offline recognizer's acoustic model (org.kaldi, not served by any registry):
 * it only names the model folder; no model is read.
 */
package org.kaldi;

public class Model {
    final String path;

    public Model(String path) {
        this.path = path;
    }
}
