package thebeast.markovlogic;

import thebeast.firstorderlogic.formula.Formula;

/**
 * A first-order formula with its weight. Static formulae keep their weight when weights are
 * learned.
 */
public class MarkovFormula {

    private Formula formula;
    private double weight;
    private boolean isStatic;

    public MarkovFormula(Formula formula, double weight, boolean isStatic) {
        this.formula = formula;
        this.weight = weight;
        this.isStatic = isStatic;
    }

    public Formula getFormula() {
        return formula;
    }

    public double getWeight() {
        return weight;
    }

    /**
     * Lazy ground features read this on every getWeight, so a change shows in networks already
     * grounded.
     */
    public void setWeight(double weight) {
        this.weight = weight;
    }

    public boolean isStatic() {
        return isStatic;
    }
}
