/*
 * The constant false formula, which holds no variables and so is always grounded.
 */
package thebeast.firstorderlogic.simple;

import thebeast.firstorderlogic.formula.False;
import thebeast.firstorderlogic.visitor.FormulaVisitor;

public class SimpleFalse extends SimpleFormula implements False {

  public boolean isGrounded() {
    return true;
  }

  @Override
  public void accept(FormulaVisitor visitor) {
    super.accept(visitor);
    visitor.visitFalse(this);
  }

  public boolean equals(Object o) {
    // Every False is equal to every other, so hashCode returns a constant; the 1 in SimpleTrue
    // keeps the two apart.
    return o instanceof False;
  }

  public int hashCode() {
    return 0;
  }

  public String toString() {
    return "false";
  }
}
