/*
 * Atom formula holding a predicate and its argument list. It is grounded when every term is,
 * always counts as a literal and as CNF, and equals any Atom with an equal predicate and equal
 * term list, with hashCode built from the same two values.
 */
package thebeast.firstorderlogic.simple;

import java.util.List;

import thebeast.firstorderlogic.Predicate;
import thebeast.firstorderlogic.formula.Atom;
import thebeast.firstorderlogic.term.Term;
import thebeast.firstorderlogic.visitor.FormulaVisitor;

public class SimpleAtom extends SimpleFormula implements Atom {

  private Predicate predicate;
  private List<Term> terms;

  /**
   * Package-private constructor; the given terms list is stored itself, not copied, so later
   * changes to it show in this atom.
   */
  SimpleAtom(Predicate predicate, List<Term> terms) {
    this.predicate = predicate;
    this.terms = terms;
  }


  public Predicate getPredicate() {
    return predicate;
  }

  public List<Term> getTerms() {
    return terms;
  }

  @Override
  public void accept(FormulaVisitor visitor) {
    visitor.visitAtom(this);
  }

  /**
   * An atom with no terms counts as grounded.
   */
  public boolean isGrounded() {
    for (Term term : terms)
      if (!term.isGrounded()) return false;
    return true;
  }

  public boolean isLiteral() {
    return true;
  }
  
  public boolean isCNF() {
    return true;
  }
  
  public boolean equals(Object o) {
    if (this == o) return true;
    if (!(o instanceof Atom)) return false;

    Atom simpleAtom = (Atom) o;

    if (!predicate.equals(simpleAtom.getPredicate())) return false;
    if (!terms.equals(simpleAtom.getTerms())) return false;

    return true;
  }

  public int hashCode() {
    int result;
    result = predicate.hashCode();
    result = 29 * result + terms.hashCode();
    return result;
  }

}
