/*
 * Represents a scored, labelled arc from a head token to a dependent token. Equality and hashing
 * use the two endpoints and the label but not the score, so the same arc with different scores
 * compares equal. crosses tests whether two arcs interleave strictly, and isLeftAttachment reports
 * an arc whose head lies to the right of its dependent.
 */
package i2.dependencyparser;

import java.io.Serializable;

/**
 * An edge within a dependency tree.
 */
public class Edge implements Serializable {
    private double score;
    private Token from;
    private Token to;
    private String label;

    /**
     * An edge built without a label gets "A", which keeps equals and hashCode from reading a null
     * label.
     */
    public Edge(Token from, Token to, double score) {
        this.from = from;
        this.to = to;
        this.score = score;
        label = "A";
    }

    public Edge(Token from, Token to, double score, String label) {
        this.from = from;
        this.to = to;
        this.score = score;
        this.label = label;
    }

    public double getScore() {
        return score;
    }

    public Token getFrom() {
        return from;
    }

    public Token getTo() {
        return to;
    }

    public String toString(){
        return "(" + from.getPosition() + "," + to.getPosition() + "," + label + ")";
    }

    public TokenPair getPair(){
        return new TokenPair(from, to);
    }

    public String getLabel() {
        return label;
    }

    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Edge)) return false;

        Edge edge = (Edge) o;

        if (!from.equals(edge.from)) return false;
        if (!label.equals(edge.label)) return false;
        if (!to.equals(edge.to)) return false;
        return true;
    }

    @Override
    public int hashCode() {
        int result = from.hashCode();
        result = 29 * result + to.hashCode();
        result = 29 * result + label.hashCode();
        return result;
    }

    /**
     * Strict comparisons mean arcs that share an endpoint or are nested do not cross. Examples:
     * (1,4) and (2,6) cross; (1,4) and (4,6) do not because 4 > 4 fails; (1,6) and (2,4) do not.
     */
    public boolean crosses(Edge edge) {
        int myMin = Math.min(from.getPosition(), to.getPosition());
        int myMax = Math.max(from.getPosition(), to.getPosition());
        int otherMin = Math.min(edge.from.getPosition(), edge.to.getPosition());
        int otherMax = Math.max(edge.from.getPosition(), edge.to.getPosition());
        return ((myMin < otherMin && myMax > otherMin) && myMax < otherMax) ||
                ((myMin > otherMin && myMin < otherMax) && myMax > otherMax);
    }

    public boolean isLeftAttachment() {
        return from.getPosition() > to.getPosition();
    }
}
