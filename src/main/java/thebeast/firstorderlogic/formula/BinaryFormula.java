package thebeast.firstorderlogic.formula;

/**
 *
 * BinaryFormula are formulas that are combined from two sub-formulas.
 *
 */
public interface BinaryFormula extends Formula {

  /**
   * The operand pushed first when the formula is built with FormulaBuilder.
   */
  Formula getFormula1();

  Formula getFormula2();

}
