package thebeast.markovlogic.markovnetwork;

import thebeast.firstorderlogic.formula.Atom;
import thebeast.markovnetwork.Node;

/**
 * The node of a ground atom. Two nodes are equal when their atoms are.
 */
public class GroundAtomNode implements Node {

    private Atom groundAtom;

    public GroundAtomNode(Atom groundAtom) {
        this.groundAtom = groundAtom;
    }

    public Atom getGroundAtom() {
        return groundAtom;
    }

    public boolean equals(Object o) {
        // Equality and hash go through the atom only, so a fresh node for an equal atom finds
        // values stored under an earlier one.
        return o instanceof GroundAtomNode && groundAtom.equals(((GroundAtomNode) o).groundAtom);
    }

    public int hashCode() {
        return groundAtom.hashCode();
    }

    public String toString() {
        return groundAtom.toString();
    }
}
