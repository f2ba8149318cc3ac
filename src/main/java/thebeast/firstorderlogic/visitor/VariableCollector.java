/*
 * Walks a formula as a FormulaVisitor, going down through binary formulae, negations and
 * quantifiers, and appends each quantified variable of a requested kind to one list the first time
 * it is met. getResult returns that same list, so it keeps growing if the collector is sent into
 * further formulae.
 */
package thebeast.firstorderlogic.visitor;

import java.util.LinkedList;

import thebeast.firstorderlogic.formula.BinaryFormula;
import thebeast.firstorderlogic.formula.Existential;
import thebeast.firstorderlogic.formula.Negation;
import thebeast.firstorderlogic.formula.Universal;
import thebeast.firstorderlogic.simple.ExistentialExpansion;
import thebeast.firstorderlogic.simple.UniversalExpansion;
import thebeast.firstorderlogic.term.Variable;

/**
 * Collects the variables bound by existentials, universals or both, outermost first and once
 * each. In an expansion every grounding keeps the same quantifiers, so only its first half is
 * looked at.
 */
public class VariableCollector implements FormulaVisitor {

  private boolean existentials;
  private boolean universals;
  /**
   * Shared by every accept call; contains compares with equals, so a variable already present,
   * from either kind of quantifier, is not added again.
   */
  private LinkedList<Variable> result = new LinkedList<Variable>();

  public VariableCollector(boolean existentials, boolean universals) {
    this.existentials = existentials;
    this.universals = universals;
  }

  public LinkedList<Variable> getResult() {
    return result;
  }

  public void visitBinaryFormula(BinaryFormula binaryFormula) {
    binaryFormula.getFormula1().accept(this);
    // For any other binary formula both sides are walked, left first, so variables of the left
    // side come before those of the right.
    if (!(binaryFormula instanceof ExistentialExpansion || binaryFormula instanceof UniversalExpansion))
      binaryFormula.getFormula2().accept(this);
  }

  public void visitNegation(Negation negation) {
    negation.getFormula().accept(this);
  }

  public void visitUniversal(Universal universal) {
    // The variable is appended before the body is visited, which puts outer quantifiers ahead of
    // inner ones; with universals false the body is still walked, so existentials nested inside
    // are found.
    if (universals && !result.contains(universal.getVariable())) result.add(universal.getVariable());
    universal.getFormula().accept(this);
  }

  public void visitExistential(Existential existential) {
    if (existentials && !result.contains(existential.getVariable())) result.add(existential.getVariable());
    existential.getFormula().accept(this);
  }

}
