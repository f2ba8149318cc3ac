package thebeast.firstorderlogic.simple;

import thebeast.firstorderlogic.formula.Formula;
import thebeast.firstorderlogic.formula.Quantifier;
import thebeast.firstorderlogic.term.Variable;
import thebeast.firstorderlogic.visitor.FormulaVisitor;

/**
 * The base of SimpleUniversal and SimpleExistential: a body and the variable it binds.
 */
public abstract class SimpleQuantifier extends SimpleFormula implements Quantifier {

  private Formula formula;
  private Variable variable;

  SimpleQuantifier(Formula formula, Variable variable) {
    this.formula = formula;
    this.variable = variable;
  }

  public Formula getFormula() {
    return formula;
  }

  public Variable getVariable() {
    return variable;
  }

  public boolean isGrounded() {
    // Only the body decides; the bound variable is not looked at.
    return formula.isGrounded();
  }

  /**
   * Runs the base accept, then visitUnaryFormula and visitQuantifier; subclasses add their kind.
   */
  @Override
  public void accept(FormulaVisitor visitor) {
    super.accept(visitor);
    visitor.visitUnaryFormula(this);
    visitor.visitQuantifier(this);
  }

  /**
   * Subclasses add the kind check.
   */
  public boolean equals(Object o) {
    if (!(o instanceof Quantifier)) return false;
    Quantifier quantifier = (Quantifier) o;
    // The bound variables must match by name and type, so forall $x p($x) and forall $y p($y) are
    // not equal.
    return variable.equals(quantifier.getVariable()) && formula.equals(quantifier.getFormula());
  }

  public int hashCode() {
    // The kind is not hashed, so a universal and an existential with equal parts collide but are
    // not equal.
    return 29 * variable.hashCode() + formula.hashCode();
  }
}
