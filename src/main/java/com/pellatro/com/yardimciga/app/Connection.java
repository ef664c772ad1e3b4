/*
 * Weighted link from a source Neuron to a target Neuron, with a delta value and an id taken from a
 * static counter that counts up. setWeight keeps the old value: weight 0.5 followed by
 * setWeight(0.7) leaves previousWeight at 0.5.
 */
package com.pellatro.com.yardimciga.app;

public class Connection {
    final Neuron source, target;
    public final int id;
    static int nextId = 0;

    double previousWeight = 0; // Previous weight of the connection
    double weight = 0;// weight of the connection
    double delta = 0;// detla value of the connection

    public Connection(final Neuron source, final Neuron target) {
        this.source = source;
        this.target = target;
        id = nextId++;
    }

    public Neuron getSource() {
        return source;
    }

    public double getPreviousWeight() {
        return previousWeight;
    }

    public Neuron getTarget() {
        return target;
    }

    public double getDelta() {
        return delta;
    }

    public void setWeight(double weight) {
        this.previousWeight = this.weight;
        this.weight = weight;
    }

    public void setDelta(double delta) {
        this.delta = delta;
    }

}
