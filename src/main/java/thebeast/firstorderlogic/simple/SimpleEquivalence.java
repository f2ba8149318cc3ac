/*
 * The <=> node: the two halves live in SimpleBinaryFormula, which this class extends with its
 * visitor callback and kind check.
 */
package thebeast.firstorderlogic.simple;

import thebeast.firstorderlogic.formula.Equivalence;
import thebeast.firstorderlogic.formula.Formula;
import thebeast.firstorderlogic.visitor.FormulaVisitor;

public class SimpleEquivalence extends SimpleBinaryFormula implements Equivalence {

  SimpleEquivalence(Formula formula1, Formula formula2) {
    super(formula1, formula2);
  }

  @Override
  public void accept(FormulaVisitor visitor) {
    super.accept(visitor);
    // Sent last, after the base class's more general callbacks.
    visitor.visitEquivalence(this);
  }

  public boolean equals(Object o) {
    return o instanceof Equivalence && super.equals(o);
  }

}
