/*
 * Gathers atoms by walking every binary and unary formula, negations and quantifiers alike; the
 * LinkedHashSet drops repeats by equals and keeps first-seen order, which LazyFormulaGrounder
 * iterates in.
 */
package thebeast.firstorderlogic.visitor;

import java.util.LinkedHashSet;
import java.util.Set;

import thebeast.firstorderlogic.formula.Atom;
import thebeast.firstorderlogic.formula.BinaryFormula;
import thebeast.firstorderlogic.formula.UnaryFormula;

/**
 * Collects the atoms of a formula, once each, whether they occur negated or not.
 */
public class GroundPredicateCollector implements FormulaVisitor {

  private Set<Atom> both = new LinkedHashSet<Atom>();

  public Iterable<Atom> getBoth() {
    return both;
  }

  public void visitAtom(Atom atom) {
    both.add(atom);
  }

  public void visitBinaryFormula(BinaryFormula binaryFormula) {
    binaryFormula.getFormula1().accept(this);
    binaryFormula.getFormula2().accept(this);
  }

  /**
   * True and False send neither visitUnaryFormula nor visitBinaryFormula, so they add nothing.
   */
  public void visitUnaryFormula(UnaryFormula unaryFormula) {
    unaryFormula.getFormula().accept(this);
  }

}
