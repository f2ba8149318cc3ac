package i2;

import i2.util.Configurable;
import i2.util.DenseVector;
import i2.util.SparseVector;

import java.io.Serializable;

/**
 * computes feature vectors associated with the entire Y (annotated text) that can ultimately be fed to an ILP.
 * the features associated with a global feature vector may be produced by local classifiers themselves. in this case the constraints
 * associated with the local classifier making the prediction may not be feature vector dependent (as this would cause the
 * problem that the classifier gets all constraints emerging from its decisions...e.g., the area that is being filled with square figures would make
 * the classifier not consider areas inside that area)
 *
 */
public interface BaseGlobalFeatureExtractor extends Serializable, Configurable {
	/**
	 * Adds this extractor's global constraints to the ILP; weights is the current weight vector.
	 */
	public void addToILP(ILPProblem problem, Object x, ILP ilp, DenseVector weights);
	public SparseVector getFeatureVector(Object x, Object y);
    /**
     * Must be called before getFeatureVector so that vectors can be sized and indexed.
     */
    public void setFeatureIndexMap(FeatureIndexMap map);

    /**
     * collect what features there are
     * @param o
     * @param y
     */
    void collect(Object o, Object y);

    /**
     * register the collected features in the map
     * @param map
     */
    void registerFeatures(FeatureIndexMap map);
}
