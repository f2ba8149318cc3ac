package thebeast.firstorderlogic.formula;

/**
 *
 * The term true as a formula with zero arity.
 *
 */
public interface True extends Formula{
}
