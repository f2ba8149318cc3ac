/*
 * Base for two-operand formulas that stores both operands in order. It is grounded only when both
 * operands are, and its visit calls SimpleFormula's accept before visitBinaryFormula, leaving
 * subclasses to add their own visit afterwards.
 */
package thebeast.firstorderlogic.simple;

import thebeast.firstorderlogic.formula.BinaryFormula;
import thebeast.firstorderlogic.formula.Formula;
import thebeast.firstorderlogic.visitor.FormulaVisitor;

/**
 *
 * The base class for formulas that combine two sub formulas into one.
 *
 */
public abstract class SimpleBinaryFormula extends SimpleFormula implements BinaryFormula {

  private Formula formula1;
  private Formula formula2;

  public SimpleBinaryFormula(Formula formula1, Formula formula2) {
    this.formula1 = formula1;
    this.formula2 = formula2;
  }



  public Formula getFormula1() {
    return formula1;
  }

  public Formula getFormula2() {
    return formula2;
  }


  public boolean isGrounded() {
    return formula1.isGrounded() && formula2.isGrounded();
  }

  @Override
  public void accept(FormulaVisitor visitor) {
    super.accept(visitor);
    visitor.visitBinaryFormula(this);
  }

  /**
   * Accepts any BinaryFormula with equal operands in the same order, whatever the connective;
   * subclasses add the type check. hashCode likewise ignores the connective.
   */
  public boolean equals(Object o) {
    if (this == o) return true;
    if (!(o instanceof BinaryFormula)) return false;

    BinaryFormula binaryFormula = (BinaryFormula) o;

    if (!formula1.equals(binaryFormula.getFormula1())) return false;
    if (!formula2.equals(binaryFormula.getFormula2())) return false;

    return true;
  }

  public int hashCode() {
    int result;
    result = formula1.hashCode();
    result = 29 * result + formula2.hashCode();
    return result;
  }

}
