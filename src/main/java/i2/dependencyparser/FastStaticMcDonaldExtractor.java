package i2.dependencyparser;

import i2.CompoundLocalFeatureExtractor;
import i2.LocalFeatureExtractor;
import i2.LocalFeatureExtractorCollection;
import i2.util.SparseVector;

import java.util.LinkedList;

/**
 * Fixed first-order edge templates after McDonald et al.: word and POS of head and modifier, alone
 * and in pairs, and the distance, each conjoined with label and direction. The context and
 * in-between templates of StaticMcDonaldExtractor are left out, which makes extraction faster.
 */
public class FastStaticMcDonaldExtractor extends LocalFeatureExtractorCollection {

	/**
	 * One label and one direction extractor are shared by every template.
	 */
	private LabelExtractor label = new LabelExtractor();
	private DirectionExtractor direction = new DirectionExtractor();

	public FastStaticMcDonaldExtractor() {
		addTemplate(new DistanceExtractor());
		// Arguments to token are the feature key, true for head or false for modifier, and an
		// offset, which is 0 in all of these templates.
		addTemplate(token("w", true, 0), token("p", true, 0));
		addTemplate(token("w", true, 0));
		addTemplate(token("p", true, 0));
		addTemplate(token("w", false, 0), token("p", false, 0));
		addTemplate(token("w", false, 0));
		addTemplate(token("p", false, 0));
		addTemplate(token("w", true, 0), token("w", false, 0));
		addTemplate(token("p", true, 0), token("p", false, 0));
		addTemplate(token("w", true, 0), token("p", true, 0), token("p", false, 0));
		addTemplate(token("p", true, 0), token("w", false, 0), token("p", false, 0));
	}

	protected static TokenFeatureExtractor token(String feature, boolean head, int offset) {
		return new TokenFeatureExtractor(feature, head, offset);
	}

	/**
	 * Adds one template: the given extractors conjoined with label and direction.
	 */
	protected void addTemplate(LocalFeatureExtractor... extractors) {
		// Label and direction go into every compound first, so no template fires without them.
		CompoundLocalFeatureExtractor compound = new CompoundLocalFeatureExtractor(label, direction);
		for (LocalFeatureExtractor extractor : extractors)
			compound.addLocalFeatureExtractor(extractor);
		addLocalFeatureExtractor(compound);
	}

	/**
	 * Collects the features of y's edges.
	 */
	public void collectGlobal(Object x, Object y) {
		// y must be a Parse, or the cast below throws.
		collect(x, getDependencies(y));
	}

	/**
	 * Sums the features of y's edges.
	 */
	public SparseVector getCummulativeFeatureVector(Object x, Object y) {
		return getFeatureSum(x, getDependencies(y));
	}

	/**
	 * Every edge becomes one labelled dependency, so the global vector is the sum of the local
	 * edge features.
	 */
	private static LinkedList<LabelledDependency> getDependencies(Object y) {
		LinkedList<LabelledDependency> result = new LinkedList<LabelledDependency>();
		for (Edge edge : ((Parse) y).getEdges())
			result.add(new LabelledDependency(edge));
		return result;
	}
}
