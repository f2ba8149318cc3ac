/*
 * Prunes a dependency ILP problem so that each modifier token keeps only its highest-weighted
 * candidate labelled edges. The candidates are grouped by modifier and sorted by weight, best
 * first. They are then kept until either a count limit or a cumulative share of the weight mass is
 * reached. An edge headed by token 0 is also kept past those limits, so every modifier that has a
 * root candidate keeps one. The result is a new problem on the same input that holds only the
 * chosen query variables.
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
import java.util.List;

public class BestDependenciesPerChild implements Approximator {

    /**
     * Largest number of candidates kept per modifier. A root edge past the limit is still kept.
     */
    private int maxK;     
    /**
     * Limit on the summed normalised weight shares, each share lying between 0 and 1, that are
     * kept per modifier.
     */
    private double maxMass;

    public BestDependenciesPerChild(int maxK, double maxMass) {
        this.maxK = maxK;
        this.maxMass = maxMass;
    }

    public BestDependenciesPerChild() {
        // With no count limit and no mass limit, every candidate is kept.
        this(Integer.MAX_VALUE, Double.POSITIVE_INFINITY);
    }

    /**
     * Every query predicate must be a LabelledDependency with an entry in predicateWeights,
     * because unboxing a missing weight throws.
     */
    public ILPProblem trim(final ILPProblem problem, HashMap<Object, Double> predicateWeights) {
        ILPProblem result = new ILPProblem(problem.getX());

        // Groups the candidates by modifier position, each candidate paired with its weight.
        MultiMapList<Integer, Pair<LabelledDependency, Double>> bestHeads =  new MultiMapList<Integer, Pair<LabelledDependency, Double>>();
        for (Object predicate: problem.getQueryPredicates()) {
            LabelledDependency lab = (LabelledDependency) predicate;
            double score = predicateWeights.get(lab);
            bestHeads.add(lab.getModifier(), new Pair<LabelledDependency, Double>(lab, score));
        }
        Iterator<LinkedList<Pair<LabelledDependency, Double>>> bestIterator = bestHeads.values().iterator();
        while (bestIterator.hasNext()) {
            List<Pair<LabelledDependency, Double>> list = bestIterator.next();
            Collections.sort(list, new Comparator<Pair<LabelledDependency, Double>>() {
                public int compare(Pair<LabelledDependency, Double> o1, Pair<LabelledDependency, Double> o2) {
                    return Double.compare(o2.getArg2(), o1.getArg2());
                }
            });
            // Each weight is shifted by the group's minimum and divided by the total of the
            // shifted weights. For example, weights 5, 3 and 1 give a minimum of 1, a sum of 6 and
            // shares of 4/6, 2/6 and 0.
            double min = Double.POSITIVE_INFINITY;
            for (Pair<LabelledDependency, Double> pair: list) min = Math.min(min, pair.getArg2());
            double sum = 0.0;
            // When all candidates score the same the sum is 0 and every share is taken as 0.
            for (Pair<LabelledDependency, Double> pair: list) sum += pair.getArg2()- min;
            Iterator<Pair<LabelledDependency, Double>> pairs = list.iterator();
            int i = 0;
            boolean rootFound = false;
            double mass = 0.0;
            // keep the best heads until k or the probability mass is reached, but always keep looking for a root edge
            while ((i < maxK && mass < maxMass && pairs.hasNext()) || (!rootFound && pairs.hasNext())) {
                Pair<LabelledDependency, Double> pair = pairs.next();
                rootFound = pair.getArg1().getHead() == 0; 
                // Beyond the limits, an edge is added only when its head is token 0.
                if (i < maxK && mass < maxMass || rootFound)
                    result.addQueryVariable(pair.getArg1(), problem.getQueryVariable(pair.getArg1()));
                mass += sum == 0.0 ? 0.0 : (pair.getArg2()- min) / sum;
                i++;
            }
        }

        return result;
    }

    /**
     * Only the count limit is read, from key k with no limit as the default. The mass limit keeps
     * the value set by the constructor.
     */
    public void setConfiguration(Configuration configuration) {
        maxK = configuration.getInt("k", Integer.MAX_VALUE);
    }

    public Configuration getConfiguration() {
        return new Configuration();
    }

}
