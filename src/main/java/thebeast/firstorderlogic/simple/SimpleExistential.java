/*
 * The existential quantifier node; body, bound variable, grounding test and hashing come from
 * SimpleQuantifier, and this class adds its callback, kind check and text.
 */
package thebeast.firstorderlogic.simple;

import thebeast.firstorderlogic.formula.Existential;
import thebeast.firstorderlogic.formula.Formula;
import thebeast.firstorderlogic.term.Variable;
import thebeast.firstorderlogic.visitor.FormulaVisitor;

public class SimpleExistential extends SimpleQuantifier implements Existential {

  SimpleExistential(Formula formula, Variable variable) {
    super(formula, variable);
  }

  @Override
  public void accept(FormulaVisitor visitor) {
    super.accept(visitor);
    visitor.visitExistential(this);
  }

  public boolean equals(Object o) {
    return o instanceof Existential && super.equals(o);
  }

  public String toString() {
    // Prints as exists $x followed by the body, since Variable prints with a leading $.
    return "exists " + getVariable() + " " + getFormula();
  }
}
