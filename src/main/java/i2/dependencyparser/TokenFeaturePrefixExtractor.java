/*
 * Works like the whole-token extractor, but keeps only the first length characters of the chosen
 * token's feature, and its prefix starts with pre_ and the length. convert picks the token at an
 * offset from the dependency's head or modifier, and falls back to padding tokens past the
 * sentence ends. getFeatureString then truncates the feature.
 */
package i2.dependencyparser;

import i2.AbstractLocalFeatureExtractor;
import i2.LocalFeatureExtractor;
import i2.LocalFeatureExtractorLoader;

public class TokenFeaturePrefixExtractor extends AbstractLocalFeatureExtractor {

	private static Token left = new Token("-LEFT-");
	static {
		left.addFeature("p", "-LEFT-");
		left.addFeature("ppre", "-LEFT-");
		left.addFeature("w","-LEFT-");
		left.addFeature("cp","-LEFT-");
	}

	private static Token right = new Token("RIGHT");
	static {
		right.addFeature("p", "-RIGHT-");
		right.addFeature("ppre", "-RIGHT-");
		right.addFeature("w", "-RIGHT-");
		right.addFeature("cp", "-RIGHT-");
	}

	public TokenFeaturePrefixExtractor(int length, String type, boolean head, int position) {
		this.featureName = type;
		this.head = head;
		this.position = position;
		this.length = length;
	}

	public static class Factory implements LocalFeatureExtractorLoader.ExtractorFactory {
		public LocalFeatureExtractor create(String string) {
			// For example, pre_3_w_m_1 gives length 3, feature w, the modifier side and offset 1.
			// The leading part is not read.
			String[] parts = string.split("_");
			int length =Integer.parseInt(parts[1]);
			String featureName = parts[2];
			boolean head = parts[3].equals("h");
			int position = Integer.parseInt(parts[4]);
			return new TokenFeaturePrefixExtractor(length, featureName, head, position);
		}

	}

	private int length;
	private String featureName;
	private boolean head;
	private int position;

	public String getFeatureString(Object x, Object predicate) {
		Token focus = (Token)predicate;

		String prefix = "pre_" + length + "_" + featureName + "_" + (head ? "h" : "m") + "_" + position;
		String feat = focus.getFeature(featureName);
		// A feature no longer than length yields null. With the example above, the value abc gives
		// null, while abcd gives pre_3_w_m_1abc.
		if (feat.length() <= length) return null;
		return prefix + feat.substring(0,length);
	}

	public Object convert(Object x, Object predicate) {
		Sentence s = (Sentence) x;
		LabelledDependency dep = (LabelledDependency)predicate;

		int token = head ? dep.getHead() : dep.getModifier();
		token += position;
		if (token < 0) return left;
		if (token >= s.length()) return right;
		return s.getToken(token);
	}
}
