/*
 * Configurable contract that solves an ILPProblem or a raw input x, and takes a Model, an
 * Approximator, verbosity and a log stream through setters.
 */
package i2;

import i2.util.Configurable;
import i2.util.Configuration;

import java.io.PrintStream;

public interface Solver 
extends Configurable {
	public abstract Object solveProblem(ILPProblem problem);
	public abstract Object solve(Object x);
	public abstract void setApproximator(Approximator approximator);
	public abstract void setModel(Model model);
	public abstract void setVerbose(int verboseLevel);
	public abstract void setLog(PrintStream log) ;
	public abstract void setConfiguration(Configuration preferences);
}
