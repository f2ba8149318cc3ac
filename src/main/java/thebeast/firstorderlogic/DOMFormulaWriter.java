/*
 * Turns a formula tree into nested DOM elements by double dispatch: each visit method hands its
 * kind of node to write, which appends an element under the current parent and makes that element
 * the parent while the children accept this same visitor. Binary connectives get two children,
 * formula1 before formula2, negation one, and quantifiers one child plus var and type attributes.
 * The parent field is the only state, moved down and back up around every nested formula.
 */
package thebeast.firstorderlogic;

import java.util.ArrayList;

import org.dom4j.Element;

import thebeast.firstorderlogic.formula.Atom;
import thebeast.firstorderlogic.formula.Conjunction;
import thebeast.firstorderlogic.formula.Disjunction;
import thebeast.firstorderlogic.formula.Equivalence;
import thebeast.firstorderlogic.formula.Existential;
import thebeast.firstorderlogic.formula.Formula;
import thebeast.firstorderlogic.formula.Implication;
import thebeast.firstorderlogic.formula.Negation;
import thebeast.firstorderlogic.formula.Quantifier;
import thebeast.firstorderlogic.formula.Universal;
import thebeast.firstorderlogic.term.Constant;
import thebeast.firstorderlogic.term.Term;
import thebeast.firstorderlogic.term.Variable;
import thebeast.firstorderlogic.visitor.FormulaVisitor;

/**
 * Writes the visited formula as a child of the given element, in the form DOMFormulaReader
 * builds from: quantifiers name their variable without "$", atoms with it.
 */
public class DOMFormulaWriter implements FormulaVisitor {

  /**
   * Where the next element goes; it equals the constructor's element again once a whole formula
   * has been written.
   */
  private Element parent;

  public DOMFormulaWriter(Element parent) {
    this.parent = parent;
  }

  /**
   * The reader splits terms at commas and whitespace and reads "$" as a variable, so a constant
   * whose name has any of these cannot be written.
   */
  public void visitAtom(Atom atom) {
    ArrayList<String> terms = new ArrayList<String>();
    for (Term term : atom.getTerms()) {
      if (term instanceof Variable)
        terms.add("$" + ((Variable) term).getName());
      else {
        String name = ((Constant) term).getName();
        // A constant such as "New York" matches the whitespace test and is rejected, because
        // reading it back would give two terms.
        if (name.isEmpty() || name.startsWith("$") || name.matches(".*[\\s,].*"))
          throw new IllegalArgumentException("constant " + name + " cannot be written in " + atom);
        terms.add(name);
      }
    }
    // Terms are joined without spaces, so variable x and constant Bob give terms="$x,Bob".
    parent.addElement("atom")
            .addAttribute("predicate", atom.getPredicate().getName())
            .addAttribute("terms", String.join(",", terms));
  }

  public void visitNegation(Negation negation) {
    write("not", negation.getFormula());
  }

  public void visitImplication(Implication implication) {
    write("imp", implication.getFormula1(), implication.getFormula2());
  }

  public void visitEquivalence(Equivalence equivalence) {
    write("eq", equivalence.getFormula1(), equivalence.getFormula2());
  }

  public void visitDisjunction(Disjunction disjunction) {
    write("or", disjunction.getFormula1(), disjunction.getFormula2());
  }

  public void visitConjunction(Conjunction conjunction) {
    write("and", conjunction.getFormula1(), conjunction.getFormula2());
  }

  public void visitUniversal(Universal universal) {
    write("forall", universal);
  }

  public void visitExistential(Existential existential) {
    write("exists", existential);
  }

  private void write(String name, Quantifier quantifier) {
    // The body is written first and the attributes are set afterwards on the returned element,
    // which is the quantifier's own element.
    write(name, quantifier.getFormula())
            .addAttribute("var", quantifier.getVariable().getName())
            .addAttribute("type", quantifier.getVariable().getType().getName());
  }

  private Element write(String name, Formula... children) {
    Element element = parent.addElement(name);
    // Descending here makes the children's visits append under this element instead of beside it.
    parent = element;
    for (Formula child : children)
      child.accept(this);
    // Restores the previous parent, which addElement made this element's parent; without it, later
    // siblings would be nested inside this formula.
    parent = element.getParent();
    return element;
  }

}
