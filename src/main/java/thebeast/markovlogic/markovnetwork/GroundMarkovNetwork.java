package thebeast.markovlogic.markovnetwork;

import thebeast.firstorderlogic.formula.Atom;
import thebeast.firstorderlogic.formula.Formula;
import thebeast.markovnetwork.Feature;
import thebeast.markovnetwork.MarkovNetwork;
import thebeast.markovnetwork.Node;
import thebeast.markovnetwork.State;

/**
 * The Markov network a Markov logic network yields over a set of constants: one node per ground
 * atom, one feature per ground formula.
 */
public interface GroundMarkovNetwork extends MarkovNetwork {

    Iterable<Atom> getGroundAtoms();

    /**
     * Ground atoms of predicates that are not observable.
     */
    Iterable<Atom> getOpenGroundAtoms();

    /**
     * The groundings of one formula over the network's constants.
     */
    Iterable<Formula> getGroundFormulae(Formula formula);

    Iterable<Feature> getWorthwhileMarkovBlanket(Node node, State state);

    /**
     * Features of formulae that are not static.
     */
    Iterable<Feature> getTrainableFeatures();

    /**
     * Nodes of predicates that are not observable.
     */
    Iterable<Node> getHiddenNodes();

    int getHiddenNodeCount();

}
