/*
 * Turns a labelled dependency into a feature string built from one token near its head or
 * modifier. convert picks the token at a fixed offset from that end, and getFeatureString reads
 * the token's named feature and prefixes it with the name, h or m, and the offset. Offsets past
 * either end of the sentence give shared padding tokens.
 */
package i2.dependencyparser;

import i2.AbstractLocalFeatureExtractor;
import i2.LocalFeatureExtractor;
import i2.LocalFeatureExtractorLoader;

public class TokenFeatureExtractor extends AbstractLocalFeatureExtractor {

	private static Token left = new Token("-LEFT-");
	static {
		left.addFeature("p", "-LEFT-");
		left.addFeature("w","-LEFT-");
		left.addFeature("cp","-LEFT-");
	}

	private static Token right = new Token("RIGHT");
	static {
		right.addFeature("p", "-RIGHT-");
		right.addFeature("w", "-RIGHT-");
		right.addFeature("cp", "-RIGHT-");
	}

	public TokenFeatureExtractor(String type, boolean head, int position) {
		this.featureName = type;
		this.head = head;
		this.position = position;
	}

	public static class Factory implements LocalFeatureExtractorLoader.ExtractorFactory {
		public LocalFeatureExtractor create(String string) {
			// Reads specifications split on underscores. For example, p_h_-1 gives feature p, the
			// head side and offset -1, and the first part is not read.
			String[] parts = string.split("_");
			String featureName = parts[1];
			boolean head = parts[2].equals("h");
			int position = Integer.parseInt(parts[3]);
			return new TokenFeatureExtractor(featureName, head, position);
		}

	}

	private String featureName;
	private boolean head;
	private int position;

	public String getFeatureString(Object x, Object predicate) {
		Token focus = (Token)predicate;

		String prefix = featureName + "_" + (head ? "h" : "m") + "_" + position;
		return prefix + focus.getFeature(featureName);
	}

	public Object convert(Object x, Object predicate) {
		Sentence s = (Sentence) x;
		LabelledDependency dep = (LabelledDependency)predicate;

		int token = head ? dep.getHead() : dep.getModifier();
		// For example, modifier 0 at offset -1 gives -1, so the left padding token is returned.
		token += position;
		if (token < 0) return left;
		if (token >= s.length()) return right;
		return s.getToken(token);
	}
}
