/*
 * The ! node wrapping one formula; it answers grounding from its body and counts as a literal and
 * as CNF only when that body is an atom.
 */
package thebeast.firstorderlogic.simple;

import thebeast.firstorderlogic.formula.Atom;
import thebeast.firstorderlogic.formula.Formula;
import thebeast.firstorderlogic.formula.Negation;
import thebeast.firstorderlogic.visitor.FormulaVisitor;

public class SimpleNegation extends SimpleFormula implements Negation {

  private Formula formula;

  SimpleNegation(Formula formula) {
    this.formula = formula;
  }

  public Formula getFormula() {
    return formula;
  }

  public boolean isGrounded() {
    return formula.isGrounded();
  }

  /**
   * A negated atom is a literal and, on its own, CNF.
   */
  public boolean isLiteral() {
    return formula instanceof Atom;
  }

  public boolean isCNF() {
    return isLiteral();
  }

  @Override
  public void accept(FormulaVisitor visitor) {
    super.accept(visitor);
    // Order is visitFormula, visitUnaryFormula, visitNegation; generic unary walkers such as
    // GroundPredicateCollector reach the body without overriding visitNegation.
    visitor.visitUnaryFormula(this);
    visitor.visitNegation(this);
  }

  public boolean equals(Object o) {
    return o instanceof Negation && formula.equals(((Negation) o).getFormula());
  }

  public int hashCode() {
    // Equal negations have equal bodies, so negating the body's hash keeps hashCode consistent
    // with equals.
    return -formula.hashCode();
  }

  public String toString() {
    return "!" + formula;
  }
}
