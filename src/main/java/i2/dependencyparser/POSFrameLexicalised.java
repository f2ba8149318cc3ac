package i2.dependencyparser;

/**
 * Combines the head's word with its features; children use POS tags only.
 */
public class POSFrameLexicalised extends Frame {

    @Override
    protected String tagForHead(Token token) {
        return token.getFeature("w") + "_" + token.getFeature("feats");
    }

    @Override
    protected String tagForChildEdge(Edge edge) {
        return edge.getTo().getFeature("p");
    }
}
