package i2;

import i2.util.Configurable;
import i2.util.DenseVector;
import i2.util.SparseVector;

import java.io.Serializable;

/**
 * Extract feature vectors for given problems and solutions.
 */
public interface IncrementalGlobalFeatureExtractor extends Serializable, Configurable {
  /**
   * Adds constraints and variables to ILP.
   *
   * @param problem The problem (as provided by the DomainAdaptor)
   * @param x The x describing the solution.
   * @param y The y new solution
   * @param ilp Add ILP constraints and variables into this ILP.
   * @param globalWeightVector the weights for the global features.
   */
  public void addToILP(ILPProblem problem, Object x, Object y, ILP ilp, DenseVector globalWeightVector);

	/**
	 * Returns the vector of global features
	 * @param x Current x state
	 * @param y Candidate solution for x.
	 * @return Vector of global features
	 */
	public SparseVector getFeatureVector(Object x, Object y);

  /**
   * The collection sizes its feature vectors from this map.
   */
  public void setFeatureIndexMap(FeatureIndexMap featureIndexMap);

	/**
	 * Collect data or change internal state while training.
	 * @param x The x
	 * @param y The y
	 */
	public void collect(Object x, Object y);

	/**
	 * Register features in a map when starting training.
	 * @param featureIndexMap The map to register feature names.
	 */
	public void registerFeatures(FeatureIndexMap featureIndexMap);

	/**
	 * I2Solver calls this once per problem, before the first incremental addToILP.
	 */
	public void newX();
}
