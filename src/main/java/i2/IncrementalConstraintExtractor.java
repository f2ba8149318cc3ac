/*
 * Adds to ilp the constraints derived from the problem, x and the current solution y; I2Solver
 * stops iterating when nothing is added.
 */
package i2;

import i2.util.Configurable;

import java.io.Serializable;

public interface IncrementalConstraintExtractor extends Serializable,Configurable
{
	public void addToILP(ILPProblem problem, Object x, Object y, ILP ilp);
}
