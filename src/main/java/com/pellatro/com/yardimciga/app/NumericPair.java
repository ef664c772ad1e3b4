package com.pellatro.com.yardimciga.app;

/**
 * A suggestion: the index of a command in searchQueries and how well it matched (0..1).
 */
class NumericPair {
    final int index;
    final double weight;

    NumericPair(int index, double weight) {
        this.index = index;
        this.weight = weight;
    }
}
