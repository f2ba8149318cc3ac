/*
 * Represents one ground formula as a feature: its weight is read from the owning Markov formula,
 * its value is 1.0 when the formula is proven true under a state and 0.0 otherwise, and it also
 * carries the clique of ground-atom nodes given at construction.
 */
package thebeast.markovlogic.markovnetwork;

import thebeast.firstorderlogic.formula.Atom;
import thebeast.firstorderlogic.formula.Formula;
import thebeast.firstorderlogic.visitor.GroundFormulaProver;
import thebeast.markovlogic.MarkovFormula;
import thebeast.markovnetwork.State;

public class MemoryBasedGroundFormulaFeature implements GroundFormulaFeature {

    private GroundAtomClique clique;
    private MarkovFormula markovFormula;
    private Formula formula;

    public MemoryBasedGroundFormulaFeature(MarkovFormula markovFormula, Formula formula, GroundAtomClique clique) {
        this.markovFormula = markovFormula;
        this.clique = clique;
        this.formula = formula;
    }

    public Formula getFormula() {
        return formula;
    }


    public MarkovFormula getMarkovFormula() {
        return markovFormula;
    }

    /**
     * A new prover per call answers each atom by asking the state for the value of a
     * GroundAtomNode built around that atom, and the boolean result becomes 1.0 or 0.0.
     */
    public double getValue(final State state) {
        GroundFormulaProver prover = new GroundFormulaProver() {
            public boolean proveAtom(Atom atom) {
                return state.getValue(new GroundAtomNode(atom));
            }
        };
        formula.accept(prover);
        return prover.getResult() ? 1.0 : 0.0;

    }


    /**
     * Read from the Markov formula on every call, so a weight change there shows up at once.
     */
    public double getWeight() {
        return markovFormula.getWeight();
    }

    public GroundAtomClique getClique() {
        return clique;
    }
}
