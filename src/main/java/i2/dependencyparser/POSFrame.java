/*
 * Supplies Frame's tags from token features: the head's "feats" value and each child edge target's
 * "p" value.
 */
package i2.dependencyparser;

/**
 * Ignores lexical words (only POS tags).
 */
public class POSFrame extends Frame {

    @Override
    protected String tagForHead(Token token) {
        return token.getFeature("feats");
    }

    @Override
    protected String tagForChildEdge(Edge edge) {
        return edge.getTo().getFeature("p");
    }
}
