package thebeast.firstorderlogic.formula;

/**
 *
 * Disjunctions are or'd formulas.
 *
 */
public interface Disjunction extends BinaryFormula {
  
}
