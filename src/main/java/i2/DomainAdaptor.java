package i2;

import i2.util.Configurable;
import i2.util.Configuration;

import java.io.Serializable;
import java.util.Map;

/**
 * responsible for multi-domain related transformations. This includes:
 * - translating objects internal representation to an ILP and vice versa (a
 * parsetree, for example, is translated into a set of boolean predicates that
 * are assigned a value of true or false).
 * - retrieving all local constraints
 *   
 *
 */
public interface DomainAdaptor extends Serializable, Configurable {
    /**
     * Builds the ILP problem for x, using the weight vector to drop parts of it.
     */
    public ILPProblem filter(Object x, Map<Object, Double> weightVector);
	public ILPProblem getILPProblem(Object x);
	
	/**
	 * get sub-iterator
	 * @param solution
	 * @return
	 */
	public Iterable getTruePredicates(Object solution);

	/**
	 * Maps a y into an assignment of the problem's predicates; getY maps a solution back.
	 */
	public ILPSolution getSolution(ILPProblem problem, Object y);
	public Object getY(ILPProblem problem, ILPSolution solution);
	
	
	/**
	 * widen the dictionary used for deriving features
	 * by processing an example of this type.
	 */
	public void collect(Object x, Object y);

    public void setConfiguration(Configuration configuration);
}
