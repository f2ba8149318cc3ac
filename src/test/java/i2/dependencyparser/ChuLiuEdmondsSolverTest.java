/*
 * Checks ChuLiuEdmondsSolver against an exhaustive search on the first example sentence. The
 * domain adaptor and the McDonald features are collected from that sentence's gold parse, and the
 * features are registered into a map that fixes the length of the weight vector. For 20 random
 * weight vectors, the solver's parse must be a tree, and its score must equal the best acyclic
 * head assignment. In that assignment each head-modifier pair scores its best label, taken from
 * the adaptor's candidate predicates.
 */
package i2.dependencyparser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import i2.FeatureIndexMap;
import i2.ILPProblem;
import i2.LinearLocalWeightProvider;
import i2.Model;
import i2.util.DenseVector;

import java.util.Random;

import org.junit.Test;

public class ChuLiuEdmondsSolverTest {

	/**
	 * Under random weights the solver returns a tree (one head per token, no cycle) whose score is
	 * the best of all head assignments, each link taking its best label.
	 */
	@Test
	public void returnsTheMaximumSpanningTree() throws Exception {
		// The sentence and its gold parse come from two separate iterators over the same file,
		// each taking its first entry.
		Sentence x = (Sentence) new CoNLLSentenceIterator().loadData("examples/dutch.conll").next();
		Parse gold = (Parse) new CoNLLParseIterator().loadData("examples/dutch.conll").next();
		DepParserDomainAdaptor adaptor = new DepParserDomainAdaptor();
		adaptor.collect(x, gold);
		FastStaticMcDonaldExtractor extractor = new FastStaticMcDonaldExtractor();
		extractor.collectGlobal(x, gold);
		FeatureIndexMap map = new FeatureIndexMap();
		// Features must be registered in the map before the map is set on the extractor;
		// map.size() then sizes every weight vector below.
		extractor.registerFeatures(map);
		extractor.setFeatureIndexMap(map);
		LinearLocalWeightProvider provider = new LinearLocalWeightProvider();
		provider.setExtractor(extractor);
		provider.setUseProvidedField(false);
		Model model = new Model();
		model.setDomainAdaptor(adaptor);
		model.setLocalWeightProvider(provider);
		ChuLiuEdmondsSolver solver = new ChuLiuEdmondsSolver();
		solver.setModel(model);

		int n = x.length();
		// The fixed seed 1 makes all 20 weight draws repeatable; the loop variable named seed is
		// only a counter.
		Random random = new Random(1);
		for (int seed = 0; seed < 20; seed++) {
			DenseVector weights = new DenseVector(map.size());
			for (int i = 0; i < map.size(); i++) weights.set(i, random.nextGaussian());
			provider.setWeights(weights);
			Parse y = (Parse) solver.solve(x);

			// The root, token 0, has no incoming edge and every other token exactly one; together
			// with no cycle this makes a tree.
			assertEquals(0, y.getIncomingEdges(x.getToken(0)).size());
			for (int m = 1; m < n; m++) assertEquals(1, y.getIncomingEdges(x.getToken(m)).size());
			assertEquals(0, y.findAllCycles().size());

			// Starting at negative infinity means a pair with no candidate predicate can never be
			// picked by bestTree, and the max keeps the highest-scoring label of a pair.
			double[][] best = new double[n][n];
			for (double[] row : best) java.util.Arrays.fill(row, Double.NEGATIVE_INFINITY);
			ILPProblem problem = adaptor.getILPProblem(x);
			for (Object predicate : problem.getQueryPredicates()) {
				LabelledDependency d = (LabelledDependency) predicate;
				best[d.getHead()][d.getModifier()] = Math.max(best[d.getHead()][d.getModifier()], provider.getWeight(x, d));
			}
			// The search starts at token 1 because the root takes no head; heads[0] stays 0 and is
			// never read as a head choice.
			assertEquals(bestTree(best, new int[n], 1), y.getScoreSum(), 1e-9);
		}
	}

	/** Brute force over the heads of tokens m..n-1, keeping only assignments without a cycle. */
	private static double bestTree(double[][] best, int[] heads, int m) {
		int n = heads.length;
		// A chain that has not reached the root after n steps must repeat a token, so it is a
		// cycle: with n = 3, heads[1] = 2 and heads[2] = 1, the walk from 1 runs 1, 2, 1, 2 and
		// the assignment scores negative infinity.
		if (m == n) {
			double sum = 0;
			for (int t = 1; t < n; t++) {
				int h = t;
				for (int steps = 0; h != 0; steps++) {
					if (steps == n) return Double.NEGATIVE_INFINITY;
					h = heads[h];
				}
				sum += best[heads[t]][t];
			}
			return sum;
		}
		double max = Double.NEGATIVE_INFINITY;
		// Any token but m itself may head m, the root included, so (n-1)^(n-1) assignments are
		// tried; this stays feasible only for short sentences.
		for (int h = 0; h < n; h++) {
			if (h == m) continue;
			heads[m] = h;
			max = Math.max(max, bestTree(best, heads, m + 1));
		}
		return max;
	}
}
