package thebeast.firstorderlogic.formula;

/**
 *
 * The term false as a formula with zero arity.
 *
 */
public interface False extends Formula{
}
