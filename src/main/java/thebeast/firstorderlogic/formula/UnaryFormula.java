package thebeast.firstorderlogic.formula;

/**
 *
 * UnaryFormula is a Formula composed of a single sub-formula that can be retrieved via getFormula().
 *
 */
public interface UnaryFormula extends Formula {
  
  /**
   * For a quantifier this is the body, without the quantifier itself.
   */
  Formula getFormula();

}
