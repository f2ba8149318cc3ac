package thebeast.firstorderlogic.simple;

import java.util.Collection;
import java.util.Map;

import thebeast.firstorderlogic.Constants;
import thebeast.firstorderlogic.formula.Atom;
import thebeast.firstorderlogic.formula.Disjunction;
import thebeast.firstorderlogic.formula.Formula;
import thebeast.firstorderlogic.term.Constant;
import thebeast.firstorderlogic.term.Variable;
import thebeast.firstorderlogic.visitor.FormulaVisitor;

/**
 *
 *
 * A lazy expansion of an Existential Quantifier into a disjunction.
 *
 */
public class ExistentialExpansion extends SimpleFormula implements Disjunction {

  /**
   * Shared domain state. Each half is built from a split copy of it, so the disjunction tree is
   * only produced as it is walked.
   */
  private Expansion expansion;

  public ExistentialExpansion(Formula formula, Constants constants) {
    expansion = new Expansion(formula, constants, true,false);
  }

  public ExistentialExpansion(Formula formula, Constants constants,
                              Collection<Map<Variable, Constant>> forbidden) {
    expansion = new Expansion(formula, constants, true,false, forbidden);
  }


  protected ExistentialExpansion(Expansion expansion) {
    this.expansion = expansion;
  }

  public boolean contains(Atom atom) {
    return true;
  }


  /**
   * Once finished, this is the grounding that uses the first constant of every domain; with no
   * domain at all it is the unexpanded original, and with an empty domain False. Before that, it
   * is a lazy expansion over the lower half of the first splittable domain.
   */
  public Formula getFormula1() {
    if (expansion.isEmpty()) return new SimpleFalse();
    if (expansion.isFinished())
      return expansion.hasDomain()
              ? expansion.getGroundedFormula1() : expansion.getOriginal();
    else return new ExistentialExpansion(expansion.getExpansion1());
  }

  /**
   * The second half grounds the second constant of the last domain. When that domain has one
   * constant or there is no domain, False is used, which leaves the disjunction's value unchanged.
   */
  public Formula getFormula2() {
    if (expansion.isFinished())
      return expansion.hasGroundedFormula2()
              ? expansion.getGroundedFormula2() : new SimpleFalse();
    else return new ExistentialExpansion(expansion.getExpansion2());
  }

  /**
   * Walks and builds the whole expansion tree.
   */
  public boolean isGrounded() {
    return getFormula1().isGrounded() && getFormula2().isGrounded();
  }


  @Override
  public void accept(FormulaVisitor visitor) {
    // Tells the visitor that this is binary and also a disjunction, in that order.
    visitor.visitBinaryFormula(this);
    visitor.visitDisjunction(this);
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof ExistentialExpansion && super.equals(o);
  }

  
}
