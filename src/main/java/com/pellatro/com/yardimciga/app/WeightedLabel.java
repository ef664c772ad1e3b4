/*
 * Pairs a fixed text label with a changeable numeric weight.
 */
package com.pellatro.com.yardimciga.app;

class WeightedLabel {
    double weight;
    final String label;

    WeightedLabel(final String label, final double weight) {
        this.label = label;
        this.weight = weight;
    }
}
