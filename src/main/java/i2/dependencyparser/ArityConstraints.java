/*
 * Adds upper bounds to an ILP so that, for each configured label, no head token in a sentence
 * takes more than a set number of modifiers with that label. addToILP builds one bound for each
 * head and label pair over the labelled-dependency query variables that the problem actually
 * holds. The limits come only from setMaxPerLabel; the Configuration hooks do nothing.
 */
package i2.dependencyparser;

import i2.BaseConstraintExtractor;
import i2.ILP;
import i2.ILPConstraint;
import i2.ILPProblem;
import i2.ILPVariable;
import i2.util.Configuration;

import java.util.HashMap;
import java.util.Map;

public class ArityConstraints implements BaseConstraintExtractor {

    /**
     * Maps a label to the most modifiers one head may take with that label. While it is empty,
     * addToILP adds nothing.
     */
    private HashMap<String,Integer> maxPerLabel = new HashMap<String,Integer>();

    public void addToILP(ILPProblem problem, Object x, ILP ilp) {
        Sentence sentence = (Sentence) x;
        for (Map.Entry<String,Integer> entry: maxPerLabel.entrySet()) {
            for (int head = 0; head < sentence.length(); head++) {
                Integer max = entry.getValue();
                ILPConstraint constraint = new ILPConstraint(ILPConstraint.LESS_OR_EQUALS, max);
                // Modifier positions start at 1, so token 0 can head an edge but is never counted
                // as a modifier.
                for (int mod = 1; mod < sentence.length(); mod++) {
                    String label = entry.getKey();
                    LabelledDependency dep = new LabelledDependency(head, mod, label);
                    ILPVariable depVar = problem.getQueryVariable(dep);
                    // Candidate edges that were trimmed out of the problem give null and are left
                    // out of the bound.
                    if (depVar != null)
                        constraint.addTerm(1.0, depVar);
                }
                // only constraints that can actually be violated are added
                if (constraint.getVariables().size() > max)
                    ilp.getConstraints().add(constraint);
            }
        }
    }


    public void setMaxPerLabel(String label, int max) {
        maxPerLabel.put(label, max);
    }

    public void setConfiguration(Configuration configuration) {

    }

    /**
     * Returns null, and setConfiguration ignores its argument, so limits can be set only through
     * setMaxPerLabel.
     */
    public Configuration getConfiguration() {
        return null;
    }

}
