/*
 * Adds ILP equality constraints over the "link" variables so that every modifier index with
 * candidate links selects exactly one incoming link, while index 0 selects none. Links are first
 * grouped by modifier, then one constraint is built per group.
 */
package i2.dependencyparser;

import i2.BaseConstraintExtractor;
import i2.ILP;
import i2.ILPConstraint;
import i2.ILPProblem;
import i2.util.Configuration;

import java.util.HashMap;
import java.util.LinkedList;

public class OnlyOneHead implements BaseConstraintExtractor {

    @Override
    public void addToILP(ILPProblem problem, Object x, ILP ilp) {
        // Maps each modifier index to its candidate links; for example, two links with modifier 3
        // share key 3 and yield the constraint x_a + x_b = 1.
        HashMap<Integer, LinkedList<Dependency>> incoming = new HashMap<Integer, LinkedList<Dependency>>();
        for (Object predicate :problem.getPredicates("link")) {
            Dependency dep = (Dependency)predicate;
            LinkedList<Dependency> deps = incoming.get(dep.getModifier());
            if (deps == null) {
                deps = new LinkedList<Dependency>();
                incoming.put(dep.getModifier(), deps);
            }
            deps.add(dep);
        }
        for (int modifier :incoming.keySet()) {
            // Modifier 0 is treated as the root: its link variables must sum to 0, so no candidate
            // link with modifier 0 can be chosen.
            if (modifier == 0) {
                // the root node special constraint:
                ILPConstraint constraint = new ILPConstraint(ILPConstraint.EQUALS, 0.0);
                for (Dependency link : incoming.get(modifier)) {
                    constraint.addTerm(1.0, problem.getVariable("link", link));
                }
                // A constraint is stored only if at least one variable was added.
                if (constraint.getVariables().size() > 0) ilp.getConstraints().add(constraint);
            } else {
                // the default constraint for words != root:
                ILPConstraint constraint = new ILPConstraint(ILPConstraint.EQUALS, 1.0);
                for (Dependency link : incoming.get(modifier)) {
                    constraint.addTerm(1.0, problem.getVariable("link", link));
                }
                if (constraint.getVariables().size() > 0) ilp.getConstraints().add(constraint);
            }
        }
    }


    @Override
    public void setConfiguration(Configuration config) {
    }

    @Override
    public Configuration getConfiguration() {
        return null;
    }
}
