/*
 * Counts how many groundings of one first-order formula hold in a state, so that the whole formula
 * serves as a single weighted feature. Each getValue call grounds the formula anew over the
 * constants, then proves each ground formula with a GroundFormulaProver that looks up atoms in the
 * state.
 */
package thebeast.markovlogic.markovnetwork;

import thebeast.firstorderlogic.Constants;
import thebeast.firstorderlogic.formula.Atom;
import thebeast.firstorderlogic.formula.Formula;
import thebeast.firstorderlogic.visitor.FormulaGrounder;
import thebeast.firstorderlogic.visitor.GroundFormulaProver;
import thebeast.markovnetwork.Feature;
import thebeast.markovnetwork.State;

/**
 * A first-order formula as one feature: its value is the number of its groundings over the
 * constants that hold.
 */
public class FormulaFeature implements Feature {

    private Formula formula;
    private double weight;
    private Constants constants;

    public FormulaFeature(Formula formula, double weight, Constants constants) {
        this.formula = formula;
        this.weight = weight;
        this.constants = constants;
    }

    public double getValue(final State state) {
        FormulaGrounder grounder = new FormulaGrounder(constants);
        formula.accept(grounder);
        double count = 0;
        for (Formula ground : grounder.getResult()) {
            GroundFormulaProver prover = new GroundFormulaProver() {
                public boolean proveAtom(Atom atom) {
                    // A fresh GroundAtomNode finds the value of the same atom because nodes are
                    // equal when their atoms are; for example 3 true groundings out of 5 give 3.0.
                    return state.getValue(new GroundAtomNode(atom));
                }
            };
            ground.accept(prover);
            if (prover.getResult()) ++count;
        }
        return count;
    }

    public double getWeight() {
        return weight;
    }
}
