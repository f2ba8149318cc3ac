package thebeast.firstorderlogic.formula;

/**
 *
 * Equivalences are constructs that express that two formulas are equivalent.
 *
 */
public interface Equivalence extends BinaryFormula {

}
