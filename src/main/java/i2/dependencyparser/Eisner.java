/*
 * Finds the best-scoring projective tree over the candidate arcs of the input parse with a span
 * chart. Each chart cell is keyed by half-open bounds [from, to) and two flags that mark whether
 * the left or right endpoint still lacks a head inside the span. Cells for adjacent token pairs
 * are seeded first. Longer spans are then built by joining a left span [from, middle+1) with a
 * right span [middle, to) that share the middle token, optionally adding an arc between the outer
 * endpoints, and only the highest-scoring candidate is kept per key. The result is the parse
 * stored for the whole sentence with a loose left end and an attached right end.
 */
package i2.dependencyparser;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

/**
 * A class for projective dependency parsers, implementing Eisner's algorithm.
 */
public class Eisner implements DependencyParser {

    /**
     * Join modes: RIGHTWARDS adds an arc from the span's first token to its last, LEFTWARDS the
     * reverse, and NOLINK only merges the two parses.
     */
    private static final int RIGHTWARDS = 0;
    private static final int LEFTWARDS = 1;
    private static final int NOLINK     = 2;

    public Parse parse(Parse parse){
        SpanMatrix matrix = new SpanMatrix();
        int n = parse.getVertexCount();

        // Initialise
        for (int from = 0; from < n - 1; from++){
            Token v1 = parse.getToken(from);
            Token v2 = parse.getToken(from + 1);

            // No link
            Parse g1 = new Parse();
            g1.addToken(v1);
            g1.addToken(v2);
            matrix.setSpan(from, from + 2, true, true, g1, 0);

            // Rightwards link
            Edge rightwards = parse.getEdge(v1, v2);
            if (rightwards != null){
                Parse g2 = g1.copy();
                g2.addEdge(rightwards);
                matrix.setSpan(from, from + 2, true, false, g2, rightwards.getScore());
            }

            // Leftwards link
            Edge leftwards = parse.getEdge(v2, v1);
            if (leftwards != null){
                Parse g3 = g1.copy();
                g3.addEdge(leftwards);
                matrix.setSpan(from, from + 2, false, true, g3, leftwards.getScore());
            }
        }

        // Main loop
        for (int spanLength = 3; spanLength < n + 1; spanLength++){
            for (int from = 0; from < n - spanLength + 1; from++){
                int to = from + spanLength;
                List<Span> spansLooseLeft = new LinkedList();
                List<Span> spansLooseRight = new LinkedList();
                List<Span> spansLooseBoth = new LinkedList();
                // Because the two halves overlap at middle, the middle token is counted once.
                for (int middle = from + 1; middle < to - 1; middle++){
                    // Each pair of cell types below is combined only when both cells exist. The
                    // results go into one of three lists according to the flags they produce:
                    // spansLooseLeft gets left-loose and right-attached, spansLooseRight gets
                    // left-attached and right-loose, and spansLooseBoth gets both loose.
                    Span left = matrix.getSpan(from, middle + 1, true, true);
                    Span right = matrix.getSpan(middle, to, false, true);
                    if (left != null && right != null){
                        Span joined = join(parse, left, right, RIGHTWARDS);
                        if (joined != null) spansLooseLeft.add(joined);
                        joined = join(parse, left, right, LEFTWARDS);
                         if (joined != null) spansLooseRight.add(joined);
                        joined = join(parse, left, right, NOLINK);
                         if (joined != null) spansLooseBoth.add(joined);
                    }
                    left = matrix.getSpan(from, middle + 1, true, false);
                    right = matrix.getSpan(middle, to, true, true);
                    if (left != null && right != null){
                        Span joined = join(parse, left, right, RIGHTWARDS);
                        if (joined != null) spansLooseLeft.add(joined);
                        joined = join(parse, left, right, LEFTWARDS);
                         if (joined != null) spansLooseRight.add(joined);
                        joined = join(parse, left, right, NOLINK);
                         if (joined != null) spansLooseBoth.add(joined);
                    }
                    left = matrix.getSpan(from, middle + 1, true, false);
                    right = matrix.getSpan(middle, to, true, false);
                    if (left != null && right != null){
                        Span joined = join(parse, left, right, NOLINK);
                        if (joined != null) spansLooseLeft.add(joined);
                    }
                    left = matrix.getSpan(from, middle + 1, true, true);
                    right = matrix.getSpan(middle, to, false, false);
                    if (left != null && right != null){
                        Span joined = join(parse, left, right, NOLINK);
                        if (joined != null) spansLooseLeft.add(joined);
                    }
                    left = matrix.getSpan(from, middle + 1, false, false);
                    right = matrix.getSpan(middle, to, true, true);
                    if (left != null && right != null){
                        Span joined = join(parse, left, right, NOLINK);
                        if (joined != null) spansLooseRight.add(joined);
                    }
                    left = matrix.getSpan(from, middle + 1, false, true);
                    right = matrix.getSpan(middle, to, false, true);
                    if (left != null && right != null){
                        Span joined = join(parse, left, right, NOLINK);
                        if (joined != null) spansLooseRight.add(joined);
                    }
                }
                // Sorting is descending and stable, so index 0 is the best candidate and ties keep
                // their insertion order. A key with no candidates stays absent, and later getSpan
                // calls return null for it.
                Collections.sort(spansLooseBoth, new CompareByScore());
                Collections.sort(spansLooseLeft, new CompareByScore());
                Collections.sort(spansLooseRight, new CompareByScore());
                if (spansLooseBoth.size() > 0) matrix.setSpan(spansLooseBoth.get(0));
                if (spansLooseLeft.size() > 0) matrix.setSpan(spansLooseLeft.get(0));
                if (spansLooseRight.size() > 0) matrix.setSpan(spansLooseRight.get(0));
            }
        }
        // Reads the full-width cell with a loose left end and an attached right end.
        return matrix.getSpan(0, n, true, false).parse;
    }


