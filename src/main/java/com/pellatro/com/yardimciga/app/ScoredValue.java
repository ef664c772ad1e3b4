package com.pellatro.com.yardimciga.app;

/** A value's score; for a place lookup it is the map zoom that the query's keywords chose. */
class ScoredValue {
    double score;
}
