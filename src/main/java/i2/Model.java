/*
 * Holds the configurable parts of a model: local weight provider, constraint extractors, global
 * feature extractors, domain adaptor, and a global weight vector with its feature index map.
 * setConfiguration builds them from a Configuration, creating the domain adaptor and local weight
 * provider by class name. getConfiguration writes back the same keys. The weight vector is read
 * through a fresh map from the file named by "globalWeights", and that map is handed to both
 * global feature extractors. setOnlyLocalConfiguration replaces just the local weight provider.
 */
package i2;

import i2.util.Configurable;
import i2.util.Configuration;
import i2.util.DenseVector;

import java.io.Serializable;

public class Model 
implements Serializable,Configurable {
	/**
	 * Defaults to LinearLocalWeightProvider when no "localScores" class name is configured.
	 */
	private LocalWeightProvider localWeightProvider; 
	/**
	 * Null until "globalWeights" is configured or setGlobalWeightVector is called.
	 */
	private DenseVector globalWeightVector;

	/**
	 * setConfiguration replaces it with a new map on every call, even when no weight file is
	 * given.
	 */
	private FeatureIndexMap globalfeatureMap;
	
	private BaseGlobalFeatureExtractor baseGlobalFeatureExtractor;
	private IncrementalGlobalFeatureExtractor incrementalGlobalFeatureExtractor;
	
	private BaseConstraintExtractor baseConstraintExtractor;
	private IncrementalConstraintExtractor incrementalConstraintExtractor;
		
	private DomainAdaptor domainAdaptor;
	
	private String globalWeightFile;
	
	public Model() {
	}
	
	/**
	 * Any configuration failure surfaces as a RuntimeException from this constructor.
	 */
	public Model(Configuration preferences) {
		setConfiguration(preferences);
	}
		
	/**
	 * Uses the same keys setConfiguration reads. globalWeights comes from globalWeightFile, which
	 * setConfiguration assigns from that key.
	 */
	public Configuration getConfiguration() {
		Configuration conf = new Configuration();
		conf.setInstance("domainAdaptor", domainAdaptor);
		conf.setInstance("localScores", localWeightProvider);
		conf.setInstance("baseConstraint", baseConstraintExtractor);
		conf.setInstance("incConstraint", incrementalConstraintExtractor);
		conf.setInstance("baseGlobal", baseGlobalFeatureExtractor);
		conf.setInstance("incGlobal", incrementalGlobalFeatureExtractor);
		conf.setString("globalWeights", globalWeightFile);
		return conf;
	}
	
	/**
	 * Leaves every other component untouched; the provider reads its own settings from the
	 * "localScores" child node.
	 */
	public void setOnlyLocalConfiguration(Configuration preferences){
		try {
			String localWeightProviderClass = preferences.getString("localScores", null);
						
			if (localWeightProviderClass == null) 
				localWeightProvider = new LinearLocalWeightProvider();
			else 
				localWeightProvider = (LocalWeightProvider) Class.forName(localWeightProviderClass).getConstructor().newInstance();
			localWeightProvider.setConfiguration(preferences.node("localScores"));
			
		} catch (Exception e) {
			throw new RuntimeException("Problem when loading configuration", e);
		}
	}
	
	
	public void setConfiguration(Configuration preferences) {
		try {
			// No default here: the "domainAdaptor" key must be present, since Class.forName(null)
			// throws and the error is wrapped.
			String domainAdaptorClass = preferences.getString("domainAdaptor", null);
			domainAdaptor = (DomainAdaptor) Class.forName(domainAdaptorClass).getConstructor().newInstance();
			domainAdaptor.setConfiguration(preferences.node("domainAdaptor"));
			
			String localWeightProviderClass = preferences.getString("localScores", null);
			
			if (localWeightProviderClass == null) 
				localWeightProvider = new LinearLocalWeightProvider();
			else 
				localWeightProvider = (LocalWeightProvider) Class.forName(localWeightProviderClass).getConstructor().newInstance();
			localWeightProvider.setConfiguration(preferences.node("localScores"));
			
			// The four extractors fall back to empty collection implementations when their keys
			// are absent.
			baseConstraintExtractor = (BaseConstraintExtractor) preferences.getInstance("baseConstraint", 
					new BaseConstraintExtractorCollection());
			incrementalConstraintExtractor = (IncrementalConstraintExtractor) preferences.getInstance("incConstraint", 
					new IncrementalConstraintExtractorCollection());
			
			baseGlobalFeatureExtractor = (BaseGlobalFeatureExtractor) preferences.getInstance("baseGlobal",
					new BaseGlobalFeatureExtractorCollection());
			incrementalGlobalFeatureExtractor = (IncrementalGlobalFeatureExtractor) preferences.getInstance("incGlobal", 
					new IncrementalGlobalFeatureExtractorCollection());
					
			String mapFile = preferences.getString("globalWeights", null);
			globalfeatureMap = new FeatureIndexMap();
			
			// Without "globalWeights", globalWeightFile and the weight vector keep earlier values
			// and the extractors keep their current maps.
			if (mapFile != null) {
				this.globalWeightFile = mapFile;
				// The vector is loaded through the new map, and that same map instance is then
				// given to both global extractors.
				this.globalWeightVector = globalfeatureMap.loadFromFile(mapFile);
				this.incrementalGlobalFeatureExtractor.setFeatureIndexMap(this.globalfeatureMap);
				this.baseGlobalFeatureExtractor.setFeatureIndexMap(this.globalfeatureMap);
			}
		} catch (Exception e) {
			throw new RuntimeException("Problem when loading configuration", e);
		}
	}

	public FeatureIndexMap getGlobalfeatureMap() {
		return globalfeatureMap;
	}
	
	/**
	 * Unlike setConfiguration, this does not pass the map on to the global extractors.
	 */
	public void setGlobalfeatureMap(FeatureIndexMap globalfeatureMap) {
		this.globalfeatureMap = globalfeatureMap;
	}

	public DomainAdaptor getDomainAdaptor() {
		return domainAdaptor;
	}

	public void setDomainAdaptor(DomainAdaptor domainAdaptor) {
		this.domainAdaptor = domainAdaptor;
	}

	public LocalWeightProvider getLocalWeightProvider() {
		return localWeightProvider;
	}

	public DenseVector getGlobalWeightVector() {
		return globalWeightVector;
	}

	public BaseGlobalFeatureExtractor getBaseGlobalFeatureExtractor() {
		return baseGlobalFeatureExtractor;
	}

	public IncrementalGlobalFeatureExtractor getIncrementalGlobalFeatureExtractor() {
		return incrementalGlobalFeatureExtractor;
	}

	public BaseConstraintExtractor getBaseConstraintExtractor() {
		return baseConstraintExtractor;
	}

	public IncrementalConstraintExtractor getIncrementalConstraintExtractor() {
		return incrementalConstraintExtractor;
	}

	public void setLocalWeightProvider(LocalWeightProvider localWeightProvider) {
		this.localWeightProvider = localWeightProvider;
	}

	public void setGlobalWeightVector(DenseVector globalWeightVector) {
		this.globalWeightVector = globalWeightVector;
	}

	public void setBaseGlobalFeatureExtractor(
			BaseGlobalFeatureExtractor baseGlobalFeatureExtractor) {
		this.baseGlobalFeatureExtractor = baseGlobalFeatureExtractor;
	}

	public void setIncrementalGlobalFeatureExtractor(
			IncrementalGlobalFeatureExtractor incrementalGlobalFeatureExtractor) {
		this.incrementalGlobalFeatureExtractor = incrementalGlobalFeatureExtractor;
	}

	public void setBaseConstraintExtractor(
			BaseConstraintExtractor baseConstraintExtractor) {
		this.baseConstraintExtractor = baseConstraintExtractor;
	}

	public void setIncrementalConstraintExtractor(
			IncrementalConstraintExtractor incrementalConstraintExtractor) {
		this.incrementalConstraintExtractor = incrementalConstraintExtractor;
	}

	public String getGlobalWeightFile() {
		return globalWeightFile;
	}

	/**
	 * Only records the name, which getConfiguration writes back; nothing is loaded.
	 */
	public void setGlobalWeightFile(String globalWeightFile) {
		this.globalWeightFile = globalWeightFile;
	}


}