    /**
     * The endpoint tokens come from the merged copy, but arcs are looked up in the original parse,
     * which supplies the candidate arcs and their scores. A missing arc makes the join return
     * null, which drops that candidate. A new arc fixes the flag of the endpoint it attaches, and
     * the score is the two halves' scores plus the arc score.
     */
    private Span join(Parse original, Span left, Span right, int link) {
        Parse parse = left.parse.copy();
        parse.join(right.parse);
        int from = left.from;
        int to = right.to;
        Token v1 = parse.getToken(from);
        Token v2 = parse.getToken(to - 1);
        double score = left.score + right.score;
        switch (link){
            case RIGHTWARDS: {
                Edge rightwards = original.getEdge(v1, v2);
                if (rightwards == null) return null;
                parse.addEdge(rightwards);
                return new Span(from, to, parse, left.looseLeft, false, score + rightwards.getScore());
            }
            case LEFTWARDS: {
                Edge leftwards = original.getEdge(v2, v1);
                if (leftwards == null) return null;
                parse.addEdge(leftwards);
                return new Span(from, to, parse, false, right.looseRight, score + leftwards.getScore());
            }
            case NOLINK:
                return new Span(from, to, parse, left.looseLeft, right.looseRight, score);
        }
        return null;
    }

    /**
     * One chart entry: the partial parse over [from, to), its total score, and whether each
     * endpoint is still headless within the span.
     */
    private static class Span {
        int from;
        int to;
        Parse parse;
        boolean looseRight;
        boolean looseLeft;
        double score;

        public Span(int from, int to, Parse parse, boolean looseLeft, boolean looseRight, double score) {
            this.from = from;
            this.to = to;
            this.parse = parse;
            this.looseRight = looseRight;
            this.looseLeft = looseLeft;
            this.score = score;
        }
    }

    /**
     * Maps each four-part key to a single Span; storing under an existing key replaces the earlier
     * one.
     */
    private static class SpanMatrix {
        private HashMap spans = new HashMap();

        public Span getSpan(int from, int to, boolean looseLeft, boolean looseRight){
            return (Span) spans.get(new Signature(from, to, looseLeft, looseRight)); }

        public void setSpan(int from, int to, boolean looseLeft, boolean looseRight, Span span){
            spans.put(new Signature(from, to, looseLeft, looseRight), span);
        }

        public void setSpan(Span span){
            setSpan(span.from, span.to, span.looseLeft, span.looseRight, span);
        }

        public void setSpan(int from, int to, boolean looseLeft, boolean looseRight, Parse parse, double score){
            setSpan(from, to, looseLeft, looseRight, new Span(from, to, parse, looseLeft, looseRight, score));
        }
    }

    /**
     * Value key for the chart. equals and hashCode cover all four fields, so a freshly built
     * Signature finds an entry stored under an equal one.
     */
    private static class Signature {
        int from;
        int to;
        boolean looseLeft;
        boolean looseRight;


        public Signature(int from, int to, boolean looseLeft, boolean looseRight) {
            this.from = from;
            this.to = to;
            this.looseLeft = looseLeft;
            this.looseRight = looseRight;
        }

        public boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof Signature)) return false;

            Signature signature = (Signature) o;

            if (from != signature.from) return false;
            if (looseLeft != signature.looseLeft) return false;
            if (looseRight != signature.looseRight) return false;
            if (to != signature.to) return false;

            return true;
        }

        public int hashCode() {
            int result = from;
            result = 29 * result + to;
            result = 29 * result + (looseLeft ? 1 : 0);
            result = 29 * result + (looseRight ? 1 : 0);
            return result;
        }
    }


    // Sorts spans by descending score
    private static class CompareByScore implements Comparator {
        public int compare(Object o1, Object o2) {
            return Double.compare(((Span) o2).score, ((Span) o1).score);
        }
    }
}
