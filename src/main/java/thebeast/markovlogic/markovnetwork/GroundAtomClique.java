package thebeast.markovlogic.markovnetwork;

import java.util.LinkedList;

import thebeast.markovnetwork.Clique;
import thebeast.markovnetwork.Feature;
import thebeast.markovnetwork.Node;

/**
 * The ground atom nodes of one ground formula, and that formula's feature.
 */
public class GroundAtomClique implements Clique {

    /**
     * A list, so a node added twice is a member twice.
     */
    private LinkedList<Node> members = new LinkedList<Node>();
    private Feature feature;

    public void addMember(Node node) {
        members.add(node);
    }

    public void setFeature(Feature feature) {
        this.feature = feature;
    }
}
