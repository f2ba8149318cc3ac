package i2.dependencyparser;

import static org.junit.Assert.assertEquals;

import i2.FeatureIndexMap;
import i2.util.DenseVector;
import i2.util.SparseVector;

import java.util.Arrays;

import org.junit.Test;

public class FastStaticMcDonaldExtractorTest {

	/**
	 * After collectGlobal on a parse, every template gives each of its edges one registered
	 * feature, so the summed vector adds up to edges times templates.
	 */
	@Test
	public void cumulativeVectorSumsTheFeaturesOfTheCollectedEdges() throws Exception {
		Sentence x = (Sentence) new CoNLLSentenceIterator().loadData("examples/dutch.conll").next();
		Parse gold = (Parse) new CoNLLParseIterator().loadData("examples/dutch.conll").next();
		// StaticMcDonaldExtractor runs through the same checks under its parent type.
		for (FastStaticMcDonaldExtractor extractor : new FastStaticMcDonaldExtractor[] {
				new FastStaticMcDonaldExtractor(), new StaticMcDonaldExtractor() }) {
			extractor.collectGlobal(x, gold);
			FeatureIndexMap map = new FeatureIndexMap();
			extractor.registerFeatures(map);
			extractor.setFeatureIndexMap(map);

			SparseVector sum = extractor.getCummulativeFeatureVector(x, gold);
			DenseVector ones = new DenseVector(map.size());
			// A dot product with all ones sums the vector's entries.
			Arrays.fill(ones.getData(), 1.0);
			// Delta 0: sums of whole counts must match exactly.
			assertEquals(gold.getEdges().size() * extractor.size(), sum.dot(ones), 0);
		}
	}
}
