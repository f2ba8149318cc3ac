package i2;

import i2.util.Configurable;
import i2.util.Configuration;
import i2.util.SparseVector;
import i2.util.VectorClusterField;

import java.io.Serializable;
import java.util.Collection;

/**
 * Extractor of local features.
 */
public interface LocalFeatureExtractor extends Serializable, Configurable {

    /**
     * Sets the feature index map.
     *
     * @param featureMap a feature map.
     */
    void setFeatureIndexMap(FeatureIndexMap featureMap);

    /**
     * Collects all features.
     *
     * @param x           the input data.
     * @param predicates the predicates for which the features need to be extracted.
     */
    void collect(Object x, Iterable predicates);

    /**
     * Registers all the features.
     *
     * @param featureMap the map to store the feature indices
     */
    void registerFeatures(FeatureIndexMap featureMap);

    /**
     * Returns all the features associated with the predicates.
     *
     * @param x           the input data.
     * @param predicates the predicates for which the features need to be extracted.
     * @return a summed sparse vector of all extracted features.
     */
    SparseVector getFeatureSum(Object x, Iterable predicates);

    /**
     * Translates the index into a string
     *
     * @param x               instance object
     * @param index           feature index
     * @return human-readable string
     */
    String getFeatureString(Object x, Object index);

    /**
     * Translates the index into a list of strings
     *
     * @param x               instance object
     * @param index           feature index
     * @return human-readable list of strings
     */
    Collection<String> getFeatureStrings(Object x, Object index);

    /**
     * Returns the features associated with the predicate.
     *
     * @param x  the input data.
     * @param y the predicate for which the features needs to be extracted
     * @return extracted features in a feature vector.
     */
    SparseVector getFeatureVector(Object x, Object y);

    /**
     * Resets the cache
     */
    @SuppressWarnings("unused")
	void resetCache();

    /**
     * Converts x and y.
     *
     * @param x the input data.
     * @param y the predicates for which the features needs to be extracted
     * @return the converted object.
     */
    Object convert(Object x , Object y);

    /**
     * Extracts features
     *
     * @param x               instance object
     * @param y               predicate
     * @param features        feature vector
     */
    void extract(Object x, Object y, SparseVector features);

    /**
     * Collects some more global features
     *
     * @param x               instance object
     * @param y               predicate
     */
    void collectGlobal(Object x, Object y);


    /**
     * Writes one feature vector per query predicate of the instance into the field, in the order
     * of getQueryPredicates; weight lookup pairs result[i] with that order.
     */
    void extract(ILPProblem instance, VectorClusterField field);
    
    SparseVector getCummulativeFeatureVector(Object x, Object y);
    
    void setConfiguration(Configuration preferences);
    
}
