/*
 * Configurable contract that weights an (x, y) pair, can be reset, and precalculates over an
 * ILPProblem.
 */
package i2;

import i2.util.Configurable;
import i2.util.VectorClusterField;

public interface LocalWeightProvider
extends Configurable {
	public double getWeight(Object x, Object y);
	public void reset();
	public void extractAndPrecalculate(ILPProblem problem, VectorClusterField field);
	public void extractAndPrecalculate(ILPProblem problem);
}
