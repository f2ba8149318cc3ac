/*
 * Unchecked exception that only carries a message, so callers need not declare it.
 */
package i2;

public class ProblemInfeasibleException 
extends RuntimeException {
	public ProblemInfeasibleException(String message) {
		super(message);
	}
}
