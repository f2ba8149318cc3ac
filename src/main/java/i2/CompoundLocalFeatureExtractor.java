package i2;

import java.util.Iterator;
import java.util.LinkedList;

/**
 * convenience class to fuse several local feature extractors into one by concatenating their local representations
 * with comma seps.
 *
 */
public class CompoundLocalFeatureExtractor extends AbstractLocalFeatureExtractor {

	private LinkedList<LocalFeatureExtractor> extractors = new LinkedList<LocalFeatureExtractor>();
	
	public void addLocalFeatureExtractor(LocalFeatureExtractor extractor) {
		extractors.add(extractor);
	}
	
	public CompoundLocalFeatureExtractor() {}
	
	public CompoundLocalFeatureExtractor(LocalFeatureExtractor ... extractors) {
		for (LocalFeatureExtractor extractor : extractors) {
			addLocalFeatureExtractor(extractor);
		}
	}

	/**
	 * the compound feature string is ({extractor1 descr},{extractor2},....). this is produces by
	 * concatenating the feature strings of the encapsulated extractors.
	 */
	public String getFeatureString(Object x, Object predicate) {
		// Builds "(f1,f2,...)"; a null from any extractor makes the whole result null.
		StringBuffer result = new StringBuffer("(");
		Iterator<LocalFeatureExtractor> i = extractors.iterator();
        // Throws NoSuchElementException when no extractor has been added.
        LocalFeatureExtractor localFeatureExtractor = i.next();
        // Each inner extractor converts the predicate itself, since this class's convert passes it
        // through unchanged.
        String first = localFeatureExtractor.getFeatureString(x, localFeatureExtractor.convert(x,predicate));
        if(first == null)
            return null;
        result.append(first);
		while(i.hasNext()) {
            localFeatureExtractor = i.next();
            String featureString = localFeatureExtractor.getFeatureString(x, localFeatureExtractor.convert(x,predicate));
            if(featureString == null)
				return null;
			result.append(",").append(featureString);
		}
		result.append(")");
		return result.toString();
	}

	/**
	 * Identity, so the cache key in the base class is the raw predicate.
	 */
	public Object convert(Object x, Object predicate) {
		return predicate;
	}

	@Override
	public void setFeatureIndexMap(FeatureIndexMap map) {
		super.setFeatureIndexMap(map);
		for (LocalFeatureExtractor extractor : extractors) {
			extractor.setFeatureIndexMap(map);
		}
	}

	@Override
	public void resetCache() {
		super.resetCache();
		for (LocalFeatureExtractor extractor : extractors) {
			extractor.resetCache();
		}
	}

	public int size() {
		return extractors.size();
	}

	public Iterable<LocalFeatureExtractor> getExtractors() {
		return extractors;
	}
}
