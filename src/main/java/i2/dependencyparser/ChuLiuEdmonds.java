/*
 * Finds a maximum spanning tree over a scored dependency graph with the Chu-Liu-Edmonds method.
 * parse first takes a greedy graph. If that graph has a cycle, contract merges the cycle into a
 * single token and rescores the edges that touch it, and parse recurses on the smaller graph. The
 * contracted tree is then expanded back into original edges through the EdgeContracted wrappers.
 */
package i2.dependencyparser;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class ChuLiuEdmonds implements DependencyParser {

    /**
     * The token that stands in for a merged cycle at the first level of contraction.
     */
    public static final Token CONTRACTED = new Token("-contracted-");

    /**
     * Finds the maximum spanning tree of the given graph, contracting cycles
     * recursively.
     */
    public Parse parse(Parse parse) {
        // find all heads
        Parse greedy = parse.greedySpanningGraph();

        Parse cycle = greedy.findACycle();
        // With no cycle, the greedy graph is already the best tree.
        if (cycle == null) return greedy;

        Parse contracted = contract(parse, cycle);
        Parse y = parse(contracted);
        // This picks the same token that contract used, because it is derived from the same
        // unchanged graph.
        Token token = contractedToken(parse);

        Parse result = y.without(new Parse(token));
        // The one edge entering the merged node shows which cycle member receives an outside head.
        EdgeContracted into = (EdgeContracted) y.getIncomingEdges(token).get(0);
        result.addEdge(into.getOriginal());
        // That member's edge inside the cycle is dropped to break the cycle, and every other cycle
        // edge is kept.
        Edge replaced = cycle.getIncomingEdges(into.getOriginal().getTo()).get(0);
        for (Edge edge: cycle.getEdges())
            if (edge != replaced) {
                result.addEdge(edge);
            }
        // Edges leaving the merged node are replaced by the original edges from the cycle member
        // they came from.
        for (Edge edge: y.getOutgoingEdges(token)) {
            result.addEdge(((EdgeContracted) edge).getOriginal());
        }


        return result;
    }

    public Parse contract(Parse parse, Parse cycle) {
        // Starts from the graph with the cycle's tokens removed, then adds the merged token and
        // its edges.
        Parse result = parse.without(cycle);

        LinkedList<Edge> newEdges = new LinkedList<Edge>();
        Token contracted = contractedToken(parse);
        for (Token token: result.getTokens()) {
            List<Edge> edges = parse.getIncomingEdges(token);
            double max = Double.NEGATIVE_INFINITY;
            Edge original = null;
            for (Edge edge: edges) {
                // Of all the edges from cycle members into this token, only the best-scoring one
                // is kept as the merged node's outgoing edge.
                if (cycle.contains(edge.getFrom()) && edge.getScore() > max) {
                    max = edge.getScore();
                    original = edge;
                }
            }
            if (original != null)
                newEdges.add(new EdgeContracted(contracted, token, max, original));
            edges = parse.getOutgoingEdges(token);
            max = Double.NEGATIVE_INFINITY;
            original = null;
            for (Edge edge: edges) {
                if (cycle.contains(edge.getTo())) {
                    Edge previous = cycle.getIncomingEdges(edge.getTo()).get(0);
                    // Scores an edge into a cycle member by what it gains over that member's edge
                    // inside the cycle. With a cycle sum of 9 and an inner edge of 4, an outside
                    // edge of 6 gets 6 - 4 + 9 = 11, which is the score of the cycle with the edge
                    // swapped.
                    double value = edge.getScore() - previous.getScore();
                    if (value > max) {
                        max = value;
                        original = edge;
                    }
                }
            }
            if (original != null) newEdges.add(new EdgeContracted(token, contracted, max + cycle.getScoreSum(), original));
        }
        result.addToken(contracted);
        for (Edge edge: newEdges) {
            result.addEdge(edge);
        }
        return result;
    }

    /**
     * CONTRACTED, or, when the graph already holds it from an outer level, a new token named after
     * the graph's size, so that the nodes of two levels are never merged.
     */
    private static Token contractedToken(Parse parse) {
        return parse.contains(CONTRACTED) ? new Token(CONTRACTED.getName() + parse.size()) : CONTRACTED;
    }

    /**
     * An edge in a contracted graph that remembers the original edge it stands for, so that parse
     * can map results back.
     */
    private static class EdgeContracted extends Edge {

        private Edge original;

        public EdgeContracted(Token from, Token to, double score, Edge original) {
            super(from, to, score);
            this.original = original;
        }

        public Edge getOriginal() {
            return original;
        }
    }



}
