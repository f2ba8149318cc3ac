package thebeast.firstorderlogic.formula;

import java.util.List;

import thebeast.firstorderlogic.Predicate;
import thebeast.firstorderlogic.term.Term;

/**
 *
 * An Atom is a formula with a predicate and a list of terms as arguments.
 *
 */
public interface Atom extends Formula {
  Predicate getPredicate();

  /**
   * Argument terms in order; FormulaBuilder.atom checks their count against the predicate's arity.
   */
  List<Term> getTerms();

}
