package i2.dependencyparser;

/**
 * A frame variant that tags a head by its feats string and drops nine edge labels (such as punct,
 * mod and cnj) by returning null for them. Any other label is used as the child tag.
 */
public class DutchFrame extends Frame {
	@Override protected String tagForHead(Token token) { return token.getFeature("feats"); }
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
