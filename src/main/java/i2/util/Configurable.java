/*
 * Lets Configuration create an object by class name and hand it its child settings, and read those
 * settings back when saving.
 */
package i2.util;

public interface Configurable {
	void setConfiguration(Configuration c);

	Configuration getConfiguration();
}
