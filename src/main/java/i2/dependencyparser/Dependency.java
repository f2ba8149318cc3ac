/*
 * An unlabelled arc from a head position to a modifier position, which acts as a value key: equal
 * head and modifier give equal objects and equal hash codes. It can be built from raw positions,
 * from a LabelledDependency with the label dropped, or from the positions of an edge's token pair.
 */
package i2.dependencyparser;

import java.io.Serializable;

public class Dependency implements Serializable {
    private int head;
    private int modifier;

    public Dependency(int head, int modifier) {
        this.head = head;
        this.modifier = modifier;
    }

    public Dependency(LabelledDependency dependency) {
        this(dependency.getHead(), dependency.getModifier());
    }

    public Dependency(TokenPair pair) {
        this(pair.v1().getPosition(), pair.v2().getPosition());
    }

    public Dependency(Edge edge) {
        this(edge.getPair());
    }

    public int getHead() {
        return head;
    }

    public int getModifier() {
        return modifier;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Dependency that = (Dependency) o;

        if (head != that.head) return false;
        if (modifier != that.modifier) return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = head;
        // Example: head 2 and modifier 5 hash to 29 * 2 + 5 = 63.
        result = 29 * result + modifier;
        return result;
    }

    @Override
    public String toString() {
        // Head 2 and modifier 5 render as d_2_5.
        return "d_" + head + "_" + modifier;
    }
}
