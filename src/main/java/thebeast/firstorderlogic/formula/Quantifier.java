package thebeast.firstorderlogic.formula;

import thebeast.firstorderlogic.term.Variable;

/**
 *
 * Quantifiers are formulas that are quantified over a variable.
 *
 */
public interface Quantifier extends UnaryFormula {

  /**
   * The bound variable. Expansions ground it with constants of its type.
   */
  Variable getVariable();

}
