/*
 * Builds the same integer maximisation problem in memory through lp_solve's Java binding instead
 * of writing text for a separate process. setILP stores an ILP, and addILP appends variables,
 * constraints and objective terms to that stored ILP's lists. solve calls processILP to build a
 * fresh native model each time, solves it, and reads back query variables. Columns are numbered
 * from 1 in variable-list order, and the indices map ties the objective, constraint rows, bounds
 * and result lookup to those numbers. main is a standalone demo that does not use these fields.
 */
package i2;

import i2.util.Configuration;
import i2.util.Stopwatch;

import java.util.Arrays;
import java.util.HashMap;

import lpsolve.LpSolve;
import lpsolve.LpSolveException;

public class LP_SolveJNI implements ILPSolver {

	private LpSolve lp;

	/**
	 * Column number per variable, starting at 1; rebuilt on each processILP.
	 */
	private HashMap<ILPVariable, Integer> indices;

	private ILP ilp;
	
	private boolean debug = true;

	private String debugFile;

	/**
	 * -1 means no time limit is passed to lp_solve.
	 */
	private int timeout = -1;
	
	public int getTimeout() {
		return timeout;
	}

	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}

	public void processILP(ILP ilp) {
		try {
			Stopwatch timer = new Stopwatch();
			// Zero rows and one column per variable; rows are added afterwards.
			lp = LpSolve.makeLp(0, ilp.getVariables().size());
			lp.setVerbose(LpSolve.NEUTRAL);
			indices = new HashMap<ILPVariable, Integer>(ilp.getVariables().size());
			int index = 1;
			for (ILPVariable variable : ilp.getVariables()) {
				if (debug)
					lp.setColName(index, asLPVariable(variable.getName()));
				indices.put(variable, index++);
			}
			// Column i's weight sits at index i, so index 0 stays 0.0 and the array is one longer
			// than the variable count.
			double weights[] = new double[ilp.getVariables().size() + 1];
			addObjectiveFunction(weights, ilp);
			timer.start();
			addConstraints(ilp);
			timer.stop();
			addMinMaxConstraints(ilp);
			// Marks every column as integer.
			for (int i=1; i<= ilp.getVariables().size(); ++i)
				lp.setInt(i,true);
			debugFile = "debugJNI.lp";
			if (debug)
				lp.writeLp(debugFile);
		} catch (LpSolveException e) {
			throw new RuntimeException("Problem when building the model", e);
		}
	}

	private String asLPVariable(String name) {
		// Escapes the pipe because replaceAll takes a regex; "a|b" becomes "a_b".
		return name.replaceAll("\\|", "_");
	}

	private void addMinMaxConstraints(ILP ilp) throws LpSolveException {
		for (ILPVariable variable: ilp.getVariables()) {
			int v = indices.get(variable);
			// Sets the variable's min and max as given, so Integer.MAX_VALUE becomes a numeric
			// upper bound.
			lp.setBounds(v, variable.getMin(), variable.getMax());
		}
	}

	// operator codes: 0 = less than or equal, 1 = greater than or equal, 2 = equal
	private void addConstraints(ILP ilp) throws LpSolveException {
		// Row entry mode is on while rows are added and switched off again before the model is
		// solved.
		lp.setAddRowmode(true);
		for (ILPConstraint constraint: ilp.getConstraints()) {
			int[] columns = new int[constraint.getVariables().size()];
			double[] weights = new double[constraint.getVariables().size()];
			for (int i=0; i< constraint.getVariables().size(); ++i) {
				int variable = indices.get(constraint.getVariables().get(i));
				columns[i] = variable;
				weights[i] = constraint.getWeights().get(i);
			}
			// Any other operator code adds no row.
			if (constraint.getOperator() == ILPConstraint.EQUALS)
				lp.addConstraintex(columns.length, weights, columns,LpSolve.EQ, constraint.getRightHandSide());
			else if (constraint.getOperator() == ILPConstraint.LESS_OR_EQUALS)
				lp.addConstraintex(columns.length, weights, columns,LpSolve.LE, constraint.getRightHandSide()) ;
			else if (constraint.getOperator() == ILPConstraint.MORE_OR_EQUALS)
				lp.addConstraintex(columns.length, weights, columns,LpSolve.GE, constraint.getRightHandSide());
		}
		lp.setAddRowmode(false);	
	}

	private void addObjectiveFunction(double[] weights, ILP ilp) throws LpSolveException {
		Arrays.fill(weights, 0.0);
		for (int i=0; i< ilp.getObjectiveFunction().getVariables().size(); ++i) {
			int variable = indices.get(ilp.getObjectiveFunction().getVariables().get(i));
			// If a variable appears twice, the later weight replaces the earlier one.
			weights[variable] = ilp.getObjectiveFunction().getWeights().get(i);
		}
		lp.setObjFn(weights);
		lp.setMaxim();
	}

	@Override
	public void setILP(ILP ilp) {
		this.ilp = new ILP(ilp);
	}

	@Override
	public ILPSolution solve() {
		Stopwatch timer = new Stopwatch();		
		try {
			// The native model is rebuilt on every call, so changes from addILP are included.
			processILP(ilp);	
			timer.start();
			if (timeout != -1)
				lp.setTimeout(timeout);
			int code = lp.solve() ;
			timer.stop();
			// Suboptimal results are still accepted and read.
			if (code != LpSolve.OPTIMAL && code != LpSolve.SUBOPTIMAL)
				throw new ProblemInfeasibleException("LP_SolveJNI: no solution, solve returned " + code);
			ILPSolution solution = new ILPSolution();
			// Zero-based array, so column 3 is read from result[2].
			double[] result = lp.getPtrVariables();
			
			for (ILPVariable variable : ilp.getVariables())
				if (variable.isQueryVariable())
					solution.setValueForQueryVariable(variable, (int) result[indices.get(variable) - 1]);
			// Frees the native model once values are read.
			lp.deleteLp();
			return solution;
		} catch (LpSolveException e) {
			e.printStackTrace();
			return null;
		}
	}

	@Override
	public void addILP(ILP ilp) {
		// Needs setILP first, since it appends to the stored ILP's lists.
		this.ilp.getVariables().addAll(ilp.getVariables());
		this.ilp.getConstraints().addAll(ilp.getConstraints());
		this.ilp.getObjectiveFunction().getVariables().addAll(ilp.getObjectiveFunction().getVariables());
		this.ilp.getObjectiveFunction().getWeights().addAll(ilp.getObjectiveFunction().getWeights());
	}

	/**
	 * Demo with four columns, one <= and one >= row given as space-separated weights, printing the
	 * objective and each value.
	 */
	public static void main(String args[]) {
	     try {
     	    	LpSolve solver;
		    solver = LpSolve.makeLp(0,4);
		    solver.strAddConstraint("3 2 2 1 ", LpSolve.LE, 4);
		    solver.strAddConstraint("0 4 3 1", LpSolve.GE, 3);
		    solver.strSetObjFn("2 3 -2 3 ");
		    solver.solve();
		    System.out.println("Value of objective function: " +
			    solver.getObjective());
		    double[] var = solver.getPtrVariables();
		    for (int i = 0; i < var.length; i++) {
			    System.out.println("Value of var[" + i + "] = " + var[i]);
		    }
		    solver.deleteLp();
	     } 
	     catch (LpSolveException e) {
     	    e.printStackTrace();
	     }
  	}

	@Override
	public void setConfiguration(Configuration configuration) {
		debug = configuration.getBoolean("debug", false);
		debugFile = configuration.getString("debugFile", "/tmp/debugJNI.lp");
		timeout = configuration.getInt("timeout", -1);
		// Prints the timeout that was read.
		System.out.println("timeout = "  + timeout);
	}

	@Override
	public Configuration getConfiguration() {
		return new Configuration();
	}
}
