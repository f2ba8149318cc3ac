/*
 * The universal quantifier node; body, variable, grounding test and hashing come from
 * SimpleQuantifier, and this class adds its callback, kind check and text.
 */
package thebeast.firstorderlogic.simple;

import thebeast.firstorderlogic.formula.Formula;
import thebeast.firstorderlogic.formula.Universal;
import thebeast.firstorderlogic.term.Variable;
import thebeast.firstorderlogic.visitor.FormulaVisitor;

public class SimpleUniversal extends SimpleQuantifier implements Universal {

  SimpleUniversal(Formula formula, Variable variable) {
    super(formula, variable);
  }

  @Override
  public void accept(FormulaVisitor visitor) {
    super.accept(visitor);
    visitor.visitUniversal(this);
  }

  public boolean equals(Object o) {
    // The kind check keeps forall $x f from equalling exists $x f, which SimpleQuantifier alone
    // would accept.
    return o instanceof Universal && super.equals(o);
  }

  public String toString() {
    return "forall " + getVariable() + " " + getFormula();
  }
}
