package i2.dependencyparser;

/**
 * The full fixed template set: the templates of FastStaticMcDonaldExtractor plus the POS tags
 * between head and modifier and the POS tags around them.
 */
public class StaticMcDonaldExtractor extends FastStaticMcDonaldExtractor {

	public StaticMcDonaldExtractor() {
		// The superclass constructor has already added the fast templates, so these templates
		// follow them.
		addTemplate(new BetweenExtractor("p"));
		// Four windows over the POS tags of head, modifier and their neighbours at offsets -1 and
		// 1.
		addTemplate(token("p", true, 0), token("p", true, 1), token("p", false, -1), token("p", false, 0));
		addTemplate(token("p", true, -1), token("p", true, 0), token("p", false, 0), token("p", false, 1));
		addTemplate(token("p", true, 0), token("p", true, 1), token("p", false, 0), token("p", false, 1));
		addTemplate(token("p", true, -1), token("p", true, 0), token("p", false, -1), token("p", false, 0));
	}
}
