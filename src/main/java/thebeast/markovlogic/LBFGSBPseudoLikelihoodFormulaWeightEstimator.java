package thebeast.markovlogic;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import com.github.lbfgs4j.LbfgsMinimizer;
import com.github.lbfgs4j.liblbfgs.Function;
import com.github.lbfgs4j.liblbfgs.Lbfgs;
import com.github.lbfgs4j.liblbfgs.LbfgsConstant;

import thebeast.firstorderlogic.Database;
import thebeast.markovlogic.markovnetwork.DatabaseState;
import thebeast.markovlogic.markovnetwork.GroundAtomNode;
import thebeast.markovlogic.markovnetwork.GroundFormulaFeature;
import thebeast.markovlogic.markovnetwork.GroundMarkovNetwork;
import thebeast.markovnetwork.Feature;
import thebeast.markovnetwork.Node;
import thebeast.markovnetwork.WrappedState;

/**
 * Learns the weights of the formulae that are not static by maximising the pseudo-likelihood of
 * the hidden ground atoms of the observed databases with L-BFGS. Each hidden atom contributes
 * log P(its observed value | the observed values of its Markov blanket).
 */
public class LBFGSBPseudoLikelihoodFormulaWeightEstimator {

    private MarkovLogicNetwork markovLogicNetwork;
    private int maxIterations = 100;
    private List<Database> observations = new LinkedList<Database>();

    public void setMarkovLogicNetwork(MarkovLogicNetwork markovLogicNetwork) {
        this.markovLogicNetwork = markovLogicNetwork;
    }

    public void setMaxIterations(int maxIterations) {
        this.maxIterations = maxIterations;
    }

    public void setObservations(List<Database> observations) {
        this.observations = observations;
    }

    /**
     * Starts from the current weights and writes the learned ones back into the formulae. Static
     * formulae only add constant scores.
     */
    public void estimate() {
        // Position i in trainable is position i in the weights array handed to L-BFGS.
        ArrayList<MarkovFormula> trainable = new ArrayList<MarkovFormula>();
        // Keyed by identity, and MarkovFormula has no equals of its own, so each formula object
        // gets its own index.
        IdentityHashMap<MarkovFormula, Integer> indices = new IdentityHashMap<MarkovFormula, Integer>();
        for (MarkovFormula formula : markovLogicNetwork.getFormulae())
            if (!formula.isStatic()) {
                indices.put(formula, trainable.size());
                trainable.add(formula);
            }
        final LinkedList<HiddenAtom> atoms = new LinkedList<HiddenAtom>();
        for (Database db : observations) {
            // The network is regrounded for each database and keeps the constants of the last one
            // after estimate returns.
            markovLogicNetwork.setConstants(db.getConstants());
            GroundMarkovNetwork network = markovLogicNetwork.getGroundMarkovNetwork();
            DatabaseState state = new DatabaseState(db);
            // Only hidden nodes contribute; observed atoms are evidence. Blankets are walked here
            // once per atom, not in every function evaluation.
            for (Node node : network.getHiddenNodes())
                atoms.add(new HiddenAtom(node, db.getValue(((GroundAtomNode) node).getGroundAtom()),
                        network.getMarkovBlanket(node), state, indices));
        }
        // With no trainable formulae the array is empty and nothing is written back.
        double[] weights = new double[trainable.size()];
        for (int i = 0; i < weights.length; ++i)
            weights[i] = trainable.get(i).getWeight();
        LbfgsConstant.LBFGS_Param param = Lbfgs.defaultParams();
        param.max_iterations = maxIterations;
        // The minimiser minimises the negative, which maximises the pseudo-likelihood, for at most
        // maxIterations iterations.
        weights = new LbfgsMinimizer(param, false).minimize(new NegativePseudoLogLikelihood(atoms, weights.length), weights);
        // Written back in the order of trainable, matching the indices map.
        for (int i = 0; i < weights.length; ++i)
            trainable.get(i).setWeight(weights[i]);
    }

    /**
     * What one hidden ground atom needs for the pseudo-likelihood, counted once because each walk
     * of a lazy blanket grounds it anew: its observed value, the static score with the atom false
     * and true, and per trainable formula the summed feature values with the atom false and true.
     */
    private static class HiddenAtom {

