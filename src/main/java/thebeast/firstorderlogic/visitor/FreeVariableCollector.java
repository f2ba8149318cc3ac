package thebeast.firstorderlogic.visitor;

import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;

import thebeast.firstorderlogic.formula.Atom;
import thebeast.firstorderlogic.formula.BinaryFormula;
import thebeast.firstorderlogic.formula.Negation;
import thebeast.firstorderlogic.formula.Quantifier;
import thebeast.firstorderlogic.term.Term;
import thebeast.firstorderlogic.term.Variable;

/**
 * Collects, once each and in the order met, the variables of atoms that no enclosing quantifier
 * binds.
 */
public class FreeVariableCollector implements FormulaVisitor {

  private Set<Variable> result = new LinkedHashSet<Variable>();
  /**
   * Holds only the variables bound on the current path; each one is removed once its quantifier's
   * body is done.
   */
  private Set<Variable> bound = new HashSet<Variable>();

  public Collection<Variable> getResult() {
    return result;
  }

  /**
   * Starts a new result; a result returned before stays as it is.
   */
  public void reset() {
    // bound is left alone, since it is empty again after every complete visit.
    result = new LinkedHashSet<Variable>();
  }

  public void visitAtom(Atom atom) {
    for (Term term : atom.getTerms())
      if (term instanceof Variable && !bound.contains(term)) result.add((Variable) term);
  }

  public void visitBinaryFormula(BinaryFormula binaryFormula) {
    binaryFormula.getFormula1().accept(this);
    binaryFormula.getFormula2().accept(this);
  }

  public void visitNegation(Negation negation) {
    // Descends from visitNegation, not visitUnaryFormula, so quantifiers are walked only by
    // visitQuantifier.
    negation.getFormula().accept(this);
  }

  public void visitQuantifier(Quantifier quantifier) {
    // In forall $x forall $x p($x) the inner add fails, so only the outer quantifier removes $x.
    boolean added = bound.add(quantifier.getVariable());
    quantifier.getFormula().accept(this);
    if (added) bound.remove(quantifier.getVariable());
  }

}
