/*
 * A unit of a feed-forward network whose output is the sigmoid of the weighted sum of its source
 * neurons' outputs plus a bias term. connectAll links every neuron of a given layer as a source
 * and indexes each link by that source's id. connectBias adds one separate bias link. Sources must
 * have their outputs set or computed before computeOutput reads them.
 */
package com.pellatro.com.yardimciga.app;

import java.util.ArrayList;
import java.util.HashMap;

public class Neuron {

    /**
     * Shared by all instances, so each new Neuron's id is the next value of one counter, in
     * creation order.
     */
    static int nextId;
    Connection bias;
    double output;
    final double biasValue = -1;
    ArrayList<Connection> connections;
    /**
     * Only connectAll fills this map, so links added through addConnection or connectBias are not
     * found by getConnectionById.
     */
    HashMap<Integer, Connection> connectionsById;
    public final int neuronId = nextId++;

    public Neuron(){
        connections = new ArrayList<>();
        connectionsById = new HashMap<>();
    }

    public void connectBias(Neuron bias){
        this.bias  = new Connection(bias, this);
        connections.add(this.bias);
    }

    public void addConnection(Connection connection){
        this.connections.add(connection);
    }

    public void connectAll(ArrayList<Neuron> layer){
        for (Neuron neuron: layer) {
            Connection connection = new Connection(neuron, this);
            connections.add(connection);
            connectionsById.put(neuron.neuronId, connection);
        }
    }

    /**
     * connectBias must run first, because bias is dereferenced below and is null until then. The
     * bias connection is skipped in the loop and counted once, with the bias input of -1.
     */
    public void computeOutput(){
        double sum = 0;
        for (Connection connection: connections) {
            if (connection == bias) {
                continue;
            }
            Neuron source = connection.getSource();
            // The connection's delta acts as the weight of the source's current output.
            sum += connection.getDelta() * source.getOutput();
        }
        sum += bias.getDelta() * biasValue;
        this.output = activate(sum);
    }

    double activate(double value){
        return sigmoid(value);
    }

    public ArrayList<Connection> getConnections(){
        return connections;
    }

    public double getBias(){
        return biasValue;
    }

    public Connection getConnectionById(int id){
        return connectionsById.get(id);
    }

    public double getOutput(){
        return output;
    }

    public void setOutput(double output){
        this.output = output;
    }

    double sigmoid(double input){
        // Maps any input into (0, 1); for example, an input of 0 gives 1 / (1 + 1) = 0.5.
        return 1.0 / (1.0 + Math.exp(-input));
    }

}
