/*
 * Composite extractor that forwards addToILP to each member in insertion order, and all of them
 * write into the same ILP. Members come from addExtractor or from configuration instances.
 */
package i2;

import i2.util.Configurable;
import i2.util.Configuration;

import java.util.LinkedList;

public class IncrementalConstraintExtractorCollection implements IncrementalConstraintExtractor
{
	private LinkedList<IncrementalConstraintExtractor> extractors = new LinkedList<IncrementalConstraintExtractor>();

	public IncrementalConstraintExtractorCollection()
	{
	}

	public void addExtractor(IncrementalConstraintExtractor extractor)
	{
		extractors.add(extractor);
	}

	public void addToILP(ILPProblem problem, Object x, Object y, ILP ilp)
	{
		for (IncrementalConstraintExtractor extractor : extractors)
		{
			extractor.addToILP(problem,x,y,ilp);
		}
	}

	public void setConfiguration(Configuration configuration)
	{
		// Appends rather than replaces, so applying a configuration twice duplicates extractors;
		// any instance that is not an IncrementalConstraintExtractor fails the cast.
		for (Configurable configurable : configuration.getInstances())
			extractors.add((IncrementalConstraintExtractor) configurable);
	}

	public Configuration getConfiguration()
	{
		Configuration configuration = new Configuration();
		configuration.setInstances(extractors);
		return configuration;
	}
}
