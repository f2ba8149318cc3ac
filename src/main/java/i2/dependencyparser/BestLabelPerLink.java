/*
 * Prunes a dependency ILP problem in two steps: first, for each head and modifier link, only the
 * best-weighted label survives; then, for each modifier, at most maxK of those links are kept. As
 * in the per-child pruning, a link headed by token 0 is kept even beyond maxK. The result is a new
 * problem on the same input that carries over only the chosen query variables.
 */
package i2.dependencyparser;

import i2.Approximator;
import i2.ILPProblem;
import i2.util.Configuration;
import i2.util.MultiMapList;
import i2.util.Pair;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;

public class BestLabelPerLink implements Approximator {

    private int maxK;

    public BestLabelPerLink(int maxK) {
        this.maxK = maxK;
    }

    public BestLabelPerLink() {
        this(Integer.MAX_VALUE);
    }

    public ILPProblem trim(ILPProblem problem, HashMap<Object, Double> predicateWeights) {
        ILPProblem result = new ILPProblem(problem.getX());

        // For each unlabelled link, this holds the best labelled candidate seen so far and its
        // weight.
        HashMap<Dependency,LabelledDependency> best = new HashMap<Dependency,LabelledDependency>();
        HashMap<Dependency,Double> maximums = new HashMap<Dependency,Double>();
        for (Object predicate: problem.getQueryPredicates()) {
            LabelledDependency lab = (LabelledDependency) predicate;
            double score = predicateWeights.get(lab);
            Dependency dep = new Dependency(lab);
            Double max = maximums.get(dep);
            // The comparison is strict, so on a tie the label met first during iteration stays.
            if (max == null || score > max) {
                maximums.put(dep, score);
                best.put(dep, lab);
            }
        }
        // Regroups the surviving links by modifier position for the per-token cut.
        MultiMapList<Integer, Pair<LabelledDependency, Double>> perToken = new MultiMapList<Integer, Pair<LabelledDependency, Double>>();
        for (Dependency dependency: best.keySet()) {
            LabelledDependency bestLabelled = best.get(dependency);
            perToken.add(dependency.getModifier(), new Pair<LabelledDependency, Double>(bestLabelled, maximums.get(dependency)));
        }
        for (Map.Entry<Integer,LinkedList<Pair<LabelledDependency, Double>>> entry: perToken.entrySet()) {
            // Sorts by weight, highest first, so the first maxK links are the best ones.
            Collections.sort(entry.getValue(), new Comparator<Pair<LabelledDependency, Double>>() {
                public int compare(Pair<LabelledDependency, Double> o1, Pair<LabelledDependency, Double> o2) {
                    return Double.compare(o2.getArg2(), o1.getArg2());
                }
            });
            int modifier = entry.getKey();
            int i = 0;
            boolean rootFound = false;
            Iterator<Pair<LabelledDependency, Double>> pairs = entry.getValue().iterator();
            // The scan goes on past maxK until it meets an edge headed by token 0. For example,
            // with maxK 1 and links headed by 3 with weight 2 and by 0 with weight 1, both are
            // kept and the loop then stops.
            while (pairs.hasNext() && (i < maxK || !rootFound)) {
                Pair<LabelledDependency, Double> pair = pairs.next();
                rootFound = pair.getArg1().getHead() == 0;
                if (i < maxK || rootFound)
                    result.addQueryVariable(pair.getArg1(), problem.getQueryVariable(pair.getArg1()));
                i += 1;
            }
        }

        return result;
    }

    /**
     * Reads the per-token limit from key k. Without that key, nothing is cut.
     */
    public void setConfiguration(Configuration configuration) {
        maxK = configuration.getInt("k", Integer.MAX_VALUE);
    }

    public Configuration getConfiguration() {
        return new Configuration();
    }

}
