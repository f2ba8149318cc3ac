/*
 * Adds second-order features for pairs of crossing edges to a dependency ILP. collect counts the
 * feature strings of the crossing pairs in the training parses, and registerFeatures puts them
 * into the index map. getFeatureVector turns a parse's crossing pairs into feature counts. During
 * decoding, addToILP looks at the crossing pairs of a given parse. For each pair with a nonzero
 * weight, it adds a variable tied to the two link variables, whose objective coefficient is that
 * weight. The index map must be set before getFeatureVector or addToILP are called.
 */
package i2.dependencyparser;

import i2.FeatureIndexMap;
import i2.ILP;
import i2.ILPProblem;
import i2.ILPVariable;
import i2.IncrementalGlobalFeatureExtractor;
import i2.util.Configuration;
import i2.util.DenseVector;
import i2.util.SparseVector;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.Vector;

public class CrossingEdgesFeatures implements IncrementalGlobalFeatureExtractor {

    /**
     * Set through setFeatureIndexMap. Features that it does not know give index -1 and are
     * skipped.
     */
    private FeatureIndexMap map;
    /**
     * Counts of feature strings seen by collect. Every key is registered, however small its count.
     */
    private HashMap<String,Integer> counts = new HashMap<String,Integer>();

    public CrossingEdgesFeatures() {
    }

    /**
     * The problem that the variables in addedVariables belong to.
     */
    private ILPProblem current = null;
    private HashSet<ILPVariable> addedVariables;

    public void addToILP(ILPProblem problem, Object x, Object y, ILP ilp, DenseVector weights) {
        // A new problem object resets the set, so repeated calls with the same problem never add
        // the same crossing variable twice.
        if (current != problem) {
            current = problem;
            addedVariables = new HashSet<ILPVariable>();
        }
        Parse parse = (Parse) y;
        Sentence sentence = (Sentence) x;
        Set<Edge[]> edges = parse.findAllCrossingEdges();
        for (Edge[] pair: edges) {
            // Edge tokens are mapped back to the sentence tokens at the same positions, so their
            // features can be read.
            Token aH = sentence.getToken(pair[0].getFrom().getPosition());
            Token aM = sentence.getToken(pair[0].getTo().getPosition());
            Token bH = sentence.getToken(pair[1].getFrom().getPosition());
            Token bM = sentence.getToken(pair[1].getTo().getPosition());
            // Sums the weights of the pair's known features. With the single feature per pair,
            // this is just that feature's weight.
            double weight = 0.0;
            for (String feature: getFeatureStrings(aH, aM, bH, bM)) {
                int index = map.getIndexForName(feature);
                if (index != -1) weight += weights.get(index);
            }
            // A pair whose weight is zero would add nothing to the objective, so no variable is
            // created for it.
            if (weight != 0.0) {
                // The name encodes the four token positions, head and modifier of the first edge
                // and then of the second. The variable is bounded between 0 and 1.
                ILPVariable crossing = new ILPVariable("cross_" + aH.getPosition()
                        + "_" + aM.getPosition() + "_" + bH.getPosition() + "_" + bM.getPosition(), 0, 1, false);
                if (!addedVariables.contains(crossing)) {
                    // Looks up the link variables for the pair's unlabelled edges under the prefix
                    // link.
                    ILPVariable edge1 = problem.getVariable("link", new Dependency(pair[0]));
                    ILPVariable edge2 = problem.getVariable("link", new Dependency(pair[1]));
                    ilp.addEquivalence(crossing, new boolean[]{true, true}, new ILPVariable[]{edge1, edge2});
                    ilp.getVariables().add(crossing);
                    // The solver gains weight when the crossing variable is set, so a negative
                    // weight works against crossings.
                    ilp.getObjectiveFunction().addTerm(weight, crossing);
                    addedVariables.add(crossing);
                }
            }
        }
    }

    public SparseVector getFeatureVector(Object x, Object y) {
        SparseVector result = new SparseVector(map.size());
        Parse parse = (Parse) y;
        Sentence sentence = (Sentence) x;
        // Counts are taken from crossing pairs here and in collect, the pairs the ILP above adds
        // variables for.
        Set<Edge[]> edges = parse.findAllCrossingEdges();
        for (Edge[] pair: edges) {
            Token aH = sentence.getToken(pair[0].getFrom().getPosition());
            Token aM = sentence.getToken(pair[0].getTo().getPosition());
            Token bH = sentence.getToken(pair[1].getFrom().getPosition());
            Token bM = sentence.getToken(pair[1].getTo().getPosition());
            for (String feature: getFeatureStrings(aH, aM, bH, bM)) {
                int index = map.getIndexForName(feature);
                // Each crossing pair adds 1 for each of its known features. Two pairs with the
                // same tags therefore give a value of 2.
                if (index != -1) result.add(index, 1.0);
            }
        }
        return result;
    }

    public void setFeatureIndexMap(FeatureIndexMap map) {
        this.map = map;
    }

    /**
     * No per-input state is reset here. addToILP clears its set when it sees a different problem.
     */
    public void newX() {
    }

    public void collect(Object x, Object y) {
        Parse parse = (Parse) y;
        Sentence sentence = (Sentence) x;
        Set<Edge[]> edges = parse.findAllCrossingEdges();
        for (Edge[] pair: edges) {
            Token aH = sentence.getToken(pair[0].getFrom().getPosition());
            Token aM = sentence.getToken(pair[0].getTo().getPosition());
            Token bH = sentence.getToken(pair[1].getFrom().getPosition());
            Token bM = sentence.getToken(pair[1].getTo().getPosition());
            for (String feature: getFeatureStrings(aH, aM, bH, bM)) {
                incCount(feature);
            }
        }
    }

    /**
     * Produces one feature that concatenates the p features of the four tokens, in the order
     * aHead, aMod, bHead, bMod, with no separator. For example, tags A, B, C and D give nc1=ABCD.
     */
    public Collection<String> getFeatureStrings(Token aHead, Token aMod, Token bHead, Token bMod) {
        Vector<String> result = new Vector<String>(10);
        String pAH = aHead.getFeature("p");
        String pAM = aMod.getFeature("p");
        String pBH = bHead.getFeature("p");
        String pBM = bMod.getFeature("p");
        result.add("nc1=" + pAH + pAM + pBH + pBM);
        return result;
    }

    private void incCount(String feature) {
        Integer old = counts.get(feature);
        counts.put(feature, old == null ? 1 : old + 1);
    }


    public void registerFeatures(FeatureIndexMap map) {
        // Registers every feature that collect has seen, in the map's own order.
        for (String feature: counts.keySet()) map.register(feature);
    }

    public void setConfiguration(Configuration configuration) {
    }

    public Configuration getConfiguration() {
        // Returns null, and setConfiguration ignores its argument.
        return null;
    }

}
