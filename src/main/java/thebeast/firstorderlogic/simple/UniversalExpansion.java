package thebeast.firstorderlogic.simple;

import java.util.Collection;
import java.util.Map;

import thebeast.firstorderlogic.Constants;
import thebeast.firstorderlogic.formula.Conjunction;
import thebeast.firstorderlogic.formula.Formula;
import thebeast.firstorderlogic.term.Constant;
import thebeast.firstorderlogic.term.Variable;
import thebeast.firstorderlogic.visitor.FormulaVisitor;

/**
 * A lazy expansion of the universal quantifiers of a formula into a conjunction of its groundings;
 * the twin of ExistentialExpansion.
 */
public class UniversalExpansion extends SimpleFormula implements Conjunction {

  private Expansion expansion;

  public UniversalExpansion(Formula formula, Constants constants) {
    expansion = new Expansion(formula, constants, false, true);
  }

  public UniversalExpansion(Formula formula, Constants constants,
                            Collection<Map<Variable, Constant>> forbidden) {
    // forbidden holds assignments whose groundings LazyFormulaGrounder keeps out of this
    // expansion.
    expansion = new Expansion(formula, constants, false, true, forbidden);
  }

  protected UniversalExpansion(Expansion expansion) {
    // Used for the halves of an unfinished expansion, so each half stays lazy until it is asked
    // for.
    this.expansion = expansion;
  }

  /**
   * True when a domain is empty, the unexpanded original when there is no domain.
   */
  public Formula getFormula1() {
    if (expansion.isEmpty()) return new SimpleTrue();
    if (expansion.isFinished())
      return expansion.hasDomain()
              ? expansion.getGroundedFormula1() : expansion.getOriginal();
    else return new UniversalExpansion(expansion.getExpansion1());
  }

  /**
   * True, which leaves the conjunction's value unchanged, when there is no second grounding.
   */
  public Formula getFormula2() {
    if (expansion.isFinished())
      return expansion.hasGroundedFormula2()
              ? expansion.getGroundedFormula2() : new SimpleTrue();
    else return new UniversalExpansion(expansion.getExpansion2());
  }

  public boolean isGrounded() {
    // Each getFormula call builds new half objects, so this walks the whole expansion tree.
    return getFormula1().isGrounded() && getFormula2().isGrounded();
  }

  @Override
  public void accept(FormulaVisitor visitor) {
    // Does not send visitFormula, so a visitor that acts only in visitFormula never sees an
    // expansion.
    visitor.visitBinaryFormula(this);
    visitor.visitConjunction(this);
  }

  @Override
  public boolean equals(Object o) {
    // SimpleFormula does not override equals, so this is identity: two expansions of the same
    // formula are not equal.
    return o instanceof UniversalExpansion && super.equals(o);
  }

}
