/*
 * Serializable value naming a dependency by head position, modifier position and label. The Edge
 * constructor copies these from an edge, and Frame uses such values to look up query variables.
 */
package i2.dependencyparser;

import java.io.Serializable;

public class LabelledDependency implements Serializable {
	private int head;
	private int modifier;
	private String label;

	public LabelledDependency(int head, int modifier, String label) {
		this.head = head;
		this.modifier = modifier;
		this.label = label;
	}

	public LabelledDependency(Edge edge) {
		this(edge.getFrom().getPosition(), edge.getTo().getPosition(), edge.getLabel());
	}

	public int getHead() {
		return head;
	}

	public int getModifier() {
		return modifier;
	}

	public String getLabel() {
		return label;
	}

	/**
	 * Equal only for the same class with all three fields equal. The label must be non-null here
	 * and in hashCode.
	 */
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (o == null || getClass() != o.getClass())
			return false;

		LabelledDependency that = (LabelledDependency) o;

		if (head != that.head)
			return false;
		if (modifier != that.modifier)
			return false;
		if (!label.equals(that.label))
			return false;

		return true;
	}

	public int hashCode() {
		int result = head;
		result = 29 * result + modifier;
		result = 29 * result + label.hashCode();
		return result;
	}

	/**
	 * For example, head 2, modifier 5 and label su give "l_2_5_su".
	 */
	public String toString() {
		return "l_" + head + "_" + modifier + "_" + label;
	}
}
