package thebeast.firstorderlogic.formula;

/**
 *
 * Existentials are existentially quantified formulas.
 *
 */
public interface Existential extends Quantifier {
}
