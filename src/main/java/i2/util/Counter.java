/*
 * Counts per key on top of a HashMap, treating a key with no entry as 0; increment adds to the
 * stored count or starts it at the increment.
 */
package i2.util;

import java.util.HashMap;

public class Counter<T> extends HashMap<T, Integer> {
	public void increment(T key, int value) {
		Integer old = get(key);
		put(key, old == null ? value : old + value);
	}

	public void increment(T key) {
		Integer old = get(key);
		put(key, old == null ? 1 : old + 1);
	}

	public int getCount(T key) {
		Integer result = get(key);
		return result == null ? 0 : result;
	}

	public void setCount(T key, int value) {
		put(key, value);
	}
}
