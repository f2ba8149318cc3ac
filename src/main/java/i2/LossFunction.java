/*
 * Configurable contract that scores a label against an instance as a double loss.
 */
package i2;

import i2.util.Configurable;
import i2.util.Configuration;

public interface LossFunction 
extends Configurable {
	public abstract double getLoss(Object instance, Object label);

	public abstract void setConfiguration(Configuration preferences);
}
