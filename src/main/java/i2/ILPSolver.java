/*
 * I2Solver calls setILP once with the initial ILP, then alternates solve with addILP for each
 * increment.
 */
package i2;

import i2.util.Configurable;

public interface ILPSolver extends Configurable
{
	public void setILP(ILP ilp);

	public ILPSolution solve();

	public void addILP(ILP ilp);
}
