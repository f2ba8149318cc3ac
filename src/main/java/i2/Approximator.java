package i2;

import i2.util.Configurable;

import java.util.HashMap;

/**
 * An approximator is a special kind of filter that is not allowed to change the
 * training example s.t. the optimal solution can be compromized.
 *
 */
public interface Approximator extends Configurable {
	/**
	 * @param problem
	 * @param weightVector
	 * @return
	 */
	public ILPProblem trim(ILPProblem problem, HashMap<Object, Double> weightVector);
}
