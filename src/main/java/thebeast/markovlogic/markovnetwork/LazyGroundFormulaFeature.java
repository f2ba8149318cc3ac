/*
 * Pairs one ground formula with the MarkovFormula it grounds. Its value is proved against the
 * state on each call, and its weight is read through the MarkovFormula, so a setWeight made after
 * the feature was built is seen.
 */
package thebeast.markovlogic.markovnetwork;

import thebeast.firstorderlogic.formula.Atom;
import thebeast.firstorderlogic.formula.Formula;
import thebeast.firstorderlogic.visitor.GroundFormulaProver;
import thebeast.markovlogic.MarkovFormula;
import thebeast.markovnetwork.State;

/**
 * A ground formula feature made on demand, without a clique.
 */
public class LazyGroundFormulaFeature implements GroundFormulaFeature {

    private MarkovFormula markovFormula;
    private Formula formula;

    public LazyGroundFormulaFeature(MarkovFormula markovFormula, Formula formula) {
        this.markovFormula = markovFormula;
        this.formula = formula;
    }

    public Formula getFormula() {
        return formula;
    }

    public MarkovFormula getMarkovFormula() {
        return markovFormula;
    }

    /**
     * 1.0 if the ground formula holds in state, 0.0 if not.
     */
    public double getValue(final State state) {
        GroundFormulaProver prover = new GroundFormulaProver() {
            public boolean proveAtom(Atom atom) {
                // A new node per atom works as a state key because GroundAtomNode compares by its
                // atom.
                return state.getValue(new GroundAtomNode(atom));
            }
        };
        formula.accept(prover);
        return prover.getResult() ? 1.0 : 0.0;
    }

    public double getWeight() {
        return markovFormula.getWeight();
    }
}
