/*
 * The constant true formula, always grounded; UniversalExpansion uses it in place of a missing
 * half.
 */
package thebeast.firstorderlogic.simple;

import thebeast.firstorderlogic.formula.True;
import thebeast.firstorderlogic.visitor.FormulaVisitor;

public class SimpleTrue extends SimpleFormula implements True {

  public boolean isGrounded() {
    return true;
  }

  @Override
  public void accept(FormulaVisitor visitor) {
    super.accept(visitor);
    visitor.visitTrue(this);
  }

  public boolean equals(Object o) {
    // All True objects are equal, hence the constant hash, distinct from the 0 of SimpleFalse.
    return o instanceof True;
  }

  public int hashCode() {
    return 1;
  }

  public String toString() {
    return "true";
  }
}
