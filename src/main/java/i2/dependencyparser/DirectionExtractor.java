/*
 * Maps a dependency to a direction feature: "dir_r" when the head comes after the modifier,
 * otherwise "dir_l".
 */
package i2.dependencyparser;

import i2.AbstractLocalFeatureExtractor;
import i2.LocalFeatureExtractor;
import i2.LocalFeatureExtractorLoader;

public class DirectionExtractor extends AbstractLocalFeatureExtractor {

	@Override
	public String getFeatureString(Object x, Object predicate) {
		Dependency dependency = (Dependency) predicate;
		// With head 5 and modifier 2 this gives "dir_r"; equal positions fall through to "l".
		return "dir_" + (dependency.getHead()>dependency.getModifier() ? "r" : "l");
	}

	@Override
	public Object convert(Object x, Object predicate) {
		// The label is dropped, so the feature depends only on the two positions.
		return new Dependency((LabelledDependency) predicate);
	}

	public static class Factory implements LocalFeatureExtractorLoader.ExtractorFactory {
		@Override
		public LocalFeatureExtractor create(String params) {
			return new DirectionExtractor();
		}
	}
}
