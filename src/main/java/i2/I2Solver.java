/*
 * Solves one problem by repeated ILP solving. It first builds an ILP from the local weights of the
 * query predicates, the base constraints and the base global features. It then solves that ILP,
 * turns the solution into y and asks the incremental extractors for more constraints from y. These
 * are added to the solver and the ILP is solved again, until an iteration yields no constraints or
 * the iteration cap is reached. The model supplies every extractor, the local weight provider and
 * the domain adaptor, so setModel must be called before solving. setLog is needed only when
 * verbose is VERBOSE_ITERATIONS.
 */
package i2;

import i2.util.Configuration;

import java.io.PrintStream;
import java.util.HashMap;

public class I2Solver implements Solver
{
	private Model model;
	private ILPSolver ilpSolver;
	/**
	 * Default cap, but setConfiguration always overwrites it with the "iterations" value, which
	 * falls back to 10.
	 */
	private int maxIterations = 500;
	private PrintStream log;
	public final static int VERBOSE_ITERATIONS = 1;
	public final static int VERBOSE_QUIET = 2;
	/**
	 * Quiet by default; log is only touched in VERBOSE_ITERATIONS mode, so it may stay null
	 * otherwise.
	 */
	private int verbose = VERBOSE_QUIET;
	private Approximator approximator;

	public void setMaxIterations(int maxIterations) {
		this.maxIterations = maxIterations;
	}
	
	public int getMaxIterations() {
		return maxIterations;
	}

	public I2Solver(ILPSolver ilpSolver)
	{
		this.ilpSolver = ilpSolver;
	}
	
	public I2Solver() {
		// This constructor uses LP_Solve, while setConfiguration falls back to LP_SolveJNI when
		// "ilpSolver" is not configured.
		this.ilpSolver = new LP_Solve();
	}

  public void setVerbose(int verbose)
  {
    this.verbose = verbose;
  }

	public Object solveProblem(ILPProblem problem)
	{
		printVerboseHeader();
		long time = System.currentTimeMillis();
		ILP ilp = new ILP();
		Object x = problem.getX();
		
		IterationEvaluation evaluation = new IterationEvaluation();

		// collect local weights of the query predicates
		HashMap<Object, Double> localWeights = new HashMap<Object, Double>();
		// The reset comes before extractAndPrecalculate so that getWeight in the loop below reads
		// values computed for this problem only.
		model.getLocalWeightProvider().reset();
		model.getLocalWeightProvider().extractAndPrecalculate(problem);
		for (Object predicate : problem.getQueryPredicates()) {
			localWeights.put(predicate, model.getLocalWeightProvider().getWeight(x, predicate));
		}
		
		// Trimming happens after the weights are collected so the approximator can use them; every
		// later step works on the trimmed problem.
		if (approximator != null) {
			problem = approximator.trim(problem, localWeights);
		}

		// Each query variable enters the objective with its predicate's local weight as
		// coefficient; a weight of zero is dropped by addTerm.
		ilp.getVariables().addAll(problem.getQueryVariables());

		// create objective function
		for (ILPVariable variable : problem.getQueryVariables()) if (variable.isQueryVariable()) ilp.getObjectiveFunction().addTerm(localWeights.get(problem.getQueryPredicate(variable)), variable);
		model.getBaseConstraintExtractor().addToILP(problem, x, ilp);
		model.getBaseGlobalFeatureExtractor().addToILP(problem, x, ilp, model.getGlobalWeightVector());
		// Signals a new x to the incremental global feature extractors before any of their
		// addToILP calls for this problem.
		model.getIncrementalGlobalFeatureExtractor().newX();

		evaluation.extractionTime = System.currentTimeMillis()-time;
		evaluation.numberOfNewConstraints = ilp.getConstraints().size();
		// Both counts are equal here, so the iteration 0 log row reports the size of the initial
		// ILP.
		evaluation.numberOfConstraints = ilp.getConstraints().size();
		evaluation.iteration = 0;
		evaluation.solveTime = 0;
		
		printVerbose(evaluation);
		
		// I2 Iteration
		int iteration = 1;
		// The solver gets the full initial ILP once; the loop below passes it only the
		// per-iteration increments through addILP.
		ilpSolver.setILP(ilp);
		Object y;
		do
		{
			time = System.currentTimeMillis();
			ILPSolution solution = ilpSolver.solve();
			evaluation.solveTime = System.currentTimeMillis()-time;
			y = model.getDomainAdaptor().getY(problem,solution);
			// A fresh ILP per iteration holds only the constraints and variables found from the
			// latest y.
			ilp = new ILP();
			time = System.currentTimeMillis();
			model.getIncrementalConstraintExtractor().addToILP(problem, x, y, ilp);
			model.getIncrementalGlobalFeatureExtractor().addToILP(problem, x, y, ilp, model.getGlobalWeightVector());
			evaluation.extractionTime = System.currentTimeMillis()-time;
			evaluation.iteration=iteration;
			evaluation.numberOfNewConstraints = ilp.getConstraints().size();
			evaluation.numberOfConstraints += evaluation.numberOfNewConstraints;

			printVerbose(evaluation);
			
			ilpSolver.addILP(ilp);
			// An empty increment means y produced nothing new, so it is returned; the empty ILP
			// has still been passed to addILP.
			if (ilp.getConstraints().size() == 0) break;
			iteration++;
		}
		while (iteration<maxIterations+1);
		return y;
	}
	public Object solve(Object x) {
		return solveProblem(model.getDomainAdaptor().getILPProblem(x));
	}

	public void setApproximator(Approximator approximator)
	{
		this.approximator = approximator;
	}

  public void setILPSolver(ILPSolver ilpSolver)
  {
    this.ilpSolver = ilpSolver;
  }

  private void printVerbose(IterationEvaluation evaluation)
	{
    if (verbose == VERBOSE_ITERATIONS)
    {
      // One row of five right-aligned columns, in the order of the header.
      log.printf("%12d%12d%12d%12d%12d\n",evaluation.iteration,evaluation.solveTime,evaluation.extractionTime,evaluation.numberOfNewConstraints,evaluation.numberOfConstraints);
    }
  }

	private void printVerboseHeader()
	{
		if (verbose == VERBOSE_ITERATIONS)
		{
			log.println("I2Solver v0.01");
			log.println("   iteration   solveProblem(ms) extract(ms)   const(new)       const");
			log.println("=============================================================");
		}
	}

	private static class IterationEvaluation
	{
		long solveTime;
		long extractionTime;
		int numberOfConstraints;
		int numberOfNewConstraints;
		int iteration;
	}

	public void setLog(PrintStream log)
	{
		this.log = log;
	}

	public void setConfiguration(Configuration preferences)
	{
		try {
			// The approximator class is loaded by name through its public no-argument constructor
			// and configured from the "approximator" sub-node; any failure is wrapped in a
			// RuntimeException.
			maxIterations = preferences.getInt("iterations",10);
			String approximatorClass = preferences.getString("approximator");
			if (approximatorClass!=null) {
				approximator = (Approximator) Class.forName(approximatorClass).getConstructor().newInstance();
				approximator.setConfiguration(preferences.node("approximator"));
			}
			ilpSolver = (ILPSolver) preferences.getInstance("ilpSolver", new LP_SolveJNI());
		}
		catch (Exception e)
		{
			throw new RuntimeException("Problem when setting configuration",e);
		}
	}

	public Configuration getConfiguration()
	{
		// Returns an empty configuration; none of the current settings are written into it.
		return new Configuration();
	}

	public void setModel(Model model)
	{
		this.model = model;
	}
}
