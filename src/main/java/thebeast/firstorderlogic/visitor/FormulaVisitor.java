package thebeast.firstorderlogic.visitor;

import thebeast.firstorderlogic.formula.Atom;
import thebeast.firstorderlogic.formula.BinaryFormula;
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
import thebeast.firstorderlogic.formula.UnaryFormula;
import thebeast.firstorderlogic.formula.Universal;

/**
 * A formula's accept sends several of these, from the general to its kind: a conjunction sends
 * visitFormula, visitBinaryFormula, visitConjunction; a universal visitFormula, visitUnaryFormula,
 * visitQuantifier, visitUniversal; True and False visitFormula and visitTrue or visitFalse. An
 * atom sends only visitAtom, and the expansions only visitBinaryFormula and their kind. accept
 * does not descend: a visitor descends from one of the callbacks. Each does nothing unless
 * overridden.
 */
public interface FormulaVisitor {

  /**
   * Not sent by atoms or expansions, so a visitor that must see every formula also needs
   * visitAtom.
   */
  default void visitFormula(Formula formula) {
  }

  default void visitAtom(Atom atom) {
  }

  /**
   * Sent by negations and quantifiers before their kind's callback.
   */
  default void visitUnaryFormula(UnaryFormula unaryFormula) {
  }

  default void visitNegation(Negation negation) {
  }

  default void visitQuantifier(Quantifier quantifier) {
  }

  default void visitUniversal(Universal universal) {
  }

  default void visitExistential(Existential existential) {
  }

  /**
   * Sent by every binary formula, expansions included; descending here and again in a kind's
   * callback visits the halves twice.
   */
  default void visitBinaryFormula(BinaryFormula binaryFormula) {
  }

  default void visitConjunction(Conjunction conjunction) {
  }

  default void visitDisjunction(Disjunction disjunction) {
  }

  default void visitImplication(Implication implication) {
  }

  default void visitEquivalence(Equivalence equivalence) {
  }

  default void visitTrue(True formula) {
  }

  default void visitFalse(False formula) {
  }

}