        private boolean value;
        private double[] staticScore = new double[2];
        /**
         * formulae[i] is the weight index whose summed feature values are counts[i]; counts[i][v]
         * holds them with the atom set to v, 0 for false, 1 for true.
         */
        private int[] formulae;
        private double[][] counts;

        HiddenAtom(Node node, boolean value, Iterable<Feature> blanket, DatabaseState state,
                   Map<MarkovFormula, Integer> indices) {
            this.value = value;
            // Two overlays of the same observed state that differ only in this node.
            WrappedState[] states = {new WrappedState(state), new WrappedState(state)};
            states[0].setValue(node, false);
            states[1].setValue(node, true);
            // Insertion order is kept, so formulae and counts line up by position.
            LinkedHashMap<Integer, double[]> formula2counts = new LinkedHashMap<Integer, double[]>();
            for (Feature feature : blanket) {
                double value0 = feature.getValue(states[0]), value1 = feature.getValue(states[1]);
                // The cast needs every blanket feature to be a GroundFormulaFeature. A null index
                // means a static formula.
                Integer index = indices.get(((GroundFormulaFeature) feature).getMarkovFormula());
                if (index == null) {
                    // A static weight never changes during optimisation, so its contribution is
                    // folded in once.
                    staticScore[0] += feature.getWeight() * value0;
                    staticScore[1] += feature.getWeight() * value1;
                } else {
                    // Several groundings of one formula in the blanket are summed: three
                    // groundings of which two hold with the atom true give count[1] = 2.
                    double[] count = formula2counts.get(index);
                    if (count == null)
                        formula2counts.put(index, count = new double[2]);
                    count[0] += value0;
                    count[1] += value1;
                }
            }
            formulae = new int[formula2counts.size()];
            counts = new double[formula2counts.size()][];
            int i = 0;
            for (Map.Entry<Integer, double[]> entry : formula2counts.entrySet()) {
                formulae[i] = entry.getKey();
                counts[i++] = entry.getValue();
            }
        }

        /**
         * s_v = staticScore[v] + sum of w * n(v). For staticScore {0, 0.5} and one formula of
         * weight 2 with counts {1, 3}: s0 = 2, s1 = 6.5.
         */
        double score(double[] weights, int v) {
            double result = staticScore[v];
            for (int i = 0; i < formulae.length; ++i)
                result += weights[formulae[i]] * counts[i][v];
            return result;
        }
    }

    /**
     * -log PL = -sum over hidden atoms of (s_x - log(exp(s_0) + exp(s_1))), where s_v is the atom's
     * blanket score with the atom set to v and x its observed value. Its derivative by w_i is
     * -sum of (n_i(x) - P(0) n_i(0) - P(1) n_i(1)).
     */
    private static class NegativePseudoLogLikelihood implements Function {

        private List<HiddenAtom> atoms;
        private int dimension;

        NegativePseudoLogLikelihood(List<HiddenAtom> atoms, int dimension) {
            this.atoms = atoms;
            this.dimension = dimension;
        }

        /**
         * The number of trainable formulae.
         */
        public int getDimension() {
            return dimension;
        }

        public double valueAt(double[] weights) {
            double result = 0;
            for (HiddenAtom atom : atoms) {
                double s0 = atom.score(weights, 0), s1 = atom.score(weights, 1);
                // log(exp(s0) + exp(s1)) taken as max + log1p(exp(-|s0 - s1|)) so large scores
                // stay finite: s0 = 1000, s1 = 999 gives about 1000.313 rather than infinity.
                double logSum = Math.max(s0, s1) + Math.log1p(Math.exp(-Math.abs(s0 - s1)));
                result -= (atom.value ? s1 : s0) - logSum;
            }
            return result;
        }

        public double[] gradientAt(double[] weights) {
            double[] result = new double[dimension];
            for (HiddenAtom atom : atoms) {
                // P(atom true). When s0 - s1 is so large that exp gives infinity, p1 is 0, not
                // NaN.
                double p1 = 1.0 / (1.0 + Math.exp(atom.score(weights, 0) - atom.score(weights, 1)));
                int x = atom.value ? 1 : 0;
                for (int i = 0; i < atom.formulae.length; ++i) {
                    double[] n = atom.counts[i];
                    // Each atom adds to the weight indices of the formulae in its own blanket
                    // only.
                    result[atom.formulae[i]] -= n[x] - (1 - p1) * n[0] - p1 * n[1];
                }
            }
            return result;
        }
    }
}
