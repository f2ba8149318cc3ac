/*
 * Lets several base constraint extractors act as one: addToILP calls each extractor in the order
 * it was added. The list comes from addExtractor or from the configuration's instances, and
 * getConfiguration hands back that same list.
 */
package i2;

import i2.util.Configurable;
import i2.util.Configuration;

import java.util.LinkedList;

/**
 * convenience class to combine several base constraint extractors
 *
 */
public class BaseConstraintExtractorCollection implements BaseConstraintExtractor {
	private LinkedList<BaseConstraintExtractor> extractors = new LinkedList<BaseConstraintExtractor>();
	
	public void addExtractor(BaseConstraintExtractor extractor) {
		extractors.add(extractor);
	}
	
	public void addToILP(ILPProblem problem, Object x, ILP ilp) {
		for (BaseConstraintExtractor extractor : extractors) {
			extractor.addToILP(problem, x, ilp);
		}
	}

	public void setConfiguration(Configuration configuration) {
		// Instances are appended to any extractors already present, and each must be a
		// BaseConstraintExtractor or the cast fails.
		for (Configurable configurable : configuration.getInstances()) {
			extractors.add((BaseConstraintExtractor)configurable);
		}
	}

	public Configuration getConfiguration() {
		Configuration configuration = new Configuration();
		configuration.setInstances(extractors);
		return configuration;
	}
}
