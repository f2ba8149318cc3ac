package thebeast.firstorderlogic.formula;

/**
 *
 * Universals are universally quantified formulas.
 *
 */
public interface Universal extends Quantifier {
  
}
