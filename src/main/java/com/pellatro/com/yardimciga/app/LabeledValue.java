package com.pellatro.com.yardimciga.app;

/**
 * A term of a command; a trailing % on the label matches any ending.
 */
class LabeledValue {
    String label = "";

    LabeledValue(String label) {
        this.label = label;
    }
}
