/*
 * Evaluates a formula bottom-up: each visit proves its children through accept and reads their
 * truth back from the shared result field, leaving the whole formula's truth there for getResult.
 */
package thebeast.firstorderlogic.visitor;

import thebeast.firstorderlogic.formula.Atom;
import thebeast.firstorderlogic.formula.Conjunction;
import thebeast.firstorderlogic.formula.Disjunction;
import thebeast.firstorderlogic.formula.Equivalence;
import thebeast.firstorderlogic.formula.False;
import thebeast.firstorderlogic.formula.Formula;
import thebeast.firstorderlogic.formula.Implication;
import thebeast.firstorderlogic.formula.Negation;
import thebeast.firstorderlogic.formula.True;

/**
 * Decides a ground formula, quantifier free or expanded, taking the truth of each atom from
 * proveAtom.
 */
public abstract class GroundFormulaProver implements FormulaVisitor {

  private boolean result;

  public abstract boolean proveAtom(Atom atom);

  public boolean getResult() {
    return result;
  }

  /**
   * The field holds the value only until the next accept, so callers use it before proving
   * anything else.
   */
  private boolean prove(Formula formula) {
    formula.accept(this);
    return result;
  }

  public void visitAtom(Atom atom) {
    result = proveAtom(atom);
  }

  public void visitNegation(Negation negation) {
    result = !prove(negation.getFormula());
  }

  public void visitConjunction(Conjunction conjunction) {
    // && and || stop early: with a false first conjunct the second half is never visited, so
    // proveAtom is not asked about its atoms and an expansion's second half is never built.
    result = prove(conjunction.getFormula1()) && prove(conjunction.getFormula2());
  }

  public void visitDisjunction(Disjunction disjunction) {
    result = prove(disjunction.getFormula1()) || prove(disjunction.getFormula2());
  }

  public void visitImplication(Implication implication) {
    // Example: a false premise gives !false, which is true, and the conclusion is skipped.
    result = !prove(implication.getFormula1()) || prove(implication.getFormula2());
  }

  public void visitEquivalence(Equivalence equivalence) {
    result = prove(equivalence.getFormula1()) == prove(equivalence.getFormula2());
  }

  public void visitTrue(True formula) {
    result = true;
  }

  public void visitFalse(False formula) {
    result = false;
  }

}
