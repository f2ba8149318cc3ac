/*
 * Disjunction of two formulas, visited as formula, binary formula and then disjunction, and equal
 * only to another Disjunction with equal operands.
 */
package thebeast.firstorderlogic.simple;

import thebeast.firstorderlogic.formula.Conjunction;
import thebeast.firstorderlogic.formula.Disjunction;
import thebeast.firstorderlogic.formula.Formula;
import thebeast.firstorderlogic.visitor.FormulaVisitor;

public class SimpleDisjunction extends SimpleBinaryFormula implements Disjunction {


  SimpleDisjunction(Formula formula1, Formula formula2) {
    super(formula1, formula2);
  }


  @Override
  public void accept(FormulaVisitor visitor) {
    super.accept(visitor);
    visitor.visitDisjunction(this);
  }
   
  /**
   * A conjunction directly under a disjunction breaks CNF: (a and b) or c is not CNF, while a or
   * (b or c) is if its parts are.
   */
  public boolean isCNF() {
    return !(getFormula1() instanceof Conjunction) && getFormula1().isCNF() &&
      !(getFormula2() instanceof Conjunction) && getFormula2().isCNF();
  }

  public boolean equals(Object o) {
    if (this == o) return true;
    if (!(o instanceof Disjunction)) return false;
    return super.equals(o);
  }


}
