package thebeast.markovnetwork;

/**
 * Computes probabilities of single nodes given the values of all other nodes.
 */
public class SimpleProbabilityCalculator {

    private MarkovNetwork markovNetwork;

    public void setMarkovNetwork(MarkovNetwork markovNetwork) {
        this.markovNetwork = markovNetwork;
    }

    /**
     * P(node is true | its Markov blanket), the blanket taking its values from state. This is the
     * logistic function of the score difference between node true and node false, so weights of
     * 1000 do not overflow. The blanket is walked once.
     */
    public double conditionedMarginal(Node node, State state) {
        WrappedState trueState = new WrappedState(state);
        trueState.setValue(node, true);
        WrappedState falseState = new WrappedState(state);
        falseState.setValue(node, false);
        double difference = 0;
        for (Feature feature : markovNetwork.getMarkovBlanket(node))
            difference += feature.getWeight() * (feature.getValue(trueState) - feature.getValue(falseState));
        // exp(-1000) underflows to 0, giving 1.0; a difference of -1000 makes exp infinite, giving
        // 0.0. Neither is NaN.
        return 1.0 / (1.0 + Math.exp(-difference));
    }
}
