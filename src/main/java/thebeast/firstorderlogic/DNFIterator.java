/*
 * Walks a formula depth first to collect its disjuncts; the traversal's stop test and the filter
 * use the same check, that a formula is not a Disjunction, so where descent stops and what is
 * selected agree.
 */
package thebeast.firstorderlogic;

import thebeast.firstorderlogic.formula.Disjunction;
import thebeast.firstorderlogic.formula.Formula;
import thebeast.util.FilterIterator;

public class DNFIterator extends FilterIterator<Formula> {
  public DNFIterator(Formula formula) {
    super(new DepthFirstFormulaIterator(formula) {

      @Override
      protected boolean stop(Formula formula) {
        return !(formula instanceof Disjunction);
      }
    });
  }

  @Override
  public boolean filter(Formula formula) {
    return !(formula instanceof Disjunction);
  }

}
