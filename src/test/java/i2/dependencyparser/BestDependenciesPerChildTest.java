package i2.dependencyparser;

import static org.junit.Assert.assertEquals;

import i2.ILPProblem;
import i2.ILPVariable;

import java.util.HashMap;

import org.junit.Test;

public class BestDependenciesPerChildTest {

	/**
	 * With its defaults every candidate head is kept, also when all score the same and when the
	 * lowest, whose share is zero, comes after the whole score mass.
	 */
	@Test
	public void defaultsKeepEveryCandidate() {
		// Three equal scores: each holds a third of the mass.
		assertEquals(3, trimmed(1.0, 1.0, 1.0));
		assertEquals(3, trimmed(1.0, 1.0, 0.0));
	}

	/** Candidates for modifier 1 from heads 0, 2 and 3 with the given scores. */
	private static int trimmed(double... scores) {
		ILPProblem problem = new ILPProblem(null);
		HashMap<Object, Double> weights = new HashMap<Object, Double>();
		// Head 1 is left out, being the modifier itself.
		int[] heads = {0, 2, 3};
		for (int i = 0; i < heads.length; i++) {
			LabelledDependency predicate = new LabelledDependency(heads[i], 1, "su");
			problem.addQueryVariable(predicate, new ILPVariable(predicate.toString(), 0, 1, true));
			weights.put(predicate, scores[i]);
		}
		// Counts the query predicates the trimmed problem keeps.
		return new BestDependenciesPerChild().trim(problem, weights).getQueryPredicates().size();
	}
}
