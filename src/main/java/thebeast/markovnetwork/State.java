package thebeast.markovnetwork;

/**
 * An assignment of truth values to nodes.
 */
public interface State {

    /**
     * Nodes are looked up by equality, often through fresh instances.
     */
    boolean getValue(Node node);

}
