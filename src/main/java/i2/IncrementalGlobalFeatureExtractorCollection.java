/*
 * Composite global feature extractor that forwards each call to its members in insertion order.
 * setFeatureIndexMap stores the map and passes it to every member. getFeatureVector combines the
 * members' vectors into one SparseVector sized by that map, so the map must be set first. I2Solver
 * calls newX once per problem before the incremental addToILP calls.
 */
package i2;

import i2.util.Configurable;
import i2.util.Configuration;
import i2.util.DenseVector;
import i2.util.SparseVector;

import java.util.LinkedList;

public class IncrementalGlobalFeatureExtractorCollection implements IncrementalGlobalFeatureExtractor
{
	private LinkedList<IncrementalGlobalFeatureExtractor> extractors = new LinkedList<IncrementalGlobalFeatureExtractor>();
	private FeatureIndexMap map;

	public IncrementalGlobalFeatureExtractorCollection()
	{
	}

	public void addExtractor(IncrementalGlobalFeatureExtractor extractor)
	{
		extractors.add(extractor);
	}

	public void addToILP(ILPProblem problem, Object x, Object y, ILP ilp, DenseVector weights)
	{
		for (IncrementalGlobalFeatureExtractor extractor : extractors)
		{
			extractor.addToILP(problem,x,y,ilp,weights);
		}
	}

	public SparseVector getFeatureVector(Object x, Object y) {
		// The vector is sized from map, which is null until setFeatureIndexMap is called; each
		// member's vector is combined into it with SparseVector.add.
		SparseVector result = new SparseVector(map.size());
		for (IncrementalGlobalFeatureExtractor extractor : extractors)
		{
			result.add(extractor.getFeatureVector(x,y));
		}
		return result;
	}

	/**
	 * Propagates the map so every member shares the same feature index space.
	 */
	public void setFeatureIndexMap(FeatureIndexMap map) {
		this.map = map;
		for (IncrementalGlobalFeatureExtractor extractor : extractors) {
			extractor.setFeatureIndexMap(map);
		}
	}

	public void collect(Object x, Object y)
	{
		for (IncrementalGlobalFeatureExtractor extractor : extractors) {
			extractor.collect(x, y);
		}
	}

	/**
	 * Only forwards the map; unlike setFeatureIndexMap it does not store it for getFeatureVector.
	 */
	public void registerFeatures(FeatureIndexMap map) {
		for (IncrementalGlobalFeatureExtractor extractor : extractors) {
			extractor.registerFeatures(map);
		}
	}

	public void newX()
	{
		for (IncrementalGlobalFeatureExtractor extractor : extractors)
		{
			extractor.newX();
		}
	}

  public Iterable<IncrementalGlobalFeatureExtractor> getExtractors() {
    return extractors;
  }

  @Override
  public void setConfiguration(Configuration configuration)
  {
    // Appends configured instances to any existing members; other types fail the cast.
    for (Configurable configurable : configuration.getInstances())
      extractors.add((IncrementalGlobalFeatureExtractor) configurable);
  }

  @Override
  public Configuration getConfiguration()
  {
    Configuration configuration = new Configuration();
    configuration.setInstances(extractors);
    return configuration;
  }
}
