package com.pellatro.com.yardimciga.app;

/**
 * A keyword found in a command: its rank (for weather the day), the word said and its score (for a
 * place lookup the map zoom that the query's keywords chose).
 */
class ScoredValue {
    int rank;
    String label = "";
    double score;
}
