/*
 * The => node: premise and conclusion are the halves held by SimpleBinaryFormula, to which this
 * class adds its visitor callback and kind check.
 */
package thebeast.firstorderlogic.simple;

import thebeast.firstorderlogic.formula.Formula;
import thebeast.firstorderlogic.formula.Implication;
import thebeast.firstorderlogic.visitor.FormulaVisitor;

public class SimpleImplication extends SimpleBinaryFormula implements Implication {

  SimpleImplication(Formula formula1, Formula formula2) {
    super(formula1, formula2);
  }

  @Override
  public void accept(FormulaVisitor visitor) {
    super.accept(visitor);
    // Sent last, after the base class's callbacks.
    visitor.visitImplication(this);
  }

  public boolean equals(Object o) {
    return o instanceof Implication && super.equals(o);
  }

}
