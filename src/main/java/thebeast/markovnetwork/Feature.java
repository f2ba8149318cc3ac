package thebeast.markovnetwork;

/**
 * A weighted log-linear factor: a state scores weight * value.
 */
public interface Feature {

    /**
     * Weight times value enters the log score; values may exceed 1 when a feature counts
     * groundings.
     */
    double getValue(State state);

    double getWeight();

}
