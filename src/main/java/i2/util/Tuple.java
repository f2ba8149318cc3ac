/*
 * Vector built from its varargs in order, with capacity equal to their count.
 */
package i2.util;

import java.util.Vector;

public class Tuple<T> extends Vector<T> {
	public Tuple(T... ts) {
		super(ts.length);
		for(T t : ts)
			add(t);
	}
}
