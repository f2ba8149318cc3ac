/*
 * An immutable-by-interface holder of two values, read back through getters.
 */
package i2.util;

public class Pair<A, B> {
	private A arg1;
	private B arg2;

	public Pair(A arg1, B arg2) {
		this.arg1 = arg1;
		this.arg2 = arg2;
	}

	public A getArg1() {
		return arg1;
	}

	public B getArg2() {
		return arg2;
	}
}
