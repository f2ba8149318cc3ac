package i2.util;

/**
 * Class which contains native methods to fill the setup
 * for the LP solver BPMPD.
 */
public class BPMPDSolver {

	/**
	 * A static block to load the shared library that contains the native methods
	 * to fill the setup for the LP solver.
	 */
	static {
		// Runs once when the class loads; if the bpmpd native library cannot be found, the class
		// fails to load.
		System.loadLibrary("bpmpd");
	}
	
	/**
	 * Result codes returned by solve.
	 */
	public static final int SUBOPTIMAL_SOLUTION = 1;
	public static final int OPTIMAL_SOLUTION = 2;
	public static final int DUAL_INFEASIBLE = 3;
	public static final int PRIMAL_INFEASIBLE = 4;
	
    /**
     * Sets the number of variables in the problem.
     */
	public static native void setNumberOfVariables(int numberOfVariables);
	
    /**
     * Sets the the number of quadratic variables in the problem.
     * <p>If the problem is linear it should be zero.</p>
     */
	public static native void setNumberOfQuadraticVariables(int numberOfQuadraticVariables);
	
    /**
     * Sets the number of rows in A in the problem. 
     */
	public static native void setNumberOfRowsInA(int numberOfRowsInA);
	
    /**
     * Sets the number of non zeros in the A matrix in the problem.
     */
	public static native void setNumberOfNonzerosInA(int numberOfNonzerosInA);
	
    /**
     * Sets the number of non zeros in the Q matrix in the problem.
     * <p>If the problem is linear the value should be zero.</p>
     */
	public static native void setNumberOfNonzerosInQ(int numberOfNonzerosInQ);
	
    /**
     * Sets the number of non zeros in A in the problem corresponding to each column.
     */
	public static native void setNumberOfNonzerosInEachColumnOfA(int[] acolcnt);
	
    /**
     * Sets the index values for non zeros in A for the problem.
     * <p>This is a big array of size number of non zeros is A and
     * includes index values corresponding to each column. These index values are defined
     * for the non zero values as they appear in acolnzs. </p>
     */
	public static native void setIndexValuesForA(int[] acolidx);

    /**
     * Sets the non zero values in A for the problem.
     */
	public static native void setNonzeroValuesForA(double[] acolnzs);
	
    /**
     * Sets the number of non zeros in Q for the problem corresponding to each column.
     */
	public static native void setNumberOfNonzerosInEachColumnOfQ(int[] qcolcnt);
	
	
    /**
     * Sets the index values for non zeros in Q for the problem.
     */
	public static native void setIndexValuesForQ(int[] qcolidx);
	
    /**
     * Sets the non zeros in Q for the problem.
     */
	public static native void setNonzeroValuesForQ(double[] qcolnzs);
	
    /**
     *Sets the right hand side for the linear problem.
     */
	public static native void setRightHandSide(double[] rhs);
	
    /**
     *Sets the lower bounds for the variables.
     */
	public static native void setLowerBoundsForVariables(double[] lbound);
	
    /**
     *Sets the upper  bounds for the variables.
     */
	public static native void setUpperBoundsForVariables(double[] ubound);
	
    /**
     *Sets memory size.
     */
    public static native void setMemSize(int memSize);

    /**
     * Sets the linear cost coefficients, one for each variable.
     */
    public static native void setObjectiveFunction(double[] obj);

    /**
     * Writes primal values into sol and the objective into opt; synchronized so calls do not
     * overlap on the shared native state.
     */
    public synchronized static native int solve(double[] sol, double[] opt);
}
