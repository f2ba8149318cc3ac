/*
 * For each cycle in the current parse, takes the subgraph spanning the cycle's tokens and caps the
 * sum of the "link" variables on its edges at subgraph.size() − 1.
 */
package i2.dependencyparser;

import i2.ILP;
import i2.ILPConstraint;
import i2.ILPProblem;
import i2.IncrementalConstraintExtractor;
import i2.util.Configuration;

public class NoCycle implements IncrementalConstraintExtractor
{
	public void addToILP(ILPProblem problem, Object input, Object output, ILP ilp) {
		
		Parse parse = (Parse)output;

		for( Parse cycle : parse.findAllCycles() )
		{
			Parse subgraph = parse.getSpanningSubgraph(cycle.getTokens());			
			// If subgraph.size() is 3, at most 2 of its links may be kept, so the solve cannot
			// reproduce the whole cycle.
			ILPConstraint constraint = new ILPConstraint(ILPConstraint.LESS_OR_EQUALS, subgraph.size()-1, subgraph.size());
			for( TokenPair pair : subgraph.getTokenPairsWithEdges() )
				constraint.addTerm(1.0, problem.getVariable("link", new Dependency(pair.v1().getPosition(), pair.v2().getPosition())));
			ilp.getConstraints().add(constraint);
		}
	}

	public void setConfiguration(Configuration configuration) { }

	public Configuration getConfiguration() { return null; }

}
