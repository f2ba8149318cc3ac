/*
 * Turns a dependency into a bucketed head-to-modifier distance feature, after stripping the label
 * from the predicate.
 */
package i2.dependencyparser;

import i2.AbstractLocalFeatureExtractor;
import i2.LocalFeatureExtractor;
import i2.LocalFeatureExtractorLoader;

public class DistanceExtractor extends AbstractLocalFeatureExtractor {

	@Override
	public String getFeatureString(Object x, Object predicate) {
		Dependency dep = (Dependency) predicate;
		int dist = Math.abs(dep.getHead()-dep.getModifier());
		int cat = 0;
		// Buckets: 0–1 → 0, 2 → 1, 3 → 2, 4 → 3, 5 → 4, 6–10 → 5, above 10 → 10. For example, head
		// 3 and modifier 9 gives a distance of 6, so the feature is "dist_5".
		if(dist>10) cat = 10;
		else if(dist>5) cat = 5;
		else if(dist>4) cat = 4;
		else if(dist>3) cat = 3;
		else if(dist>2) cat = 2;
		else if(dist>1) cat = 1;
		return "dist_" + cat;
	}

	@Override
	public Object convert(Object x, Object predicate) {
		return new Dependency((LabelledDependency) predicate);
	}

	public static class Factory implements LocalFeatureExtractorLoader.ExtractorFactory {
		@Override
		public LocalFeatureExtractor create(String params) {
			return new DistanceExtractor();
		}
	}
}
