/*
 * For each crossing pair in the current parse whose heads are both off position 0, adds link1 +
 * link2 ≤ 1 over the pair's "link" variables, so the next solve keeps at most one of them.
 */
package i2.dependencyparser;

import i2.ILP;
import i2.ILPConstraint;
import i2.ILPProblem;
import i2.IncrementalConstraintExtractor;
import i2.util.Configuration;

/**
 * Forbids crossing edges, except where one of the edges starts at the root.
 */
public class NoCrossingsExcludeRoot implements IncrementalConstraintExtractor
{
	public void addToILP(ILPProblem mapping, Object input, Object output, ILP ilp) {
		
		Parse parse = (Parse)output;
		
		for( Edge[] crossing : parse.findAllCrossingEdges()  )
		{
			// Checking only the head (getFrom) position means an edge into position 0 does not
			// exempt the pair.
			if(crossing[0].getFrom().getPosition()!=0 && crossing[1].getFrom().getPosition()!=0) {
				ILPConstraint constraint = new ILPConstraint(ILPConstraint.LESS_OR_EQUALS, 1.0, 2);
				constraint.addTerm(1.0, mapping.getVariable("link", new Dependency(crossing[0].getPair())));
				constraint.addTerm(1.0, mapping.getVariable("link", new Dependency(crossing[1].getPair())));
				ilp.getConstraints().add(constraint);
			}
		}
	}
	
	public void setConfiguration(Configuration configuration) { }

	public Configuration getConfiguration() { return null; }

}
