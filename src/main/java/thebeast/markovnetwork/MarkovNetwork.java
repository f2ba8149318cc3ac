package thebeast.markovnetwork;

/**
 * Nodes and the features over them.
 */
public interface MarkovNetwork {

    Iterable<Node> getNodes();

    Iterable<Feature> getFeatures();

    /**
     * The features whose value depends on node.
     */
    Iterable<Feature> getMarkovBlanket(Node node);

    int getNodeCount();

    /**
     * Nodes compare by equals, so a fresh instance equal to a stored node is found.
     */
    boolean hasNode(Node node);

}
