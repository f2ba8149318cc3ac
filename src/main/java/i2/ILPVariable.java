package i2;

import java.io.Serializable;

/**
 * A variable of an ILP with integer bounds; Integer.MAX_VALUE as max means no upper bound.
 * Variables are equal when their names are.
 */
public class ILPVariable implements Serializable {
	private String name;
	private int min;
	private int max;
	private boolean isQueryVariable;

	public ILPVariable(String name, int min, int max, boolean isQueryVariable) {
		this.name = name;
		this.min = min;
		this.max = max;
		this.isQueryVariable = isQueryVariable;
	}

	public String getName() {
		return name;
	}

	public int getMin() {
		return min;
	}

	public int getMax() {
		return max;
	}

	public boolean isQueryVariable() {
		return isQueryVariable;
	}

	@Override
	public boolean equals(Object o) {
		// Only the name counts, so variables with other bounds or query flags are equal; hashCode
		// must keep using the name alone.
		return o instanceof ILPVariable && name.equals(((ILPVariable) o).name);
	}

	@Override
	public int hashCode() {
		return name.hashCode();
	}

	@Override
	public String toString() {
		return name;
	}
}
