package thebeast.firstorderlogic.simple;

import thebeast.firstorderlogic.formula.Atom;
import thebeast.firstorderlogic.formula.BinaryFormula;
import thebeast.firstorderlogic.formula.Conjunction;
import thebeast.firstorderlogic.formula.Disjunction;
import thebeast.firstorderlogic.formula.Formula;
import thebeast.firstorderlogic.formula.Implication;
import thebeast.firstorderlogic.visitor.FormulaVisitor;

/**
 * The base of the formula classes. Formulas are not changed once built, so a clone is the formula
 * itself.
 */
public abstract class SimpleFormula implements Formula {

  /**
   * Sends the general callback; subclasses add theirs after it.
   */
  public void accept(FormulaVisitor visitor) {
    // Atoms and the expansions override accept without calling this, so they never send
    // visitFormula.
    visitor.visitFormula(this);
  }

  public boolean isLiteral() {
    return false;
  }

  public boolean isCNF() {
    return false;
  }

  public Formula cloneFormula() {
    // Returning the same object is correct only as long as no formula is changed after it is
    // built.
    return this;
  }

  /**
   * Atoms as p(a, $x), binary formulas in brackets; an expansion prints all of its groundings.
   */
  public String toString() {
    if (this instanceof Atom) {
      String terms = ((Atom) this).getTerms().toString();
      // The term list prints as "[a, $x]"; the brackets are cut off to give p(a, $x).
      return ((Atom) this).getPredicate().getName() + "(" + terms.substring(1, terms.length() - 1) + ")";
    }
    // Every other kind that reaches this line must be binary, or the cast throws
    // ClassCastException.
    BinaryFormula binary = (BinaryFormula) this;
    // Any binary formula that is not a conjunction, disjunction or implication prints as an
    // equivalence.
    String operator = this instanceof Conjunction ? " & " : this instanceof Disjunction ? " | "
            : this instanceof Implication ? " => " : " <=> ";
    return "(" + binary.getFormula1() + operator + binary.getFormula2() + ")";
  }

}
