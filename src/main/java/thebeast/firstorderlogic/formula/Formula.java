/*
 * Common contract of every formula node: grounding, literal and CNF tests, visiting, cloning and
 * printing.
 */
package thebeast.firstorderlogic.formula;

import thebeast.firstorderlogic.visitor.FormulaVisitor;

public interface Formula {



  boolean isGrounded();

  boolean isLiteral();
  
  boolean isCNF();

  void accept(FormulaVisitor visitor);

  Formula cloneFormula();
  
  String toString();

}
