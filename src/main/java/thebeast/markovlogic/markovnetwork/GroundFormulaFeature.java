package thebeast.markovlogic.markovnetwork;

import thebeast.firstorderlogic.formula.Formula;
import thebeast.markovlogic.MarkovFormula;
import thebeast.markovnetwork.Feature;

/**
 * A feature that is 1 when a ground formula holds and 0 otherwise, weighted by the Markov
 * formula it grounds.
 */
public interface GroundFormulaFeature extends Feature {

    Formula getFormula();

    /**
     * The estimator casts blanket features to this type to find their weight index.
     */
    MarkovFormula getMarkovFormula();

}
