package thebeast.firstorderlogic.formula;

/**
 *
 * Implications are formulas of the form p -> q
 *
 */
public interface Implication extends BinaryFormula {
   
}
