package i2;

import i2.util.Configuration;
import i2.util.SparseVector;
import i2.util.VectorClusterField;

import java.util.Collection;
import java.util.HashMap;
import java.util.Vector;

/**
 * convenience implementation of <tt>LocalFeatureExtractor</tt> 
 *
 */
public abstract class AbstractLocalFeatureExtractor implements LocalFeatureExtractor {
    /**
     * Must be set through setFeatureIndexMap before getFeatureVector, extract or getFeatureSum are
     * called; those read it without a null check.
     */
    private FeatureIndexMap map;

	/**
	 * Counts how often each feature string was seen in collect; registerFeatures uses only the
	 * keys, so the counts themselves do not affect registration.
	 */
	private HashMap<String, Integer> counts = new HashMap<String, Integer>();

    // caches the local feature vector for each converted predicate
    private HashMap</*Y*/Object, SparseVector> cache = new HashMap</*Y*/Object, SparseVector>();
    
	private boolean single = true;

    /**
     * subclasses can use this to switch to a mode wher getFeatureStrings() is used
     * to compute the sparse vector instead of getFeatureString() which is the default
     * (where one local feature set per sparse vector of the global feature vector
     * is assumed...this is actually very typically the case, and more efficient
     * but sometimes a feature x may have a part of it possibly firing in one
     * label set and a part of it firing in another labeling...in that case
     * one can use this method flag to get it working...)
     * @param single
     */
    protected void setSingle(boolean single) {
    		this.single = single;
    }
	
	public Configuration getConfiguration() {
		return new Configuration();
	}
	
	/**
	 * get the sparse feature vector.
	 */
	public SparseVector getFeatureVector(Object x, Object predicate) {
		// cached vectors avoid recomputing the local feature vector
        Object converted = convert(x,predicate);
		// The cache key is the converted predicate alone, not x, so a vector cached for one x is
		// returned for any other x whose predicate converts to an equal key until resetCache is
		// called.
		SparseVector result = cache.get(converted);
		if(result != null)
			return result;

		if(single) {
			// Sized to the map as it is now; features registered after this vector is cached are
			// not reflected in it.
			result = new SparseVector(map.size());

			String featureString = getFeatureString(x, converted);
			int indexForName = featureString == null ? -1 : map.getIndexForName(featureString);
			// A null feature string, and feature strings never registered, map to -1 and are
			// silently dropped, leaving an all-zero vector.
			if(indexForName != -1)
				result.set(indexForName, 1);

            cache.put(converted, result);
			return result;
		} else {
			result = new SparseVector(map.size());
			for(String featureString : getFeatureStrings(x,converted)) {
				int indexForName = map.getIndexForName(featureString);
				if(indexForName != -1)
					result.set(indexForName, 1);			
			}
			cache.put(converted, result);
			return result;
		}
	}

	
	public void setFeatureIndexMap(FeatureIndexMap map) {
		this.map = map;
	}

	public void resetCache() {
        cache.clear();
	}

	/**
	 * Writes into the caller's global vector rather than a fresh one, so setting the same index
	 * twice still leaves it at 1 rather than 2.
	 */
	public void extract(Object x, Object y, SparseVector vector) {
		// we cannot take the cache since vector is a complete feature vector of a global problem and cache
		// only represents one local vector
        Object converted = convert(x,y);
		if(single) {
			String featureString = getFeatureString(x, converted);
			// A null feature string means the predicate produces no feature and is skipped.
			if(featureString != null) {
				int indexForName = map.getIndexForName(featureString);
				if(indexForName != -1)
					vector.set(indexForName, 1);
			}
		} else {
			for (String featureString : getFeatureStrings(x, converted)) {
				if(featureString != null) {
					int indexForName = map.getIndexForName(featureString);
					if(indexForName != -1)
						vector.set(indexForName, 1);					
				}
			}
		}
	}

	/**
	 * this is used for registering features.
	 */
	public void collect(Object x, Iterable predicates) {
		for (Object pred : predicates) {
            Object converted = convert(x,pred);
            String feature = getFeatureString(x,converted);
			if(feature != null) {
				if (counts.containsKey(feature)) {
					counts.put(feature, counts.get(feature)+1);
				} else {
					counts.put(feature, 1);
				}
			}
		}
	}
	
    /**
     * register all collected features
     * @param map
     */
	public void registerFeatures(FeatureIndexMap map) {
		// Iteration order of the keys decides which index each feature receives, since register
		// hands out indices in call order.
		for (String feature : counts.keySet()) {
				map.register(feature);
		}
	}

    /**
     * sums the feature vectors of all true predicates
     *
     * @param x
     * @param truePredicates
     * @return
     */
    public SparseVector getFeatureSum(Object x, Iterable truePredicates) {
        SparseVector result = new SparseVector(map.size());

    	for (Object pred : truePredicates) {
    		// Goes through the cache, so a predicate listed twice adds its vector twice.
    		result.add(getFeatureVector(x,pred));
		} 

        return result;
    }

	/**
	 * Default multi-feature form wraps the single feature string; it may contain a single null
	 * element, which extract skips.
	 */
	public Collection<String> getFeatureStrings(Object x, Object predicate) {
		Vector<String> result = new Vector<String>(1);
		result.add(getFeatureString(x, predicate));
		return result;
	}

    public void collectGlobal(Object x, Object y) {
        // do nothing
    }

    public void extract(ILPProblem problem, VectorClusterField field) {
        // do nothing
    }

    /**
     * Returns null; callers must not assume a vector.
     */
    public SparseVector getCummulativeFeatureVector(Object x, Object y) {
        return null;
    }

    public void setConfiguration(Configuration preferences) {
        // do nothing
    }
}
