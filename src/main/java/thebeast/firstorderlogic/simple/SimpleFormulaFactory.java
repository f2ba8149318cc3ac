/*
 * Each method wraps its arguments in a new formula object; the binary, negation and quantifier
 * constructors are package-private, so code outside this package, such as QuantifierGrounder,
 * builds those formulas here.
 */
package thebeast.firstorderlogic.simple;

import java.util.Arrays;
import java.util.List;

import thebeast.firstorderlogic.Predicate;
import thebeast.firstorderlogic.formula.Conjunction;
import thebeast.firstorderlogic.formula.Disjunction;
import thebeast.firstorderlogic.formula.Equivalence;
import thebeast.firstorderlogic.formula.Existential;
import thebeast.firstorderlogic.formula.Formula;
import thebeast.firstorderlogic.formula.Implication;
import thebeast.firstorderlogic.formula.Negation;
import thebeast.firstorderlogic.formula.Universal;
import thebeast.firstorderlogic.term.Term;
import thebeast.firstorderlogic.term.Variable;

/**
 * Creates the formulas of this package; the methods of FormulaFactory, called statically.
 */
public class SimpleFormulaFactory {

  /**
   * The atom keeps the list as given.
   */
  public static SimpleAtom createAtom(Predicate predicate, List<Term> terms) {
    return new SimpleAtom(predicate, terms);
  }

  public static SimpleAtom createAtom(Predicate predicate, Term... terms) {
    // Arrays.asList wraps the array without copying, so the atom's term list is fixed-size and
    // later writes to a passed array show through it.
    return new SimpleAtom(predicate, Arrays.asList(terms));
  }

  /**
   * Nothing is simplified or shared: createConjunction(new SimpleTrue(), p) still yields a new
   * conjunction node.
   */
  public static Conjunction createConjunction(Formula formula1, Formula formula2) {
    return new SimpleConjunction(formula1, formula2);
  }

  public static Disjunction createDisjunction(Formula formula1, Formula formula2) {
    return new SimpleDisjunction(formula1, formula2);
  }

  public static Equivalence createEquivalence(Formula formula1, Formula formula2) {
    return new SimpleEquivalence(formula1, formula2);
  }

  public static Implication createImplication(Formula formula1, Formula formula2) {
    return new SimpleImplication(formula1, formula2);
  }

  public static Negation createNegation(Formula formula) {
    return new SimpleNegation(formula);
  }

  /**
   * Takes the body first and the bound variable second, the order of the quantifier constructors.
   */
  public static Existential createExistential(Formula formula, Variable variable) {
    return new SimpleExistential(formula, variable);
  }

  public static Universal createUniversal(Formula formula, Variable variable) {
    return new SimpleUniversal(formula, variable);
  }

}
