package com.pellatro.com.yardimciga.app;

/**
 * A keyword found in a command: its rank (for weather the day), the word said and its score.
 */
class ScoredValue {
    int rank;
    String label = "";
    double score;
}
