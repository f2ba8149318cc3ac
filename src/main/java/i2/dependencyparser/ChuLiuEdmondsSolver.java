package i2.dependencyparser;

import i2.Approximator;
import i2.ILPProblem;
import i2.Model;
import i2.Solver;
import i2.util.Configuration;

import java.io.PrintStream;
import java.util.HashMap;

/**
 * Decodes with the local weights only: every candidate dependency is scored as in I2Solver, the
 * approximator keeps the best label per link, and the maximum spanning tree over these edges is
 * returned as a Parse. No ILP is solved and no global features are used.
 */
public class ChuLiuEdmondsSolver implements Solver {
	private Model model;
	private Approximator approximator = new BestLabelPerLink();

	public Object solveProblem(ILPProblem problem) {
		Sentence x = (Sentence) problem.getX();

		HashMap<Object, Double> localWeights = new HashMap<Object, Double>();
		// The provider is reset and made to precalculate for this problem before any weight is
		// asked for below.
		model.getLocalWeightProvider().reset();
		model.getLocalWeightProvider().extractAndPrecalculate(problem);
		for (Object predicate : problem.getQueryPredicates()) {
			localWeights.put(predicate, model.getLocalWeightProvider().getWeight(x, predicate));
		}
		// The edges come from the trimmed problem but their weights from the map built before
		// trimming, so each kept predicate must be one of the original ones.
		problem = approximator.trim(problem, localWeights);

		Parse graph = new Parse();
		for (Object predicate : problem.getQueryPredicates()) {
			LabelledDependency dependency = (LabelledDependency) predicate;
			// Head and modifier positions index the sentence directly; position 0 is the root
			// token.
			graph.addEdge(new Edge(x.getToken(dependency.getHead()), x.getToken(dependency.getModifier()),
					localWeights.get(dependency), dependency.getLabel()));
		}
		return new ChuLiuEdmonds().parse(graph);
	}

	public Object solve(Object x) {
		return solveProblem(model.getDomainAdaptor().getILPProblem(x));
	}

	public void setApproximator(Approximator approximator) {
		this.approximator = approximator;
	}

	public void setModel(Model model) {
		this.model = model;
	}

	/**
	 * The decoder prints nothing, so verbosity and log are ignored; so is the configuration.
	 */
	public void setVerbose(int verboseLevel) {
	}

	public void setLog(PrintStream log) {
	}

	public void setConfiguration(Configuration preferences) {
	}

	public Configuration getConfiguration() {
		// A fresh, empty configuration on every call; nothing set on it is kept.
		return new Configuration();
	}
}
