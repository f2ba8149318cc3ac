package i2;

import i2.util.ByteBasedVectorClusterField;
import i2.util.Configuration;
import i2.util.DenseVector;
import i2.util.VectorClusterField;

import java.io.File;
import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;

/**
 * Linear model of local features (see {@link LocalWeightProvider}).
 *
 */
public class LinearLocalWeightProvider implements LocalWeightProvider, Serializable {

    /**
     * Local feature extractor.
     */
    private LocalFeatureExtractor extractor;
    /**
     * Local weight vector.
     */
    private DenseVector weights;
    /**
     * Cached results.
     */
    private double[] result;
    /**
     * Caching facility
     */
    private HashMap<Object, Double> cached;
    /**
     * Use cached values?
     */
    private boolean useCache = true;
    /**
     * Use provided field instead of the internal buffer in {@link #extractAndPrecalculate(i2.ILPProblem)}?
     */
    private boolean useProvidedField = false;
    /**
     * Weight file.
     */
    private String localWeightFile = "local.i2weights";
    /**
     * Feature map.
     */
    private FeatureIndexMap featureMap;
    /**
     * Buffer.
     */
    private byte[] buffer;

    public String getLocalWeightFile() {
        return localWeightFile;
    }

    public void setLocalWeightFile(String localWeightFile) {
        this.localWeightFile = localWeightFile;
    }

    public void setFeatureMap(FeatureIndexMap featureMap) {
        this.featureMap = featureMap;
    }

    public FeatureIndexMap getFeatureMap() {
        return featureMap;
    }

    public boolean isUseProvidedField() {
        return useProvidedField;
    }

    public void setUseProvidedField(boolean useProvidedField) {
        this.useProvidedField = useProvidedField;
        // Switching to the internal buffer allocates a new 5,000,000-byte buffer each time.
        // Switching to a provided field keeps the old buffer.
        if (!useProvidedField) buffer = new byte[5000000];
    }

    public boolean isUseCache() {
        return useCache;
    }

    public void setUseCache(boolean useCache) {
        this.useCache = useCache;
    }

    public LocalFeatureExtractor getExtractor() {
        return extractor;
    }

    public void setExtractor(LocalFeatureExtractor extractor) {
        this.extractor = extractor;
    }

    public DenseVector getWeights() {
        return weights;
    }

    public void setWeights(DenseVector weights) {
        this.weights = weights;
    }


    /**
     * Local weight of a predicate obtained by a dot product.
     * @param x instance.
     * @param predicate corresponding to a local feature of the instance.
     * @return dot product.
     */
    public double getWeight(Object x, Object predicate) {
        // Cache mode needs a prior precalculate or extractAndPrecalculate for the same problem. A
        // predicate absent from the cache makes the unboxing throw a NullPointerException.
        return useCache ? cached.get(predicate) : extractor.getFeatureVector(x, predicate).dot(weights);
    }

    /**
     * Calculate the local weights using a provided vector field.
     * @param problem problem.
     * @param field vector field.
     */
    public void extractAndPrecalculate(ILPProblem problem, VectorClusterField field) {
        cached = new HashMap<Object, Double>();
        getExtractor().extract(problem, field);
        // result[i] must correspond to the i-th query predicate; the field is expected to hold one
        // vector per predicate in that order.
        result = field.dot(getWeights());
        for (int i = 0; i < problem.getQueryPredicates().size(); i++) {
            cached.put(problem.getQueryPredicates().get(i), result[i]);
        }
    }

    /**
     * Calculate the local weights using an internal buffer (buffer is stored in {@link #buffer}).
     * @param problem problem.
     */
    public void extractAndPrecalculate(ILPProblem problem) {
        // Does nothing while a provided field is in use; the caller must then call precalculate
        // with its own field.
        if (!useProvidedField) {
            // Reuses the single internal buffer on each call, so its earlier contents are
            // overwritten.
            ByteBasedVectorClusterField field = new ByteBasedVectorClusterField(buffer, 0);
            cached = new HashMap<Object, Double>();
            getExtractor().extract(problem, field);
            result = field.dot(getWeights());
            for (int i = 0; i < problem.getQueryPredicates().size(); i++) {
                cached.put(problem.getQueryPredicates().get(i), result[i]);
            }
        }
    }

    /**
     * Set configuration.
     * The preferences may name a weight file under "weights" and must name an extractor class under "extractor".
     *
     * @param preferences preference.
     */
    public void setConfiguration(Configuration preferences) {
        try {
            String mapFile = preferences.getString("weights",null);
            if(mapFile != null) {
                featureMap = new FeatureIndexMap();
                // The file name is read as a feature map and weight file together. If loading
                // fails, the error is rethrown as RuntimeException.
                File f = new File(mapFile);
                try {
                    System.out.print("Loading local weights...");
                    this.weights = featureMap.loadFromBinary(mapFile);
                    localWeightFile = mapFile;
                    System.out.println("done");
                }
                catch(Exception e) {
                    throw new RuntimeException("Problem when loading local weights", e);
                }
            }
            String extractorClass = preferences.getString("extractor",null);
            // The extractor class needs a public no-argument constructor. Reflection failures are
            // rethrown as RuntimeException.
            if(extractorClass != null)
                extractor = (LocalFeatureExtractor)Class.forName(extractorClass).getConstructor().newInstance();
            else
                throw new IllegalArgumentException("We need a feature extractor");
            extractor.setConfiguration(preferences.node("extractor"));
            extractor.setFeatureIndexMap(featureMap);
            this.setUseProvidedField(false);
            this.setUseCache(true);
        } catch (NoSuchMethodException e) {
            throw new RuntimeException("Problem when loading the extractor", e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException("Problem when loading the extractor", e);
        } catch (InvocationTargetException e) {
            throw new RuntimeException("Problem when loading the extractor", e);
        } catch (ClassNotFoundException e) {
            throw new RuntimeException("Problem when loading the extractor", e);
        } catch (InstantiationException e) {
            throw new RuntimeException("Problem when loading the extractor", e);
        }
    }

    /**
     * Fetch configuration.
     * @return preferences including the local weight file and the extractor.
     */
    public Configuration getConfiguration() {
        Configuration configuration = new Configuration();
        // Reports the file set last, by setLocalWeightFile or the "weights" value that
        // setConfiguration loaded from.
        configuration.setString("weights",localWeightFile);
        configuration.setInstance("extractor",extractor);
        return configuration;
    }

    /**
     * Fills the cache.
     * @param problem the ILP problem.
     * @param field the already extracted vector field
     */
    public void precalculate(ILPProblem problem, VectorClusterField field) {
        // Unlike extractAndPrecalculate, this performs no extraction: the field must already hold
        // this problem's features.
        cached = new HashMap<Object, Double>();
        result = field.dot(getWeights());
        for (int i = 0; i < problem.getQueryPredicates().size(); i++) {
            cached.put(problem.getQueryPredicates().get(i), result[i]);
        }
    }

    /**
     * Resetting the extractor cache (for repeated usage)
     */
    public void reset() {
        extractor.resetCache();
    }

}
