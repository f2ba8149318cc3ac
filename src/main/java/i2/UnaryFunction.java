/*
 * Configurable contract mapping one object to a Number.
 */
package i2;

import i2.util.Configurable;

public interface UnaryFunction 
extends Configurable {
	public abstract Number evaluate(Object v);

}
