package thebeast.firstorderlogic.visitor;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import thebeast.firstorderlogic.Constants;
import thebeast.firstorderlogic.DepthFirstFormulaIterator;
import thebeast.firstorderlogic.formula.Atom;
import thebeast.firstorderlogic.formula.Formula;
import thebeast.firstorderlogic.formula.FormulaBuilder;
import thebeast.firstorderlogic.formula.True;
import thebeast.firstorderlogic.simple.UniversalExpansion;

/**
 * Lists every grounding of the visited formula: its existentials expanded into disjunctions, and
 * one formula for each assignment of constants to its universal variables.
 */
public class FormulaGrounder implements FormulaVisitor {

  private Constants constants;
  private List<Formula> result;

  public FormulaGrounder(Constants constants) {
    this.constants = constants;
  }

  public Iterable<Formula> getResult() {
    // Null until a formula has been visited.
    return result;
  }

  public void visitFormula(Formula formula) {
    // Every formula except atoms and expansions sends this first.
    ground(formula);
  }

  public void visitAtom(Atom atom) {
    // Atoms do not send visitFormula, so they are grounded here.
    ground(atom);
  }

  /**
   * Walks the conjunction tree of the universal expansion; its True leaves only fill in for a
   * missing second half.
   */
  private void ground(Formula formula) {
    FormulaBuilder builder = new FormulaBuilder();
    builder.formula(formula);
    builder.existentialExpansion(constants);
    builder.universalExpansion(constants);
    // Starts a new list on each visit; a list returned earlier is not changed.
    result = new LinkedList<Formula>();
    Iterator<Formula> i = new DepthFirstFormulaIterator(builder.popFormula()) {
      protected boolean stop(Formula formula) {
        // Only expansion nodes are taken apart, so a conjunction inside a grounding stays one
        // grounding.
        return !(formula instanceof UniversalExpansion);
      }
    };
    while (i.hasNext()) {
      Formula grounding = i.next();
      // The expansion nodes are passed on the way down; only the leaves under them are kept.
      if (!(grounding instanceof UniversalExpansion || grounding instanceof True)) result.add(grounding);
    }
  }

}
