package i2.util;

/**
 * toValue gives the milliseconds between the last start and stop.
 */
public class Stopwatch {
	private long start;
	private long value;

	public void start() {
		start = System.currentTimeMillis();
	}

	public void stop() {
		// Calling stop before any start gives the time since the epoch, because start is then 0.
		value = System.currentTimeMillis() - start;
	}

	public long toValue() {
		return value;
	}
}
