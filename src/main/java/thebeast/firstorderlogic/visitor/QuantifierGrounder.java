/*
 * Rebuilds the formula bottom-up through SimpleFormulaFactory: each visit grounds its children by
 * calling accept on them, takes each rebuilt child back from the shared result field and wraps it
 * in a new node of the same kind. One grounder holds one mapping; LazyFormulaGrounder builds one
 * per fitting atom, runs accept on the whole formula and then reads getResult.
 */
package thebeast.firstorderlogic.visitor;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import thebeast.firstorderlogic.formula.Atom;
import thebeast.firstorderlogic.formula.Conjunction;
import thebeast.firstorderlogic.formula.Disjunction;
import thebeast.firstorderlogic.formula.Equivalence;
import thebeast.firstorderlogic.formula.Existential;
import thebeast.firstorderlogic.formula.False;
import thebeast.firstorderlogic.formula.Formula;
import thebeast.firstorderlogic.formula.Implication;
import thebeast.firstorderlogic.formula.Negation;
import thebeast.firstorderlogic.formula.Quantifier;
import thebeast.firstorderlogic.formula.True;
import thebeast.firstorderlogic.formula.Universal;
import thebeast.firstorderlogic.simple.SimpleFormulaFactory;
import thebeast.firstorderlogic.term.Constant;
import thebeast.firstorderlogic.term.Term;
import thebeast.firstorderlogic.term.Variable;

/**
 * Builds a copy of the visited formula in which the quantifiers over the mapped variables are
 * dropped and those variables are replaced by their constants. The visited formula is not
 * changed.
 */
public class QuantifierGrounder implements FormulaVisitor {

  private Map<Variable, Constant> mapping;
  private Formula result;

  public QuantifierGrounder(Map<Variable, Constant> mapping) {
    this.mapping = mapping;
  }

  public Formula getResult() {
    return result;
  }

  private Formula ground(Formula formula) {
    formula.accept(this);
    return result;
  }

  public void visitAtom(Atom atom) {
    // Sized to the atom's arity; the new atom gets a fresh list, so the original atom's terms are
    // untouched.
    List<Term> terms = new ArrayList<Term>(atom.getTerms().size());
    for (Term term : atom.getTerms())
      terms.add(mapping.containsKey(term) ? mapping.get(term) : term);
    result = SimpleFormulaFactory.createAtom(atom.getPredicate(), terms);
  }

  public void visitNegation(Negation negation) {
    result = SimpleFormulaFactory.createNegation(ground(negation.getFormula()));
  }

  public void visitConjunction(Conjunction conjunction) {
    // The first half goes into a local because grounding the second overwrites result.
    Formula formula1 = ground(conjunction.getFormula1());
    result = SimpleFormulaFactory.createConjunction(formula1, ground(conjunction.getFormula2()));
  }

  public void visitDisjunction(Disjunction disjunction) {
    Formula formula1 = ground(disjunction.getFormula1());
    result = SimpleFormulaFactory.createDisjunction(formula1, ground(disjunction.getFormula2()));
  }

  public void visitImplication(Implication implication) {
    Formula formula1 = ground(implication.getFormula1());
    result = SimpleFormulaFactory.createImplication(formula1, ground(implication.getFormula2()));
  }

  public void visitEquivalence(Equivalence equivalence) {
    Formula formula1 = ground(equivalence.getFormula1());
    result = SimpleFormulaFactory.createEquivalence(formula1, ground(equivalence.getFormula2()));
  }

  public void visitUniversal(Universal universal) {
    Formula body = ground(universal.getFormula());
    // For a mapped variable result still holds the grounded body, so the quantifier disappears:
    // forall $x p($x) with $x mapped to a becomes p(a); unmapped quantifiers are rebuilt around
    // the body.
    if (!isMapped(universal)) result = SimpleFormulaFactory.createUniversal(body, universal.getVariable());
  }

  public void visitExistential(Existential existential) {
    Formula body = ground(existential.getFormula());
    // Same rule as for universals.
    if (!isMapped(existential)) result = SimpleFormulaFactory.createExistential(body, existential.getVariable());
  }

  private boolean isMapped(Quantifier quantifier) {
    return mapping.containsKey(quantifier.getVariable());
  }

  public void visitTrue(True formula) {
    // Reused as is, since formulas are not changed once built.
    result = formula;
  }

  public void visitFalse(False formula) {
    result = formula;
  }

}
