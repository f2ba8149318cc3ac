/*
 * Checks that CompoundLocalFeatureExtractor joins two feature strings into "(a,b)" and gives null
 * as soon as either part has none, using stub extractors with fixed strings.
 */
package i2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class CompoundLocalFeatureExtractorTest {

	/**
	 * The stub ignores x, which is why the test passes null for it, and its convert returns the
	 * predicate unchanged.
	 */
	private static LocalFeatureExtractor extractor(final String feature) {
		return new AbstractLocalFeatureExtractor() {
			public String getFeatureString(Object x, Object predicate) {
				return feature;
			}

			public Object convert(Object x, Object predicate) {
				return predicate;
			}
		};
	}

	@Test
	public void anExtractorWithoutAFeatureStringGivesNoCompoundFeature() {
		assertEquals("(a,b)", new CompoundLocalFeatureExtractor(extractor("a"), extractor("b")).getFeatureString(null, "p"));
		assertNull(new CompoundLocalFeatureExtractor(extractor("a"), extractor(null)).getFeatureString(null, "p"));
		assertNull(new CompoundLocalFeatureExtractor(extractor(null), extractor("b")).getFeatureString(null, "p"));
	}
}
