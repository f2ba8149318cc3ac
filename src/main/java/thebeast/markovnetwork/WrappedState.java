package thebeast.markovnetwork;

import java.util.HashMap;

/**
 * Overrides the values of some nodes and asks the base state for all others.
 */
public class WrappedState implements State {

    private State base;
    /**
     * Keyed by Node equals and hashCode; setting a node again replaces its value, and the base
     * state is never written.
     */
    private HashMap<Node, Boolean> values = new HashMap<Node, Boolean>();

    public WrappedState(State base) {
        this.base = base;
    }

    public void setValue(Node node, boolean value) {
        values.put(node, value);
    }

    public boolean getValue(Node node) {
        Boolean value = values.get(node);
        return value == null ? base.getValue(node) : value;
    }
}
