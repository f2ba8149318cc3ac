/*
 * Local feature extractor that names a labelled dependency "l_" plus its label. convert passes the
 * predicate through unchanged, and Factory ignores its params.
 */
package i2.dependencyparser;

import i2.AbstractLocalFeatureExtractor;
import i2.LocalFeatureExtractor;
import i2.LocalFeatureExtractorLoader;

public class LabelExtractor extends AbstractLocalFeatureExtractor {


	public String getFeatureString(Object x, Object predicate) {
		return "l_" + ((LabelledDependency) predicate).getLabel();
	}

	public Object convert(Object x, Object predicate) {
		return predicate;
	}

	public static class Factory implements LocalFeatureExtractorLoader.ExtractorFactory {
		public LocalFeatureExtractor create(String params) {
			return new LabelExtractor();
		}
	}
}
