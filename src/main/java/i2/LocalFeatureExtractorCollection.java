/*
 * Combines two groups of local feature extractors into one LocalFeatureExtractor. The first group
 * is a plain list applied to every predicate. The second is a map from cluster type to extractors,
 * used for predicate clusters of that type. The lifecycle calls (feature-map assignment,
 * collection, registration, cache reset) fan out to both groups, list first and then map values.
 * extract(ILPProblem, VectorClusterField) drives the field through beginField, one addCluster per
 * cluster, optional per-predicate vectors, then finish. setFeatureIndexMap must come before any
 * method that builds a vector, because new vectors are sized from the stored map.
 */
package i2;

import i2.util.Configuration;
import i2.util.MultiMapList;
import i2.util.SparseVector;
import i2.util.VectorClusterField;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class LocalFeatureExtractorCollection 
implements LocalFeatureExtractor {
	/**
	 * Extractors with no cluster type. In extract(ILPProblem, ...) they yield one vector per query
	 * predicate, and whether this list is empty decides if the field gets singleton clusters.
	 */
	private LinkedList<LocalFeatureExtractor> extractors = new LinkedList<LocalFeatureExtractor>();
	/**
	 * Typed extractors keyed by cluster type string; get returns the LinkedList for a type, or
	 * null when that type was never registered.
	 */
	private MultiMapList<String, LocalFeatureExtractor> extractorMap = new MultiMapList<String, LocalFeatureExtractor>();
	
	/**
	 * Set only through setFeatureIndexMap; its size() is the dimension of every SparseVector
	 * created here, so it must be set before getFeatureVector, getFeatureSum or
	 * extract(ILPProblem, ...).
	 */
	private FeatureIndexMap map;

	public void addLocalFeatureExtractor(LocalFeatureExtractor extractor) {
		extractors.add(extractor);
	}
	
	public int size() {
		return extractors.size();
	}
	
	public Iterable<LocalFeatureExtractor> getExtractors() {
		return extractors;
	}
	
	/**
	 * Joins only the untyped extractors' strings with single spaces, e.g. three extractors
	 * returning "a", "b", "c" give "a b c". The first next() requires at least one untyped
	 * extractor, otherwise NoSuchElementException.
	 */
	public String getFeatureString(Object x, Object predicate) {
		StringBuffer result = new StringBuffer();
		Iterator<LocalFeatureExtractor> i = extractors.iterator();
		result.append(i.next().getFeatureString(x, predicate));
		while (i.hasNext()) 
			result.append(" ").append(i.next().getFeatureString(x, predicate));
		return result.toString();
	}

	public Collection<String> getFeatureStrings(Object x, Object predicate) {
		return null;
	}

	/**
	 * Sums one predicate's vectors from every extractor in both groups; typed extractors are
	 * included regardless of any cluster type.
	 */
	public SparseVector getFeatureVector(Object x, Object predicate) {
		SparseVector result = new SparseVector(map.size());
		for (LocalFeatureExtractor extractor : extractors) 
			result.add(extractor.getFeatureVector(x, predicate));
		
		Iterator i = extractorMap.values().iterator();
		while (i.hasNext()) {
			List<LocalFeatureExtractor> extractors = (List) i.next();
			for (LocalFeatureExtractor extractor : extractors) 
				result.add(extractor.getFeatureVector(x, predicate));
		}
		return result;
	}

	public void resetCache() {
		for (LocalFeatureExtractor extractor : extractors)
			extractor.resetCache();
		
		Iterator i = extractorMap.values().iterator();
		while (i.hasNext()) {
			List<LocalFeatureExtractor> extractors = (List) i.next();
			for (LocalFeatureExtractor extractor : extractors) 
				extractor.resetCache();
		}

	}
	
	public Object convert(Object x, Object predicate) {
		return predicate;
	}
	
	/**
	 * Same sum as getFeatureVector, but added into the caller's vector instead of a new one.
	 */
	public void extract(Object x, Object pred, SparseVector vector) {
		for (LocalFeatureExtractor extractor : extractors) 
			vector.add(extractor.getFeatureVector(x, pred));
		
		Iterator i = extractorMap.values().iterator();
		while (i.hasNext()) {
			List<LocalFeatureExtractor> extractors = (List) i.next();
			for (LocalFeatureExtractor extractor : extractors) 
				vector.add(extractor.getFeatureVector(x, pred));
		}
	}

	public void collectGlobal(Object x, Object y) {
	}

	/**
	 * The map is stored before fanning out so later vector construction here uses the same map the
	 * children received.
	 */
	public void setFeatureIndexMap(FeatureIndexMap map) {
		this.map = map;
		for (LocalFeatureExtractor extractor : extractors)
			extractor.setFeatureIndexMap(map);
		
		Iterator i = extractorMap.values().iterator();
		while (i.hasNext()) {
			List<LocalFeatureExtractor> extractors = (List) i.next();
			for (LocalFeatureExtractor extractor : extractors) 
				extractor.setFeatureIndexMap(map);
		}

	}

	public void collect(Object x, Iterable predicates) {
		for (LocalFeatureExtractor extractor : extractors)
			extractor.collect(x, predicates);
		
		Iterator i = extractorMap.values().iterator();
		while (i.hasNext()) {
			List<LocalFeatureExtractor> extractors = (List) i.next();
			for (LocalFeatureExtractor extractor : extractors) 
				extractor.collect(x, predicates);
		}

	}

	public void registerFeatures(FeatureIndexMap map) {
		for (LocalFeatureExtractor extractor : extractors)
			extractor.registerFeatures(map);
		
		Iterator i = extractorMap.values().iterator();
		while (i.hasNext()) {
			List<LocalFeatureExtractor> extractors = (List) i.next();
			for (LocalFeatureExtractor extractor : extractors) 
				extractor.registerFeatures(map);
		}

	}
	
	/**
	 * Adds getFeatureVector for each true predicate; an empty iterable yields an all-zero vector
	 * of map.size().
	 */
	public SparseVector getFeatureSum(Object x, Iterable truePredicates) {
		SparseVector result = new SparseVector(map.size());
		for (Object pred : truePredicates)
			result.add(getFeatureVector(x, pred));
		return result;
	}
	
	public void extract(ILPProblem problem, VectorClusterField field) {
		Object x = problem.getX();
		// Cluster and predicate counts are announced before any cluster or vector is added.
		field.beginField(problem.getQueryPredicateClusters().size(), problem.getQueryPredicates().size());
		for (ILPProblem.PredicateCluster cluster : problem.getQueryPredicateClusters()) {
			// Only the cluster's prototype predicate is extracted; the one resulting vector is
			// added for all of the cluster's predicate indices.
			Object prototype = problem.getQueryPredicate(cluster.getPrototype());
			String type = cluster.getType();
			SparseVector vector = new SparseVector(map.size());
			LinkedList<LocalFeatureExtractor> localFeatureExtractors = extractorMap.get(type);
			// A type with no registered extractors still adds an empty vector, so one addCluster
			// happens per cluster.
			if (localFeatureExtractors != null) {
				for (LocalFeatureExtractor extractor : localFeatureExtractors)
					extractor.extract(x, prototype, vector);
			}
			field.addCluster(cluster.getPredicateIndices(), vector);
		}

		// With no untyped extractors the field holds only cluster vectors and is marked as having
		// no singleton clusters.
		if (extractors.size() == 0) {
			field.setHasSingletonClusters(false);
			field.finish();
		}
		else {
			field.setHasSingletonClusters(true);
			
			// One vector per query predicate, in getQueryPredicates order, added after all
			// clusters and built from untyped extractors only.
			for (Object pred : problem.getQueryPredicates()) {
				SparseVector vector = new SparseVector(map.size());
				for (LocalFeatureExtractor extractor : extractors) 
					extractor.extract(x, pred, vector);
				field.addSparseVector(vector);
			}
			field.finish();
		}
	}

	public SparseVector getCummulativeFeatureVector(Object x, Object y) {
		return null;
	}

	public void setConfiguration(Configuration preferences) {
	}

	public Configuration getConfiguration() {
		return new Configuration();
	}

	public i2.FeatureIndexMap getFeatureIndexMap() {
		return map;
	}

	/**
	 * Registers an extractor used in extract(ILPProblem, ...) only for clusters whose getType()
	 * equals clusterType; the fan-out methods and getFeatureVector still call it for every
	 * predicate.
	 */
	public void addLocalFeatureExtractor(String clusterType,
			LocalFeatureExtractor extractor) {
		this.extractorMap.add(clusterType, extractor);
	}


}
