package i2;

import i2.util.Configurable;

/**
 * Binary functions compute numbers out of x,y pairs. For example,
 * this may be the global score.
 */
public interface BinaryFunction extends Configurable {
	/**
	 * x and y stand for whatever pair the caller passes; Evaluator passes gold and guess in that
	 * order.
	 */
	public Number evaluate(Object x, Object y);
}
