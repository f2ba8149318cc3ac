/*
 * Builds LocalFeatureExtractorCollection objects from a line-based spec, using factories
 * registered by string prefix. Factories come from register or from a properties stream mapping
 * each prefix to a factory class name. load reads one extractor spec per line and splits it into
 * comma-separated feature strings. It creates each through a factory whose prefix matches the
 * string, then caches the result by feature string. All state lives in the one instance from
 * getInstance, so registrations and cached extractors are shared by every caller and every load.
 */
package i2;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Properties;

public class LocalFeatureExtractorLoader {
	/**
	 * Created eagerly; the private constructor makes getInstance the only way to reach the loader.
	 */
	private static LocalFeatureExtractorLoader singleton = new LocalFeatureExtractorLoader();
	/**
	 * Prefix to factory; registering an existing prefix replaces the earlier factory.
	 */
	private HashMap<String, ExtractorFactory> factories = new HashMap<String, ExtractorFactory>();
	/**
	 * Trimmed feature string to extractor; never cleared, so the same string in any later line or
	 * load returns the same object.
	 */
	private HashMap<String, LocalFeatureExtractor> cache = new HashMap<String, LocalFeatureExtractor>();
	
	public static interface ExtractorFactory {
		public LocalFeatureExtractor create(String featureString);
	}
	
	private LocalFeatureExtractorLoader() {
	}
	
	public static LocalFeatureExtractorLoader getInstance() {
		return singleton;
	}
	
	public void register(String prefix, ExtractorFactory factory) {
		factories.put(prefix, factory);
	}
	
	/**
	 * A failing entry is printed and skipped, so later entries still register; only an IOException
	 * from reading the stream propagates.
	 */
	public void loadFactories(InputStream is) throws IOException {
		Properties properties = new Properties();
		properties.load(is);
		Iterator i = properties.entrySet().iterator();
		while (i.hasNext()) {
			Map.Entry entry = (Map.Entry) i.next();
			String prefix = entry.getKey().toString();
			String className = entry.getValue().toString();
			try {
				Class factoryClass = Class.forName(className);
				// The class needs a public no-arg constructor and must implement ExtractorFactory,
				// or the caught ClassCastException skips it.
				ExtractorFactory factory = (ExtractorFactory) factoryClass.getConstructor().newInstance();
				register(prefix, factory);
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			} catch (InstantiationException e) {
				e.printStackTrace();
			} catch (ClassCastException e) {
				e.printStackTrace();
			}			
		}
	}
	
	public LocalFeatureExtractorCollection load(InputStream is) throws IOException {
		LocalFeatureExtractorCollection result = new LocalFeatureExtractorCollection();
		BufferedReader reader = new BufferedReader(new InputStreamReader(is));
		String line;
		while ((line = reader.readLine()) != null) {
			line = line.trim();
			// Blank lines and lines beginning with // are ignored.
			if (line.equals("") || line.startsWith("//"))
				continue;
			
			// optional "clusterType:" prefix selects a cluster-specific extractor
			String[] cluster2feature = line.split(":");
			// "ner: a, b" splits into cluster type "ner" and features "a" and "b". A line with two
			// or more colons, such as "x:y:z", gives three pieces, keeps only "x" and registers it
			// untyped.
			if (cluster2feature.length == 2) 
				line = cluster2feature[1];
			else 
				line = cluster2feature[0];
			String[] split = line.split(",");
			CompoundLocalFeatureExtractor compound = new CompoundLocalFeatureExtractor();
			for (String featureString : split) {
				featureString = featureString.trim();
				LocalFeatureExtractor extractor = cache.get(featureString);
				if (extractor == null) {
					extractor = loadExtractor(featureString);
					cache.put(featureString, extractor);
				}
				compound.addLocalFeatureExtractor(extractor);
			}
			LocalFeatureExtractor extractor;
			// A single feature string is not wrapped in a compound, so "a" yields the cached
			// extractor itself.
			if (compound.size() == 1) 
				extractor = compound.getExtractors().iterator().next();
			else 
				extractor = compound;
			
			if (cluster2feature.length == 2) 
				result.addLocalFeatureExtractor(cluster2feature[0].trim(), extractor);
			else 
				result.addLocalFeatureExtractor(extractor);
		}
		return result;
	}

	/**
	 * HashMap iteration order is unspecified, so when several prefixes match (e.g. "a" and "ab"
	 * for "abc") which factory is chosen is not fixed.
	 */
	private LocalFeatureExtractor loadExtractor(String featureString) {
		Iterator<Entry<String, ExtractorFactory>> i = factories.entrySet().iterator();
		while (i.hasNext()) {
			Entry<String, ExtractorFactory> entry = i.next();
			if (featureString.startsWith(entry.getKey())) 
				return entry.getValue().create(featureString);
		}
		// An unmatched feature string aborts the whole load with this RuntimeException.
		throw new RuntimeException("No feature for "+featureString);
	}
}
