package i2;

import i2.util.Configurable;

import java.io.Serializable;

/**
 * class responsible for building commong parts
 * of the ILPProblem, that is, local constraints
 * without local variables.
 */
public interface BaseConstraintExtractor extends Serializable, Configurable {
    /**
     * Adds the constraints shared by every labelling of x to the given ILP.
     */
    public void addToILP(ILPProblem problem, Object x, ILP ilp);
}
