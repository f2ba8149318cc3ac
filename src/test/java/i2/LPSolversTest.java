package i2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import i2.util.Configuration;

import org.junit.Test;

/** Both ILP solvers: lp_solve run as a program, and the lpsolve55j library (stubs/lib). */
public class LPSolversTest {

	/**
	 * Bounds 0 and 3 cap x, so x + y reaches at most 3 + 10 = 13 in the infeasible case below.
	 */
	private static ILPVariable x = new ILPVariable("x", 0, 3, true);

	private static ILPVariable y = new ILPVariable("y-1", 0, 10, true);

	private static ILPConstraint constraint(int operator, double rhs, double wx, double wy) {
		ILPConstraint constraint = new ILPConstraint(operator, rhs);
		constraint.addTerm(wx, x);
		constraint.addTerm(wy, y);
		return constraint;
	}

	private static ILPSolution solve(ILPSolver solver, ILP ilp) {
		// An empty configuration turns off the debug files in the working directory.
		solver.setConfiguration(new Configuration());
		solver.setILP(ilp);
		return solver.solve();
	}

	@Test
	public void lpSolveAndTheLibraryReachTheSameOptimum() {
		// max 2x + 3y, x + y <= 4, x + 3y <= 6: only x = 3, y = 1 reaches 9
		ILP ilp = new ILP();
		ilp.getVariables().add(x);
		ilp.getVariables().add(y);
		ilp.getObjectiveFunction().addTerm(2, x);
		ilp.getObjectiveFunction().addTerm(3, y);
		ilp.getConstraints().add(constraint(ILPConstraint.LESS_OR_EQUALS, 4, 1, 1));
		ilp.getConstraints().add(constraint(ILPConstraint.LESS_OR_EQUALS, 6, 1, 3));
		// Each solver is a fresh instance given the same ILP; 2*3 + 3*1 = 9, with 3 + 1 = 4 and 3
		// + 3*1 = 6 sitting at both limits.
		for (ILPSolver solver : new ILPSolver[] { new LP_Solve(), new LP_SolveJNI() }) {
			ILPSolution solution = solve(solver, ilp);
			assertEquals(3, solution.getValueForQueryVariable(x));
			assertEquals(1, solution.getValueForQueryVariable(y));
		}
	}

	@Test
	public void lpSolveAndTheLibraryReportAnInfeasibleProblem() {
		// x + y >= 14 while x <= 3 and y <= 10
		ILP ilp = new ILP();
		ilp.getVariables().add(x);
		ilp.getVariables().add(y);
		ilp.getObjectiveFunction().addTerm(1, x);
		// Any x and y within bounds give at most 3 + 10 = 13, so no point meets 14.
		ilp.getConstraints().add(constraint(ILPConstraint.MORE_OR_EQUALS, 14, 1, 1));
		for (ILPSolver solver : new ILPSolver[] { new LP_Solve(), new LP_SolveJNI() }) {
			try {
				solve(solver, ilp);
				// Reached only if the solver returned; the message names that solver's class.
				fail(solver.getClass().getName());
			} catch (ProblemInfeasibleException expected) {
			}
		}
	}
}
