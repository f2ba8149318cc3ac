package thebeast.firstorderlogic.formula;

import java.util.List;

import thebeast.firstorderlogic.Predicate;
import thebeast.firstorderlogic.term.Term;
import thebeast.firstorderlogic.term.Variable;

/**
 *
 * A FormulaFactory can create formula objects. Implementations of this interface decide which techniques are
 * used to represent formulas.
 *
 */
public interface FormulaFactory {

  /**
   * The terms are the atom's arguments in order, and their count should match the predicate's
   * arity.
   */
  Atom createAtom(Predicate predicate, List<Term> terms);

  Conjunction createConjunction(Formula formula1, Formula formula2);

  Disjunction createDisjunction(Formula formula1, Formula formula2);

  Equivalence createEquivalence(Formula formula1, Formula formula2);

  /**
   * Quantifies formula over the given variable.
   */
  Existential createExistential(Formula formula, Variable variable);

  Negation createNegation(Formula formula);

  Implication createImplication(Formula formula1, Formula formula2);

  Universal createUniversal(Formula formula, Variable variable);

}
