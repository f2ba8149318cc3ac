/*
 * Lets several global feature extractors act as one: addToILP is passed to each of them in list
 * order, and getFeatureVector adds the members' vectors for the same x and y into one vector.
 * setFeatureIndexMap must be called before getFeatureVector, because the result is sized from that
 * map.
 */
package i2;

import i2.util.Configurable;
import i2.util.Configuration;
import i2.util.DenseVector;
import i2.util.SparseVector;

import java.util.LinkedList;

public class BaseGlobalFeatureExtractorCollection implements
		BaseGlobalFeatureExtractor {
	private LinkedList<BaseGlobalFeatureExtractor> extractors = new LinkedList<BaseGlobalFeatureExtractor>();

    private FeatureIndexMap map;

	public void addExtractor(BaseGlobalFeatureExtractor extractor) {
        extractors.add(extractor);
	}

    public void addToILP(ILPProblem problem, Object x, ILP ilp, DenseVector weights) {
		for (BaseGlobalFeatureExtractor extractor : extractors) {
			extractor.addToILP(problem, x, ilp, weights);
		}
	}

	public SparseVector getFeatureVector(Object x, Object y) {
		// Every member vector is added into one vector of the shared map's size, so members must
		// index into that same map.
		SparseVector result = new SparseVector(map.size());
        for (BaseGlobalFeatureExtractor extractor : extractors) {
			result.add(extractor.getFeatureVector(x,y));
		}
        return result;
	}

    public void setFeatureIndexMap(FeatureIndexMap map) {
        this.map = map;
        // Only extractors already in the list get the map; any added later must be given it
        // separately.
        for (BaseGlobalFeatureExtractor extractor : extractors) {
			extractor.setFeatureIndexMap(map);
		}
    }

    /**
     * Collecting and registering are not passed on to the members here.
     */
    public void collect(Object o, Object y) {
        // do nothing
    }

    public void registerFeatures(FeatureIndexMap map) {
        // do nothing
    }

    public Iterable<BaseGlobalFeatureExtractor> getExtractors() {
        return extractors;
    }

    public void setConfiguration(Configuration configuration) {
		for (Configurable configurable : configuration.getInstances()) {
			extractors.add((BaseGlobalFeatureExtractor)configurable);
		}
	}

	public Configuration getConfiguration() {
		Configuration configuration = new Configuration();
		configuration.setInstances(extractors);
		return configuration;
	}

}
