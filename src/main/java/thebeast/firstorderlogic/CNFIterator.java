/*
 * Walks a formula depth first to collect its conjuncts; the traversal's stop test and the filter
 * use the same check, that a formula is not a Conjunction, so where descent stops and what is
 * selected agree.
 */
package thebeast.firstorderlogic;

import thebeast.firstorderlogic.formula.Conjunction;
import thebeast.firstorderlogic.formula.Formula;
import thebeast.util.FilterIterator;

public class CNFIterator extends FilterIterator<Formula> {
  public CNFIterator(Formula formula) {
    super(new DepthFirstFormulaIterator(formula) {

      @Override
      protected boolean stop(Formula formula) {
        return !(formula instanceof Conjunction);
      }
    });
  }

  @Override
  public boolean filter(Formula formula) {
    return !(formula instanceof Conjunction);
  }

}
