package thebeast.firstorderlogic.visitor;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import thebeast.firstorderlogic.Constants;
import thebeast.firstorderlogic.formula.Atom;
import thebeast.firstorderlogic.formula.Formula;
import thebeast.firstorderlogic.formula.FormulaBuilder;
import thebeast.firstorderlogic.term.Constant;
import thebeast.firstorderlogic.term.Term;
import thebeast.firstorderlogic.term.Variable;

/**
 * Builds the groundings of the visited formula that contain the ground atom, as a lazy
 * conjunction of expansions: one per atom of the formula that the ground atom fits, with that
 * atom's variables fixed. The result is null when no atom of the formula fits.
 */
public class LazyFormulaGrounder implements FormulaVisitor {

  private Atom groundAtom;
  private Constants constants;
  private Formula result;

  public LazyFormulaGrounder(Atom groundAtom, Constants constants) {
    this.groundAtom = groundAtom;
    this.constants = constants;
  }

  public Formula getResult() {
    return result;
  }

  public void visitFormula(Formula formula) {
    ground(formula);
  }

  public void visitAtom(Atom atom) {
    ground(atom);
  }

  /**
   * A grounding that fits two atoms of the formula is left out of the later one's expansion when
   * the earlier atom fixes just one variable more; when it fixes none more, the later expansion
   * is left out. Groundings that differ from an earlier atom's in two or more variables are
   * counted for each atom.
   */
  private void ground(Formula formula) {
    // Cleared so that a second visit does not join onto the first result.
    result = null;
    GroundPredicateCollector collector = new GroundPredicateCollector();
    formula.accept(collector);
    // The mappings of the atoms already used, in the order they were used.
    List<Map<Variable, Constant>> earlier = new LinkedList<Map<Variable, Constant>>();
    FormulaBuilder builder = new FormulaBuilder();
    for (Atom atom : collector.getBoth()) {
      Map<Variable, Constant> mapping = fit(atom);
      // The atom has another predicate or conflicting constants, so no grounding passes through
      // it.
      if (mapping == null) continue;
      List<Map<Variable, Constant>> forbidden = new LinkedList<Map<Variable, Constant>>();
      boolean covered = false;
      for (Map<Variable, Constant> other : earlier) {
        Map<Variable, Constant> rest = new HashMap<Variable, Constant>();
        boolean disjoint = false;
        // rest keeps the variables that the other atom fixes and this one leaves open; disjoint
        // records a shared variable fixed to different constants.
        for (Map.Entry<Variable, Constant> entry : other.entrySet())
          if (!mapping.containsKey(entry.getKey())) rest.put(entry.getKey(), entry.getValue());
          else disjoint |= !mapping.get(entry.getKey()).equals(entry.getValue());
        // No grounding can fit both atoms, so there is no overlap to remove.
        if (disjoint) continue;
        // The other mapping fixes nothing beyond this one, so its expansion already holds every
        // grounding this one would add.
        covered |= rest.isEmpty();
        // For example, this atom fixes $x=a and the other fixes $x=a and $y=b; rest is {$y=b}, so
        // groundings with $y=b are left out here.
        if (rest.size() == 1) forbidden.add(rest);
      }
      // A skipped atom is not added to earlier.
      if (covered) continue;
      earlier.add(mapping);
      QuantifierGrounder grounder = new QuantifierGrounder(mapping);
      formula.accept(grounder);
      builder.formula(grounder.getResult());
      builder.existentialExpansion(constants);
      builder.universalExpansion(constants, forbidden);
      // From the second fitting atom on, this expansion is joined to the result so far.
      if (result != null) builder.conjunction();
      // getFormula rather than popFormula, so the result stays in the builder for the next
      // conjunction.
      result = builder.getFormula();
    }
  }

  /**
   * The assignment of the atom's variables under which it is the ground atom, or null.
   */
  private Map<Variable, Constant> fit(Atom atom) {
    if (!atom.getPredicate().equals(groundAtom.getPredicate())) return null;
    Map<Variable, Constant> mapping = new HashMap<Variable, Constant>();
    for (int i = 0; i < atom.getTerms().size(); ++i) {
      Term term = atom.getTerms().get(i);
      // The ground atom holds only constants; a variable there makes this cast throw.
      Constant constant = (Constant) groundAtom.getTerms().get(i);
      if (term instanceof Variable) {
        // A repeated variable must get the same constant each time: p($x, $x) fits p(a, a) but not
        // p(a, b).
        Constant previous = mapping.put((Variable) term, constant);
        if (previous != null && !previous.equals(constant)) return null;
      } else if (!term.equals(constant)) return null;
    }
    return mapping;
  }

}
