package i2.dependencyparser;

/**
 * Like the plain Dutch frame, but the head tag joins the word form and feats with "_". For
 * example, word "en" with feats "x" gives "en_x". The same nine labels map to null, and any other
 * label is used as the child tag.
 */
public class DutchFrameLexicalised extends Frame {
	@Override protected String tagForHead(Token token) { return token.getFeature("w") + "_" + token.getFeature("feats"); }
    @Override
    protected String tagForChildEdge(Edge edge) {
    	String label = edge.getLabel();
    	if (
    		label.equals("punct") ||
    		label.equals("mod") ||
    		label.equals("predm") ||
    		label.equals("cnj") ||
    		label.equals("predc") ||
    		label.equals("pc") ||
    		label.equals("me") ||
    		label.equals("ld") ||
    		label.equals("svp")
    	) return null;
        return label; 
    }
}
