package thebeast.firstorderlogic.formula;

/**
 *
 * Conjunctions are and'd formulas.
 *
 */
public interface Conjunction extends BinaryFormula {
  
}
