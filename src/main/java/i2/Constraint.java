package i2;

import java.util.List;

/**
 * represents a constraint. the framework assumes that the implementing object will interpret
 * its current state in order to provide the set of ILP constraints that
 * it corresponds to.  
 *   
 *
 */
public interface Constraint {
    /**
     * Expands this constraint's current state into the ILP constraints it stands for.
     */
    public List<ILPConstraint> getILPConstraints();
}
