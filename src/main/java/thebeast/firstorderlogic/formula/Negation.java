package thebeast.firstorderlogic.formula;

/**
 *
 * A negation is a Formula that negates another Formula.
 *
 */
public interface Negation extends UnaryFormula {
  
}
