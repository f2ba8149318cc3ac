/*
 * Conjunction of two formulas, in CNF exactly when both operands are, visited as formula, binary
 * formula and then conjunction.
 */
package thebeast.firstorderlogic.simple;

import thebeast.firstorderlogic.formula.Conjunction;
import thebeast.firstorderlogic.formula.Formula;
import thebeast.firstorderlogic.visitor.FormulaVisitor;

public class SimpleConjunction extends SimpleBinaryFormula implements Conjunction {


  SimpleConjunction(Formula formula1, Formula formula2) {
    super(formula1, formula2);
  }
  
  public boolean isCNF() {
    return getFormula1().isCNF() && getFormula2().isCNF();
  }
  
    @Override
  public void accept(FormulaVisitor visitor) {
    super.accept(visitor);
    visitor.visitConjunction(this);
  }


  public boolean equals(Object o) {
    if (this == o) return true;
    // Requires a Conjunction before the operand check, so a disjunction with the same operands is
    // not equal.
    if (!(o instanceof Conjunction)) return false;
    return super.equals(o);
  }

}
